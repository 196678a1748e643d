// Stand-in for the ad engine's engine.app.analytics.AnalyticsConfig (Kotlin object holding the event prefix).
package engine.app.analytics;

public final class AnalyticsConfig {
    public static final AnalyticsConfig INSTANCE = new AnalyticsConfig();

    public String getEventPrefix() {
        return "app";
    }
}
