/*
 * Receives the tap actions of dashboard tiles: openUrl for URL items, openDeepLink for deep-link
 * items.
 */
package engine.app.dashboard;

import android.content.Context;

public class ActionHandler {
    public void openDeepLink(Context context, String pageId) {
        throw null;
    }

    public void openUrl(Context context, String url) {
        throw null;
    }
}
