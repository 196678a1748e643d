package com.app.autocallrecorder;

import com.obvorio.apps.R;

/** Resource ids by the names the code uses. */
public final class ArrayIds {
    public static final int dashboardTabs = R.array.dashboardTabs;
}
