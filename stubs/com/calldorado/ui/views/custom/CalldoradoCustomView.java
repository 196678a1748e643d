// Stand-in for the Calldorado SDK's CalldoradoCustomView, base of the app's after-call view
// (getHostContext() host context, getPhoneNumber() phone number, getRootLayout() root to inflate into, TAG log tag).
package com.calldorado.ui.views.custom;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class CalldoradoCustomView {
    public static final String TAG = "CalldoradoCustomView";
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

    public Context getHostContext() {
        return host;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public RelativeLayout getRootLayout() {
        if (root == null) {
            root = new RelativeLayout(context);
        }
        return root;
    }
}
