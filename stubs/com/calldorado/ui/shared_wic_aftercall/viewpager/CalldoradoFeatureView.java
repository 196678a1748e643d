// Stand-in for the Calldorado SDK's CalldoradoFeatureView, base of an after-call page such as
// ReminderPage: its context, whether it is shown after a call (set by the after-call screen,
// CallerIdActivity), and the page hooks.
package com.calldorado.ui.shared_wic_aftercall.viewpager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class CalldoradoFeatureView {
    protected final Context context;
    public boolean isAftercall;

    public CalldoradoFeatureView(Context context) {
        this.context = context;
    }

    public abstract View getRootView();

    public abstract Drawable getIcon();

    public abstract boolean isActionTab();

    public void aftercallDestroyed() {
    }

    public void onDarkModeChanged(boolean nightModeOn) {
    }

    /** In an app window the text field takes the keyboard by itself; nothing more is needed. */
    public void getKeyboard() {
    }
}
