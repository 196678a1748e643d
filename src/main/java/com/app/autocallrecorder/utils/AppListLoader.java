package com.app.autocallrecorder.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps the user installed (not system apps, not this one) off the main thread.
 */
public class AppListLoader {

    public interface AppListCallback {
        void onAppsLoaded(List<ApplicationInfo> apps);
    }

    public static void load(Context context, final AppListCallback callback) {
        final PackageManager pm = context.getPackageManager();
        final String self = context.getPackageName();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ApplicationInfo> apps = new ArrayList<>();
                for (ApplicationInfo info : pm.getInstalledApplications(0)) {
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equals(self)) apps.add(info);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAppsLoaded(apps);
                    }
                });
            }
        }).start();
    }
}
