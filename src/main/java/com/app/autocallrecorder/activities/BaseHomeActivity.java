/*
 * Drives the home screen's startup prompts and links drive and menu callbacks to an optional
 * MoreFragment presenter. On creation the record-calls dialog may show, at most once per instance.
 * Dismissing it runs the rate prompt, and the rate prompt, whether it shows or not, hands on to
 * the change-password prompt, so the three form one chain timed by counters kept in Prefs. Avatar,
 * sign-in reset and header updates are forwarded to the presenter when one is set. The first
 * resume can open settings when the launching intent carries a flag extra, and subclasses supply
 * the reaction to recording being switched on.
 */
package com.app.autocallrecorder.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.autocallrecorder.adapters.OptionsAdapter;
import com.app.autocallrecorder.recordings.MoreFragment;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;
import app.recorder.RecordManager;
import com.app.drive.DriveBaseActivity;
import com.app.autocallrecorder.listeners.HomeMenuListener;

/**
 * Base class for the home screen activity.
 */
public abstract class BaseHomeActivity extends DriveBaseActivity implements HomeMenuListener {

    /**
     * Set on the first call to showRecordCallsDialog, so later calls on the same instance return
     * at once, even when no dialog appeared.
     */
    private boolean recordDialogShown = false;
    /**
     * Lets onResume run its settings check only on the first resume of this instance, not on
     * returns from other screens.
     */
    private boolean firstResume = true;
    /**
     * May be null; every forward to it below is guarded by a null check.
     */
    protected MoreFragment presenter;

    /**
     * Lists languages with the stored position preselected (0 when none is saved). A tap stores
     * the tapped position, applies that language and reloads the app.
     */
    private void showLanguageDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The same key string is written in onClick below; both must match exactly for the choice
        // to persist and be preselected next time.
        int selectedLang = Prefs
                .getInt(context, "PREF_LANGUAGE_POSTION", 0);
        OptionsAdapter adapter = new OptionsAdapter(context, selectedLang);
        DialogInterface.OnClickListener dialogList = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Prefs.putInt(context, "PREF_LANGUAGE_POSTION", which);
                com.quasavel.utils.AppUtils.Companion.changeLanguage(context, which);

                AppUtils.reloadApp(context);
            }
        };

        builder.setAdapter(adapter, dialogList);
        AlertDialog dialog;

        View view = LayoutInflater.from(context).inflate(
                com.app.autocallrecorder.LayoutIds.dialog_title, null);
        TextView title = view
                .findViewById(com.app.autocallrecorder.ViewIds.title_text);
        title.setText(getResources().getString(
                com.app.autocallrecorder.StringIds.language_title));
        builder.setCustomTitle(view);
        dialog = builder.create();
        dialog.show();

    }

    /**
     * Shows the dialog only when recording is off (default on) and "don't show again" is not
     * ticked (default off).
     */
    protected void showRecordCallsDialog() {
        if (recordDialogShown)
            return;

        recordDialogShown = true;
        Boolean recordCalls = Prefs.getBoolean(this, "PREF_RECORD_CALLS", true);
        Boolean dontShowDialog = Prefs
                .getBoolean(this, "PREF_RECORD_CALLS_DONT", false);
        // With the defaults, recordCalls is true, so nothing shows, and the rate and password
        // prompts, which are reached here only through this dialog's dismiss listener, do not run
        // either.
        if (!recordCalls && !dontShowDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(com.app.autocallrecorder.StringIds.record_calls_message);
            builder.setPositiveButton(com.app.autocallrecorder.StringIds.positive_action,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Recording is turned on in Prefs first, then onRecordingEnabled lets
                            // the subclass react to it.
                            Prefs.putBoolean(BaseHomeActivity.this, "PREF_RECORD_CALLS", true);
                            onRecordingEnabled();
                        }
                    });
            builder.setNegativeButton(com.app.autocallrecorder.StringIds.cancel, null);

            View view = getLayoutInflater().inflate(com.app.autocallrecorder.LayoutIds.dialog_record_calls,
                    null);
            CheckBox checkBox = view
                    .findViewById(com.app.autocallrecorder.ViewIds.dont_show_again);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton,
                                             boolean isChecked) {
                    // The checkbox writes its state on every change, so the state when the dialog
                    // closes is what stays, whichever button is pressed.
                    Prefs.putBoolean(BaseHomeActivity.this, "PREF_RECORD_CALLS_DONT", isChecked);
                }
            });
            builder.setView(view);
            AlertDialog alert = builder.create();
            // Runs on any dismissal (positive, cancel or back), so the rate-prompt chain follows
            // whatever the user chose.
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    showRateUsPrompt();
                }
            });
            alert.show();
        }
    }

    /**
     * Returns without touching the counter when isAdFree is true or PREF_SHOW_PASSWORD is set.
     * Otherwise every call counts, and the tenth call resets the count to 0 and shows the dialog;
     * calls 1 to 9 return silently.
     */
    private void showChangePasswordPrompt() {

        if (this.isAdFree())
            return;

        if (Prefs.getBoolean(this, "PREF_SHOW_PASSWORD", false)) {
            return;
        }

        int showCount = Prefs.getInt(this, "PREF_PASSWORD_COUNT", 0) + 1;
        Prefs.putInt(this, "PREF_PASSWORD_COUNT", showCount);
        if (showCount >= 10) {
            String title = getString(com.app.autocallrecorder.StringIds.password_title);

            Prefs.putInt(this, "PREF_PASSWORD_COUNT", 0);
            new AlertDialog.Builder(BaseHomeActivity.this)
                    .setTitle(title)
                    .setIcon(com.app.autocallrecorder.DrawableIds.dialog_icon)
                    .setMessage(getString(com.app.autocallrecorder.StringIds.password_message))
                    .setPositiveButton(getString(com.app.autocallrecorder.StringIds.positive_action) + " " + getString(com.app.autocallrecorder.StringIds.button_suffix), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent i = new Intent(BaseHomeActivity.this, ChangePasswordActivity.class);
                            startActivity(i);
                        }
                    })
                    .setNeutralButton(com.app.autocallrecorder.StringIds.later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

    /**
     * Counts each call in PREF_RATE_US_COUNT. On the seventh call it resets the count to 0 and
     * shows the dialog, whose dismissal then runs showChangePasswordPrompt. On calls 1 to 6 it
     * calls that prompt directly, so the password counter advances once per call either way.
     */
    private void showRateUsPrompt() {

        int showCount = Prefs.getInt(this, "PREF_RATE_US_COUNT", 0) + 1;
        Prefs.putInt(this, "PREF_RATE_US_COUNT", showCount);
        if (showCount >= 7) {
            String appName = getString(com.app.autocallrecorder.StringIds.app_name);

            Prefs.putInt(this, "PREF_RATE_US_COUNT", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseHomeActivity.this);
            builder.setTitle(getString(com.app.autocallrecorder.StringIds.rate) + " " + appName);
            builder.setPositiveButton(getString(com.app.autocallrecorder.StringIds.rate) + " " + getString(com.app.autocallrecorder.StringIds.button_suffix), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new engine.app.utils.ConnectionUtils().rateApp(BaseHomeActivity.this);
                }
            });
            builder.setNeutralButton(com.app.autocallrecorder.StringIds.later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setIcon(com.app.autocallrecorder.DrawableIds.dialog_icon);
            builder.setMessage(getString(com.app.autocallrecorder.StringIds.rate_message_start) + " " + appName
                    + ", " + getString(com.app.autocallrecorder.StringIds.rate_message_end));
            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    showChangePasswordPrompt();
                }
            });
            dialog.show();
        } else {
            showChangePasswordPrompt();
        }
    }

    /**
     * The parent handles the image first, then it is mirrored into the presenter if one is
     * attached.
     */
    @Override
    protected void setAvatar(Bitmap image) {
        super.setAvatar(image);
        if (presenter != null) {
            presenter.setAvatar(image);
        }
    }

    @Override
    protected void onDriveUnavailable() {
        resetSignIn();
    }

    @Override
    protected void resetSignIn() {
        super.resetSignIn();
        if (presenter != null) {
            presenter.clearDriveInfo();
        }
    }

    @Override
    public void onDriveBackupRequested() {
        onDriveButtonClick();
    }

    @Override
    public void onLanguageRequested() {
        showLanguageDialog(this);
    }

    /**
     * The presenter takes email before name, the reverse of this method's parameters.
     * onHeaderUpdated runs even when there is no presenter.
     */
    protected void updateHeader(String name, String email) {
        if (presenter != null) {
            presenter.setDriveInfo(email, name);
        }
        onHeaderUpdated();

    }

    @Override
    public void onBackPressed() {
        Log.d("HomeActivity", "Test onBackPressed...");
        // super.onBackPressed is not called, so the activity closes only if handleBackPress does
        // so.
        handleBackPress(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every creation. recordDialogShown guards only within one instance, so a
        // recreated activity checks the prefs again.
        showRecordCallsDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This releases the shared RecordManager instance whenever this activity is destroyed.
        RecordManager.getInstance().release();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the first resume checks. canOpenSettings is consulted before the intent, and only
        // the extra's presence matters, not its value.
        if (firstResume) {
            firstResume = false;
            if (canOpenSettings()) {
                Intent i = this.getIntent();
                if (i.hasExtra("PARAM_OPEN_SETTING")) {
                    openSettings();
                }
            }
        }
    }

    /**
     * Called after the user accepts the record-calls dialog and PREF_RECORD_CALLS has been set to
     * true.
     */
    protected abstract void onRecordingEnabled();


}
