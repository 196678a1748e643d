/*
 * Shows the device call log as a searchable list and, when the stored delete flag is on, opens a
 * block confirmation for the tapped caller. Each resume or swipe-to-refresh starts
 * LoadCallLogsTask, which reads the log off the main thread, replaces callLogs and binds a fresh
 * adapter. Typing in the search box or tapping the search icon rebuilds filteredResults from
 * callLogs and swaps the adapter. Item taps index whichever of the two lists is on screen.
 * setDependencies supplies the activity, blocked list and list view that the search icon and the
 * block dialog use.
 */
package com.app.autocallrecorder.quasavel.callblocking;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.adapters2.CallHistoryAdapter;
import com.app.autocallrecorder.common.callbacks.OnPositionSelectedListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallLogFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private String currentNumber;
    private String currentName;
    /**
     * Static, so it holds the view from the most recently created instance; filterCallLogs toggles
     * it to show the empty state.
     */
    public static RelativeLayout emptyView;
    private ListView listView;
    private CallHistoryAdapter callLogAdapter;
    /**
     * Full log from the latest load; the background task reassigns it on each load rather than
     * adding to it.
     */
    ArrayList<BlockedCallInfo> callLogs = new ArrayList<>();
    /**
     * Rows of callLogs whose contact name matches the search text; tap handling indexes into it
     * while the search box is non-empty.
     */
    ArrayList<BlockedCallInfo> filteredResults = new ArrayList<>();
    private int durationColumn;
    public Activity activity;
    private List<BlockedContact> blockedEntries;
    private ListView dialogListView;
    SwipeRefreshLayout swipeRefresh;
    private BlockPreferences blockPreferences;
    private ImageView searchIcon;
    private EditText searchEdit;
    private OnPositionSelectedListener countListener;
    /**
     * Copy of the latest loaded list, whose size is passed to countListener.
     */
    private ArrayList<BlockedCallInfo> filteredLogs;

    /**
     * Turns milliseconds into HH:MM:SS with hours taken modulo 24. For example, 3,725,000 ms gives
     * 3725 s, which is 1 h, 2 min and 5 s, so "01:02:05". 90,000,000 ms gives "01:00:00" because
     * whole days are dropped.
     */
    public static final String formatDuration(long value) {
        long seconds = value / 1000L;
        long hours = seconds % 86400L / 3600L;
        long minutes = seconds % 3600L / 60L;
        seconds %= 60L;
        return String.format("%02d:%02d:%02d", Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds));
    }

    /**
     * Reads every call log row into a new list. It runs on the background thread of
     * LoadCallLogsTask, through the context the task took when it started, and overwrites the
     * currentNumber, currentName and durationColumn fields as it goes.
     */
    private ArrayList<BlockedCallInfo> loadCallLogs(Context context) {
        System.out.println("ListRecent.onCreateView....3333");
        ArrayList<BlockedCallInfo> arrayList = new ArrayList<BlockedCallInfo>();
        // Queries every call log column, newest first, so list position 0 is the latest call.
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "date DESC");
        int numberColumn = cursor.getColumnIndex("number");
        int nameColumn = cursor.getColumnIndex("name");
        int typeColumn = cursor.getColumnIndex("type");
        int dateColumn = cursor.getColumnIndex("date");
        cursor.getColumnIndex("photo_uri");
        cursor.getColumnIndex("duration");
        cursor.getColumnIndex("photo_uri");
        this.durationColumn = cursor.getColumnIndex("duration");
        System.out.println("ListRecent.onCreateView...44444");
        while (cursor.moveToNext()) {
            String callType = null;
            this.currentNumber = cursor.getString(numberColumn);
            String type = cursor.getString(typeColumn);
            String date = cursor.getString(dateColumn);
            // On KitKat and below the contact name comes from a PhoneLookup query per row; later
            // versions use the name cached in the log row.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                this.currentName = lookupContactName(this.currentNumber, context);
                this.currentName.trim();
                System.out.println("my name in kitkat version " + this.currentName);
            } else {
                this.currentName = cursor.getString(nameColumn);
            }
            String callDuration = cursor.getString(this.durationColumn);
            Date callDate = new Date(Long.valueOf(date));
            System.out.println("my call duration  " + callDuration);
            System.out.println("my call name  " + this.currentName);
            // The duration column holds seconds, so it is scaled to milliseconds for
            // formatDuration; 125 gives "00:02:05".
            String duration = formatDuration(Long.parseLong(String.valueOf(Integer.parseInt(callDuration) * 1000)));
            int callTypeCode = Integer.parseInt(type);
            // Codes 1, 2 and 3 are the CallLog.Calls incoming, outgoing and missed types; any
            // other type leaves the label null.
            switch (callTypeCode) {
                case 3:
                    callType = "MISSED";
                    break;
                case 2:
                    callType = "OUTGOING";
                    break;
                case 1:
                    callType = "INCOMING";
                    break;
            }
            // Fields are stored crosswise: key holds the phone number, number holds the contact
            // name and name holds the formatted duration. Filtering and tap handling read them
            // that way.
            final BlockedCallInfo callLog = new BlockedCallInfo();
            callLog.setKey(this.currentNumber);
            callLog.setDate(callDate);
            callLog.setNumber(this.currentName);
            callLog.setLabel(callType);
            callLog.setName(duration);
            arrayList.add(callLog);
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Matches the search text as a case-insensitive substring of each row's contact name, reading
     * a missing name as "Unknown", so "unk" finds unnamed callers. An empty query matches every
     * row, so clearing the box shows the full list through the first branch.
     */
    private void filterCallLogs(int length, String query) {
        this.filteredResults.clear();
        for (BlockedCallInfo callLog : this.callLogs) {
            System.out.println("BlockListView.search_BlockList" + callLog.getNumber() + "  " + callLog.getKey() + "  " + query.toString());
            String callerName = callLog.getNumber() == null ? "Unknown" : callLog.getNumber();
            if (callerName.toLowerCase().contains(query.toString().toLowerCase())) {
                this.filteredResults.add(callLog);
            }
        }
        if (this.filteredResults.size() != 0) {
            this.callLogAdapter = new CallHistoryAdapter(getActivity(), this.filteredResults);
            this.listView.setAdapter(this.callLogAdapter);
            emptyView.setVisibility(View.GONE);
        } else if (this.callLogs.size() == 0 && query.length() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else if (this.callLogs.size() > 0 && query.length() <= 0) {
            this.callLogAdapter = new CallHistoryAdapter(getActivity(), this.callLogs);
            this.listView.setAdapter(this.callLogAdapter);
            emptyView.setVisibility(View.GONE);
        } else if (this.filteredResults.size() == 0 && query.length() > 0) {
            this.callLogAdapter = new CallHistoryAdapter(getActivity(), this.filteredResults);
            this.listView.setAdapter(this.callLogAdapter);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        new LoadCallLogsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_call_logs, null);
        getActivity().setTitle("Call Logs");
        blockPreferences = new BlockPreferences(getActivity());
        listView = rootView.findViewById(ViewIds.list_call_logs);
        swipeRefresh = rootView.findViewById(ViewIds.swipe_refresh);
        filteredResults.clear();
        searchEdit = rootView.findViewById(ViewIds.edit_search);
        searchIcon = rootView.findViewById(ViewIds.image_search);
        emptyView = rootView.findViewById(ViewIds.layout_empty);
        emptyView.setVisibility(View.GONE);
        System.out.println("ListRecent.onCreateView....1111");
        searchEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchEdit.setHint("");
                searchEdit.setCursorVisible(true);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each keystroke reruns the filter; an empty box restores the hint that the click
            // listener cleared.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                if (length <= 0) {
                    searchEdit.setHint("Search");
                }
                filterCallLogs(length, s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        searchIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchEdit.setCursorVisible(true);
                searchEdit.performClick();
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchIcon.getWindowToken(), 0);
                int length = searchEdit.getText().length();
                filterCallLogs(length, searchEdit.getText().toString());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                Dialog dialog;
                // Taps do nothing unless the delete flag is on. The flag is cleared once the
                // dialog opens, so each enabling allows one block dialog.
                if (blockPreferences.isDeleteEnabled()) {
                    System.out.println("ListRecent.onItemClick" + callLogs.get(index).getNumber() + "   " + index + "  ");
                    int length = searchEdit.getText().length();
                    String callerName = "Unknown";
                    // Picks the list that is bound: filteredResults while a search has matches,
                    // otherwise callLogs, so the index points at the tapped row. A blank or null
                    // contact name is passed as "Unknown".
                    if (length > 0 && filteredResults.size() > 0) {
                        boolean fromBackStack = true;
                        String nameToBlock = filteredResults.get(index).getNumber() == null || filteredResults.get(index).getNumber().length() <= 0 ? callerName : filteredResults.get(index).getNumber();
                        String blockedKey = filteredResults.get(index).getKey();
                        dialog = new ConfirmBlockDialog(getActivity(), fromBackStack, nameToBlock, blockedKey, dialogListView, blockedEntries);
                        dialog.show();
                    } else {
                        boolean fromBackStack = true;
                        String nameToBlock = callLogs.get(index).getNumber() == null || callLogs.get(index).getNumber().length() <= 0 ? callerName : callLogs.get(index).getNumber();
                        dialog = new ConfirmBlockDialog(getActivity(), fromBackStack, nameToBlock, callLogs.get(index).getKey(), dialogListView, blockedEntries);
                        dialog.show();
                    }
                    blockPreferences.setDeleteEnabled(false);
                }
            }
        });
        swipeRefresh.setOnRefreshListener(this);
        // Posted so it runs after the view is attached, leaving the spinner off until a refresh
        // gesture.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
        return rootView;
    }

    /**
     * Reloads the log on every resume, so calls made while the fragment was in the background
     * appear.
     */
    public void onResume() {
        new LoadCallLogsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        super.onResume();
    }

    /**
     * Loads the call log on a pool thread while a spinner dialog shows, then rebinds the list on
     * the main thread.
     */
    private class LoadCallLogsTask extends AsyncTask<Void, Void, ArrayList<BlockedCallInfo>> {
        private ProgressDialog progressDialog;
        private Context context;

        private LoadCallLogsTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Keeps the activity as the context that doInBackground passes to loadCallLogs.
            context = getActivity();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Please Wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        protected ArrayList<BlockedCallInfo> doInBackground(Void... arrayOfVoid) {
            // Assigns the field as well, so callLogs holds the new rows before onPostExecute runs.
            callLogs = loadCallLogs(context);
            return callLogs;
        }

        protected void onPostExecute(ArrayList<BlockedCallInfo> callLogs) {
            super.onPostExecute(callLogs);
            // The list is rebound only while the progress dialog is still showing; otherwise the
            // loaded result is not displayed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                filteredLogs = new ArrayList<>();
                System.out.println("my bean size " + callLogs.size());
                if (callLogs != null) {
                    for (BlockedCallInfo bean : callLogs) {
                        System.out.println("my filter array list size is : " + callLogs.size());
                        filteredLogs.add(bean);
                    }
                }
                System.out.println("here is my count missed " + filteredLogs.size());
                // Reports the number of loaded rows, e.g. 42, to the listener when one is set.
                if (countListener != null) {
                    countListener.selectPosition(filteredLogs.size());
                }
                System.out.println("my oppo list size 3 " + callLogs.size());
                callLogAdapter = new CallHistoryAdapter(getActivity(), callLogs);
                listView.setAdapter(callLogAdapter);
                // A search still in the box is applied to the reloaded log, so taps read the rows shown.
                if (searchEdit.getText().length() > 0) {
                    filterCallLogs(searchEdit.getText().length(), searchEdit.getText().toString());
                }
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Returns the display name of the first contact that matches the number. It returns an empty
     * string when none matches, or null when the provider returns no cursor.
     */
    public String lookupContactName(String phoneNumber, Context context) {
        String name = "";
        Uri uriAppendedPath = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[]{"display_name"};
        Cursor cursor = context.getContentResolver().query(uriAppendedPath, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            int nameIndex = 0;
            // Index 0 is display_name because the projection asks for that single column.
            name = cursor.getString(nameIndex);
        }
        cursor.close();
        return name;
    }

    /**
     * Supplies the activity used to hide the keyboard, plus the blocked list and list view handed
     * to each ConfirmBlockDialog.
     */
    public void setDependencies(Activity activity, List<BlockedContact> blockedEntries, ListView listView) {
        this.activity = activity;
        this.blockedEntries = blockedEntries;
        this.dialogListView = listView;
        System.out.println("ListRecent.onCreateView....2222");
    }
}
