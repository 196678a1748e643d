/*
 * Helpers over millisecond values: clock-style duration text, one duration as a whole percent of
 * another, and a percent of a value in whole thousands.
 */
package app.recorder;

public class RecordingUtils {
    /**
     * 3,725,000 ms gives "1:2:05"; minutes are never padded, and hours appear only when nonzero.
     */
    public String formatDuration(long diff) {
        String text = "";

        int diffHours = (int) (diff / (60 * 60 * 1000));
        int diffMinutes = (int) (diff / (60 * 1000) % 60);
        int diffSeconds = (int) (diff / 1000 % 60);

        if (diffHours > 0)
            text += diffHours + ":";

        text += diffMinutes + ":";

        if (diffSeconds < 10) {
            text += "0" + diffSeconds;
        } else {
            text += diffSeconds;
        }

        return text;
    }

    /**
     * Both values are cut to whole seconds first: 45,500 of 90,000 ms gives 45/90, which is 50.
     */
    public int percentOf(long s, long t) {
        int a = (int) (s / 1000);
        int b = (int) (t / 1000);

        double p = a / (double) b * 100;
        return Double.valueOf(p).intValue();
    }


    public int scaleByPercent(int percent, int value) {
        // percent (0 - 100) as a fraction
        double d_percent = percent / 100.0;
        // value counted in whole thousands
        int per = (int) (d_percent * (int) (value / 1000));
        // back to the original unit
        return per * 1000;
    }
}
