package com.quasavel.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;

import com.obvorio.apps.R;
import com.calldorado.Calldorado;

import engine.app.analytics.AnalyticsKt;

import app.fragment.RecordingSettingsFragment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings screen: caller-ID entry, default-app toggle, banner and the recording settings
 * fragment.
 */
public final class SettingActivity extends BaseActivity {

    /**
     * Caches only non-null results; ids that are not in the layout are searched again each time.
     */
    public View findCachedViewById(int id) {
        Map cache = this.viewCache;
        View view = (View)cache.get(Integer.valueOf(id));
        if(view == null) {
            view = this.findViewById(id);
            if(view != null) {
                cache.put(Integer.valueOf(id), view);
            } else {
                view = null;
            }
        }

        return view;
    }
    public Map<Integer, View> viewCache = new LinkedHashMap();



    public SettingActivity() {
        super();
    }

    private final void updateDefaultToggle() {
        ToggleButton toggleDefault = findViewById(R.id.toggle_default);
        // The toggle's selected state follows isDefaultDialer, and checked follows selected. Nothing
        // happens if the toggle is not in the layout.
        if (toggleDefault != null)
            toggleDefault.setSelected(isDefaultDialer());
        if (toggleDefault != null && toggleDefault.isSelected())
            toggleDefault.setChecked(true);
        else if (toggleDefault != null)
            toggleDefault.setChecked(false);
    }

    /**
     * Function to initialize Widget Click to Settings
     *
     */
    @Override
    public void initViews() {
        // The toolbar must be set as the action bar before getSupportActionBar can return it.
        this.setSupportActionBar(this.findViewById(R.id.mToolbar));
        ActionBar actionBar = this.getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        Window window = this.getWindow();
        // One window flag is cleared before a different one is added.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        ((TextView)findCachedViewById(com.obvorio.apps.ViewIds.callerIdText)).setOnClickListener((view) ->  onCallDoradoClick(SettingActivity.this, view));
        ((RelativeLayout)findCachedViewById(com.obvorio.apps.ViewIds.callerIdRow)).setOnClickListener((view) -> onFirebaseClick(SettingActivity.this, view));
        ((RelativeLayout)findCachedViewById(com.obvorio.apps.ViewIds.defaultAppRow)).setOnClickListener((view) -> onDefaultAppsClick(SettingActivity.this, view));
        ((LinearLayout)findViewById(R.id.adsbanner)).addView(this.getBannerView());
        // Listeners and the banner are in place before the toggle update and the fragment load.
        updateDefaultToggle();
        loadFragment(RecordingSettingsFragment.newInstance(0), false, R.id.fragment_container_acr_settings);
    }

    /**
     * Function to handle a click on the Calldorado entry
     *
     * @param this$0 this is the current context which referes to SettingActivity
     * @param it it referes to current view
     *
     */
    private static final void onCallDoradoClick(SettingActivity this$0, View it) {
        Calldorado.openSettings(this$0);
    }

    /**
     * Function to get tigger when user clicks on settings' widget, for getting the analytics
     *
     * @param this$0 this is the current context which referes to SettingActivity
     * @param it it referes to current view
     *
     */
    private static final void onFirebaseClick(SettingActivity this$0, View it) {
        AnalyticsKt.logEvent(this$0, "AN_FIREBASE_SETTING_CALL_DO_RADO");
    }

    @Override
    public void setContentLayout() {
        this.setContentView(R.layout.activity_setting);
    }

    /**
     * Function to refresh the default toggle when returning from request 1005
     *
     * @param requestCode request code of the finished activity
     * @param resultCode result code of the finished activity
     * @param data returned intent
     *
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes leave the toggle unchanged. onResume refreshes it as well.
        if(requestCode == 1005) {
            updateDefaultToggle();
        }
    }

    /**
     * Function to close the screen when the toolbar's home button is pressed
     *
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Function to refresh the default toggle
     *
     */
    protected void onResume() {
        super.onResume();
        this.updateDefaultToggle();
    }

    /**
     * Function to open the default apps settings, or to ask to become the default app
     *
     * @param this$0 this is the current context which referes to SettingActivity
     * @param it it referes to current view
     *
     */
    private static final void onDefaultAppsClick(SettingActivity this$0, View it) {


        // Only a default app is sent to the system screen; otherwise the app asks to become the
        // default.
        if (this$0.isDefaultDialer()) {
            try {
                // Below API 24 a click on this row does nothing while the app is the default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    this$0.startActivity(new Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS"));
                }
            } catch (ActivityNotFoundException e) {
                // If no activity handles the action, the trace is printed and the user stays here.
                e.printStackTrace();
            }
        } else {
            this$0.requestDefaultDialer();
        }

    }

}
