// Stand-in for the ad engine's ConnectionUtils: network checks through ConnectivityManager; share,
// feedback, rate, more apps and privacy policy as Intents; the splash's terms line.
package engine.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConnectionUtils {
    private static final String PRIVACY_POLICY_URL = "http://app-vendor.example/privacy-policy.php";

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    private static void open(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static String appName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public void shareApp(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, appName(context))
                .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        open(context, Intent.createChooser(send, "Share via"));
    }

    public void sendFeedback(Context context) {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + appName(context));
        open(context, Intent.createChooser(mail, "Send feedback"));
    }

    public void rateApp(Context context) {
        String id = context.getPackageName();
        try {
            open(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            open(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    /** The publisher's id is not known here, so the store is searched for the app's name. */
    public void openMoreApps(Context context) {
        String query = Uri.encode(appName(context));
        try {
            open(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + query)));
        } catch (ActivityNotFoundException e) {
            open(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=" + query)));
        }
    }

    public void openPrivacyPolicy(Context context) {
        open(context, new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY_URL)));
    }

    /** The engine's cross-promotion launch; with no promotion served it does nothing. */
    public void launch(Activity activity) {
    }

    /** Shows a tappable privacy-policy and terms line on a first launch, hides the layout otherwise. */
    public void setupTermsLayout(Activity activity, LinearLayout layout, boolean firstLaunch) {
        layout.removeAllViews();
        if (!firstLaunch) {
            layout.setVisibility(View.GONE);
            return;
        }
        TextView terms = new TextView(activity);
        terms.setText("By continuing you accept the Privacy Policy & Terms of Service");
        terms.setOnClickListener(v -> openPrivacyPolicy(activity));
        layout.addView(terms);
        layout.setVisibility(View.VISIBLE);
    }
}
