/*
 * Reaches the block-list screen through the tools host and then drives it like a user: the add
 * dialog's three options (typed number, contact pick and call log), search, delete, and the
 * per-number history. rows reads the shown list straight from its adapter, and the checks compare
 * it with what ContactDatabase holds. Call-log loads run as AsyncTasks; two tests capture them
 * with a replaced executor to run them later, so a load can finish after the user has typed or
 * left. Dialog helpers rely on ShadowDialog.getLatestDialog being the dialog the last tap opened.
 */
package com.app.autocallrecorder.quasavel.callblocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.dashboardnew.activity.ShowFragmentToolsActivity;
import com.obvorio.apps.R;
import com.obvorio.apps.StartApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The QUASAVEL tool: the block list over ContactDatabase, its dialogs, the call log and the history. */
@RunWith(RobolectricTestRunner.class)
public class BlockListViewTest {
    private BlockListView screen;

    @Before
    public void setUp() {
        StartApp.installPhone();
        // The contact pick and the name lookups read the contacts provider, which needs this
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // the tools host starts the block list for the QUASAVEL tool
        Intent tool = new Intent(RuntimeEnvironment.getApplication(), ShowFragmentToolsActivity.class).putExtra("type", "QUASAVEL");
        Activity host = Robolectric.buildActivity(ShowFragmentToolsActivity.class, tool).setup().get();
        // The host only forwards, so the block list is built from the intent it started.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(BlockListView.class.getName(), started.getComponent().getClassName());
        screen = Robolectric.buildActivity(BlockListView.class, started).setup().get();
    }

    @Test
    public void typedNumberAndPickedContactAreListedAndADuplicateIsRefused() {
        StartApp.addContact("Alice Smith", "5550100");
        // An empty name is shown as "Unknown".
        addTyped("", "5550123456");
        // the host's picker answers with Alice's phone row
        Dialog choice = choose(R.id.option_from_contacts);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker's answer is a phone data row's content URI, the way a contacts picker returns
        // it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(phoneRow("5550100")));
        confirm(choice);
        // Rows are in the order added: the typed number first, then Alice.
        assertEquals("[5550123456 Unknown, 5550100 Alice Smith]", rows().toString());

        addTyped("Again", "5550123456");
        assertEquals("Contact Is Already Added", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows().size());
        // The refused duplicate did not reach the database either.
        assertEquals(2, new app.calls.blocking.store.ContactDatabase(screen).getAllContacts().size());
    }

    @Test
    public void searchFindsByNameOrNumberAndDeleteUnblocksOnlyThatNumber() {
        addTyped("", "5550123456");
        addTyped("Bob", "5550999");
        EditText search = screen.findViewById(R.id.search_edit);
        // a number longer than the name "Unknown"
        search.setText("50123456");
        assertEquals("[5550123456 Unknown]", rows().toString());
        search.setText("bo");
        assertEquals("[5550999 Bob]", rows().toString());
        // a tapped result opens its own history
        ((ListView) screen.findViewById(R.id.block_list)).performItemClick(null, 0, 0);
        // The history intent carries the tapped row's number as "number".
        assertEquals("5550999", shadowOf(screen).getNextStartedActivity().getStringExtra("number"));
        search.setText("");

        ListView list = screen.findViewById(R.id.block_list);
        // With the search cleared, row 0 is the first number added, 5550123456.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion is posted, so the list is read only after the looper runs.
        idle();
        assertEquals("[5550999 Bob]", rows().toString());
        app.calls.blocking.store.ContactDatabase store = new app.calls.blocking.store.ContactDatabase(screen);
        assertEquals(1, store.getAllContacts().size());
        assertEquals("Bob", store.getAllContacts().get(0).getName());
    }

    @Test
    public void aCallLogRowIsBlockedFromTheCallLogAfterABackedOutConfirm() throws Exception {
        StartApp.addCall("5550177000", CallLog.Calls.INCOMING_TYPE, 30);
        openCallLog();
        ListView calls = screen.findViewById(R.id.list_call_logs);
        // The log is read off the main thread; this polls for at most 100 rounds of 30 ms until
        // the list has an adapter.
        for (int i = 0; i < 100 && calls.getAdapter() == null; i++) {
            Thread.sleep(30);
            idle();
        }
        assertEquals(1, calls.getAdapter().getCount());

        // backing out of the confirmation leaves the rows tappable
        calls.performItemClick(null, 0, 0);
        Dialog backedOut = ShadowDialog.getLatestDialog();
        backedOut.onBackPressed();
        calls.performItemClick(null, 0, 0);
        // confirm checks the dialog is a fresh ConfirmBlockDialog, not the one backed out of.
        confirm(backedOut);
        assertEquals("[5550177000 Unknown]", rows().toString());
        // Confirming leaves the call log, so the block list is back at the top of the back stack.
        assertEquals(0, screen.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aSearchTypedWhileTheCallLogLoadsStillFiltersItAfterARefresh() {
        List<Runnable> loads = new ArrayList<>();
        // Loads are captured rather than run, so the test decides when each one finishes.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        StartApp.addCall("Alice", "5550100", CallLog.Calls.INCOMING_TYPE, 60);
        StartApp.addCall("Bob", "5550200", CallLog.Calls.INCOMING_TYPE, 30);
        openCallLog();
        // the spinner is backed out of and a name typed before the log is read
        ShadowDialog.getLatestDialog().onBackPressed();
        ((EditText) screen.findViewById(R.id.edit_search)).setText("ali");
        // The first load finishes after the search text was typed; the refresh then queues a
        // second load.
        loads.remove(0).run();
        ((SwipeRefreshLayout.OnRefreshListener) screen.getFragmentManager().findFragmentById(R.id.fragment_container)).onRefresh();
        loads.remove(0).run();
        idle();
        ListView calls = screen.findViewById(R.id.list_call_logs);
        // The "ali" filter still holds after the refresh: one row, whose dialog shows Alice's
        // number.
        assertEquals(1, calls.getAdapter().getCount());
        calls.performItemClick(null, 0, 0);
        assertEquals("5550100", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.contact_number)).getText().toString());
    }

    @Test
    public void leavingTheCallLogWhileItLoadsReturnsToTheBlockList() {
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        StartApp.addCall("5550177000", CallLog.Calls.INCOMING_TYPE, 30);
        openCallLog();
        // back out of the spinner and of the call log, then the log is read
        ShadowDialog.getLatestDialog().onBackPressed();
        // The call log is popped before its load finishes; that late load must not put the call
        // log back.
        assertTrue(screen.getFragmentManager().popBackStackImmediate());
        loads.remove(0).run();
        idle();
        assertEquals(0, screen.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void historyOpensWithTheNameAndTheNumberOfBlocks() {
        addTyped("Carol", "5550444");
        new app.calls.blocking.store.ContactDatabase(screen).deleteContact("5550444");
        // The same number blocked, deleted and blocked again gives two history entries, which is
        // the "(2)" the history shows.
        addTyped("Carol", "5550444");
        ListView list = screen.findViewById(R.id.block_list);
        // The last row is the one just added.
        list.performItemClick(null, rows().size() - 1, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(BlockListHistory.class.getName(), intent.getComponent().getClassName());

        Activity history = Robolectric.buildActivity(BlockListHistory.class, intent).setup().get();
        assertEquals("Carol", ((TextView) history.findViewById(R.id.contact_name)).getText().toString());
        assertEquals("(2)", ((TextView) history.findViewById(R.id.block_count)).getText().toString());
        assertEquals(2, ((ListView) history.findViewById(R.id.block_list)).getAdapter().getCount());
    }

    @Test
    public void aNumberTypedWithSpacesIsStoredAsItsLastTenDigitsInTheAppsOwnFolder() {
        addTyped("Dan", "+1 555 012 3456");
        // "+1 555 012 3456" keeps its last ten digits, 5550123456, so "+15550123456" is the same
        // number and is refused.
        addTyped("Again", "+15550123456");
        assertEquals("Contact Is Already Added", ShadowToast.getTextOfLatestToast());
        assertEquals("5550123456", new app.calls.blocking.store.ContactDatabase(screen).getContact("5550123456").getNormalizedNumber());
        // Nothing is written to a folder on external storage.
        assertFalse(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "ACR Database1").exists());
    }

    private Dialog choose(int option) {
        // Opens the add dialog, taps the option, runs the looper, then returns whatever dialog
        // that option left showing.
        screen.findViewById(R.id.add_block).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private void openCallLog() {
        choose(R.id.option_call_log);
        // Stands in for the user accepting the permission request with request code 1 that the
        // call-log option makes.
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        screen.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
    }

    private void addTyped(String name, String number) {
        // The typed-number dialog is filled and saved; idle lets the posted insert and list
        // refresh run.
        Dialog dialog = choose(R.id.option_enter_number);
        ((EditText) dialog.findViewById(R.id.contact_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.contact_number)).setText(number);
        dialog.findViewById(R.id.save_button).performClick();
        idle();
    }

    private void confirm(Dialog previous) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both checks are needed: the newest dialog must be new and a confirmation, or the save
        // button would hit the wrong dialog.
        assertTrue(dialog != previous && dialog instanceof ConfirmBlockDialog);
        dialog.findViewById(R.id.save_button).performClick();
        idle();
    }

    /** "number name" of each row the list shows. */
    private List<String> rows() {
        ListView list = screen.findViewById(R.id.block_list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // A null adapter gives an empty list; each row view is built fresh, so the text comes from
        // the adapter's current data.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.ContactName)).getText() + " " + ((TextView) row.findViewById(R.id.ContactNumber)).getText());
        }
        return rows;
    }

    private static android.net.Uri phoneRow(String number) {
        // Finds the contact's phone row by its exact stored number and builds the URI from its
        // _id; the asserts fail the test if no row matches.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[]{number}, null)) {
            assertNotNull(c);
            assertTrue(c.moveToFirst());
            return ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, c.getLong(c.getColumnIndexOrThrow("_id")));
        }
    }

    private static void idle() {
        // Runs only main-looper tasks that are already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
