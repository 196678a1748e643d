package engine.app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsKt {

    /**
     * Logs the event with a bundle whose key and value are both eventName.
     */
    public static final void logEvent(Context context, String eventName) {
        logEventWithValues(context, eventName, null, null);
    }

    /**
     * @param context   --> app context
     * @param eventName --> event name
     * @param param     --> bundle key, the event name when null
     */
    public static final void logEventWithValue(Context context, String eventName, String param) {
        logEventWithValues(context, eventName, param, null);
    }

    /**
     * @param context   --> app context
     * @param eventName --> event name
     * @param param     --> bundle key, the event name when null
     * @param value     --> bundle value, the bundle key when null
     */
    public static final void logEventWithValues(Context context, String eventName, String param, String value) {
        // A null event name logs nothing.
        if (eventName == null) return;

        // With prefix "app" and eventName "open", the logged event is "app_open".
        String event = AnalyticsConfig.INSTANCE.getEventPrefix() + "_" + eventName; // event name

        String key = param == null ? eventName : param;
        // With no param and no value, "open" yields the bundle {"open": "open"}.
        String bundleValue = value == null ? key : value;

        Bundle bundle = new Bundle();
        bundle.putString(key, bundleValue);

        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(context);
        firebase.logEvent(event, bundle);
    }
}
