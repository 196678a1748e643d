/*
 * An activity that lists recent calls so the user can pick one to block. On create it loads the
 * call log, fills in each call's name and photo from cursor-based contacts or, failing a match
 * there, from loaded contacts, and then shows the list. Unless the user is ad-free, placeholder
 * rows are inserted into the list. Pressing the block button stores the checked row's number in
 * the block repository, broadcasts a refresh to the call log screen and finishes. The context
 * field must be set before fetchCallLog runs, and the adapter built by showCallLog is what the
 * block action reads.
 */
package com.quasavel.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.content.CursorLoader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CallHistoryAdapter;
import app.calls.helper.ContactPhotoHelper;
import app.model2.BlockContact;
import app.model2.RecentCall;
import app.repository.BlockRepository;
import commons.helpers.ContactsLoader;
import commons.helpers.ContactsQuery;
import commons.models.ContactInfo;
import commons.extensions.CallLogLoader;

import com.quasavel.utils.AppUtils;
import com.obvorio.apps.R;

import engine.app.ads.utils.AdUtils;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.collections.CollectionsKt;

public final class CallLogBlockFragment extends AppCompatActivity implements View.OnClickListener {


    private ProgressBar progressBar;
    private TextView noContactView;
    private RecyclerView callLogList;

    /**
     * Rebuilt on every showCallLog call; blockSelectedContacts reads whichever adapter was built
     * last.
     */
    private CallHistoryAdapter adapter;

    private Button blockButton;
    private LinearLayout countLayout;
    private TextView countText;

    private ImageView backButton;
    private Context context;

    private  Boolean pendingRoleRequest = false;

    /**
     * The adapter's item count is the loop bound, so getCheckedItems(), getCallList() and getCall(i)
     * must all line up with the adapter's rows, placeholder rows included.
     */
    private void blockSelectedContacts() {
        if (adapter != null && adapter.getItemCount() > 0) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // The checked flags are indexed by adapter row, so a placeholder row's flag is
                // read just like a call row's.
                if (adapter.getCheckedItems()[i]) {
                    ArrayList<RecentCall> callList = adapter.getCallList();
                    RecentCall selectedCall = callList != null ? callList.get(i) : null;
                    String blockContact = selectedCall != null ? selectedCall.getPhoneNumber() : null;
                    Log.d("TAG", "blockContact: " + blockContact);
                    if (blockContact != null) {
                        // Spaces are removed before the number is stored and shown in the toast,
                        // so "555 123" is blocked as "555123".
                        blockContact = StringsKt.replace(blockContact, " ", "", false);
                    }
                    // A new repository is created for each checked row.
                    BlockRepository blockRepository = new BlockRepository(this);
                    // An entry is only built when the call has both a name and a photo URI; otherwise null is inserted
                    BlockContact contact = null;
                    RecentCall call = adapter.getCall(i);
                    String name = call != null ? call.getName() : null;
                    if (name != null) {
                        RecentCall sameCall = adapter.getCall(i);
                        String photoUri = sameCall != null ? sameCall.getPhotoUri() : null;
                        if (photoUri != null) {
                            // Throws if the number is null while the call still has a name and a
                            // photo URI.
                            Intrinsics.checkNotNull(blockContact);
                            contact = new BlockContact(name, photoUri, blockContact);
                        }
                    }
                    blockRepository.insertContact(contact);
                    Toast.makeText(this, blockContact + " " + "Blocked", Toast.LENGTH_SHORT).show();
                    // Listeners registered for CallLogFragment.refreshAction are told to reload
                    // after each insertion.
                    Intent intent = new Intent(CallLogFragment.refreshAction);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    // finish() does not leave the loop, so any later checked rows are still
                    // inserted, each with its own toast and broadcast.
                    finish();
                }
            }
        }
    }

    private void fetchCallLog() {
        Log.d("TAG", "fetchCallLog: called");
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Triggers a menu rebuild while loading is shown.
        invalidateOptionsMenu();

        final Context context = this.context;
        if (context != null) {
            CursorLoader loader;
            // loadInBackground runs on the calling thread, here the one running onCreate. The
            // cursor is captured so the contacts callback can query it later.
            final Cursor cursor = (context == null || (loader = CallLogLoader.getCursorLoader(context)) == null) ? null : loader.loadInBackground();
            new ContactPhotoHelper(this.context).getRecentCalls(new Function1<ArrayList<RecentCall>, Unit>() {
                @Override
                public Unit invoke(ArrayList<RecentCall> o) {
                    onRecentCalls(o);
                    return Unit.INSTANCE;
                }

                    public final void onRecentCalls(final ArrayList<RecentCall> recentCalls) {
                        Log.d("TAG", "sortRecordingList size1: " + (recentCalls != null ? Integer.valueOf(recentCalls.size()) : null));

                        Context context2 = CallLogBlockFragment.this.context;
                        // A null call list or a null context skips display entirely, so the
                        // progress bar stays visible.
                        if (recentCalls != null && context2 != null) {

                                new ContactsLoader(context2).loadContacts(false, new Function1<ArrayList<ContactInfo>, Unit>() {
                                    @Override
                                    public Unit invoke(ArrayList<ContactInfo> contacts) {
                                         // The cursor-based contact list is rebuilt each time the
                                         // loader calls back, and is then searched once per call.
                                         ArrayList<ContactInfo> cursorContacts = ContactsQuery.Companion.getContacts(context2, cursor);

                                            for (final RecentCall recentCall : recentCalls) {
                                                Log.d("TAG", "fetchCallLog:0");
                                                // matched ends up true only when the cursor list produced
                                                // a match. An empty list or a miss falls through to
                                                // the loaded contacts.
                                                boolean matched = !cursorContacts.isEmpty();
                                                ContactInfo match = null;
                                                if (matched) {
                                                    Iterator<ContactInfo> it = cursorContacts.iterator();
                                                    while (true) {
                                                        if (!it.hasNext()) {
                                                            match = null;
                                                            break;
                                                        }
                                                        match = it.next();
                                                        // Only each contact's first phone number is
                                                        // compared, by exact string equality with the call's
                                                        // number. CollectionsKt.first throws if a contact
                                                        // has no numbers.
                                                        if (Intrinsics.areEqual(CollectionsKt.first(match.getPhoneNumbers()), recentCall.getPhoneNumber())) {
                                                            break;
                                                        }
                                                    }
                                                    if (match != null) {
                                                        Log.d("TAG", "fetchCallLog: " + match.getName());


                                                        recentCall.setName(match.getName());
                                                        recentCall.setPhotoUri(match.getPhotoUri());
                                                        matched = true;
                                                    } else {
                                                        matched = false;
                                                    }
                                                }
                                                // match is null here in both fallback cases: it was
                                                // reset at the end of a failed cursor search, or
                                                // never set when the cursor list was empty.
                                                if (!matched) {
                                                    Iterator<ContactInfo> it2 = contacts.iterator();

                                                    while (true) {
                                                        if (!it2.hasNext()) {
                                                            break;
                                                        }
                                                        ContactInfo candidate = it2.next();
                                                        // The same first-number exact match is applied to
                                                        // the loaded contacts; the first hit wins.
                                                        if (Intrinsics.areEqual(CollectionsKt.first(candidate.getPhoneNumbers()), recentCall.getPhoneNumber())) {
                                                            match = candidate;
                                                            break;
                                                        }
                                                    }
                                                    // With no match in either source, the call keeps the
                                                    // name and photo it already had.
                                                    if (match != null) {
                                                        Log.d("TAG", "fetchCallLog1: " + match.getName());
                                                        recentCall.setName(match.getName());
                                                        recentCall.setPhotoUri(match.getPhotoUri());
                                                    }
                                                }
                                            }
                                            // The RecentCall objects were updated in place.
                                            // showCallLog touches views, so it is posted to the
                                            // main thread, and it runs at once if already there.
                                            runOnUiThread(() -> {
                                                CallLogBlockFragment.this.showCallLog(recentCalls);
                                            });
                                        return Unit.INSTANCE;
                                    }
                                });

                        }
                    }

            });


        }
    }

    private RecentCall createPlaceholderContact(final int index) {
        // Placeholder rows carry zero ids and counts, empty strings and an empty list, so they
        // stand apart from real calls.
        return new RecentCall(0, "","","",0L, 0, 0, new ArrayList<>(), 0, true);
    }

    /**
     * Returns a new list, and the caller's list is not modified. The RecentCall objects themselves
     * are shared, not copied.
     */
    public final ArrayList<RecentCall> withPlaceholders(final ArrayList<RecentCall> listRule) {
        final ArrayList<RecentCall> list = new ArrayList<>();
        list.clear();
        list.addAll(listRule);
        // Ad-free users get a plain copy with no placeholders.
        if (!AdUtils.isAdFree(context)) {
            // Insert placeholder items at index 2 and at every multiple of 9 above 9
            IntRange range = CollectionsKt.getIndices(list);
            int index = range.getFirst();
            // The bound grows with the list, so every ad position it reaches gets a placeholder.
            // For 26 calls, items go in at 2, 18 and 27.
            int last = range.getLast();
            // An empty list gives indices 0..-1, so the loop is skipped and an empty copy is
            // returned.
            if (index <= last) {
                while (true) {
                    if ((index == 2) || (index % 9 == 0 && index > 9)) {
                        // Inserting at index shifts every later item one place down, so later tests
                        // see shifted positions.
                        list.add(index, createPlaceholderContact(index));
                    }
                    // The stop test uses the current size, not last, which is only used for the
                    // entry check. With 3 calls, index 2 gets a placeholder, the size becomes 4,
                    // and the loop ends at index 3, giving [a, b, P, c]. With 2 calls the loop
                    // stops at index 1 and no placeholder is added.
                    if (index == list.size() - 1) {
                        break;
                    } else index++;
                }
            }
        }
        return list;
    }

    private final void showCallLog(final ArrayList<RecentCall> arrayList) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        Log.d("TAG", "gotRecent: " + (arrayList != null ? Integer.valueOf(arrayList.size()) : null));

        if (arrayList != null && arrayList.size() > 0) {
            Log.d("TAG", "gotRecent1: " + arrayList.size());

            if (noContactView != null) {
                noContactView.setVisibility(View.GONE);
            }
            if (callLogList != null) {
                callLogList.setVisibility(View.VISIBLE);
            }
            if (countLayout != null) {
                countLayout.setVisibility(View.VISIBLE);
            }
            if (countText != null) {
                countText.setVisibility(View.VISIBLE);
            }
            if (countText != null) {
                // The count shows calls before placeholders are added, so 26 calls read ": 26"
                // even though the adapter gets 29 rows.
                int size = arrayList.size();
                StringBuilder sb = new StringBuilder();
                sb.append(": ");
                sb.append(size);
                countText.setText(sb.toString());
            }
            // Placeholders are added only for display; the count above already used the raw size.
            ArrayList<RecentCall> list = withPlaceholders(arrayList);






            adapter = new CallHistoryAdapter(this, list);
            if (callLogList != null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                callLogList.setLayoutManager(layoutManager);
                callLogList.setAdapter(adapter);
            }
            // The flag is cleared before the lookup, so each pending request is checked once. Row
            // 0 is never a placeholder, since the first insertion point is index 2, so it is
            // always a real call here.
            if (Intrinsics.areEqual(pendingRoleRequest, Boolean.TRUE)) {
                Log.d("TAG", "gotRecent: " + pendingRoleRequest);
                pendingRoleRequest = false;
                ContactPhotoHelper contactPhotoHelper = new ContactPhotoHelper(this);
                // The menu is rebuilt only when the first row's number has at least one call by
                // that number.
                if (contactPhotoHelper.getCallsByNumber(adapter.getCall(0).getPhoneNumber()).size() > 0) {
                    invalidateOptionsMenu();
                }
            }
        } else {
            if (noContactView != null) {
                noContactView.setVisibility(View.VISIBLE);
            }
            if (callLogList != null) {
                callLogList.setVisibility(View.GONE);
            }
            if (countLayout != null) {
                countLayout.setVisibility(View.GONE);
            }
            if (countText != null) {
                countText.setVisibility(View.GONE);
            }
        }
    }


    private static final void handleBackClick(CallLogBlockFragment this$0, View view ){
        // Closes the activity; the back button is wired to this in onCreate.
        this$0.finish();
    }

    @Override
    public void onClick(View view) {
        // The id is boxed so that a null view gives null and is ignored.
        Integer num = view != null ? view.getId() : null;
        if (num != null) {
            // Only the block button is handled; clicks from any other view do nothing.
            if (num.intValue() == R.id.block_button) {
                blockSelectedContacts();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_call_log_block);
        // Must come before fetchCallLog, which reads this field and does nothing while it is null.
        context = this;
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true);
        }
        backButton = findViewById(R.id.back_btn);
        if (backButton != null) {
            backButton.setOnClickListener(v -> handleBackClick(this,v));
        }
        blockButton = findViewById(R.id.block_button);
        if (blockButton != null){
            blockButton.setOnClickListener(this);
        }
        progressBar = findViewById(R.id.progressBar);
        noContactView = findViewById(R.id.noContactFound);
        callLogList = findViewById(R.id.rvCallLog);
        // Loading starts only after every view lookup, because the result path null-checks these
        // fields and skips views that are still unset.
        fetchCallLog();
    }

}
