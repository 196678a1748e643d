/*
 * Exercises the tabbed home screen as started from its own launcher entry. open() points the
 * recordings preference at the app's files folder, resolves the launcher activity, builds it and
 * runs the main looper through two seconds of delayed work. Each test then drives the drawer, the
 * More page or start-up dialogs and checks what was started through the application shadow's queue
 * of started activities; next() pops that queue one entry at a time and describe() turns each
 * entry into a string that can be compared. Sign-in state lives in a library store that lasts
 * between tests, so the tests that touch it clear it explicitly.
 */
package com.app.dashboardnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.quasavel.callblocking.BlockListView;
import com.app.autocallrecorder.recordings.FaqFragment;
import com.app.autocallrecorder.recordings.MoreFragment;
import com.app.autocallrecorder.recordings.OtherAppsFragment;
import com.app.autocallrecorder.utils.Prefs;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.obvorio.apps.R;
import com.quasavel.BlockTests;
import com.quasavel.activities.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 17: the tabbed home screen, its drawer, the More page, the FAQ; issue 24: started from its own launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityNewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private DashBoardActivityNew open() {
        // the recordings folder, as the recording settings store it
        Prefs.putString(app, "PREF_RECORDING_PATH", app.getFilesDir().getPath());
        DashBoardActivityNew home = Robolectric.buildActivity(DashBoardActivityNew.class, launcherEntry()).setup().get();
        idle();
        return home;
    }

    /** Its own icon in the phone's launcher, with its own label; the app's launch intent stays the splash screen. */
    private Intent launcherEntry() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The package's launch intent must still resolve to the splash screen; the dashboard is
        // reached only through the separate entry found below.
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(main, 0))
            if (entry.activityInfo.name.equals(DashBoardActivityNew.class.getName())) {
                // The entry has to be exported and carry its own label for the launcher to show
                // and start it.
                assertTrue(entry.activityInfo.exported);
                assertEquals(app.getString(R.string.dashboard_launcher_label), entry.loadLabel(app.getPackageManager()).toString());
                return main.setClassName(app, entry.activityInfo.name);
            }
        // Reached only when no CATEGORY_LAUNCHER activity in the package has the dashboard's class
        // name.
        throw new AssertionError("no launcher entry");
    }

    private static void idle() {
        // idleFor advances the looper clock by two seconds, so delayed posts (splash-style timers,
        // dialog delays) also run, which a plain idle() would not do.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void opensWithThreeTabsAndTheDrawersFaqListsTheInstalledApps() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.notes";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);

        DashBoardActivityNew home = open();
        TabLayout tabs = home.findViewById(ViewIds.tabLayout);
        assertEquals(3, tabs.getTabCount());
        ViewPager pager = home.findViewById(ViewIds.viewPager);
        // getItem(i) is expected to return the attached fragment instance, so a non-null view
        // shows that all three pages were built.
        for (int i = 0; i < 3; i++) assertNotNull(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView());

        NavigationView drawer = home.findViewById(ViewIds.navView);
        home.onNavigationItemSelected(drawer.getMenu().findItem(ViewIds.navFaq));
        Intent intent = next();
        // Tool screens are chosen by the "type" extra, so the FAQ item is identified by "FAQ"
        // rather than by a component.
        assertEquals("FAQ", intent.getStringExtra("type"));
        ShowFragmentToolsActivity tools = Robolectric.buildActivity(ShowFragmentToolsActivity.class, intent).setup().get();
        idle();
        FaqFragment faq = null;
        for (Fragment f : tools.getSupportFragmentManager().getFragments()) if (f instanceof FaqFragment) faq = (FaqFragment) f;
        assertNotNull(faq);

        faq.requireView().findViewById(ViewIds.contact_button).performClick();
        idle();
        OtherAppsFragment apps = (OtherAppsFragment) faq.getChildFragmentManager().findFragmentByTag(OtherAppsFragment.class.getName());
        // The app list loads in the background; this polls up to 100 times at 50 ms (about five
        // seconds) for the package name to appear.
        for (int i = 0; i < 100 && !texts(apps).contains("org.example.notes"); i++) { Thread.sleep(50); idle(); }
        assertTrue(texts(apps).toString(), texts(apps).contains("org.example.notes"));

        // a row tapped while a resume swaps the list's adapter has no position: nothing opens
        androidx.recyclerview.widget.RecyclerView list = apps.requireView().findViewById(ViewIds.appRecyclerView);
        // The row is captured before the adapter is reset, so its buttons still belong to a holder
        // that is no longer bound.
        View row = list.getChildAt(0);
        list.setAdapter(list.getAdapter());
        while (next() != null) ;
        row.findViewById(ViewIds.uninstallButton).performClick();
        row.findViewById(ViewIds.openButton).performClick();
        assertNull(next());

        // Back on the first tab with the drawer closed leaves the screen
        home.onBackPressed();
        // Back on tab 0 with the drawer closed finishes the activity rather than switching tabs.
        assertTrue(home.isFinishing());
    }

    private static java.util.List<String> texts(Fragment fragment) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (fragment != null && fragment.getView() != null) com.obvorio.apps.StartApp.collectTexts(fragment.getView(), texts);
        return texts;
    }

    @Test
    public void eachMoreRowAndDrawerItemReachesItsAction() throws Exception {
        com.google.android.gms.auth.api.signin.internal.zbn.zbc(app).zbd(); // the sign-in library keeps an account across tests
        DashBoardActivityNew home = open();
        ViewPager pager = home.findViewById(ViewIds.viewPager);
        // getItem(1) is the More page; its view must already exist, which open() guaranteed by
        // idling.
        View more = ((MoreFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1)).requireView();
        android.view.Menu drawer = ((NavigationView) home.findViewById(ViewIds.navView)).getMenu();
        // the More row, the drawer item with the same action (0: none), what it opens
        Object[][] rows = {{ViewIds.quasaVelOption, 0, BlockListView.class.getName()},
                {ViewIds.recordingResumedOption, 0, "MOBILE_LOCATOR"},
                {ViewIds.rateAppOption, ViewIds.navRate, Intent.ACTION_VIEW + " market://details?id=" + app.getPackageName()},
                {ViewIds.shareAppOption, ViewIds.navShare, Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND},
                {ViewIds.feedbackOption, ViewIds.navFeedback, Intent.ACTION_CHOOSER + " " + Intent.ACTION_SENDTO},
                {ViewIds.privacyPolicyOption, ViewIds.navPrivacy, Intent.ACTION_VIEW + " http://app-vendor.example/privacy-policy.php"}};
        // Each row is clicked, then the drawer item with the same action; both must start an
        // intent that describe() renders the same way, and a 0 in the middle column skips the
        // drawer step.
        for (Object[] row : rows) {
            more.findViewById((Integer) row[0]).performClick();
            assertEquals(row[2], describe(next()));
            if ((Integer) row[1] == 0) continue;
            drawer.performIdentifierAction((Integer) row[1], 0);
            assertEquals(row[2], describe(next()));
        }
        more.findViewById(ViewIds.recordingFinishedOption).performClick();
        // The More row and the drawer's Settings item both switch the pager to index 2; resetting
        // to 0 in between shows that the drawer moved it.
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        drawer.performIdentifierAction(ViewIds.navSettings, 0);
        assertEquals(2, pager.getCurrentItem());
        more.findViewById(ViewIds.recordingPausedOption).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Drive backup, with no account yet: the sign-in screen
        more.findViewById(ViewIds.recordingReadyOption).performClick();
        // peek leaves the intent queued, so next() below still returns it.
        BlockTests.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(SignInHubActivity.class.getName(), describe(next()));
    }

    @Test
    public void afterSigningInTheMorePageShowsTheAccountNameOverItsEmail() throws Exception {
        com.app.dashboardnew.drive.DriveBackupTest.rememberAccount();
        DashBoardActivityNew home = open();
        ViewPager pager = home.findViewById(ViewIds.viewPager);
        View more = ((MoreFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1)).requireView();
        more.findViewById(ViewIds.recordingReadyOption).performClick();
        // The sign-in check is asynchronous; this polls up to 100 times at 20 ms (about two
        // seconds) before reading the profile fields.
        for (int i = 0; i < 100 && !home.isSignedIn(); i++) { Thread.sleep(20); idle(); }
        // Clears the stored account right away so later tests start signed out, even though this
        // test's remaining assertions fail after it.
        com.google.android.gms.auth.api.signin.internal.zbn.zbc(app).zbd();
        assertEquals("Ann Example", ((TextView) more.findViewById(ViewIds.profileName)).getText().toString());
        assertEquals("ann@example.com", ((TextView) more.findViewById(ViewIds.profileEmail)).getText().toString());
        // the check's loader is gone
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** What a started intent opens: a tool's type, a screen, or the action with a chooser's inner action or the data. */
    public static String describe(Intent intent) {
        // The checks run in this order because tool intents carry a "type" extra and may also have
        // a component; for example, a chooser around SEND yields ACTION_CHOOSER, a space, then
        // ACTION_SEND.
        if (intent.hasExtra("type")) return intent.getStringExtra("type");
        if (intent.getComponent() != null) return intent.getComponent().getClassName();
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // If there is no inner intent, the data URI is appended instead, so a view intent renders
        // as its action followed by its URL.
        return intent.getAction() + " " + (inner != null ? inner.getAction() : intent.getData());
    }

    @Test
    public void recordingOffAsksThenTheRatePromptComesEverySeventhTime() {
        Prefs.putBoolean(app, "PREF_RECORD_CALLS", false);
        Prefs.putInt(app, "PREF_RATE_US_COUNT", 5);
        DashBoardActivityNew home = open();
        AlertDialog recordOff = ShadowAlertDialog.getLatestAlertDialog();
        // Enable: the settings tab shows recording on
        recordOff.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        TabLayout tabs = home.findViewById(ViewIds.tabLayout);
        // Enabling from the record-off dialog selects tab 2 and checks the recording toggle there.
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals("Settings", ((TextView) tabs.getTabAt(2).getCustomView().findViewById(ViewIds.tabTitle)).getText().toString());
        assertTrue(((android.widget.CompoundButton) home.findViewById(R.id.callRecordingToggle)).isChecked());
        assertEquals(6, Prefs.getInt(app, "PREF_RATE_US_COUNT", 0));
        // The latest dialog is still the record-off one, so no rate prompt came on this open.
        assertEquals(recordOff, ShadowAlertDialog.getLatestAlertDialog());

        Prefs.putBoolean(app, "PREF_RECORD_CALLS", false);
        home = open();
        // The rate prompt appears only after the record-off dialog is dismissed and the looper
        // runs.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(0, Prefs.getInt(app, "PREF_RATE_US_COUNT", -1));
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the prompt starts a view intent, the store page.
        assertEquals(Intent.ACTION_VIEW, next().getAction());
    }
}
