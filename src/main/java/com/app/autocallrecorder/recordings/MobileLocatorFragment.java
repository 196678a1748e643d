/*
 * Screen for typing a phone number to track, with a track button, a contact picker button and a
 * banner ad at the bottom. Both the keyboard's track or search action and the button run
 * trackNumber. trackNumber needs a network connection, then checks the trimmed input and marks the
 * field with an error when the input is empty. An activity result with request code 100 and a
 * "number" extra fills the field. The fragment also adds the menu_mobile_locator options menu.
 */
package com.app.autocallrecorder.recordings;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.autocallrecorder.ColorRes;
import com.app.autocallrecorder.EditorIds;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.MenuIds;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.ViewIds;

import engine.app.adshandler.AdManager;
import engine.app.analytics.AnalyticsKt;
import engine.app.utils.ConnectionUtils;

public class MobileLocatorFragment extends BaseFragment {

    private EditText numberInput;
    private Button trackButton;
    private ImageButton contactPickerButton;

    /**
     * Only the length is checked, so any non-empty string passes; for example, "12" is accepted.
     */
    private boolean validateNumber(String s) {
        if (s.length() < 1) {
            numberInput.setError(getString(StringIds.invalid_number));
            return false;
        }
        return true;
    }

    public static MobileLocatorFragment newInstance(int num) {
        MobileLocatorFragment fragment = new MobileLocatorFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", num);
        fragment.setArguments(args);
        return fragment;
    }

    private void pickContact() {
    }

    /**
     * When offline, only a message is shown and the input is left untouched.
     */
    private void trackNumber() {
        if (ConnectionUtils.isConnected(getActivity())) {
            // The input is trimmed first, so text made only of spaces counts as empty.
            String number = numberInput.getText().toString().trim();
            if (TextUtils.isEmpty(number)) {
                numberInput.setError(getString(StringIds.enter_number));
                // Focus returns to the field so the error text is in view.
                numberInput.requestFocus();
                return;
            }
            if (!validateNumber(number)) {
                numberInput.requestFocus();
                return;
            }

            // Clears any error left by an earlier failed attempt.
            numberInput.setError(null);
        } else {
            showMessage(getActivity().getResources().getString(StringIds.no_internet_connection));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extras are read only after the request code and result match; a result without
        // "number" leaves the field unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data.hasExtra("number")) {
            String result = data.getStringExtra("number");
            numberInput.setText(result);
            // Moves the cursor to the end of the inserted number.
            numberInput.setSelection(result.length());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.menu_mobile_locator, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_mobile_locator, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        numberInput = view.findViewById(ViewIds.number_input);
        numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The track and search actions are consumed; any other action returns false so the
                // default handling still runs.
                if (actionId == EditorIds.ime_action_track || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    trackNumber();
                    return true;
                }
                return false;
            }
        });
        trackButton = view.findViewById(ViewIds.track_button);
        trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsKt.logEventWithValue(getContext(), "MobileNumberTrack", "AN_CLick_on_Mobile_number_Track_Button");
                trackNumber();
            }
        });
        // On KitKat and earlier, the track button gets a plain colour background from resources.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            trackButton.setBackgroundColor(ContextCompat.getColor(trackButton.getContext(), ColorRes.track_button_background));
        }

        contactPickerButton = view.findViewById(ViewIds.contact_picker_button);
        contactPickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContact();
            }
        });
        ((LinearLayout) view.findViewById(ViewIds.ad_container)).addView(AdManager.getInstance().getBannerAdView(getActivity()));


    }

}
