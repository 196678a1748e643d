// Stand-in for the Calldorado SDK's text provider (ads.mopub.TextProvider): the reminder page's texts.
package ads.mopub;

import android.content.Context;

public final class TextProvider {
    private static TextProvider instance;
    public final String saveReminderText = "Save";
    public final String createReminderText = "Create reminder";
    public final String defaultReminderTitle = "Reminder";

    public static synchronized TextProvider getInstance(Context context) {
        if (instance == null) {
            instance = new TextProvider();
        }
        return instance;
    }
}
