package com.app.autocallrecorder;

import com.obvorio.apps.R;

/** Resource ids by the names the code uses. */
public final class DrawableIds {
    public static final int broken_photo_avatar = R.drawable.broken_photo_avatar;
    public static final int comman_contact = R.drawable.comman_contact;
    public static final int defaultAvatar = R.drawable.default_avatar;
    public static final int default_avatar = R.drawable.default_avatar;
    public static final int dialog_icon = R.drawable.dialog_icon;
    public static final int flagged_icon = R.drawable.flagged_icon;
    public static final int ic_call_blocker_alternate = R.drawable.ic_call_blocker_alternate;
    public static final int ic_call_incoming = R.drawable.ic_call_incoming;
    public static final int ic_call_outgoing = R.drawable.ic_call_outgoing;
    public static final int ic_call_outgoing_small = R.drawable.ic_call_outgoing_small;
    public static final int ic_call_received = R.drawable.ic_call_received;
    public static final int ic_call_received_small = R.drawable.ic_call_received_small;
    public static final int ic_contact_default = R.drawable.ic_contact_default;
    public static final int ic_default_avatar = R.drawable.ic_default_avatar;
    public static final int ic_favorite_off = R.drawable.ic_favorite_off;
    public static final int ic_favorite_on = R.drawable.ic_favorite_on;
    public static final int ic_incoming_call = R.drawable.ic_incoming_call;
    public static final int ic_launcher = R.drawable.ic_launcher;
    public static final int ic_missed_call = R.drawable.ic_missed_call;
    public static final int ic_noti = R.drawable.ic_noti;
    public static final int ic_outgoing_call = R.drawable.ic_outgoing_call;
    public static final int ic_play_new = R.drawable.ic_play_new;
    public static final int ic_recording_contact = R.drawable.ic_recording_contact;
    public static final int ic_recording_icon = R.drawable.ic_recording_icon;
    public static final int initials_background = R.drawable.initials_background;
    public static final int logoutDialogIcon = R.drawable.logout_dialog_icon;
    public static final int logout_icon = R.drawable.logout_icon;
    public static final int missed_call_avatar = R.drawable.missed_call_avatar;
    public static final int no_photo_avatar = R.drawable.no_photo_avatar;
    public static final int recordIcon = R.drawable.record_icon;
    public static final int tabSelectedBackground = R.drawable.tab_selected_background;
    public static final int tabUnselectedBackground = R.drawable.tab_unselected_background;
    public static final int unflagged_icon = R.drawable.unflagged_icon;
    public static final int unknown_contact_avatar = R.drawable.unknown_contact_avatar;
}
