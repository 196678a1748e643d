/*
 * Shows the device call log with live search, and lets the user pick a call to block. Each resume
 * and each pull-to-refresh starts a new background task. The task reads every call log row into
 * allCalls and then sets an adapter on the list. Typing in the search box filters the rows,
 * case-insensitively, by caller label. A row tap opens BlockConfirmDialog only while the shared
 * "delete" preference is true, and then sets it false until that dialog's cancel or back sets it
 * true again. The host must call setBlockData first, to supply the activity, block list and list
 * view that the dialog saves into.
 */
package com.app.dashboardnew.quasavel.callblocking;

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
import app.calls.blocklist.CallLogAdapter;
import app.callback.ProgressListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallLogFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * allCalls holds the last completed load and filteredCalls the rows matching the current
     * search. A tapped position is read from whichever of the two is showing.
     */
    ArrayList<BlockedEntry> allCalls = new ArrayList<>();
    ArrayList<BlockedEntry> filteredCalls = new ArrayList<>();
    private ProgressListener countCallback;
    public Activity activity;
    private List<BlockedContact> blockedNumbers;
    private EditText searchBox;
    /**
     * Static field, so it refers to the empty view from the most recent onCreateView.
     */
    public static RelativeLayout emptyView;
    private ImageView searchIcon;
    private ListView blockListView, listView;
    SwipeRefreshLayout refreshLayout;
    private BlockPreferences prefs;
    /**
     * Scratch values written row by row inside loadCallLog on the worker thread.
     */
    private String currentNumber;
    private String currentName;
    private int durationColumn;




    /**
     * Reads the call log off the main thread, through the activity taken when the task starts.
     * allCalls is replaced on the worker thread and stays empty until the first load finishes.
     */
    private class LoadCallLogTask extends AsyncTask<Void, Void, ArrayList<BlockedEntry>> {
        /**
         * onPreExecute runs on the main thread, so the activity and the progress dialog are taken
         * there, before the background read begins.
         */
        private ProgressDialog progressDialog;
        private Context context;

        @Override
        protected ArrayList<BlockedEntry> doInBackground(Void... voids) {
            // allCalls is replaced from the worker thread. Searches made before this finishes run
            // against the previous contents.
            allCalls = loadCallLog(context);

            return allCalls;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context = getActivity();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Please Wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(ArrayList<BlockedEntry> result) {
            super.onPostExecute(result);
            // The result is applied only while the progress dialog is still showing; otherwise the
            // list is left as it was.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                // Every row of the result is copied, so the count passed to countCallback is the
                // total number of loaded calls.
                callCopy = new ArrayList<>();
                System.out.println("my bean size " +result.size());
                for (BlockedEntry record : result) {
                    if (result != null) {
                        System.out.println("my filter array list size is : " + result.size());
                        callCopy.add(record);

                    }
                }
                System.out.println("here is my count missed " + callCopy.size());
                if (countCallback != null) countCallback.onProgress(callCopy.size());

                System.out.println("my oppo list size 3 "+result.size());

                // The adapter covers the whole loaded log, in the cursor's order.
                adapter = new CallLogAdapter(getActivity(), result);
                listView.setAdapter(adapter);
                // A search still in the box is applied to the reloaded log, so taps read the rows shown.
                if (searchBox.getText().length() > 0) {
                    filterCalls(searchBox.getText().length(), searchBox.getText().toString());
                }
                // Stops the pull-to-refresh spinner once the list is in place.
                refreshLayout.setRefreshing(false);
            }

        }
    }

    private ArrayList<BlockedEntry> loadCallLog(Context context) {
        System.out.println("ListRecent.onCreateView....3333");
        ArrayList<BlockedEntry> callLogList = new ArrayList<BlockedEntry>();

        // DEFAULT_SORT_ORDER sorts by date descending, so the newest calls come first.
        Cursor managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
        int name = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
        int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
        int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
        int dicon = managedCursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
        int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
        int callName = managedCursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
        // Same column as duration. This field is the one the loop actually reads.
        durationColumn = managedCursor.getColumnIndex(CallLog.Calls.DURATION);


        System.out.println("ListRecent.onCreateView...44444");

        while (managedCursor.moveToNext()) {

            currentNumber = managedCursor.getString(number);
            String callType = managedCursor.getString(type);
            String callDate = managedCursor.getString(date);

            // Older platforms look the caller name up in the contacts instead of the cached column
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

               // On KitKat and earlier, the name comes from a contacts lookup. That gives "" when
               // no contact matches the number.
               currentName = CallLogFragment.this.lookupContactName(currentNumber,context);
               currentName.trim();
                System.out.println("my name in kitkat version " +currentName);
            }


            else {
                currentName = managedCursor.getString(name);
            }

            String callDuration = managedCursor.getString(durationColumn);
            // The date column holds epoch milliseconds as text, so it turns straight into a Date.
            Date callDayTime = new Date(Long.valueOf(callDate));
            String dir = null;
            System.out.println("my call duration  " +callDuration);
            System.out.println("my call name  " +currentName);
            // The duration in seconds becomes milliseconds, for example "75" becomes 75000, which
            // formats as "00:01:15".
            final long val = Long.parseLong(String.valueOf(Integer.parseInt(callDuration)*1000));
            String time = formatDuration(val);

            // Type codes other than outgoing, incoming and missed leave dir null.
            int dircode = Integer.parseInt(callType);
            switch (dircode) {
                case CallLog.Calls.OUTGOING_TYPE:
                    dir = "OUTGOING";
                    break;

                case CallLog.Calls.INCOMING_TYPE:
                    dir = "INCOMING";
                    break;

                case CallLog.Calls.MISSED_TYPE:
                    dir = "MISSED";
                    break;
            }

            BlockedEntry bean = new BlockedEntry();
            // The id carries the phone number and the label carries the caller name. These two are
            // what search and row taps read.
            bean.setId(currentNumber);
            bean.setDate(callDayTime);
            bean.setLabel(currentName);
            bean.setNumber(dir);
            bean.setName(time);

            callLogList.add(bean);


        }
        managedCursor.close();
        return callLogList;
    }
    // Formats milliseconds as HH:mm:ss, wrapping hours at one day
    public static final String formatDuration(final long millis)
    {
        long val;
        long hours, minutes, seconds;
        // Example: 90061000 ms is 90061 s, which gives 1 second and 1501 minutes, then 1 minute
        // and 25 hours. 25 % 24 is 1, so the result is "01:01:01" and the full day is dropped.
        val = millis / 1000;
        seconds = val % 60;
        val /= 60;
        minutes = val % 60;
        val /= 60;
        hours = val % 24;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
    private CallLogAdapter adapter;
    private ArrayList<BlockedEntry> callCopy;

    private void filterCalls(int queryLength, String charString) {
        filteredCalls.clear();

        for (BlockedEntry bh : allCalls) {
            System.out.println("BlockListView.search_BlockList" + bh.getLabel() + "  " + bh.getId() + "  " + charString.toString());

            String value = "Unknown";

            // A call with no label is matched as "Unknown", so typing "unk" finds nameless calls.
            if (bh.getLabel() == null) {

            } else {
                value = bh.getLabel();
            }
            // Matching is a case-insensitive substring test, so an empty query matches every row.
            if (value.toLowerCase().contains(charString.toString().toLowerCase())) {
                filteredCalls.add(bh);

            }

        }
        // Any match replaces the adapter with the filtered rows. Because an empty query matches
        // everything, clearing the box shows the whole log again whenever calls exist.
        if (filteredCalls.size() != 0) {
            adapter = new CallLogAdapter(getActivity(),filteredCalls);
            listView.setAdapter(adapter);
            emptyView.setVisibility(View.GONE);
        } else if (allCalls.size() == 0 && charString.length() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else if (allCalls.size() > 0 && charString.length() <= 0) {
            adapter = new CallLogAdapter(getActivity(),allCalls);
            listView.setAdapter(adapter);
            emptyView.setVisibility(View.GONE);
        }
        else if (filteredCalls.size() == 0 && charString.length() > 0) {
            adapter = new CallLogAdapter(getActivity(),filteredCalls);
            listView.setAdapter(adapter);
            emptyView.setVisibility(View.VISIBLE);

        }
        else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_call_log, null);
        getActivity().setTitle("Call Logs");
        prefs = new BlockPreferences(getActivity());
        listView = rootView.findViewById(ViewIds.call_log_list);
        refreshLayout = rootView.findViewById(ViewIds.swipe_refresh);
        // A fresh view starts with no filtered rows, so taps use allCalls until the user types.
        filteredCalls.clear();
        searchBox = rootView.findViewById(ViewIds.search_box);
        searchIcon = rootView.findViewById(ViewIds.search_icon);
        emptyView = rootView.findViewById(ViewIds.empty_view);
        emptyView.setVisibility(View.GONE);
        System.out.println("ListRecent.onCreateView....1111");
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBox.setHint("");
                searchBox.setCursorVisible(true);
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Every edit refilters at once. Emptying the box brings the "Search" hint back.
            public void onTextChanged(CharSequence s0, int start, int before, int count) {
                int cnt = s0.length();
                if (cnt <= 0) {
                    searchBox.setHint("Search");
                }
                filterCalls(cnt,s0.toString());

            }
        });


        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBox.setCursorVisible(true);
                searchBox.performClick();
                // Uses the activity given by setBlockData, so that call must come before this icon
                // is tapped.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchIcon.getWindowToken(), 0);
                int cnt = searchBox.getText().length();
                filterCalls(cnt, searchBox.getText().toString());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag is set false below, so repeated taps open no second dialog until the
                // dialog's cancel or back sets it true again.
                if (prefs.isDeleteEnabled()==true) {
                    System.out.println("ListRecent.onItemClick" + allCalls.get(position).getLabel() + "   " + position + "  ");
                    String name = "Unknown", number;
                    int cnt = searchBox.getText().length();
                    Dialog dialog;
                    // With search text and at least one match, position indexes filteredCalls. For
                    // example, when two rows match, tapping the second reads filteredCalls.get(1).
                    // Otherwise position indexes allCalls.
                    if (cnt > 0 && filteredCalls.size()>0) {

                        if (filteredCalls.get(position).getLabel() != null && filteredCalls.get(position).getLabel().length() > 0) {
                            name = filteredCalls.get(position).getLabel();
                        }
                        number = filteredCalls.get(position).getId();
                        // Passes true, so a confirmed save also pops the back stack. The list view
                        // and list come from setBlockData.
                        dialog = new BlockConfirmDialog(getActivity(), true, name, number, blockListView, blockedNumbers);
                        dialog.show();
                    } else {
                        if (allCalls.get(position).getLabel() != null && allCalls.get(position).getLabel().length() > 0) {
                            name = allCalls.get(position).getLabel();
                        }
                        number = allCalls.get(position).getId();
                        dialog = new BlockConfirmDialog(getActivity(), true, name, number, blockListView, blockedNumbers);
                        dialog.show();
                    }
                    prefs.setDeleteEnabled(false);
                }
            }
        });
        refreshLayout.setOnRefreshListener(this);
        // Posting to the view's queue runs after layout, so the spinner is off when the screen
        // first appears.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        // Each resume reloads the log. The task is started before super.onResume.
        new LoadCallLogTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        super.onResume();

    }

  /**
   * Looks a number up through the contacts PhoneLookup filter and returns the first display name.
   * It returns "" when no contact matches and null when the query returns no cursor.
   */
  public String lookupContactName(String callNumber, Context context) {
      Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
              Uri.encode(callNumber));
      String[] projection = new String[]{
              ContactsContract.PhoneLookup.DISPLAY_NAME
      };
      Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

      if (cursor != null) {
          String name = "";
          if (cursor.moveToFirst()) {
              name = cursor.getString(0);
          }
          cursor.close();
          return name;
      }
      return null;
  }
    /**
     * The host must call this before the user interacts with the list. It supplies the activity
     * used for the keyboard and the list and list view the confirm dialog saves into.
     */
    public void setBlockData(Activity activity,List<BlockedContact> blockedNumbers, ListView blockListView ) {
            this.activity = activity;
            this.blockedNumbers = blockedNumbers;
            this.blockListView = blockListView;
        System.out.println("ListRecent.onCreateView....2222");

    }

    @Override
    public void onRefresh() {

        // A new task is created for each refresh, because an AsyncTask instance can run only once.
        new LoadCallLogTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
