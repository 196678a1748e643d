// Stand-in for the Calldorado SDK's CalldoradoCustomView, base of the app's after-call view
// (obfuscated names the code calls: g() host context, h() phone number, i() root to inflate into, b log tag).
package com.calldorado.ui.views.custom;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class CalldoradoCustomView {
    public static final String b = "CalldoradoCustomView";
    private final Context context;
    private Context host;
    private String phoneNumber;
    private RelativeLayout root;

    public CalldoradoCustomView(Context context) {
        this.context = context;
    }

    public abstract View getRootView();

    public Context getContext() {
        return context;
    }

    public void attach(Context host, String phoneNumber) {
        this.host = host;
        this.phoneNumber = phoneNumber;
    }

    public Context g() {
        return host;
    }

    public String h() {
        return phoneNumber;
    }

    public RelativeLayout i() {
        if (root == null) {
            root = new RelativeLayout(context);
        }
        return root;
    }
}
