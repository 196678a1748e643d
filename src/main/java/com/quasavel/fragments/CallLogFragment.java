/*
 * loadCalls fills recentCalls from the call log and the contacts. select narrows it by shownTypes
 * and searchQuery, and showCalls builds a fresh adapter from copies of the result plus
 * blockedList. Blocked-list changes, the filter popup and SearchTask all re-run select on the
 * stored list without reading the call log again. The refresh receiver and the blocked-list
 * observer both live only as long as the fragment's view.
 */
package com.quasavel.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.CallerListAdapter;
import app.calls.helper.ContactPhotoHelper;
import app.listener.ItemListener;
import app.model2.BlockContact;
import app.model2.RecentCall;
import app.repository.BlockRepository;
import commons.helpers.ContactsLoader;
import commons.models.ContactInfo;

import com.quasavel.activities.MainActivity;
import com.obvorio.apps.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.Unit;

/**
 * Page 0 of MainActivity: the recent calls, newest first, named and pictured from the contacts.
 * Blocked numbers are marked by the adapter. A row opens CallDetailsActivity with the number's
 * history. The list reloads on a pull, and on refreshAction, which blocks, unblocks and deletes
 * elsewhere send.
 */
public class CallLogFragment extends BaseDialerFragment implements ItemListener, SwipeRefreshLayout.OnRefreshListener {

    /** The one refresh action. BlockFragment listens for the same action. */
    public static final String refreshAction = "ACTION_REFRESH_RECEIVER";

    /**
     * The full loaded list, replaced as a whole on each load. select and onItemClick read it,
     * never the adapter's copies.
     */
    private ArrayList<RecentCall> recentCalls = new ArrayList<>();
    /**
     * Latest blocked contacts from the observer, passed to the adapter to mark rows. Empty until
     * the first emission.
     */
    private ArrayList<BlockContact> blockedList = new ArrayList<>();
    /** Call types shown (CallLog.Calls.TYPE); empty shows every call. */
    private final Set<Integer> shownTypes = new HashSet<>();
    /**
     * The last query given to SearchTask, kept so that reloads and filter changes keep the search.
     * An empty query matches every call, since contains("") is always true.
     */
    private String searchQuery = "";

    private RecyclerView recyclerView;
    private TextView noCallsFound;
    private SwipeRefreshLayout swipeLayout;
    private CallerListAdapter adapter;

    /**
     * Any refreshAction broadcast reloads the call log, whatever the page sent it.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadCalls();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recent_calls, container, false);
        recyclerView = root.findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        noCallsFound = root.findViewById(R.id.no_calls_found);
        swipeLayout = root.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        root.findViewById(R.id.filter_button).setOnClickListener(this::showFilterPopup);
        // Registered here and unregistered in onDestroyView, so broadcasts are handled only while
        // the view exists.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(refreshReceiver, new IntentFilter(refreshAction));
        return root;
    }

    /**
     * Reloads on each return to the page, so calls made meanwhile are listed.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadCalls();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BlockRepository blockRepository = new BlockRepository(requireContext());
        // Bound to the view's lifecycle, so observation stops with the view. Each change
        // re-renders with the current query and types without reloading the call log.
        blockRepository.getAllBlockedLive().observe(getViewLifecycleOwner(), blocked -> {
            blockedList = new ArrayList<>(blocked);
            showCalls(select(searchQuery));
        });
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes away. A null recyclerView then turns any late
        // showCalls into a no-op.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver);
        recyclerView = null;
        super.onDestroyView();
    }

    /**
     * Reports the loaded list, not the filtered one, so it stays true while a search hides every
     * row.
     */
    public boolean isListNotEmpty() {
        return !recentCalls.isEmpty();
    }

    @Override
    public void onRefresh() {
        loadCalls();
        // The spinner is hidden right after loadCalls returns.
        swipeLayout.setRefreshing(false);
    }

    /**
     * Reads the call log on this thread, then names each call after the contact with its number.
     * Without the call log permission the list stays empty.
     */
    private void loadCalls() {
        Context context = getContext();
        // Detached fragment: nothing to load into.
        if (context == null) return;
        ArrayList<RecentCall> calls = new ArrayList<>();
        if (granted(context, Manifest.permission.READ_CALL_LOG)) {
            // The callback is a Kotlin function, so it must return Unit.INSTANCE.
            new ContactPhotoHelper(context).getRecentCalls(list -> {
                calls.addAll(list);
                return Unit.INSTANCE;
            });
        }
        // Without READ_CONTACTS the calls keep the names they were read with.
        if (granted(context, Manifest.permission.READ_CONTACTS)) {
            new ContactsLoader(context).loadContacts(false, contacts -> {
                for (RecentCall call : calls) {
                    ContactInfo contact = findContact(contacts, call.getPhoneNumber());
                    if (contact != null) {
                        call.setName(contact.getName());
                        // A missing contact photo is stored as "" rather than null.
                        call.setPhotoUri(contact.getPhotoUri() != null ? contact.getPhotoUri() : "");
                    }
                }
                return Unit.INSTANCE;
            });
        }
        // The new list replaces the old one only after naming, then is shown with the current
        // query and types.
        recentCalls = calls;
        showCalls(select(searchQuery));
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the first contact, in list order, with any number matching. PhoneNumberUtils.compare
     * compares loosely, ignoring separators such as dashes and spaces. With no match it returns
     * null and the call keeps its name.
     */
    private static ContactInfo findContact(List<ContactInfo> contacts, String number) {
        for (ContactInfo contact : contacts) {
            for (String contactNumber : contact.getPhoneNumbers()) {
                if (PhoneNumberUtils.compare(contactNumber, number)) return contact;
            }
        }
        return null;
    }

    /**
     * The calls of the shown types whose name or number contains the query, ignoring case.
     */
    private ArrayList<RecentCall> select(String query) {
        // Null becomes empty, and the query is trimmed and lowercased. Example: " Ann " becomes
        // "ann" and matches the name "Joanne". The number is compared with the lowered query as
        // is, and digits are unaffected.
        String lower = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        ArrayList<RecentCall> result = new ArrayList<>();
        for (RecentCall call : recentCalls) {
            // An empty set passes every call. Example: with {MISSED_TYPE} an incoming call is
            // skipped before the text test.
            if (!shownTypes.isEmpty() && !shownTypes.contains(call.getType())) continue;
            if (call.getName().toLowerCase(Locale.ROOT).contains(lower) || call.getPhoneNumber().contains(lower)) {
                result.add(call);
            }
        }
        return result;
    }

    /**
     * The adapter gets copies, as it inserts rows into its list.
     */
    private void showCalls(ArrayList<RecentCall> calls) {
        // Returns when the view is gone or the host is not MainActivity, which the adapter needs.
        if (recyclerView == null || !(getActivity() instanceof MainActivity)) return;
        ArrayList<RecentCall> copies = new ArrayList<>();
        for (RecentCall c : calls) {
            // Each call is rebuilt with its own copy of the neighbour id list, so changes the
            // adapter makes never reach recentCalls. The -1 is passed as given.
            copies.add(new RecentCall(c.getId(), c.getPhoneNumber(), c.getName(), c.getPhotoUri(), c.getStartTs(),
                    c.getDuration(), c.getType(), new ArrayList<>(c.getNeighbourIds()), -1, c.isFromBlock()));
        }
        // A new adapter replaces the old one on every show, and onItemClick reads whichever is
        // current.
        adapter = new CallerListAdapter();
        adapter.setData((MainActivity) getActivity(), copies, blockedList, this);
        recyclerView.setAdapter(adapter);
        // The empty text follows the filtered list, so a search with no hits shows it too.
        noCallsFound.setVisibility(calls.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(calls.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens the details of the row's number with its whole history, named as the row is.
     */
    @Override
    public void onItemClick(View view, int pos) {
        // Maps the row back to the call in recentCalls by id. If no call has that id, nothing
        // opens.
        int id = adapter.getCall(pos).getId();
        for (RecentCall call : recentCalls) {
            if (call.getId() != id) continue;
            ArrayList<RecentCall> history = new ContactPhotoHelper(requireContext()).getCallsByNumber(call.getPhoneNumber());
            // When the number has no history, the clicked call alone is shown.
            if (history.isEmpty()) history.add(call);
            for (RecentCall entry : history) {
                // Every history entry takes the row's name and photo, so the details match the
                // list.
                entry.setName(call.getName());
                entry.setPhotoUri(call.getPhotoUri());
            }
            openCallDetails(history, call.getPhotoUri());
            return;
        }
    }

    @Override
    public boolean onItemLongClick(View view, int pos) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }

    private void showFilterPopup(View anchor) {
        View content = LayoutInflater.from(requireContext()).inflate(R.layout.popup_call_filter, null);
        CheckBox all = content.findViewById(R.id.cb_all_calls);
        CheckBox incoming = content.findViewById(R.id.cb_incoming_calls);
        CheckBox outgoing = content.findViewById(R.id.cb_outgoing_calls);
        CheckBox missed = content.findViewById(R.id.cb_missed_calls);
        // The boxes mirror shownTypes, with "All calls" checked exactly when the set is empty.
        all.setChecked(shownTypes.isEmpty());
        incoming.setChecked(shownTypes.contains(CallLog.Calls.INCOMING_TYPE));
        outgoing.setChecked(shownTypes.contains(CallLog.Calls.OUTGOING_TYPE));
        missed.setChecked(shownTypes.contains(CallLog.Calls.MISSED_TYPE));
        // Focusable, so the popup takes focus while shown.
        PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // One listener object serves all four boxes.
        OptionsClickListener listener = new OptionsClickListener(this, all, incoming, outgoing, missed, popupWindow);
        for (CheckBox box : new CheckBox[]{all, incoming, outgoing, missed}) box.setOnClickListener(listener);
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * "All calls" clears the other boxes; any other box clears "All calls", which comes back when
     * none is left. The list then shows the checked types, still narrowed by the search.
     */
    public static void onAllFilterSelected(CallLogFragment owner, CheckBox all, CheckBox incoming, CheckBox outgoing,
                                           CheckBox missed, PopupWindow popupWindow, View view) {
        // Trace: with {INCOMING}, tapping Missed unchecks All and leaves Incoming and Missed,
        // giving {INCOMING, MISSED}. Tapping All clears the others and gives the empty set, so
        // every call shows. Unchecking the last checked box re-checks All.
        if (view == all) {
            incoming.setChecked(false);
            outgoing.setChecked(false);
            missed.setChecked(false);
        } else {
            all.setChecked(false);
        }
        all.setChecked(!incoming.isChecked() && !outgoing.isChecked() && !missed.isChecked());
        // The set is rebuilt from the boxes each time, never patched.
        owner.shownTypes.clear();
        if (incoming.isChecked()) owner.shownTypes.add(CallLog.Calls.INCOMING_TYPE);
        if (outgoing.isChecked()) owner.shownTypes.add(CallLog.Calls.OUTGOING_TYPE);
        if (missed.isChecked()) owner.shownTypes.add(CallLog.Calls.MISSED_TYPE);
        // The popup closes after every tap, so each opening makes one change.
        popupWindow.dismiss();
        // Re-runs the stored query so the new types apply at once.
        new SearchTask(owner, owner.searchQuery).execute();
    }

    /**
     * Narrows the list to the calls whose name or number contains the query; an empty query shows
     * them all.
     */
    public static class SearchTask extends AsyncTask<Void, Void, ArrayList<RecentCall>> {
        /**
         * Weak, so a pending task does not keep a destroyed fragment. If it is gone, the task
         * returns an empty list and shows nothing.
         */
        private final WeakReference<CallLogFragment> fragmentRef;
        private final String query;

        public SearchTask(CallLogFragment fragment, String query) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.query = query;
            // Stored on the calling thread before the task runs, so a reload that comes first
            // already uses the new query.
            fragment.searchQuery = query;
        }

        @Override
        protected ArrayList<RecentCall> doInBackground(Void... voids) {
            CallLogFragment fragment = fragmentRef.get();
            // select runs off the main thread here, reading recentCalls as it stands.
            return fragment == null ? new ArrayList<>() : fragment.select(query);
        }

        @Override
        protected void onPostExecute(ArrayList<RecentCall> result) {
            CallLogFragment fragment = fragmentRef.get();
            // Runs on the main thread, and showCalls itself returns if the view is gone.
            if (fragment != null) fragment.showCalls(result);
        }
    }
}
