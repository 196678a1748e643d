/*
 * Exercises the recordings list fragment in every host that shows it: the home screen's pager, a
 * recreated launcher activity, the dashboard and the backup tool. The recordings are tiny files
 * named through AppUtils.createRecordingFile, so the fragment handles them as it would real ones,
 * and memo adds a plain audio file. The helpers reach the fragment's adapter, selection array and
 * action mode directly. They drive taps, touches, searches and menu items as a user would, and
 * pick started activities out of the shadow's intent queue. Loads and scans run in the background,
 * so list checks poll through waitFor until the expected rows appear.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.autocallrecorder.activities.AddNoteActivity;
import com.app.autocallrecorder.activities.CallPlayerActivity;
import com.app.autocallrecorder.constants.Constants;
import com.app.autocallrecorder.model.CallRecord;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.dashboardnew.activity.DashBoardActivityNew;
import com.app.dashboardnew.activity.PlayerActivity;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;
import com.app.dashboardnew.drive.DriveBackupTest;
import com.app.drive.GoogleDriveShareActivity;
import com.obvorio.apps.R;
import com.obvorio.apps.StartApp;
import com.quasavel.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.recorder.RecordManager;
import app.recording.callback.RecordingBase;
import app.recording.model.RecordingInfo;

/** The recordings page of the home screen, reached through the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class RecordingListFragmentTest {
    /**
     * Read and write storage plus the microphone; home() grants them before the app starts.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    @Before
    public void phone() throws Exception {
        // The recorder singleton outlives a test, so it is released before any screen is built.
        RecordManager.getInstance().release();
        StartApp.installPhone();
        freshStorage();
    }

    /** FileProvider keeps the roots it first read; each test has its own external storage. */
    public static void freshStorage() throws Exception {
        // Clearing the static map through reflection makes the next content URI use this test's
        // storage roots; a renamed field makes the lookup throw.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** A call recording as CallRecordService names it. */
    public static File record(String number, boolean incoming) throws Exception {
        // Keeps the current time of each call apart from the previous one, so anything stamped
        // with it orders the recordings as they were made.
        Thread.sleep(3);
        Context context = RuntimeEnvironment.getApplication();
        // An incoming call is marked with the primary mode name and an outgoing one with null.
        return write(AppUtils.createRecordingFile(context, number, incoming ? Constants.PRIMARY_MODE_NAME : null, 3));
    }

    public static File write(File file) throws Exception {
        // The three bytes are not audio; where playback matters, durations are registered with the
        // shadow player instead.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /** A saved audio file, a minute older than the calls recorded now. */
    public static File memo() throws Exception {
        File memo = write(new File(AppUtils.getRecordingDir(RuntimeEnvironment.getApplication()), "memo.wav"));
        // Sixty seconds back puts the memo below calls recorded now; a test can move its time
        // forward to make it the top row.
        memo.setLastModified(System.currentTimeMillis() - 60_000);
        return memo;
    }

    public static void waitFor(BooleanSupplier done) throws Exception {
        assertTrue("timed out", com.quasavel.BlockTests.waitFor(done));
    }

    /** The home screen's recordings page, once its list has the given number of rows. */
    static RecordingListFragment page(Activity home, int rows) throws Exception {
        ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(3, false);
        StartApp.idle();
        return list((FragmentActivity) home, rows);
    }

    /** The list's recording rows: a call's number, an audio file's name. */
    static List<String> rows(RecordingListFragment page) {
        List<String> rows = new ArrayList<>();
        // An empty result while there is no adapter lets waits poll before the first load.
        if (page.adapter == null) return rows;
        for (RecordingBase row : page.adapter.getItems()) {
            // Only rows of view type 0 are counted, and among them only calls and audio files.
            if (row instanceof CallRecord && row.getViewType() == 0) rows.add(((CallRecord) row).number);
            else if (row instanceof RecordingInfo && row.getViewType() == 0) rows.add(((RecordingInfo) row).getName());
        }
        return rows;
    }

    static List<String> texts(RecordingListFragment page) {
        return texts(page.requireView());
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        StartApp.collectTexts(view, texts);
        return texts;
    }

    static int indexOf(RecordingListFragment page, String number) {
        List<RecordingBase> items = page.adapter.getItems();
        for (int i = 0; i < items.size(); i++)
            if (items.get(i) instanceof CallRecord && number.equals(((CallRecord) items.get(i)).number)) return i;
        return -1;
    }

    /** A tap (or a long press) on a row of the list. */
    static void tap(RecordingListFragment page, int pos, boolean longPress) {
        ListView list = page.requireView().findViewById(R.id.lv_recordings);
        // The row view is built fresh by the adapter instead of taken from the laid-out list.
        View row = list.getAdapter().getView(pos, null, list);
        // The long-press listener is called directly; an item click goes through the list's own
        // click path.
        if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, row, pos, pos);
        else list.performItemClick(row, pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger on a row, away from its box, as the list gets it while rows are selected. */
    static void touch(RecordingListFragment page, int pos) {
        StartApp.idle(); // the list lays out its rows again
        ListView list = page.requireView().findViewById(R.id.lv_recordings);
        // The children are only the visible rows, so the position is offset by the first visible
        // one; the point is half the row's width and 5 pixels below its top.
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        float x = row.getWidth() / 2f, y = row.getTop() + 5;
        long time = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart make a tap that goes through the list's touch handling,
        // unlike performItemClick.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        StartApp.idle(); // the click comes once the row's pressed state has shown
    }

    /** A host's recordings list, once it shows the given number of rows. */
    static RecordingListFragment list(FragmentActivity host, int rows) throws Exception {
        // A one-element array lets the lambda hand back the fragment it found.
        RecordingListFragment[] page = new RecordingListFragment[1];
        waitFor(() -> {
            // The fragments are rescanned on each poll because a recreated host brings a new
            // fragment; the last one that has a view wins.
            for (Fragment f : host.getSupportFragmentManager().getFragments())
                if (f instanceof RecordingListFragment && f.getView() != null) page[0] = (RecordingListFragment) f;
            return page[0] != null && rows(page[0]).size() == rows;
        });
        return page[0];
    }

    /** The user opens the host's search and types: the list then shows the given number of rows. */
    static void search(Activity host, RecordingListFragment page, String text, int rows) throws Exception {
        View root = host.getWindow().getDecorView();
        root.findViewById(R.id.action_search).performClick();
        StartApp.idle();
        // The query is set without being submitted, and the wait shows that the list narrows from
        // the typed text alone.
        StartApp.find(root, SearchView.class).setQuery(text, false);
        waitFor(() -> rows(page).size() == rows);
    }

    /** Long-press a row, touch another: both stay ticked, with the same rows shown. */
    static void pickTwo(RecordingListFragment page, int longPressed, int touched) {
        List<String> shown = rows(page);
        tap(page, longPressed, true);
        touch(page, touched);
        // The action mode's title counts the selected rows, here the two picked.
        assertEquals(page.getString(R.string.selected) + " : 2", page.actionMode.getTitle().toString());
        // Selecting must not change which rows are shown.
        assertEquals(shown, rows(page));
        assertTrue(page.adapter.selected[longPressed] && page.adapter.selected[touched]);
    }

    static Intent started(Activity activity, Class<?> type, String action) {
        // Drains the queue until a match, matching by component class name when a type is given
        // and by action otherwise. Intents that don't match are consumed too, so a later call
        // cannot see them, and null comes back when none match.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity())
            if (type != null ? i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()) : action.equals(i.getAction()))
                return i;
        return null;
    }

    static Activity home() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        return StartApp.run(false);
    }

    @Test
    public void pageListsCallRecordingsAndAudioAndTheScanMovesStrayCallFilesIn() throws Exception {
        record("+15550100", true);
        record("0987654321", false);
        memo();
        File stray = write(new File(Environment.getExternalStorageDirectory(), "Download/" + AppUtils.RECORDING_FILE_MARKER + "IN_5551234_1700000000000.amr"));

        RecordingListFragment page = page(home(), 4);

        // Newest first: the outgoing call, the incoming one, the memo a minute older, then the
        // stray file listed by the number in its name.
        assertEquals(Arrays.asList("0987654321", "+15550100", "memo.wav", "5551234"), rows(page));
        // The scan moves the stray file instead of copying it: it is gone from Download and
        // present in the recordings folder.
        assertFalse(stray.exists());
        assertTrue(new File(AppUtils.getRecordingDir(page.requireContext()), stray.getName()).exists());
        waitFor(() -> texts(page).contains("0987654321"));
        // Asserting after waiting for a number means the list's texts have been bound.
        assertTrue(texts(page).toString(), texts(page).contains("Total recordings: 4"));
    }

    @Test
    public void searchAndTheReceivedFilterNarrowTheListAndTheFilterHoldsOnRefresh() throws Exception {
        record("+15550100", true);
        File noted = record("0987654321", false);
        // Writes a note into the outgoing call's file name.
        assertTrue(noted.renameTo(new File(noted.getPath().replace(".amr", "_NOTE_Bring the keys.amr"))));
        record("+15550199", true);
        // A minute in the future makes the memo the newest recording, so it is the first child row
        // checked below.
        memo().setLastModified(System.currentTimeMillis() + 60_000);
        Activity home = home();
        RecordingListFragment page = page(home, 4);

        // one search icon on the page's toolbar, and it searches the recordings
        Menu menu = ((Toolbar) home.findViewById(R.id.mToolbar)).getMenu();
        List<MenuItem> searches = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getItemId() == R.id.action_search && menu.getItem(i).isVisible()) searches.add(menu.getItem(i));
        assertEquals(1, searches.size());
        SearchView search = (SearchView) searches.get(0).getActionView();
        // a submitted query's loader goes once the list shows its rows
        search.setQuery("0987", true);
        // Also waiting until no dialog is showing covers the loader shown for a submitted query.
        waitFor(() -> rows(page).equals(Arrays.asList("0987654321")) && !ShadowDialog.getLatestDialog().isShowing());
        search.setQuery("", false);
        waitFor(() -> rows(page).size() == 4);
        // the audio file's row, made from the call's row, shows no number, note or call direction
        StartApp.idle();
        List<String> memoRow = new ArrayList<>();
        View row = ((ListView) page.requireView().findViewById(R.id.lv_recordings)).getChildAt(0);
        StartApp.collectTexts(row, memoRow);
        assertTrue(memoRow.toString(), memoRow.contains("memo.wav") && !memoRow.contains("0987654321"));
        assertFalse(memoRow.toString(), memoRow.contains("(Bring the keys)"));
        assertNull(((ImageView) row.findViewById(R.id.iv_call_type)).getDrawable());

        page.requireView().findViewById(R.id.btn_filter).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.rl_received).performClick();
        // Received keeps only incoming calls, newest first; the outgoing call and the memo are
        // left out.
        waitFor(() -> rows(page).equals(Arrays.asList("+15550199", "+15550100")));
        assertEquals(page.getString(R.string.filter_received), ((TextView) page.requireView().findViewById(R.id.btn_filter)).getText().toString());

        // pull to refresh finds a new recording and keeps the chosen filter
        record("+15550122", true);
        record("0111222333", false);
        // The refresh rereads the folder: the new incoming call appears on top, and the new
        // outgoing one stays filtered out.
        page.onRefresh();
        waitFor(() -> rows(page).contains("+15550122"));
        assertEquals(Arrays.asList("+15550122", "+15550199", "+15550100"), rows(page));
    }

    @Test
    public void selectAllSharesEveryRecordingThroughTheFileProvider() throws Exception {
        record("+15550100", true);
        memo();
        Activity home = home();
        RecordingListFragment page = page(home, 2);

        tap(page, 0, true);
        assertNotNull(page.actionMode);
        View bar = page.requireView().findViewById(R.id.ll_add_note);
        assertTrue(bar.isShown());
        ((CheckBox) page.actionMode.getMenu().findItem(R.id.action_select_all).getActionView()).performClick();
        assertTrue(page.adapter.selected[0] && page.adapter.selected[1]);
        // the note screen takes one recording
        assertFalse(bar.isShown());
        page.actionMode.getMenu().performIdentifierAction(R.id.action_share, 0);
        // Waiting for the action mode to end also lets the share finish before the chooser intent
        // is read.
        waitFor(() -> page.actionMode == null);

        // The chooser carries the real share intent in EXTRA_INTENT.
        Intent send = started(home, null, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            assertEquals("content", uri.getScheme());
            // Each content URI must open, which depends on the provider roots cleared in
            // freshStorage.
            assertNotNull(home.getContentResolver().openInputStream(uri));
        }
    }

    @Test
    public void aRowReusedForARecordingStillLoadingShowsThatRecording() throws Exception {
        // Twelve incoming recordings numbered +15550110 to +15550121, so newest first +15550121 is
        // row 0 and +15550110 is row 11.
        for (int i = 10; i < 22; i++) record("+155501" + i, true);
        RecordingListFragment page = page(home(), 12);
        ListView list = page.requireView().findViewById(R.id.lv_recordings);
        waitFor(() -> texts(list.getChildAt(0)).contains("+15550121"));
        // scrolled to the end, the list hands the top row's view to the oldest recording
        View row = list.getAdapter().getView(11, list.getChildAt(0), list);
        assertEquals("+15550110", ((TextView) row.findViewById(R.id.tv_number)).getText().toString());
    }

    @Test
    public void aSelectionAmongSearchResultsCancelledShowsEveryRowAndDeletedRemovesJustItsFilesAndRows() throws Exception {
        File keep = record("+15550100", true);
        File gone = record("0987654321", false);
        File also = record("0987000111", false);
        File memo = memo();
        Activity home = home();
        RecordingListFragment page = page(home, 4);
        Menu menu = ((Toolbar) home.findViewById(R.id.mToolbar)).getMenu();
        // Delete stays hidden until rows are selected.
        assertFalse(menu.findItem(R.id.action_delete).isVisible());
        // Two of the four rows contain "0987".
        search(home, page, "0987", 2);

        // a selection cancelled with Back brings every row back, as the closed search shows
        pickTwo(page, indexOf(page, "0987654321"), indexOf(page, "0987000111"));
        // A Back key down and up sent to the window ends the action mode.
        home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(page.actionMode);
        waitFor(() -> rows(page).size() == 4);
        StartApp.idle();
        assertTrue(texts(page).toString(), texts(page).contains("Total recordings: 4"));
        // The search's action view is collapsed again, so it no longer limits the list.
        assertFalse(menu.findItem(R.id.action_search).isActionViewExpanded());
        search(home, page, "0987", 2);

        // while rows are selected, the toolbar's Delete takes search's place and asks first
        pickTwo(page, indexOf(page, "0987654321"), indexOf(page, "0987000111"));
        // The page's own options icon shows while rows are selected.
        View options = page.requireView().findViewById(R.id.iv_options);
        assertTrue(options.isShown());
        StartApp.idle();
        assertTrue(menu.findItem(R.id.action_delete).isVisible());
        assertFalse(menu.findItem(R.id.action_search).isVisible());
        menu.performIdentifierAction(R.id.action_delete, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_delete_confirm).performClick();
        // Only the two picked calls go; the call and the memo outside the search stay.
        waitFor(() -> rows(page).equals(Arrays.asList("+15550100", "memo.wav")));
        // A pause and an idle make sure that no later reload brings the deleted rows back.
        Thread.sleep(300);
        StartApp.idle();
        assertEquals(Arrays.asList("+15550100", "memo.wav"), rows(page));
        assertFalse(gone.exists() || also.exists());
        assertTrue(keep.exists() && memo.exists());
        assertNull(page.actionMode);
        assertFalse(options.isShown());
        assertFalse(page.requireView().findViewById(R.id.ll_add_note).isShown());
        StartApp.idle();
        // With the selection over, Delete gives way to search again.
        assertFalse(menu.findItem(R.id.action_delete).isVisible());
        assertTrue(menu.findItem(R.id.action_search).isVisible());
    }

    @Test
    public void afterTheHomeScreenIsTurnedSearchFiltersTheCallLogShownAndSelectingShowsDelete() throws Exception {
        record("+15550100", true);
        StartApp.addContact("Alice Smith", "+15550100");
        StartApp.addCall("+15550100", android.provider.CallLog.Calls.INCOMING_TYPE, 100);
        StartApp.addCall("+15550177", android.provider.CallLog.Calls.OUTGOING_TYPE, 50);
        // home() grants storage and starts the app once before the launcher activity is built
        // below.
        home();
        // the home screen, now opened straight from the launcher, is turned on the call log
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        // Recreating the activity rebuilds its fragments, and the search must then reach the new
        // call log.
        controller.recreate();
        StartApp.idle();
        ((SearchView) ((Toolbar) controller.get().findViewById(R.id.mToolbar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery("alice", false);
        View calls = controller.get().findViewById(R.id.container);
        // The call log is a RecyclerView; Alice Smith matches by contact name, while the number
        // without a contact is filtered out.
        waitFor(() -> StartApp.find(calls, RecyclerView.class) != null && texts(calls).contains("Alice Smith") && !texts(calls).contains("+15550177"));

        // and on the recordings page
        page(controller.get(), 1);
        // A second recreation, with the recordings page current; list() finds the new fragment,
        // and a long press must still show Delete on the toolbar.
        controller.recreate();
        StartApp.idle();
        tap(list(controller.get(), 1), 0, true);
        StartApp.idle();
        Menu menu = ((Toolbar) controller.get().findViewById(R.id.mToolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_delete).isVisible());
    }

    @Test
    public void addNoteBarOpensTheNoteScreenAndTheNoteShowsWhenThePageIsShownAgain() throws Exception {
        File file = record("+15550100", true);
        Activity home = home();
        RecordingListFragment page = page(home, 1);

        tap(page, 0, true);
        View bar = page.requireView().findViewById(R.id.ll_add_note);
        assertTrue(bar.isShown());
        // The bar ends the action mode as it opens the note screen.
        bar.performClick();
        waitFor(() -> page.actionMode == null);
        assertFalse(bar.isShown());

        Intent intent = started(home, AddNoteActivity.class, null);
        assertEquals(file.getPath(), intent.getStringExtra("PARAM_FILE_PATH"));
        AddNoteActivity note = Robolectric.buildActivity(AddNoteActivity.class, intent).setup().get();
        ((TextView) note.findViewById(R.id.et_note)).setText("call back Monday");
        note.findViewById(R.id.btn_save).performClick();
        assertTrue(note.isFinishing());
        // Saving the note renames the recording, so its old path no longer exists.
        assertFalse(file.exists());

        // the user comes back to the page from another tab
        ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(2, false);
        StartApp.idle();
        ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(3, false);
        // Leaving for page 2 and coming back must show the note on the page again.
        waitFor(() -> texts(page).contains("(call back Monday)"));
    }

    @Test
    public void rowsOpenTheCallPlayerOrTheAudioPlayerAndAPlayersDeleteDropsTheRow() throws Exception {
        File call = record("+15550100", true);
        File memo = memo();
        Activity home = home();
        RecordingListFragment page = page(home, 2);

        // Row 1 is the memo, older than the call, and it opens the audio player with its path.
        tap(page, 1, false);
        assertEquals(memo.getPath(), started(home, PlayerActivity.class, null).getStringExtra("key_file_path"));

        tap(page, 0, false);
        Intent player = started(home, CallPlayerActivity.class, null);
        assertNotNull(player);
        assertEquals(call, ((CallRecord) player.getSerializableExtra("call_data")).file);
        // The call player receives the record and its list position.
        assertEquals(0, player.getIntExtra("pos", -1));

        // the player deleted the recording
        assertTrue(call.delete());
        shadowOf(home).receiveResult(player, Activity.RESULT_OK, new Intent().putExtra("type", "delete").putExtra("pos", 0));
        waitFor(() -> rows(page).equals(Arrays.asList("memo.wav")));
    }

    @Test
    public void onTheDashboardAllowListsTheRecordingsAndRowsPickedByLongPressAndTouchAreDeleted() throws Exception {
        // Three calls: two incoming calls from 555 numbers and one outgoing call.
        File first = record("+15550100", true);
        File second = record("0987654321", false);
        File third = record("+15550199", true);
        DashBoardActivityNew home = Robolectric.buildActivity(DashBoardActivityNew.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Without permissions the list shows no rows, only the permission prompt.
        RecordingListFragment page = list(home, 0);
        page.requireView().findViewById(R.id.tv_permission).performClick();
        // The request intent carries the permission names the page asked for.
        allowMicrophoneOnly(home, shadowOf(home).getNextStartedActivityForResult().intent
                .getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        page = list(home, 3);
        // the list that is filled takes the page's free height
        assertTrue(page.requireView().findViewById(R.id.lv_recordings).getHeight() > page.requireView().getHeight() / 2);
        // "555" matches +15550100 and +15550199 and leaves out 0987654321.
        search(home, page, "555", 2);

        // Row 1 is the older +15550100 and row 0 the newer +15550199.
        pickTwo(page, 1, 0);
        // while selecting, a row still shows its number
        assertTrue(texts(page).toString(), texts(page).contains("+15550199"));
        // The options icon deletes the selection once the dialog's confirm button is pressed.
        page.requireView().findViewById(R.id.iv_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_confirm).performClick();
        RecordingListFragment shown = page;
        // Copied into an effectively final local, because page was reassigned and the lambda
        // cannot capture it.
        waitFor(() -> rows(shown).equals(Arrays.asList("0987654321")));
        assertFalse(first.exists() || third.exists());
        assertTrue(second.exists());
    }

    @Test
    public void inTheBackupToolRowsPickedByLongPressAndTouchAreUploaded() throws Exception {
        File first = record("+15550100", true);
        File second = record("0987654321", false);
        File third = record("+15550199", true);
        com.app.autocallrecorder.utils.Prefs.putBoolean(RuntimeEnvironment.getApplication(), "IS_FILE_MOVED", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        DriveBackupTest.rememberAccount();
        ShowFragmentToolsActivity tool = Robolectric.buildActivity(ShowFragmentToolsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowFragmentToolsActivity.class).putExtra("type", "BACKUP")).setup().get();
        // The backup tool hosts the same fragment, which the generic list helper finds.
        RecordingListFragment page = list(tool, 3);
        search(tool, page, "555", 2);

        pickTwo(page, 1, 0);
        page.actionMode.getMenu().performIdentifierAction(R.id.action_upload, 0);
        List<File> sent = new ArrayList<>();
        // Upload hands the picked records to the Drive share activity as a serialized list.
        for (CallRecord record : (ArrayList<CallRecord>) started(tool, GoogleDriveShareActivity.class, null).getSerializableExtra("PARAM_EXTRA_LIST"))
            sent.add(record.file);
        // They are sent in list order, newest first, not in the order they were picked.
        assertEquals(Arrays.asList(third, first), sent);
    }

    @Test
    public void onTheHomeScreenAllowingTheMicrophoneListsTheRecordingsWhenStorageIsRefused() throws Exception {
        record("+15550100", true);
        // Started without storage granted, so the page first shows its prompt.
        Activity home = StartApp.run(false);
        RecordingListFragment page = page(home, 0);
        page.requireView().findViewById(R.id.tv_permission).performClick();
        String[] asked = null;
        // Intents without permission names are skipped until the request is found.
        while (asked == null) asked = shadowOf(home).getNextStartedActivityForResult().intent
                .getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        allowMicrophoneOnly(home, asked);
        // With only the microphone allowed, the list still loads its one recording and hides the
        // prompt.
        waitFor(() -> rows(page).size() == 1);
        assertFalse(page.requireView().findViewById(R.id.permission_layout).isShown());
    }

    /** Answers the page's request as a newer system does: the microphone allowed, storage never. */
    static void allowMicrophoneOnly(Activity home, String[] asked) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // One result per asked permission, in the same order as the names.
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++)
            results[i] = asked[i].equals(Manifest.permission.RECORD_AUDIO) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Delivers the answer straight to the activity's callback.
        home.onRequestPermissionsResult(123, asked, results);
    }

    @Test
    public void thePermissionPromptStillWorksAfterThePageViewIsRecreated() throws Exception {
        record("+15550100", true);
        Activity home = StartApp.run(false);
        RecordingListFragment page = page(home, 0);
        assertTrue(page.requireView().findViewById(R.id.permission_layout).isShown());

        // the page's view is rebuilt while the page stays
        ((FragmentActivity) home).getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        ((FragmentActivity) home).getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // The detach and attach above destroyed and rebuilt the page's view while the same
        // fragment instance stayed.
        StartApp.idle();

        page.requireView().findViewById(R.id.tv_permission).performClick();
        String[] asked = null;
        while (asked == null) asked = shadowOf(home).getNextStartedActivityForResult().intent
                .getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every permission counts as
        // granted.
        int[] granted = new int[asked.length];
        home.onRequestPermissionsResult(123, asked, granted);
        // The rebuilt view must still load the single recording and hide the prompt.
        waitFor(() -> rows(page).size() == 1);
        assertFalse(page.requireView().findViewById(R.id.permission_layout).isShown());
    }
}
