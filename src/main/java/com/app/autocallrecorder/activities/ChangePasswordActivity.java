/*
 * Sets a keypad password in two rounds: the first save stores the entry as a candidate and asks
 * for it again, and the second compares the two. A match is written to Prefs under
 * PREF_SAVE_PASSWORD and the flow moves on to SetPassRecoveryActivity. A mismatch shows an error
 * and keeps the candidate so the user can retry. Keypad buttons append up to six characters,
 * submission needs at least four, and the cross button resets to the first round using the save
 * item captured from the inflated menu.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.MenuIds;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.utils.Prefs;

public class ChangePasswordActivity extends BaseActivity {
    private MenuItem saveMenuItem;
    private EditText passwordInput;
    private TextView hintText;
    /**
     * Candidate from the first round; null means the next save is the first entry.
     */
    private String firstPassword = null;

    /**
     * For example, saving "1234" stores it and clears the field. Then "1243" shows the mismatch
     * error, while "1234" saves it. Empty input, or input shorter than four characters, is
     * rejected in either round without changing the round.
     */
    private void submitPassword(MenuItem menuItem) {
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            passwordInput.setError(getResources().getString(StringIds.please_set_password_txt));
            return;
        }
        // check min password length
        if (password.length() < 4) {
            passwordInput.setError(getResources().getString(StringIds.please_input_min_4));
            return;
        }

        if (null == firstPassword) {
            firstPassword = password;
            hintText.setText(getResources().getString(StringIds.re_type_password));
            menuItem.setTitle(getResources().getString(StringIds.next));
            passwordInput.setText("");
        } else {
            boolean isEqual = firstPassword.equals(password);
            if (isEqual) {
                Prefs.putString(this, "PREF_SAVE_PASSWORD", password);
                Intent intent = new Intent(this, SetPassRecoveryActivity.class);
                startActivity(intent);
                finish();
            } else {
                passwordInput.setError(getResources().getString(StringIds.end_pass_confirm));
            }
        }
    }

    /**
     * Appends the tapped button's label while the field holds fewer than six characters. At five
     * characters one more is added; at six the tap is ignored. Any tap clears a shown error.
     */
    public void onClickKeyPadButton(View view) {
        if (passwordInput.length() < 6) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(passwordInput.getText().toString())
                    .append(((Button) view).getText().toString());
            passwordInput.setText(stringBuffer.toString());
        }
        passwordInput.setError(null);
    }

    /**
     * Removes the last character if there is one, and clears any shown error.
     */
    public void onClickKeyPadButtonBack(View view) {
        if (passwordInput.length() > 0) {
            StringBuffer delBuffer = new StringBuffer();
            delBuffer.append(passwordInput.getText().toString());
            if (delBuffer.length() > 0)
                delBuffer.deleteCharAt(delBuffer.length() - 1);
            passwordInput.setText(delBuffer);
        }
        passwordInput.setError(null);
    }

    /**
     * Returns to the first round: clears the field and the candidate, and restores the original
     * hint and save title.
     */
    public void onClickKeyPadButtonCross(View view) {
        passwordInput.setText("");
        hintText.setText(getResources().getString(StringIds.enterpassword_text_2));
        firstPassword = null;
        saveMenuItem.setTitle(getResources().getString(StringIds.text_save));
        passwordInput.setError(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_change_password);
        Toolbar toolbar =  findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        passwordInput = findViewById(ViewIds.password_input);
        hintText = findViewById(ViewIds.hint_text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menu_change_password, menu);
        // Kept so the cross button can put back the save title after submitPassword renamed it.
        saveMenuItem = menu.findItem(ViewIds.action_save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // After handling save, this still falls through to the superclass.
        if (item.getItemId() == ViewIds.action_save) {
            submitPassword(item);
        }
        return super.onOptionsItemSelected(item);
    }
}
