/*
 * Robolectric tests of the call-details screen, opened the way the call log opens it, with one
 * number's history attached. Before each test the setup grants call-log, contact and phone
 * permissions and seeds one contact and three calls, two of them on that contact's number. Helpers
 * open the screen, let background work post its results to the main thread, confirm the newest
 * dialog, and count call-log rows or block-list entries for a number. The tests cover selecting
 * and deleting the history, the message, chat, edit, share, caller-ID and delete-contact actions,
 * blocking and unblocking with the call-log refresh broadcast, and picking a SIM and remembering
 * it per number.
 */
package com.quasavel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calls.helper.ContactPhotoHelper;
import app.model2.RecentCall;

import com.obvorio.apps.R;
import com.obvorio.apps.StartApp;
import com.quasavel.BlockTests;
import com.quasavel.fragments.CallLogFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallDetailsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        StartApp.installPhone();
        // Grants up front the permissions that the reads, deletes, contact edits and calls in
        // these tests exercise.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        StartApp.addContact("Alice Smith", "+15550100");
        // Two calls (incoming and missed) land on +15550100 and one on +15550177, which gives the
        // two history rows and lets the delete test check that the other number keeps its single
        // call.
        StartApp.addCall("+15550100", CallLog.Calls.INCOMING_TYPE, 300);
        StartApp.addCall("+15550177", CallLog.Calls.OUTGOING_TYPE, 200);
        StartApp.addCall("+15550100", CallLog.Calls.MISSED_TYPE, 100);
    }

    /** Opens a number's details as the call log page does: its history, named after the contact. */
    public static CallDetailsActivity open(String number, String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Builds the history through the same helper, then stamps every entry with the given name,
        // since the screen is titled from these entries.
        ArrayList<RecentCall> history = new ContactPhotoHelper(app).getCallsByNumber(number);
        for (RecentCall call : history) call.setName(name);
        Intent intent = new Intent(app, CallDetailsActivity.class)
                .putExtra("CONTACT_PHOTO_LIST", history).putExtra("CONTACT_PHOTO_URI", "");
        CallDetailsActivity details = Robolectric.buildActivity(CallDetailsActivity.class, intent).setup().get();
        // Idles after setup so anything the screen loads in the background is on screen before the
        // caller checks it.
        idle();
        return details;
    }

    /** Lets background work (Room, loaders, tasks) finish and its results reach the main thread. */
    public static void idle() throws Exception {
        // Fifteen rounds of a real 20 ms sleep plus 100 ms of looper time. The sleep gives other
        // threads time to post, and the idle runs what they posted: about 300 ms of real time and
        // 1.5 s of main-looper time in all.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Taps a button in the newest dialog, then idles so the action's effects settle before the
     * caller asserts.
     */
    public static void confirm(int button) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    private int calls(String number) {
        // The SQL "= ?" match is exact, so only rows stored as this very string are counted.
        try (Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                CallLog.Calls.NUMBER + " = ?", new String[]{number}, null)) {
            return c.getCount();
        }
    }

    private List<String> texts(CallDetailsActivity details) {
        List<String> texts = new ArrayList<>();
        // Walks the whole window from the decor view, so text in every visible part of the screen
        // is collected.
        StartApp.collectTexts(details.getWindow().getDecorView(), texts);
        return texts;
    }

    @Test
    public void showsTheNumbersHistoryAndSelectAllDeletesOnlyItsCalls() throws Exception {
        CallDetailsActivity details = open("+15550100", "Alice Smith");
        assertTrue(texts(details).contains("Alice Smith"));
        // Only the incoming and missed calls of this number are listed, not the other number's
        // call.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount());
        // the picture leaves room for the history on the screen
        assertTrue(details.findViewById(R.id.mRecyclerView).getHeight() > 0);
        CheckBox all = details.findViewById(R.id.allCheckbox);
        View delete = details.findViewById(R.id.fab_delete_detail);
        assertTrue(all.isShown());
        assertTrue(delete.isShown());

        // nothing selected: only a hint
        delete.performClick();
        confirm(R.id.delete_contact);
        assertEquals(details.getString(R.string.select_first), ShadowToast.getTextOfLatestToast());
        assertEquals(2, calls("+15550100"));

        all.performClick();
        // After select-all the screen shows the selected label, " : " and the count 2; the
        // collected texts serve as the failure message.
        assertTrue(texts(details).toString(), texts(details).contains(details.getString(R.string.selected) + " : 2"));
        delete.performClick();
        confirm(R.id.delete_contact);
        // Deleting removes only this number's two calls; the other number keeps its one call, and
        // the screen closes.
        assertEquals(0, calls("+15550100"));
        assertEquals(1, calls("+15550177"));
        assertTrue(details.isFinishing());
    }

    @Test
    public void smsWhatsAppEditShareCallerIdAndDeleteTheContact() throws Exception {
        // Installs the chat app's package so its button has a target to open.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        CallDetailsActivity details = open("+15550100", "Alice Smith");

        details.findViewById(R.id.ll3).performClick();
        // The message action starts an activity carrying the number as its "address" extra, and
        // the chat action opens a link with the number as its phone parameter.
        assertEquals("+15550100", shadowOf(details).getNextStartedActivity().getStringExtra("address"));
        details.findViewById(R.id.ll4).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=+15550100", shadowOf(details).getNextStartedActivity().getDataString());

        details.findViewById(R.id.popup_menu).performClick();
        // The menu opens as a popup window, so its rows are found through the application's latest
        // popup window rather than the activity.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_edit).performClick();
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, edit.getAction());
        assertEquals("+15550100", edit.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        details.findViewById(R.id.popup_menu).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_share).performClick();
        // Sharing goes through a chooser, so the share intent itself is the chooser's
        // EXTRA_INTENT, whose text is the name, a newline, then the number.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Alice Smith\n+15550100", share.getStringExtra(Intent.EXTRA_TEXT));

        // the caller-ID search shows the loader until the answer comes
        details.findViewById(R.id.callerID).performClick();
        idle();
        // After idling, the loader dialog opened by the search must be gone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        details.findViewById(R.id.popup_menu).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_delete).performClick();
        confirm(R.id.delete_contact);
        // A phone lookup on the encoded number must find no contact once the delete is confirmed.
        try (Cursor c = app.getContentResolver().query(Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode("+15550100")), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        assertTrue(details.isFinishing());
    }

    private int blocked(String number) {
        // Counts occurrences rather than checking presence, so a duplicate entry would show as 2.
        return java.util.Collections.frequency(BlockTests.blockedNumbers(), number);
    }

    @Test
    public void blockAndUnblockRefreshTheCallLogOnlyWhenSaved() throws Exception {
        // A one-element array lets the anonymous receiver change a count the test can read.
        int[] refreshes = {0};
        // Registered before the screen opens so that every refresh broadcast from saving is
        // counted.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes[0]++;
            }
        }, new IntentFilter(CallLogFragment.refreshAction));
        CallDetailsActivity details = open("+15550100", "Alice Smith");
        TextView label = details.findViewById(R.id.tvBlock);

        details.findViewById(R.id.ll5).performClick();
        // Tapping the block row only opens the confirmation; nothing is saved or broadcast until
        // it is confirmed.
        assertEquals(0, refreshes[0]);
        // The same confirm button id serves both blocking and unblocking.
        confirm(R.id.unblock_contact);
        assertEquals(1, blocked("+15550100"));
        assertTrue(refreshes[0] > 0);
        // Once blocked, the label offers unblock.
        assertEquals(details.getString(R.string.unblock), label.getText().toString());

        // back on the screen later, the number shows as blocked
        refreshes[0] = 0;
        // A fresh screen must read the stored block state, so its label starts as unblock.
        details = open("+15550100", "Alice Smith");
        label = details.findViewById(R.id.tvBlock);
        assertEquals(details.getString(R.string.unblock), label.getText().toString());
        details.findViewById(R.id.ll5).performClick();
        assertEquals(0, refreshes[0]);
        confirm(R.id.unblock_contact);
        assertEquals(0, blocked("+15550100"));
        assertTrue(refreshes[0] > 0);
        // Once unblocked, the label is back to block.
        assertEquals(details.getString(R.string.block), label.getText().toString());
    }

    private PhoneAccountHandle sim(TelecomManager telecom, String id) {
        // Registers an enabled calling account labelled "SIM " + id with address "tel:+1555900" +
        // id; for id "2" that is "SIM 2" at tel:+15559002.
        PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName(app, "Sim"), id);
        telecom.registerPhoneAccount(PhoneAccount.builder(handle, "SIM " + id).setAddress(Uri.parse("tel:+1555900" + id))
                .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build());
        return handle;
    }

    /** Taps Call; with a SIM dialog open, picks the account whose label starts with sim, remembered or not. */
    private PhoneAccountHandle call(CallDetailsActivity details, String sim, boolean remember) throws Exception {
        // Holding the dialog that was newest before the tap tells a freshly opened SIM dialog
        // apart from an old one.
        Dialog before = ShadowDialog.getLatestDialog();
        details.findViewById(R.id.ll2).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog must open exactly when a SIM label is given, so passing null asserts that no
        // dialog appears.
        assertEquals(sim != null, dialog != before && dialog.isShowing());
        if (sim != null) {
            ((CheckBox) dialog.findViewById(R.id.rememberSimCheckbox)).setChecked(remember);
            RadioGroup group = dialog.findViewById(R.id.simRadioGroup);
            // Clicks every radio row whose label starts with the given text; "SIM 1" and "SIM 2"
            // share no such prefix, so one row is hit.
            for (int i = 0; i < group.getChildCount(); i++)
                if (((TextView) group.getChildAt(i)).getText().toString().startsWith(sim)) group.getChildAt(i).performClick();
            assertFalse(dialog.isShowing());
        }
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        // Returns the account handle the call intent carries, which is null when it carries none.
        return intent.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE);
    }

    @Test
    public void aCallUsesTheSimRememberedForThatNumber() throws Exception {
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        PhoneAccountHandle sim1 = sim(telecom, "1"), sim2 = sim(telecom, "2");
        // the app is the phone's dialer, and the phone places calls
        RoleManager roles = app.getSystemService(RoleManager.class);
        // Makes the dialer role both available and held, so the app acts as the phone's dialer.
        shadowOf(roles).addAvailableRole(RoleManager.ROLE_DIALER);
        shadowOf(roles).addHeldRole(RoleManager.ROLE_DIALER);
        // A resolvable call activity for each number, so ACTION_CALL for either number resolves to
        // a handler.
        ResolveInfo phone = new ResolveInfo();
        phone.activityInfo = new ActivityInfo();
        phone.activityInfo.packageName = "com.android.server.telecom";
        phone.activityInfo.name = "CallActivity";
        for (String number : new String[]{"+15550100", "+15550177"})
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)), phone);

        CallDetailsActivity alice = open("+15550100", "Alice Smith");
        // The first call on Alice's number picks SIM 2 and remembers it.
        assertEquals(sim2, call(alice, "SIM 2", true));
        // remembered: no dialog the next time
        assertEquals(sim2, call(alice, null, false));

        // another number asks again, and a choice not remembered is asked each time
        CallDetailsActivity other = open("+15550177", "+15550177");
        // Not remembered, so the other number's second call asks again and SIM 1 is picked again.
        assertEquals(sim1, call(other, "SIM 1", false));
        assertEquals(sim1, call(other, "SIM 1", false));
        // Alice's remembered SIM is kept despite the other number's choices.
        assertEquals(sim2, call(alice, null, false));

        // the SIMs removed: the remembered one is gone, and the call goes out on no account
        telecom.unregisterPhoneAccount(sim1);
        telecom.unregisterPhoneAccount(sim2);
        // With both accounts gone, no dialog opens and the call carries no account handle.
        assertNull(call(alice, null, false));
    }
}
