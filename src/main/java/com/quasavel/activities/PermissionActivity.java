/*
 * A permission screen that shows whether the contacts, phone and call-log permission groups are
 * granted, asks for them together with the overlay permission, and then opens the next screen.
 * initViews binds the check boxes, hides the recording section and wires the Allow and Skip
 * buttons. Allow requests allPermissions with code 101. When the required groups are granted,
 * onPermissionsGranted checks the overlay permission and ends in proceedAndFinish, which picks the
 * next activity from AppPreferences. The boxes are read-only and are refreshed in onRestart,
 * refreshPermissions and the permission result callback.
 */
package com.quasavel.activities;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvorio.apps.R;
import com.calldorado.Calldorado;

import engine.app.analytics.AnalyticsKt;

import com.quasavel.utils.AppPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.ArraysKt;

public final class PermissionActivity extends BaseActivity {
    /**
     * Filled lazily by findCachedViewById, which stores only views that were found, keyed by
     * resource id.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();
    private static final String[] contactPermissions = {"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
    private static final String[] callLogPermissions = {"android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG"};
    private static final String[] phonePermissions = {"android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE"};
    private static final String[] answerCallPermissions = {"android.permission.ANSWER_PHONE_CALLS"};
    private static final String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Five entries; the last one is FOREGROUND_SERVICE from API 28 (P) upward and INTERNET below
     * it.
     */
    private static final String[] audioPermissions = {"android.permission.RECORD_AUDIO", "android.permission.ACCESS_NETWORK_STATE", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.VIBRATE", Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? "android.permission.FOREGROUND_SERVICE" : "android.permission.INTERNET"};
    /**
     * Six entries: contacts, then phone, then call log. Storage and audio are never part of the
     * default or full sets.
     */
    private static final String[] defaultPermissions = ArraysKt.plus(ArraysKt.plus(contactPermissions, phonePermissions), callLogPermissions);
    /**
     * The default set plus ANSWER_PHONE_CALLS, seven entries. The Allow button and
     * refreshPermissions request this set.
     */
    private static final String[] allPermissions = ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(contactPermissions, phonePermissions), callLogPermissions), answerCallPermissions);

    /**
     * The storage, audio and accessibility boxes are bound only when initOptionalViews runs, on
     * API 27 and below; on newer systems they stay null, and every method that touches them checks
     * for null first.
     */
    private CheckBox cbContacts;
    private CheckBox cbPhone;
    private CheckBox cbStorage;
    private CheckBox cbAudio;
    private CheckBox cbAccessibility;
    private CheckBox cbCallLog;
    private LinearLayout recordingLayout;

    public PermissionActivity() {
        super();
    }

    /**
     * Static accessors that return the same shared arrays as the outer class's static getters.
     */
    public static final class Companion {

        private Companion() {
        }

        public final String[] getDefaultPermissions() {
            return PermissionActivity.getDefaultPermissions();
        }

        public final String[] getAllPermissions() {
            return PermissionActivity.getAllPermissions();
        }
    }

    public static final Companion Companion = new Companion();

    public static final String[] getDefaultPermissions() {
        return defaultPermissions;
    }

    public static final String[] getAllPermissions() {
        return allPermissions;
    }

    @Override
    public void setContentLayout() {
        // The window is made fullscreen before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_permission);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads the grant state after the user returns, for example from system settings, so
        // the boxes match what is granted now.
        updateRequiredCheckBoxes();
        updateOptionalCheckBoxes();
    }

    @Override
    public void initViews() {

        Log.d("TAG", "initializeViews1: ");
        recordingLayout = findViewById(R.id.ll_recording);
        // The recording section is hidden in both branches; the only difference is that API 27 and
        // below also bind the optional boxes.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1){
            Log.d("TAG", "initializeViews2: ");
            if (recordingLayout != null) {
                recordingLayout.setVisibility(View.GONE);
            }
        } else {
            Log.d("TAG", "initializeViews3: ");
            if (recordingLayout != null) {
                recordingLayout.setVisibility(View.GONE);
            }
            initOptionalViews();
        }

        ((TextView)findCachedViewById(com.obvorio.apps.ViewIds.allowButton)).setOnClickListener((view) -> {
            onRequestPermissionsClick(PermissionActivity.this, view);
        });
        // The Skip button may be absent from the layout, so its listener is attached only when the
        // view is found.
        TextView skipView = (TextView)findCachedViewById(com.obvorio.apps.ViewIds.skipButton);
        if (skipView != null) {
            skipView.setOnClickListener((v) -> {
                onSkipClick(PermissionActivity.this, v);
            });
        }
        // The required boxes are bound here, before disableCheckBoxClicks makes them
        // non-clickable; the optional boxes were already bound in the else branch above.
        initRequiredViews();
        disableCheckBoxClicks();
    }

    private static final void onRequestPermissionsClick(PermissionActivity this$0, View it) {
        Log.d("TAG", "initializeViews: ");
        // If requestPermissionsIfNeeded returns true, the screen moves on at once; otherwise the
        // answer comes back through onRequestPermissionsResult with code 101.
        if (this$0.requestPermissionsIfNeeded(allPermissions, 101)) this$0.onPermissionsGranted();
    }

    private static final void onSkipClick(PermissionActivity this$0, View it) {
        // Skip logs its analytics event and moves on without checking any permission.
        AnalyticsKt.logEvent(this$0, "FIREBASE_PERMISSION_SKIP");
        this$0.proceedAndFinish();
    }

    private final void initRequiredViews() {
        cbContacts = findViewById(R.id.cb1);
        cbCallLog = findViewById(R.id.cb8);
        cbPhone = findViewById(R.id.cb2);
        updateRequiredCheckBoxes();
    }

    private final void initOptionalViews() {
        cbStorage = findViewById(R.id.cb_storage);
        cbAudio = findViewById(R.id.cb_audio);
        cbAccessibility = findViewById(R.id.cb_accessibility);
        LinearLayout accessibleLayout = findViewById(R.id.ll_accessible);
        LinearLayout requiredLayout = findViewById(R.id.ll_required);
        updateOptionalCheckBoxes();
    }

    private final void updateRequiredCheckBoxes() {
        if (cbContacts != null) {
            // Each box stands for a whole group: it is checked only when hasPermissions accepts
            // the group's array.
            cbContacts.setChecked(hasPermissions(contactPermissions));
        }
        if (cbCallLog != null) {
            cbCallLog.setChecked(hasPermissions(callLogPermissions));
        }
        if (cbPhone != null) {
            // The phone box goes through checkPhoneStatePermissions rather than hasPermissions.
            cbPhone.setChecked(checkPhoneStatePermissions(phonePermissions));
        }
    }

    private final void updateOptionalCheckBoxes() {
        if (cbStorage != null) {
            cbStorage.setChecked(hasPermissions(storagePermissions));
        }
        if (cbAudio != null) {
            cbAudio.setChecked(hasPermissions(audioPermissions));
        }
    }

    /**
     * The boxes only show state and cannot be toggled by the user; their checked state changes
     * only through the update methods.
     */
    private final void disableCheckBoxClicks() {
        disableClick(cbContacts);
        disableClick(cbPhone);
        disableClick(cbCallLog);
        disableClick(cbStorage);
        disableClick(cbAudio);
        disableClick(cbAccessibility);
    }

    private final void disableClick(CheckBox checkBox) {
        if (checkBox != null) {
            checkBox.setClickable(false);
        }
    }

    protected void onPermissionsGranted() {
        // If Calldorado.isPermissionGranted returns true for the overlay-settings action, the screen moves on at
        // once; otherwise the overlay request runs first.
        if (Calldorado.isPermissionGranted(this, "android.settings.action.MANAGE_OVERLAY_PERMISSION")) {
            proceedAndFinish();
        } else {
            requestOverlayPermission();
        }
    }

    /**
     * Function to ask for Overlay permission and move on once the callback reports success
     *
     */
    private final void requestOverlayPermission() {
        Log.d("TAG", "initAdsData value: ");
        // Only a successful result moves the screen on; on false the callback does nothing, and
        // the user stays here.
        Calldorado.requestOverlayPermission(this, new Calldorado.OverlayCallback() {
            @Override
            public void onPermissionResult(boolean success) {
                if (success) {
                    // Starts the next screen and finishes this one before Calldorado.onOverlayPermissionGranted runs with
                    // this activity.
                    onOverlayGranted(PermissionActivity.this);
                    Calldorado.onOverlayPermissionGranted(PermissionActivity.this);
                }
            }
        });
    }

    /**
     * Function to refresh the current screen permissions and ask for the permissions again
     *
     */
    protected void refreshPermissions() {
        updateRequiredCheckBoxes();
        updateOptionalCheckBoxes();
        if (requestPermissionsIfNeeded(allPermissions, 101)) onPermissionsGranted();
    }

    /**
     * The answer to the Allow button's request: the boxes show it, and the screen moves on once
     * the required permissions are granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the required boxes are refreshed here; the optional ones are refreshed in onRestart
        // and refreshPermissions.
        updateRequiredCheckBoxes();
        // Only the six default permissions are checked, so a denied ANSWER_PHONE_CALLS does not
        // block. For example, if contacts, phone and call log are granted and ANSWER_PHONE_CALLS
        // is refused, hasPermissions(defaultPermissions) is true and onPermissionsGranted runs.
        if (requestCode == 101 && hasPermissions(defaultPermissions)) onPermissionsGranted();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The skip button is shown only while all required permissions are checked
        if (cbContacts.isChecked() && cbCallLog.isChecked() && cbPhone.isChecked()) {

            ((TextView)findCachedViewById(com.obvorio.apps.ViewIds.skipButton)).setVisibility(View.VISIBLE);
        }
        else{
            ((TextView)findCachedViewById(com.obvorio.apps.ViewIds.skipButton)).setVisibility(View.GONE);
        }
    }

    private final void proceedAndFinish() {
        // The next activity is started first, and then this one finishes, so the permission screen
        // is not left in the back stack.
        openNextScreen();
        finish();
    }

    private final void openNextScreen() {
        // A new AppPreferences is built on each call, so the choice reads the stored value at the
        // moment the screen moves on.
        AppPreferences pref = new AppPreferences(this);
        // A true preference opens the launch full-ad screen with the launch ad type; otherwise the
        // set-as-default prompt asks first. The payload the splash forwarded goes along.
        if (pref.isGrantDefault()) {
            startActivity(new Intent(this, TransLaunchFullAdsActivity.class).putExtras(getIntent())
                    .putExtra(FullAdsParams.getInstance().ADS_TYPE_KEY, FullAdsParams.getInstance().LAUNCH_VALUE));
        }
        else{
            startActivity(new Intent(this, DefaultActivity.class).putExtras(getIntent()));

        }
    }

    /**
     * The overlay callback uses this static entry point to move on from the given activity.
     */
    public static final void onOverlayGranted(PermissionActivity p) {
        p.proceedAndFinish();
    }

    /**
     * Looks up the cache first and falls back to findViewById. Only a found view is stored; a
     * missing id is looked up again on every call and returns null. For example, the first call
     * with the skip button id stores the view, and the second call returns it from the map.
     */
    public View findCachedViewById(int id) {
        Map viewMap = this.viewCache;
        View view = (View)viewMap.get(id);
        if (view == null) {
            View findViewById = this.findViewById(id);
            if (findViewById != null) {
                viewMap.put(id, findViewById);
                return findViewById;
            } else {
                return null;
            }
        } else {
            return view;
        }
    }



}
