package com.app.autocallrecorder;

import com.obvorio.apps.R;

/** Resource ids by the names the code uses. */
public final class DimenIds {
    public static final int grid_spacing = R.dimen.grid_spacing;
    public static final int itemSpacing = R.dimen.item_spacing;
    public static final int item_spacing = R.dimen.item_spacing;
}
