/*
 * Shows the launch full-screen ad and then opens the main screen, forwarding click,
 * notification-file or after-call extras from its own intent. initViews reads the ad type from the
 * intent. Without a network, or on back press, it goes straight to main; with a network it shows
 * the full ad and opens main from the ad's callback. Main is opened only when the ad type matches
 * the launch value.
 */
package com.quasavel.activities;

import android.content.Intent;
import android.widget.ProgressBar;

import com.facebook.R;

import engine.app.adshandler.AdManager;
import engine.app.utils.ConnectionUtils;

public class TransLaunchFullAdsActivity extends BaseActivity {

    private FullAdsParams adsParams;
    private String fullAdsType;

    private void finishToMain() {
        FullAdsParams params = adsParams;

        // Compared ignoring case; a null or different type finishes without opening main.
        if (params.LAUNCH_VALUE.equalsIgnoreCase(fullAdsType)) {
            launchTarget(MainActivity.class);
        }
        finish();
    }


    private void finishAndOpenMain() {
        // finish only marks the activity to close, so launchTarget can still read this intent
        // afterwards.
        finish();
        launchTarget(MainActivity.class);
    }

    private void startWithClick(Class<?> target, String type, String value) {
        startActivity(new Intent(this, target)
                .putExtra("click_type", type)
                .putExtra("click_value", value));
    }

    /**
     * Uses the same branch order as the splash: click extras first, then a file path with its
     * type, and otherwise the after-call flag. Unlike the splash, it adds no ad-type extra, and an
     * exception falls back to a plain intent.
     */
    private void launchTarget(Class<?> target) {
        Intent launchIntent = getIntent();

        String clickType = launchIntent.getStringExtra("click_type");
        String clickValue = launchIntent.getStringExtra("click_value");
        String filePath = getIntent().getStringExtra("PARAM_FILE_PATH");
        String type = getIntent().getStringExtra("PARAM_FILE_TYPE");
        boolean hasFromNoti = getIntent().hasExtra("PARAM_FROM_NOTI");
        boolean aftercall = getIntent().getBooleanExtra("FROM_CDO_AFTERCALL", false);


        try {
            if (clickType != null && clickValue != null) {
                startWithClick(target, clickType, clickValue);
            } else if (filePath != null && type != null) {

                Intent i = new Intent(this, target).putExtra("PARAM_FILE_TYPE", type).putExtra("PARAM_FILE_PATH", filePath).putExtra("PARAM_FROM_NOTI", hasFromNoti);
                startActivity(i);

            } else {
                startActivity(new Intent(this, target).putExtra("FROM_CDO_AFTERCALL", aftercall));

            }
        } catch (Exception ignored) {
            startActivity(new Intent(this, target));

        }

    }

    @Override
    public void initViews() {
        adsParams = FullAdsParams.getInstance();

        Intent intent = getIntent();
        if (intent != null) {
            FullAdsParams params = adsParams;
            fullAdsType = intent.getStringExtra(params.ADS_TYPE_KEY);
        }

        ProgressBar progressBar = findViewById(R.id.progress_bar);

        if (!ConnectionUtils.isNetworkConnected(this)) {
            finishToMain();
            return;
        }

        FullAdsParams params = adsParams;

        // With any other ad type, initViews starts nothing further.
        if (params.LAUNCH_VALUE.equalsIgnoreCase(fullAdsType)) {
            AdManager.getInstance().showFullAd(this, () -> finishAndOpenMain());
        }


    }

    @Override
    public void setContentLayout() {
        setContentView(com.obvorio.apps.R.layout.trans_full_ads_activity);
    }

    @Override
    public void onBackPressed() {
        finishToMain();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
