/*
 * Builds one title per language code once, when the class loads, in the same order, so one index
 * picks both the code and its title.
 */
package com.app.autocallrecorder.utils;

import java.util.Locale;

/**
 * The language choices, in the order of com.quasavel.utils.AppUtils' language codes, each titled
 * in its own language.
 */
public class OptionItems {
    public static final OptionItems[] items = build();

    public final String title;

    private OptionItems(String title) {
        this.title = title;
    }

    private static OptionItems[] build() {
        String[] codes = com.quasavel.utils.AppUtils.Companion.getLanguageCodes();
        OptionItems[] result = new OptionItems[codes.length];
        for (int i = 0; i < codes.length; i++) {
            Locale locale = new Locale(codes[i]);
            // Entry 0 is always "System default", whatever its code. The others use the language's
            // own name, for example "de" gives "Deutsch".
            result[i] = new OptionItems(i == 0 ? "System default" : locale.getDisplayLanguage(locale));
        }
        return result;
    }
}
