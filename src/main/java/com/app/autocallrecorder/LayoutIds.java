package com.app.autocallrecorder;

import com.obvorio.apps.R;

/** Resource ids by the names the code uses. */
public final class LayoutIds {
    public static final int activityCallPlayerComplete = R.layout.activity_call_player_complete;
    public static final int activityDashboard = R.layout.activity_dashboard;
    public static final int activity_block_list_history = R.layout.activity_block_list_history;
    public static final int activity_block_list_view = R.layout.activity_block_list_view;
    public static final int activity_call_player = R.layout.activity_call_player;
    public static final int activity_change_password = R.layout.activity_change_password;
    public static final int block_history_item = R.layout.block_history_item;
    public static final int block_list_item = R.layout.block_list_item;
    public static final int call_grid_item = R.layout.call_grid_item;
    public static final int call_list_item = R.layout.call_list_item;
    public static final int call_log_item = R.layout.call_log_item;
    public static final int call_player_complete = R.layout.call_player_complete;
    public static final int contact_list_item = R.layout.contact_list_item;
    public static final int deleteAlertDialog = R.layout.delete_recording_dialog;
    public static final int dialogRecordingInfo = R.layout.dialog_recording_info;
    public static final int dialog_add_blocked_number = R.layout.dialog_add_blocked_number;
    public static final int dialog_block_confirm = R.layout.dialog_block_confirm;
    public static final int dialog_block_options = R.layout.dialog_block_options;
    public static final int dialog_delete = R.layout.dialog_delete;
    public static final int dialog_record_calls = R.layout.dialog_record_calls;
    public static final int dialog_title = R.layout.dialog_title;
    public static final int fragmentDrive = R.layout.fragment_drive_sign_in;
    public static final int fragmentMore = R.layout.fragment_more;
    public static final int fragmentNumberTrack = R.layout.fragment_number_track;
    public static final int fragmentOtherApps = R.layout.fragment_other_apps;
    public static final int fragmentRecording = R.layout.fragment_recording;
    public static final int fragmentSecurityQuestion = R.layout.fragment_security_question;
    public static final int fragment_call_list = R.layout.fragment_call_list;
    public static final int fragment_call_log = R.layout.fragment_call_log;
    public static final int fragment_call_logs = R.layout.fragment_call_logs;
    public static final int fragment_drive = R.layout.fragment_drive;
    public static final int fragment_faq = R.layout.fragment_faq;
    public static final int fragment_main_tabs = R.layout.fragment_main_tabs;
    public static final int fragment_mobile_locator = R.layout.fragment_mobile_locator;
    public static final int fragment_recordings = R.layout.fragment_recordings;
    public static final int in_app_prompt = R.layout.in_app_prompt;
    public static final int itemOtherApp = R.layout.item_other_app;
    public static final int item_banner = R.layout.item_banner;
    public static final int item_player_track = R.layout.item_player_track;
    public static final int item_recording = R.layout.item_recording;
    public static final int list_footer = R.layout.list_footer;
    public static final int notification_recording = R.layout.notification_recording;
    public static final int popup_filter = R.layout.popup_filter;
    public static final int recordDetailList = R.layout.record_detail_list;
    public static final int record_list_item = R.layout.record_list_item;
    public static final int record_list_result = R.layout.record_list_result;
    public static final int tabItem = R.layout.tab_item;
}
