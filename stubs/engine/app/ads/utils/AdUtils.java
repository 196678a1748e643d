// Stand-in for the ad engine's AdUtils (remote flags and purchase flags). The remote flags keep
// the values of a free install that has fetched no server config; purchase flags start unpaid.
package engine.app.ads.utils;

import android.content.Context;

public class AdUtils {
    public static String billingPageStatus = "0";
    public static String bannerType = "0";
    public static String bottomNavFlag = "0";
    public static String callListPageFlag = "0";
    public static String listAdsEnabled = "0";
    public static String listType = "0";
    public static String playerCompleteAdFlag = "0";
    public static String premiumCardMode = "0";
    public static String upgradeFlag = "0";

    public static boolean isPro;
    public static boolean isWeekly;
    public static boolean isMonthly;
    public static boolean isQuarterly;
    public static boolean isHalfYear;
    public static boolean isYearly;

    public static boolean isPremium(Context context) {
        return isPro || isWeekly || isMonthly || isQuarterly || isHalfYear || isYearly;
    }

    public static boolean isAdFree(Context context) {
        return isPremium(context);
    }

    public static boolean isAdsDisabled(Context context) {
        return isPremium(context);
    }

    public static boolean isAdsRemoved(Context context) {
        return isPremium(context);
    }

    public static boolean shouldHideAds(Context context) {
        return isPremium(context);
    }

    public static boolean isCalldoradoEnabled(Context context) {
        return true;
    }
}
