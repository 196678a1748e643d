/*
 * Loads the label and icon of each installed app that is neither a system app nor an updated
 * system app, off the main thread, and hands the list to AppListActivity.showAppList. The activity
 * is held only through a WeakReference, so a running task does not keep a closed activity alive.
 * If the activity is gone when work starts, doInBackground returns null; onPostExecute skips
 * delivery when the activity is gone or finishing.
 */
package com.quasavel.permission.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import app.core.applist.model.AppInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class LoadAppsTask extends AsyncTask<Void, Void, List<AppInfo>> {

    /**
     * Set once in the constructor; get() returns null after the activity has been garbage
     * collected.
     */
    private final WeakReference<AppListActivity> activityRef;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        WeakReference<AppListActivity> ref = this.activityRef;
        AppListActivity activity = ref != null ? ref.get() : null;
        if (activity != null && activity.isFinishing()) {
        }

    }

    @Override
    protected List<AppInfo> doInBackground(Void... params) {
        Intrinsics.checkNotNullParameter(params, "params");
        // Returns null, which yields no list, when the reference has already been cleared.
        AppListActivity activity = this.activityRef.get();
        PackageManager pm = activity != null ? activity.getPackageManager() : null;
        if (pm == null) {
            return null;
        } else {
            // Flags 0 requests the basic ApplicationInfo for every installed package without extra
            // metadata.
            List<ApplicationInfo> applications = pm.getInstalledApplications(0);
            Intrinsics.checkNotNullExpressionValue(applications, "packageManager.getInstalledApplications(0)");
            String message = "getAppList.doInBackground hihihihihi>>> " + applications.size();
            System.out.println(message);
            List<AppInfo> installedApps = new ArrayList<>();
            Iterator<ApplicationInfo> iterator = applications.iterator();

            while (iterator.hasNext()) {
                ApplicationInfo app = iterator.next();
                // Skip system apps and updated system apps
                if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    // getApplicationIcon throws NameNotFoundException when the package name is no
                    // longer found; that app is skipped and the rest still load.
                    try {
                        message = "getAppList.doInBackground hihihihihi 001>>> " + pm.getApplicationLabel(app);
                        System.out.println(message);
                        String appName = pm.getApplicationLabel(app).toString();
                        Drawable icon = pm.getApplicationIcon(app.packageName);
                        Intrinsics.checkNotNullExpressionValue(icon, "packageManager.getApplicationIcon(app.packageName)");
                        installedApps.add(new AppInfo(appName, icon));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }

            // May be empty when every installed app is a system app.
            return installedApps;
        }
    }

    @Override
    protected void onPostExecute(List<AppInfo> result) {
        super.onPostExecute(result);
        WeakReference<AppListActivity> ref = this.activityRef;
        AppListActivity activity = ref != null ? ref.get() : null;
        // Delivers only to a live activity that is not finishing.
        if (activity != null && !activity.isFinishing()) {
            ref = this.activityRef;
            if (ref != null) {
                activity = ref.get();
                if (activity != null) {
                    // Cannot fail here: a live activity now means the reference was live in
                    // doInBackground, which then returned a non-null list.
                    Intrinsics.checkNotNull(result);
                    activity.showAppList(result);
                }
            }
        }

    }

    public LoadAppsTask(AppListActivity applistActivity) {
        Intrinsics.checkNotNullParameter(applistActivity, "applistActivity");
        this.activityRef = new WeakReference<>(applistActivity);
    }
}
