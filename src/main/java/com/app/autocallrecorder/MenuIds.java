package com.app.autocallrecorder;

import com.obvorio.apps.R;

/** Resource ids by the names the code uses. */
public final class MenuIds {
    public static final int actionModeMenu = R.menu.action_mode_menu;
    public static final int menu_block_list = R.menu.menu_block_list;
    public static final int menu_call_player = R.menu.menu_call_player;
    public static final int menu_change_password = R.menu.menu_change_password;
    public static final int menu_mobile_locator = R.menu.menu_mobile_locator;
    public static final int menu_search = R.menu.menu_search;
    public static final int menu_selection = R.menu.menu_selection;
    public static final int navigationMenu = R.menu.navigation_menu;
    public static final int numberTrack = R.menu.number_track;
    public static final int securityQuestionMenu = R.menu.security_question_menu;
}
