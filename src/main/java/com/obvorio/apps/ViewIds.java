/*
 * Each constant is read from R.id when the class is initialised, so it always equals the id of the
 * same name and finds the same view. No new ids are defined here.
 */
package com.obvorio.apps;

/** Resource ids by the names the code uses. */
public final class ViewIds {
    public static final int ads_container = R.id.ads_container;
    public static final int allowButton = R.id.allowButton;
    public static final int back_button = R.id.back_button;
    public static final int block_button = R.id.block_button;
    public static final int callerIdRow = R.id.callerIdRow;
    public static final int callerIdText = R.id.callerIdText;
    public static final int defaultAppRow = R.id.defaultAppRow;
    public static final int default_title = R.id.default_title;
    /**
     * The digit keys 1 to 9 have their own ids, while zero is reached through dialpad_0_holder.
     */
    public static final int dialpad_0_holder = R.id.dialpad_0_holder;
    public static final int dialpad_1 = R.id.dialpad_1;
    public static final int dialpad_2 = R.id.dialpad_2;
    public static final int dialpad_3 = R.id.dialpad_3;
    public static final int dialpad_4 = R.id.dialpad_4;
    public static final int dialpad_5 = R.id.dialpad_5;
    public static final int dialpad_6 = R.id.dialpad_6;
    public static final int dialpad_7 = R.id.dialpad_7;
    public static final int dialpad_8 = R.id.dialpad_8;
    public static final int dialpad_9 = R.id.dialpad_9;
    public static final int dialpad_asterisk = R.id.dialpad_asterisk;
    public static final int dialpad_clear_char = R.id.dialpad_clear_char;
    public static final int dialpad_hashtag = R.id.dialpad_hashtag;
    public static final int dialpad_input = R.id.dialpad_input;
    public static final int rememberSimCheckbox = R.id.rememberSimCheckbox;
    public static final int set_default_button = R.id.set_default_button;
    public static final int simRadioGroup = R.id.simRadioGroup;
    /**
     * skipButton and skip_button are two separate R.id entries, so they name different views.
     */
    public static final int skipButton = R.id.skipButton;
    public static final int skip_button = R.id.skip_button;
}
