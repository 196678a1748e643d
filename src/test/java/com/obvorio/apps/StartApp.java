/*
 * Runs the app's first launch inside Robolectric as a device would. It seeds the call-log and
 * contacts providers, then follows the chain of activities the app starts. On each screen it taps
 * what the user would, grants any permission request and dismisses system screens. Each screen is
 * drawn to a PNG and its visible texts are printed. installPhone must run before addContact and
 * addCall, because their inserts go to the providers it registers. The public helpers
 * (installPhone, addContact, addCall, click, collectTexts, find) are also used by other tests.
 */
package com.obvorio.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import device.PhoneProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start (README): Robolectric is the host. It plays the phone's part: the call log and contacts
 * providers (with a few calls and contacts), the user's taps on the first-launch screens (the start
 * button, the billing page's Continue, Allow on the permission screen, granting what is asked, Skip on the set-as-default prompt), and
 * runs each activity the app starts in turn. Each screen is saved as a PNG in target/screens/ and its
 * texts are printed; on the home screen each page and the drawer too. Then the same from the second
 * launcher entry, DashBoardActivityNew, a home screen of its own (its screens' names start "dashboard-").
 * Not part of the test run: `mvn -B -ntp test -Dtest=StartApp` (one entry: `-Dtest=StartApp#start`, `#startDashboard`).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Relative to the working directory; run creates it before the first capture.
     */
    static final File SCREENS = new File("target/screens");
    /**
     * Static, so it outlives a test method; each entry point sets it before capturing, and every
     * PNG name starts with it.
     */
    static String prefix = "";

    @Test
    public void start() throws Exception {
        // Cleared in case startDashboard ran earlier in the same JVM and left its prefix behind.
        prefix = "";
        installPhone();
        addContact("Alice Smith", "+15550100");
        addCall("+15550100", CallLog.Calls.INCOMING_TYPE, 60);
        addCall("+15550177", CallLog.Calls.OUTGOING_TYPE, 30);
        Activity home = run(true);
        System.out.println(home == null ? "The app did not reach its home screen." : "Home screen: " + home.getClass().getName());
    }

    @Test
    public void startDashboard() throws Exception {
        installPhone();
        prefix = "dashboard-";
        Application app = RuntimeEnvironment.getApplication();
        // An explicit component, so the class named here must be an Activity in the app, or
        // Class.forName in run fails.
        run(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, "com.app.dashboardnew.activity.DashBoardActivityNew"), true);
    }

    /**
     * Registers the providers a phone has, which Robolectric lacks, and creates the manifest's library
     * provider at start, as a phone does (Robolectric creates a provider only when it is first queried).
     * The block list's database, kept for the process, is opened again on this test's phone.
     */
    public static void installPhone() {
        // Any failure in the reset becomes an AssertionError, so the test stops here instead of
        // failing later against a stale database.
        try {
            app.fragment.NumberTrackFragmentTest.reset(app.repository.BlockRepository.class, "database");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // One PhoneProvider class serves both the call-log and the contacts authorities.
        Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.obvorio.apps.com.squareup.picasso");
    }

    public static void addContact(String name, String number) {
        Application app = RuntimeEnvironment.getApplication();
        // An empty raw contact is inserted first; its id is the last path segment of the returned
        // URI, and both Data rows link to it through RAW_CONTACT_ID.
        long id = Long.parseLong(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()).getLastPathSegment());
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        v.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
        // New values for the phone row, so the name columns are not written into it as well.
        v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
    }

    public static void addCall(String number, int type, int seconds) {
        // A null name leaves CACHED_NAME null, as for a number the call log has no name for.
        addCall(null, number, type, seconds);
    }

    /** A call with the name the call log keeps for it. */
    public static void addCall(String name, String number, int type, int seconds) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.CACHED_NAME, name);
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DURATION, seconds);
        // The call is dated so it started seconds ago and ends now; 60 gives now − 60,000 ms, and
        // the long multiply keeps the product out of int range.
        v.put(CallLog.Calls.DATE, System.currentTimeMillis() - seconds * 1000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /** Runs the launcher and what it starts; returns the screen that stays (the home screen), or null. */
    public static Activity run(boolean screens) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // If the package has no launcher intent this passes null, the loop never runs, and null is
        // returned.
        return run(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), screens);
    }

    /** The same from another intent, as a notification starts the app. */
    public static Activity run(Intent intent, boolean screens) throws Exception {
        SCREENS.mkdirs();
        Activity caller = null, last = null;
        // At most 12 screens, so activities that keep starting one another cannot loop forever.
        for (int step = 1; intent != null && step <= 12; step++) {
            // The component is never null here: the start intent is explicit, and implicit ones
            // are handled below without being followed.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            // Names run by step, e.g. step 3 on PermissionActivity gives "03-PermissionActivity".
            if (screens) capture(activity, String.format("%02d-%s", step, type.getSimpleName()));
            tap(activity);
            ShadowActivity shadow = shadowOf(activity);
            // A screen that finished after the tap and was started for a result hands it back; the
            // run continues from the caller, and caller is cleared so the result goes back once.
            if (activity.isFinishing() && caller != null) {
                // hands the result back to the screen that asked for it
                shadowOf(caller).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
                idle();
                activity = caller;
                shadow = shadowOf(caller);
                caller = null;
            }
            // Robolectric also records a plain startActivity here, with a negative request code;
            // that is why requestCode is checked before waiting on a result.
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            // A null component means an implicit intent, such as a system settings or permission
            // screen, which has no activity in the app to build.
            while (forResult != null && forResult.intent.getComponent() == null) {
                // a system screen (settings, roles): the user comes back from it without a change
                System.out.println("== system screen " + forResult.intent.getAction());
                // A permission request carries the asked names in this extra; it is answered with
                // a grant, and other system screens come back cancelled only if a result was asked
                // for.
                String[] asked = forResult.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                if (asked != null) grant(activity, forResult.requestCode, asked);
                else if (forResult.requestCode >= 0) shadow.receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
                idle();
                forResult = shadow.getNextStartedActivityForResult();
            }
            last = activity;
            // Nothing further was started, so this screen is where the launch ends.
            if (forResult == null) break;
            intent = forResult.intent;
            // Only a screen that asked for a result becomes the caller; a later finish with no
            // caller just moves on.
            if (forResult.requestCode >= 0) caller = activity;
        }
        // Only the final screen gets its pages and drawer captured.
        if (last != null && screens) pages(last);
        return last;
    }

    /** The user's part on the screens that wait for a tap. */
    static void tap(Activity activity) {
        // Matched by simple name, and each step clicks only a shown view, so a screen this run
        // does not know is passed without a tap.
        String name = activity.getClass().getSimpleName();
        if (name.equals("SplashActivity")) click(activity.findViewById(R.id.layoutStart));
        // The billing screen's button is found by its exact text, not by id.
        if (name.equals("BillingListActivity")) click(findText(activity.getWindow().getDecorView(), "Continue"));
        if (name.equals("PermissionActivity")) click(activity.findViewById(ViewIds.allowButton));
        if (name.equals("DefaultActivity")) click(activity.findViewById(ViewIds.skip_button));
        // Idles after the tap so the activity it starts, or its finish, is recorded before run
        // looks.
        idle();
    }

    /** The permission dialog: the user answers "Allow" to every permission the screen asked for. */
    public static void grant(Activity activity, int requestCode, String[] permissions) {
        // Granted on the application shadow, so later permission checks by the app succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // and lets the app draw over other apps, which the caller-ID screens ask for next
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Calls the activity's callback directly with every result PERMISSION_GRANTED, as if the
        // user had allowed all.
        activity.onRequestPermissionsResult(requestCode, permissions, results);
    }

    public static void click(View view) {
        // A missing or hidden view is ignored.
        if (view != null && view.isShown()) view.performClick();
    }

    public static void idle() {
        // Advances the main looper three seconds of simulated time, running tasks posted with
        // delays up to that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Each page of the home screen's pager, then its drawer. */
    static void pages(Activity home) throws Exception {
        View root = home.getWindow().getDecorView();
        ViewPager pager = find(root, ViewPager.class);
        // The bound is read again each turn; with no pager or no adapter, no page is captured.
        for (int i = 0; pager != null && pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
            // Without smooth scroll, so the page is already at rest when drawn.
            pager.setCurrentItem(i, false);
            idle();
            capture(home, "home-page" + i);
        }
        DrawerLayout drawer = find(root, DrawerLayout.class);
        if (drawer != null) {
            // Opens without animation for the same reason.
            drawer.openDrawer(GravityCompat.START, false);
            idle();
            capture(home, "home-drawer");
        }
    }

    static void capture(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // An unlaid decor view has zero size, so 480x800 is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(SCREENS, prefix + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getName() + " -> " + png + "\n   " + String.join("\n   ", texts));
    }

    public static void collectTexts(View view, List<String> texts) {
        // isShown also checks the ancestors, so a hidden parent skips its whole subtree.
        if (!view.isShown()) return;
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    static View findText(View view, String text) {
        // contentEquals compares any CharSequence, so styled text matches too; the search is
        // depth-first and returns the first exact match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        // Pre-order and depth-first, so the view itself counts and the first match found wins.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
