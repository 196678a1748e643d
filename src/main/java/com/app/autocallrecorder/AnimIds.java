/*
 * Copies four animation resource ids from the app's R so code in this package can name them
 * without importing that R.
 */
package com.app.autocallrecorder;

import com.obvorio.apps.R;

/** Resource ids by the names the code uses. */
public final class AnimIds {
    public static final int finish_enter = R.anim.finish_enter;
    public static final int finish_exit = R.anim.finish_exit;
    public static final int start_enter = R.anim.start_enter;
    public static final int start_exit = R.anim.start_exit;
}
