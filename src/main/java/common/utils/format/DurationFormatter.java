/*
 * Turns a count of seconds into a clock-style string through Android's DateUtils, so 65 becomes
 * "01:05".
 */
package common.utils.format;

import android.text.format.DateUtils;

/**
 * Formats a duration in seconds as "MM:SS", or "H:MM:SS" from one hour on.
 */
public final class DurationFormatter {
    private DurationFormatter() {
    }

    public static String formatDuration(int seconds) {
        return DateUtils.formatElapsedTime(seconds);
    }
}
