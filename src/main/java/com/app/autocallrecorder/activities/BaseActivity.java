package com.app.autocallrecorder.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.app.autocallrecorder.views.CustomViewPager;
import com.google.android.material.snackbar.Snackbar;

import engine.app.ads.utils.AdUtils;
import engine.app.adshandler.AdManager;

/**
 * The app's base activity: loader, messages, ad views, fragment loading and the hooks its
 * subclasses and fragments call. Ad views come from the ad engine (AdManager).
 */
public class BaseActivity extends AppCompatActivity {
    private ProgressDialog loader;

    public void showLoader() {
        if (loader == null) {
            loader = new ProgressDialog(this);
            loader.setIndeterminate(true);
            loader.setCancelable(false);
        }
        if (!isFinishing() && !loader.isShowing()) {
            loader.show();
        }
    }

    public void hideLoader() {
        if (loader != null && loader.isShowing()) {
            loader.dismiss();
        }
    }

    /**
     * Background tasks call this as they start and hideLoader when they finish.
     */
    public void refreshData() {
        showLoader();
    }

    /**
     * Hook for hosts that redraw themselves after a fragment's action; nothing by default.
     */
    public void refresh() {
    }

    public void showMessage(String message) {
        showMessage(findViewById(android.R.id.content), message);
    }

    public void showMessage(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Shows the string resource id as a message.
     */
    public void showMessage(int id) {
        showMessage(getString(id));
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showAlert(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public boolean isAdFree() {
        return AdUtils.isAdFree(this);
    }

    public boolean canShowAds() {
        return !isAdFree();
    }

    public AdManager getAdsHandler() {
        return AdManager.getInstance();
    }

    public View getBannerView() {
        return AdManager.getInstance().getBannerView(this);
    }

    public View getFooterView() {
        return AdManager.getInstance().getBannerView(this);
    }

    public View getTopView() {
        return AdManager.getInstance().getLargeAdView(this);
    }

    public View getBottomView() {
        return AdManager.getInstance().getBannerView(this);
    }

    public void showBanner(LinearLayout container) {
        container.addView(getBannerView());
    }

    public void attachContainer(ViewGroup container) {
        container.addView(getBannerView());
    }

    /**
     * Hooks for subclasses: after the player opened, after the account header changed.
     */
    public void onPlayerLaunched() {
    }

    public void onHeaderUpdated() {
    }

    public void handleBackPress(Activity activity) {
        activity.finish();
    }

    /**
     * Named by string: the settings screen extends a Kotlin subclass of this class.
     */
    private Intent settingsIntent() {
        return new Intent().setClassName(this, "com.quasavel.activities.SettingActivity");
    }

    public boolean canOpenSettings() {
        return settingsIntent().resolveActivity(getPackageManager()) != null;
    }

    public void openSettings() {
        startActivity(settingsIntent());
    }

    /**
     * Puts the fragment into the container, replacing what is there.
     */
    public void loadFragment(Fragment fragment, boolean addToBackStack, int containerId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    public void enableSwipe() {
        setSwipe(getWindow().getDecorView(), true);
    }

    public void disableSwipe() {
        setSwipe(getWindow().getDecorView(), false);
    }

    /**
     * Turns swiping on or off for the first CustomViewPager in the view tree.
     */
    private static boolean setSwipe(View view, boolean enabled) {
        if (view instanceof CustomViewPager) {
            ((CustomViewPager) view).setSwipeEnabled(enabled);
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (setSwipe(group.getChildAt(i), enabled)) return true;
            }
        }
        return false;
    }

    /** Overridden by the block tool's BaseActivity, the only one that hides the keyboard. */
    public void hideKeyBoard(View view) {
    }

    public void hideKeyboardIfOpen() {
    }
}
