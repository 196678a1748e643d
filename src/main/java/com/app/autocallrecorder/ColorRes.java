package com.app.autocallrecorder;

import com.obvorio.apps.R;

/** Resource ids by the names the code uses. */
public final class ColorRes {
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int count_label = R.color.count_label;
    public static final int count_value = R.color.count_value;
    public static final int search_hint = R.color.search_hint;
    public static final int selection_color = R.color.selection_color;
    public static final int tabSelectedText = R.color.tabSelectedText;
    public static final int tabUnselectedText = R.color.tabUnselectedText;
    public static final int trackButtonBackground = R.color.track_button_background;
    public static final int track_button_background = R.color.track_button_background;
    public static final int track_highlight = R.color.track_highlight;
}
