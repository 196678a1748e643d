/*
 * Installs one extra package with a plain label and an icon through Robolectric's package manager
 * shadow. It then opens the app-list screen and polls its view tree until the label shows, taps
 * the main layout and expects the screen to finish.
 */
package com.quasavel.permission.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.obvorio.apps.R;
import com.obvorio.apps.StartApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 17: the list of the phone's own installed apps; a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

    @Test
    public void listsTheInstalledAppsAndATapCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.notes";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // nonLocalizedLabel gives the package its label directly, with no string resource to
        // resolve.
        other.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).installPackage(other);
        shadowOf(app.getPackageManager()).setApplicationIcon(other.packageName, new android.graphics.drawable.ColorDrawable());

        AppListActivity list = Robolectric.buildActivity(AppListActivity.class).setup().get();
        List<String> texts = new ArrayList<>();
        // Up to 100 rounds of a 20 ms sleep and a main-looper idle give the list about two seconds
        // of real time to load. The texts are collected afresh each round.
        for (int i = 0; i < 100 && !texts.contains("Notes"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            texts.clear();
            StartApp.collectTexts(list.getWindow().getDecorView(), texts);
        }
        assertTrue(texts.toString(), texts.contains("Notes"));
        list.findViewById(R.id.main_layout).performClick();
        assertTrue(list.isFinishing());
    }
}
