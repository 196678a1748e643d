/*
 * Shows the stored security question and checks the typed answer against the saved one; a match
 * opens ChangePasswordActivity and finishes the current activity. Both the toolbar's submit item
 * and the keyboard action go through submitAnswer. It rejects empty answers and answers shorter
 * than four characters before comparing. Leaving through the toolbar's up arrow or the back key
 * pops this fragment off the back stack and hides the keyboard. The host must be an
 * AppCompatActivity, because onViewCreated casts it to install the toolbar.
 */
package com.app.autocallrecorder.recordings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.app.autocallrecorder.EditorIds;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.MenuIds;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.utils.Prefs;

public class SecurityQuestionFragment  extends Fragment {
    private EditText answerInput;
    private TextView questionText;

    /**
     * Pops the top back-stack entry of the host's fragment manager, then hides the keyboard using
     * the answer field's window token.
     */
    private void goBack() {
        getActivity().getSupportFragmentManager().popBackStack();
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(answerInput.getWindowToken(), 0);
    }

    private void submitAnswer() {

        // For example, "abc" gets the short-answer error without any lookup, while "abcd" is
        // compared exactly, case included, with the stored answer.
        String answer = answerInput.getText().toString();
        if (TextUtils.isEmpty(answer)) {
            answerInput.setError(getResources().getString(StringIds.emptyAnswerError));
        } else if (answer.length() < 4) {
            answerInput.setError(getResources().getString(StringIds.shortAnswerError));
        } else {

            if (answer.equals(Prefs.getStringOrDefault(getContext(), "PREF_SECURITY_ANSWER", ""))) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(answerInput.getWindowToken(), 0);
                // The keyboard is hidden first. Then the current activity finishes, so pressing
                // back on the password screen does not return here.
                startActivity(new Intent(getContext(), ChangePasswordActivity.class));
                getActivity().finish();

            } else {
                answerInput.setError(getResources().getString(StringIds.wrongAnswerError));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never called and the submit item does not
        // appear in the toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.securityQuestionMenu, menu);
        // The title is set in code after inflation and replaces whatever title the menu resource
        // gives the item.
        menu.findItem(ViewIds.actionSubmit).setTitle(getResources().getString(StringIds.submitTitle));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentSecurityQuestion, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // android.R.id.home is the up arrow enabled in onViewCreated.
        if (id == android.R.id.home) {
            goBack();
            return true;
        }

        // Submit is not reported as consumed; control falls through to the superclass call below.
        if (id == ViewIds.actionSubmit) {
            submitAnswer();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The toolbar must become the action bar before getSupportActionBar is called, otherwise
        // that call returns null.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        answerInput = view.findViewById(ViewIds.answerInput);
        questionText = view.findViewById(ViewIds.questionText);

        questionText.setText("" + Prefs.getStringOrDefault(getContext(), "PREF_SECURITY_QUESTION", ""));

        answerInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the custom submit action, IME_NULL (sent for a hardware Enter key) and
                // Done. Any other action returns false and gets the default handling.
                if (actionId == EditorIds.imeActionSubmit
                        || actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    submitAnswer();
                    return true;
                }
                return false;
            }
        });
        answerInput.setFocusableInTouchMode(true);
        answerInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back while the input has focus is routed to goBack once, on release, and both
                // key events are consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) goBack();
                    return true;
                }
                return false;
            }
        });
    }
}
