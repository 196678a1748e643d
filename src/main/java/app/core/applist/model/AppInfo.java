/*
 * Immutable holder pairing an app's display label with its icon; both are set once in the
 * constructor and only read back.
 */
package app.core.applist.model;

import android.graphics.drawable.Drawable;

/**
 * One installed app: its label and icon.
 */
public class AppInfo {
    private final String name;
    private final Drawable icon;

    public AppInfo(String name, Drawable icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }
}
