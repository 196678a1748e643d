package com.app.autocallrecorder;

import com.obvorio.apps.R;

/** Resource ids by the names the code uses. */
public final class ThemeIds {
    public static final int alertDialog = R.style.AlertDialogLight;
    public static final int dialogTheme = R.style.AlertDialogLight;
}
