/*
 * Robolectric tests of the start flow and the home screen: the splash and its terms box, the
 * billing page, the permission and set-as-default screens, deep links, the drawer and the language
 * choice. Helpers launch the activity an intent names and run twelve seconds of main-looper time
 * so delayed handlers fire, read the next intent the application started, put the app in a
 * later-launch state, and follow started screens until the home screen appears. Started intents
 * queue on the application's shadow, so a test clears them where older launches would hide the one
 * it checks.
 */
package com.quasavel.activities;

import static com.app.dashboardnew.activity.DashBoardActivityNewTest.describe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.autocallrecorder.activities.CallPlayerActivity;
import com.calldorado.Calldorado;
import com.obvorio.apps.R;
import com.obvorio.apps.StartApp;
import com.obvorio.apps.ViewIds;
import com.quasavel.utils.AppPreferences;

import engine.app.fcm.PurchaseTokenStore;
import engine.app.inapp.BillingListActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Issue 16: the start, the permission and default prompts, the home screen's drawer, links and language. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        StartApp.installPhone();
    }

    /** Starts the activity an intent names, as the system would, and lets its handlers run. */
    private static Activity launch(Intent intent) throws Exception {
        // The intent must name a component, since its class name is loaded and must be an Activity
        // subclass.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Advances twelve seconds of looper time without real waiting, so delayed work posted by a
        // screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** A later launch: the first run is done and the permissions are granted. */
    private void laterLaunchState() {
        // Marks the first run as done and grants every permission the permission screen asks for,
        // so starts skip those steps.
        new PurchaseTokenStore(app).setFirstLaunch(false);
        shadowOf(app).grantPermissions(PermissionActivity.getAllPermissions());
    }

    /** Follows the started screens from this intent to the home screen. */
    private Activity toHome(Intent intent) throws Exception {
        Activity last = launch(intent);
        // At most four further hops; if the home screen is not reached, the last screen is
        // returned and the caller's class check fails.
        for (int i = 0; i < 4 && !(last instanceof MainActivity); i++) last = launch(next());
        return last;
    }

    @Test
    public void firstLaunchReachesHomeAndALaterLaunchGoesStraightThere() throws Exception {
        // A first run ends on the home screen with the EULA condition set and the set-as-default
        // answer stored.
        Activity home = StartApp.run(false);
        assertEquals(MainActivity.class, home.getClass());
        assertTrue(Calldorado.e(app).get(Calldorado.Condition.EULA));
        assertTrue(new AppPreferences(app).isGrantDefault());
        // Clears launches queued by that run, so next() below only sees what the second launch
        // starts.
        shadowOf(app).clearNextStartedActivities();

        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // On a later launch the splash hides its start button and moves straight on to the
        // full-screen ad screen.
        assertFalse(splash.findViewById(R.id.layoutStart).isShown());
        Intent intent = next();
        assertEquals(TransLaunchFullAdsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MainActivity.class, toHome(intent).getClass());
    }

    @Test
    public void aLaterLaunchLeftWithBackBeforeTheAdResultsOpensNothing() throws Exception {
        laterLaunchState();
        org.robolectric.android.controller.ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Back on the splash before it moves on finishes it; after it is destroyed and twelve
        // seconds pass, nothing else has started.
        splash.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        idle();
        assertNull(next());
    }

    @Test
    public void untickedTermsStopTheStartAndTheBillingPageLeftWithoutPayingKeepsTheSplash() throws Exception {
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        android.widget.CheckBox agree = splash.findViewById(R.id.agree);
        // The terms box is shown and ticked by default, so this click unticks it.
        assertTrue(agree.isShown() && agree.isChecked());
        agree.performClick();
        splash.findViewById(R.id.layoutStart).performClick();
        // With the box unticked, Start only shows the toast and opens nothing.
        assertEquals("Please Accept Privacy Policy & Terms of Service", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        agree.performClick();
        splash.findViewById(R.id.layoutStart).performClick();
        Intent billing = next();
        assertEquals(BillingListActivity.class.getName(), billing.getComponent().getClassName());
        // Cancelling the billing page returns to the splash, which opens nothing more and still
        // counts as a first launch.
        shadowOf(splash).receiveResult(billing, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(next());
        assertTrue(new PurchaseTokenStore(app).isFirstLaunch());
    }

    @Test
    public void deepLinksOpenThePageOrScreenTheyName() throws Exception {
        laterLaunchState();
        // Each row holds the deep-link value, the home pager page it must land on, and the class
        // of the screen opened after the home screen, or null when none is; the recording link
        // lands on page 3 and opens nothing.
        String[][] links = {{"DL_SETTINGS", "1", SettingActivity.class.getName()},
                {"DL_ADD_BLOCK_DIAL", "1", BlockNumberActivity.class.getName()},
                {"DL_LAUNCH_RECORDING", "3", null}};
        for (String[] link : links) {
            Intent intent = new Intent(app, SplashActivity.class).putExtra("click_type", "deeplink").putExtra("click_value", link[0]);
            Activity home = toHome(intent);
            // The link value is the assertion message, so a failure names the link.
            assertEquals(link[0], Integer.parseInt(link[1]), ((ViewPager) home.findViewById(R.id.container)).getCurrentItem());
            Intent opened = next();
            assertEquals(link[0], link[2], opened == null ? null : opened.getComponent().getClassName());
        }
        // three home screens without the overlay permission: the prompt was made twice only
        assertEquals(2, new engine.app.server.config.OverlayCounter(app).getCount());
    }

    @Test
    public void drawerEntriesReachTheirActions() throws Exception {
        laterLaunchState();
        MainActivity home = (MainActivity) launch(new Intent(app, MainActivity.class));
        // Each drawer row is paired with the description that the shared describe helper must give
        // of the intent it starts.
        Object[][] entries = {{R.id.rl_settings, SettingActivity.class.getName()},
                {R.id.rl_mobile_locator, "MOBILE_LOCATOR"},
                {R.id.rl_language, LanguageActivity.class.getName()},
                {R.id.rl_ad, BillingListActivity.class.getName()},
                {R.id.rl_share_app, Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND},
                {R.id.rl_send_feedback, Intent.ACTION_CHOOSER + " " + Intent.ACTION_SENDTO},
                {R.id.rl_free_apps, Intent.ACTION_VIEW + " market://search?q=" + Uri.encode(app.getString(R.string.app_name))}};
        for (Object[] entry : entries) {
            home.findViewById((Integer) entry[0]).performClick();
            assertEquals(entry[1], describe(next()));
        }
        // The upgrade row stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.rl_upgrade).getVisibility());
    }

    @Test
    public void theThirdLanguageIsSavedAndTheRestartedAppUsesIt() throws Exception {
        laterLaunchState();
        Activity language = launch(new Intent(app, LanguageActivity.class));
        RecyclerView list = language.findViewById(R.id.mRecyclerView);
        // Measuring and laying out at 1080 by 1920 creates the view holders; without it, the
        // lookup by adapter position finds none.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        ((app.adapter.LanguageAdapter.LanguageViewHolder) list.findViewHolderForAdapterPosition(2)).getNameView().performClick();
        language.findViewById(R.id.save_lang).performClick();
        assertEquals(2, new AppPreferences(app).getPosition());

        Intent restart = next();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart must clear the task, tested by masking FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Activity splash = launch(restart);
        // The relaunched splash must run in the saved language, "ar".
        assertEquals("ar", splash.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void permissionsGrantedOnThePermissionScreenCarryANotificationToTheHomeScreen() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // The extras mark a start from a notification carrying a recording path; after the home
        // screen, the player must open with that same path.
        Intent intent = new Intent(app, PermissionActivity.class).putExtra("full_ads_type", "Launch")
                .putExtra("PARAM_FILE_TYPE", "PARAM_FILE_PLAYER").putExtra("PARAM_FILE_PATH", "/rec/call.m4a")
                .putExtra("PARAM_FROM_NOTI", true);
        PermissionActivity permission = (PermissionActivity) launch(intent);
        assertEquals(View.GONE, permission.findViewById(ViewIds.skipButton).getVisibility());
        permission.findViewById(ViewIds.allowButton).performClick();
        String[] asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
        // Grants, under request code 101, exactly the permissions the allow button asked for.
        StartApp.grant(permission, 101, asked);
        // The final checkbox is ticked and locked once everything is granted.
        assertTrue(((android.widget.CheckBox) permission.findViewById(R.id.cb8)).isChecked());
        assertFalse(permission.findViewById(R.id.cb8).isClickable());

        // not yet answered: the set-as-default prompt asks for the dialer role
        Intent prompt = next();
        assertEquals(DefaultActivity.class.getName(), prompt.getComponent().getClassName());
        // Only created, and the dialer role is made available on its service before the button is
        // tapped, so the tap asks for the role.
        Activity asking = Robolectric.buildActivity(DefaultActivity.class, prompt).create().get();
        shadowOf(asking.getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_DIALER);
        asking.findViewById(ViewIds.set_default_button).performClick();
        Intent role = shadowOf(asking).getNextStartedActivityForResult().intent;
        assertEquals(RoleManager.ROLE_DIALER, role.getStringExtra("android.intent.extra.ROLE_NAME"));
        // Answering the role request with OK stores the set-as-default answer.
        shadowOf(asking).receiveResult(role, Activity.RESULT_OK, null);
        assertTrue(new AppPreferences(app).isGrantDefault());

        // The prompt's next launch leads to the home screen, and the player follows it.
        assertEquals(MainActivity.class, toHome(next()).getClass());
        Intent player = next();
        assertEquals(CallPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("/rec/call.m4a", player.getStringExtra("PARAM_FILE_PATH"));
    }
}
