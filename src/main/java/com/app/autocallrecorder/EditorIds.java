package com.app.autocallrecorder;

import com.obvorio.apps.R;

/** Resource ids by the names the code uses. */
public final class EditorIds {
    public static final int imeActionSubmit = R.id.imeActionSubmit;
    public static final int ime_action_track = R.id.ime_action_track;
    public static final int trackAction = R.id.trackAction;
}
