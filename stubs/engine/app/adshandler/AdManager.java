// Stand-in for the ad engine's engine.app.adshandler.AdManager: no ad is ever served. Ad views are
// empty placeholders, full ads report "no ad" at once through the caller's listener or callback,
// remove-ads and upgrade open the billing page, deep links and notifications do nothing.
package engine.app.adshandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import engine.app.inapp.BillingListActivity;
import engine.app.listener.BannerAdListener;
import engine.app.listener.FullAdCacheListener;

public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    private View placeholder(Activity activity) {
        return new LinearLayout(activity);
    }

    public View getBannerAd(Activity activity) {
        return placeholder(activity);
    }

    public View getBannerView(Activity activity) {
        return placeholder(activity);
    }

    public View getBannerView(Activity activity, BannerAdListener listener) {
        View view = placeholder(activity);
        listener.onBannerAdFailed();
        return view;
    }

    public View createBannerView(Activity activity) {
        return placeholder(activity);
    }

    public View getBannerAdView(Activity activity) {
        return placeholder(activity);
    }

    public View getNativeLarge(Activity activity) {
        return placeholder(activity);
    }

    public View getLargeAdView(Activity activity) {
        return placeholder(activity);
    }

    public View getNativeMedium(Activity activity) {
        return placeholder(activity);
    }

    public View getNativeMediumView(Activity activity) {
        return placeholder(activity);
    }

    public void showFullAds(Activity activity) {
    }

    public void showFullAds(Activity activity, boolean force) {
    }

    public void showInterstitial(Activity activity, boolean force) {
    }

    /** No ad to show: the caller's next step runs at once. */
    public void showFullAd(Activity activity, Runnable onClosed) {
        onClosed.run();
    }

    public void cacheFullAd(Activity activity, FullAdCacheListener listener) {
        listener.onFullAdFailed();
    }

    public void loadAdsAfterUpdateCheck(Activity activity) {
    }

    public void handleDeepLink(Activity activity, String value) {
    }

    public void handleNotificationLaunch(Activity activity) {
    }

    public void showRemoveAdsPage(Activity activity) {
        activity.startActivity(new Intent(activity, BillingListActivity.class));
    }

    public void showUpgradePage(Activity activity, boolean showBackArrow) {
        activity.startActivity(new Intent(activity, BillingListActivity.class));
    }

    /** The exit prompt without an ad: asks, and closes the activity on "Exit". */
    public void showExitPrompt(Activity activity, View root) {
        new AlertDialog.Builder(activity)
                .setMessage("Do you want to exit?")
                .setPositiveButton("Exit", (dialog, which) -> activity.finish())
                .setNegativeButton("Cancel", null)
                .show();
    }
}
