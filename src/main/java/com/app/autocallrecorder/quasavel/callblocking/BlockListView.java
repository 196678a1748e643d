/*
 * Shows the numbers stored in ContactDatabase as a searchable list, adds new entries, and opens
 * BlockListHistory for a tapped row. onCreate loads every stored record into blockedContacts and
 * installs an adapter. Each keystroke in either search field reloads that list from the store
 * before filterContacts rebuilds the adapter and switches between the empty and no-results views.
 * The add button opens BlockTypeDialog: a contact pick goes through the READ_CONTACTS request, the
 * picker result and ConfirmBlockDialog; manual entry opens ManualBlockDialog; the call log waits
 * for the phone permissions and then shows CallLogFragment. The dialogs reach emptyView,
 * dialogContainer and blockStore through static members, so they need onCreate to have run first.
 */
package com.app.autocallrecorder.quasavel.callblocking;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.autocallrecorder.ColorRes;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.MenuIds;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.adapters2.ContactListAdapter;
import app.calls.blocking.store.ContactDatabase;
import com.app.dashboardnew.quasavel.callblocking.BlockedNumber;
import com.google.android.material.snackbar.Snackbar;

import engine.app.adshandler.AdManager;
import engine.app.analytics.AnalyticsKt;
import engine.app.ads.utils.AdUtils;
import engine.app.utils.ConnectionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BlockListView extends AppCompatActivity {
    private ListView listView;
    /**
     * Static so ManualBlockDialog and addBlockedContact can hide it without a reference to this
     * activity; it is assigned in onCreate, so it is null before that.
     */
    public static RelativeLayout emptyView;
    public static RelativeLayout noResultsView;
    private ImageView addButton;

    private ImageView searchButton;
    private ImageView backButton;
    private EditText searchEdit;
    /**
     * Static so the static addBlockedContact can check and save entries; each onCreate replaces it
     * with a store bound to the new activity.
     */
    private static ContactDatabase blockStore;
    private ContactListAdapter adapter;
    /**
     * The rows behind adapter, so a tap on the list reads the row it shows.
     */
    private List<BlockedContact> shownContacts;
    /**
     * The full block list as rows. It is cleared and refilled from the store on every search
     * keystroke, and the same list object is handed to the dialogs and CallLogFragment, so entries
     * they append show up here.
     */
    private List<BlockedContact> blockedContacts;
    /**
     * The raw records from the store that blockedContacts is rebuilt from; it is reloaded on every
     * search keystroke.
     */
    private List<BlockedNumber> blockRecords;


    AdManager adManager;

    private String contactName = null;
    private String contactNumber = null;
    /**
     * Overlay shown behind ConfirmBlockDialog; the dialogs hide it through hideDialogContainer
     * when they close.
     */
    private static LinearLayout dialogContainer;
    private LinearLayout adContainer;
    private BlockPreferences prefs;

    /**
     * Read for request code 1 in onRequestPermissionsResult: 1 picks a contact, 2 opens the call
     * log list, 3 opens manual entry.
     */
    public int pendingAction;

    /**
     * Requests a permission, first showing the rationale in a snackbar
     * when the system says one should be shown.
     */
    private void requestPermissionWithRationale(String permission, String rationale) {
        // Both paths use request code 100, so a grant lands in the READ_CONTACTS branch of
        // onRequestPermissionsResult, which opens the contact picker. The indefinite snackbar
        // stays up until Ok is tapped, and only that tap sends the request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

            // User denied previously → show rationale before asking again
            Snackbar.make(findViewById(ViewIds.root_layout), rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(
                                BlockListView.this,
                                new String[]{permission},
                                100
                            );
                        }
                    })
                    .show();

        } else {
            ActivityCompat.requestPermissions(
                BlockListView.this,
                new String[]{permission},
                100
            );
        }
    }

    /**
     * With the permission already held, the picker opens at once on phone entries; otherwise the
     * picker is opened later from onRequestPermissionsResult. Both pickers use result code 1001,
     * so onActivityResult handles them the same way.
     */
    private void pickContact() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            String rationale = "Allows an application to read the user's contacts data.";
            requestPermissionWithRationale(Manifest.permission.READ_CONTACTS, rationale);

        } else {

            Intent contact_intent = new Intent(
                    Intent.ACTION_PICK,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI
            );
            startActivityForResult(contact_intent, 1001);
        }
    }

    /**
     * Needs onCreate to have run, because dialogContainer is only assigned there.
     */
    public static  void hideDialogContainer() {
        dialogContainer.setVisibility(View.GONE);
    }

    /**
     * Matches case-insensitively on name or number substrings. Example: with rows
     * "Alpha"/"5550101" and "Beta"/"777", the query "AL" becomes "al", matches only Alpha, and a
     * one-row adapter is installed. The query "x" matches nothing, so an empty adapter is
     * installed and the no-results view shows.
     */
    private void filterContacts(int length, String query) {
        query = query.toLowerCase();
        ArrayList arrayList = new ArrayList();
        for (BlockedContact blockedContact : blockedContacts) {
            if (blockedContact.getName().toLowerCase().contains(query) || blockedContact.getNumber().toLowerCase().contains(query)) {
                arrayList.add(blockedContact);
            }
        }
        // Any match replaces the adapter and hides both placeholder views.
        if (arrayList.size() != 0) {
            adapter = new ContactListAdapter(this, arrayList);
            shownContacts = arrayList;
            listView.setAdapter(adapter);
            noResultsView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else if (blockedContacts.size() == 0 && query.length() <= 0) {
            // A blank query over an empty block list shows the empty-list view rather than the
            // no-results view.
            noResultsView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else if (blockedContacts.size() > 0 && query.length() <= 0) {
            adapter = new ContactListAdapter(this, blockedContacts);
            shownContacts = blockedContacts;
            listView.setAdapter(adapter);
            noResultsView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else if (arrayList.size() == 0 && query.length() > 0) {
            // An empty adapter is installed so that rows from an earlier query disappear while the
            // no-results view is shown.
            adapter = new ContactListAdapter(this, arrayList);
            shownContacts = arrayList;
            listView.setAdapter(adapter);
            noResultsView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            noResultsView.setVisibility(View.VISIBLE);
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The "NO" button finishes the whole activity, not just the dialog.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("Yes", onClickListener).setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                BlockListView.this.finish();
            }
        }).create().show();
    }

    /**
     * Static so ConfirmBlockDialog can call it with only an Activity. A number that isStoreBlocked
     * already holds only raises a toast, and nothing is saved. Otherwise the row is appended to
     * the caller's list and saved with a timestamp in day/month/year 24-hour time, built from the
     * default locale and time zone. A fresh adapter is then set on the given list view.
     */
    public static void addBlockedContact(String normalizedNumber, String name, ListView listView, List<BlockedContact> list, Activity activity) {
        if (!ContactDatabase.isBlocked(normalizedNumber, blockStore)) {
            BlockedContact blockedContact = new BlockedContact(normalizedNumber, name);
            list.add(blockedContact);
            Calendar calendar = Calendar.getInstance();
            BlockedNumber blockedNumber = new BlockedNumber(name, normalizedNumber,  new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(calendar.getTime()));
            blockStore.saveContact(blockedNumber);
            System.out.println("BlockListView.onActivityResult  "+blockStore+"  "+ normalizedNumber);
            // The list was just appended to, so it is non-empty here, and the adapter swap and the
            // hiding of emptyView run every time a number is stored.
            if (list.size() > 0) {
                listView.setAdapter(new ContactListAdapter(activity, list));
                emptyView.setVisibility(View.GONE);
                return;
            }
            return;
        }
        Toast.makeText(activity, "Contact Is Already Added", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only a successful result with code 1001 from the contact picker is handled; any other code
     * or a cancelled pick does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("BlockListView.onActivityRequestttcode...."+requestCode+"  "+ resultCode);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001: {

                    Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                    cursor.moveToFirst();
                    cursor.close();

                    try {
                        Uri uri = data.getData();
                        // Get the contacts name and number
                        String number = "";
                        String name = "";
                        // The picked URI is queried for its first row, and the phone number and
                        // display name are read by column name; any exception is printed and
                        // swallowed, so the list stays as it was.
                        cursor = getContentResolver().query(uri, null, null, null, null);
                        if (cursor.moveToFirst()) {
                            int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                            number = cursor.getString(numberColumn);
                            name = cursor.getString(nameColumn);
                            contactNumber=number;
                            contactName=name;
                            // fromBackStack is false because the picker adds no fragment to pop. A
                            // blank display name is shown and stored as "Unknown", and confirming
                            // writes through addBlockedContact into blockedContacts and listView.
                            ConfirmBlockDialog confirmDialog = new ConfirmBlockDialog(
                                    this,
                                    false,
                                    name.length() > 0 ? name : "Unknown",
                                    contactNumber,
                                    listView,
                                    blockedContacts

                            );
                            dialogContainer.setVisibility(View.VISIBLE);
                            confirmDialog.show();
                        } else {
                            // Reached when the picked URI returns no row.
                            Toast.makeText(this, " Sorry!! unable to add, please enter name and numner for block this contact ", Toast.LENGTH_SHORT).show();
                        }
                        cursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;
                }
            }
        }
    }


    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * blockStore and dialogContainer must be assigned here before any dialog can use the static
     * helpers that read them.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutIds.activity_block_list_view);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getApplicationContext().getResources().getString(StringIds.block_list_title));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = findViewById(ViewIds.block_list);
        emptyView = findViewById(ViewIds.empty_layout);

        noResultsView = findViewById(ViewIds.no_result_layout);
        noResultsView.setVisibility(View.GONE);
        adManager = AdManager.getInstance();

        prefs = new BlockPreferences(this);
        blockStore = new ContactDatabase(this);
        adContainer = findViewById(ViewIds.ad_layout);
        // The double negation reduces to "connected and not premium": only then is a banner added,
        // and otherwise the ad area is hidden.
        if (!(!ConnectionUtils.isConnected(this) || AdUtils.isPremium(this))) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(adManager.getBannerView(this));

        } else {
            adContainer.setVisibility(View.GONE);
        }
        dialogContainer = findViewById(ViewIds.dialog_overlay);
        dialogContainer.setVisibility(View.GONE);
        blockedContacts = new ArrayList();
        blockRecords = new ArrayList();
        // Replaces the empty list just created with every record in the store.
        blockRecords = blockStore.getAllContacts();
        searchEdit = findViewById(ViewIds.search_edit);
        searchButton = findViewById(ViewIds.search_icon);
        backButton = findViewById(ViewIds.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        new Handler();
        addButton = findViewById(ViewIds.add_block);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View clickedView) {
                new BlockTypeDialog(BlockListView.this, new BlockTypeDialog.BlockTypeListener() {
                    @Override
                    public void onSelected(int option) {

                        // Each option shows an interstitial first, except the call-log option,
                        // which defers it until the permissions come back.
                        if (option == 1) {
                            AnalyticsKt.logEventWithValue(clickedView.getContext(), "CallBlockTypeContact", "AN_BlocK_Contact_In_QuasaVel");
                            adManager.showInterstitial(BlockListView.this, false);
                            pickContact();
                        } else if (option == 2) {
                            AnalyticsKt.logEventWithValue(clickedView.getContext(), "CallBlockTypeEnterNumber", "BlocK_EnterNumber_In_QuasaVel");
                            adManager.showInterstitial(BlockListView.this, false);
                            new ManualBlockDialog(BlockListView.this, blockStore, listView, blockedContacts).show();
                        } else if (option == 3) {
                            // The call log opens once the phone permissions are granted (code 1)
                            pendingAction = 2;
                            // The permissions are requested in this order because
                            // onRequestPermissionsResult reads grantResults[0] as READ_PHONE_STATE
                            // and grantResults[1] as CALL_PHONE.
                            ActivityCompat.requestPermissions(BlockListView.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE}, 1);
                        }
                    }
                }).show();
            }

        });

        // Copies each stored record into a row, using its normalized number. With no records,
        // emptyView keeps the visibility the layout gives it and no adapter is set.
        if (blockRecords.size() > 0) {
            for (int i = 0; i < blockRecords.size(); i++) {
                blockedContacts.add(new BlockedContact(blockRecords.get(i).getNormalizedNumber(), blockRecords.get(i).getName()));
            }
            adapter = new ContactListAdapter(this, blockedContacts);
            shownContacts = blockedContacts;
            listView.setAdapter(adapter);
            emptyView.setVisibility(View.GONE);
        }

        searchEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing the hint on tap leaves the field blank while typing; the text watcher
                // puts "Search" back once the text is empty again.
                BlockListView.this.searchEdit.setHint("");
                BlockListView.this.searchEdit.setCursorVisible(true);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Reloads from the store on each change, so entries added by the dialogs since the
            // last load are included, then filters the fresh list.
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                blockedContacts.clear();
                blockRecords = blockStore.getAllContacts();
                for (int i4 = 0; i4 < blockRecords.size(); i4++) {
                    blockedContacts.add(new BlockedContact(blockRecords.get(i4).getNormalizedNumber(), blockRecords.get(i4).getName()));
                }
                int length = charSequence.length();
                if (length <= 0) {
                    BlockListView.this.searchEdit.setHint("Search");
                }
                BlockListView.this.filterContacts(length, charSequence.toString());
            }
        });
        // Shows the field and filters with whatever text it already holds, so the list reflects
        // the current query right away.
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BlockListView.this.searchEdit.setVisibility(View.VISIBLE);
                BlockListView.this.searchEdit.setCursorVisible(true);
                BlockListView.this.searchEdit.performClick();
                ((InputMethodManager) BlockListView.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(BlockListView.this.searchButton.getWindowToken(), 0);
                BlockListView.this.filterContacts(BlockListView.this.searchEdit.getText().length(), BlockListView.this.searchEdit.getText().toString());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View input, int position, long id) {

                // The interstitial is requested before BlockListHistory starts, with the row's
                // name and number passed as extras.
                adManager.showInterstitial(BlockListView.this, false);
                // A list that addBlockedContact set shows blockedContacts; search results show their own rows.
                List<BlockedContact> shown = parent.getAdapter() == adapter ? shownContacts : blockedContacts;
                String name = shown.get(position).getName();
                String number = shown.get(position).getNumber();

                Intent intent = new Intent(BlockListView.this, BlockListHistory.class);
                intent.putExtra("name", name);
                intent.putExtra("number", number);
                startActivity(intent);
            }
        });
    }

    /**
     * The toolbar SearchView's inner text field runs the same reload-and-filter logic as
     * searchEdit, so either field drives filterContacts. Returning true makes the menu show.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menu_block_list, menu);
        final EditText editText = ((SearchView) menu.findItem(ViewIds.action_search).getActionView()).findViewById(ViewIds.search_src_text);
        editText.setTextColor(Color.WHITE);
        editText.setHintTextColor(getResources().getColor(ColorRes.search_hint));
        editText.setCursorVisible(true);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                blockedContacts.clear();
                blockRecords = blockStore.getAllContacts();
                for (int i4 = 0; i4 < blockRecords.size(); i4++) {
                    blockedContacts.add(new BlockedContact(blockRecords.get(i4).getNormalizedNumber(), blockRecords.get(i4).getName()));
                }
                int length = charSequence.length();
                if (length <= 0) {
                    editText.setHint("Search");
                }
                filterContacts(length, charSequence.toString());
            }
        });

        return true;
    }

    /**
     * Home finishes the activity, and the item is still passed on to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Code 1 runs the action saved in pendingAction once both phone permissions are granted; code
     * 100 opens the contact picker once READ_CONTACTS is granted.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {

            case 1:   // READ_PHONE_STATE / CALL_PHONE

                if (grantResults.length > 0) {
                    boolean phoneGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean callGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (phoneGranted && callGranted) {

                        if (pendingAction == 1) {
                            // Pick Contact
                            adManager.showInterstitial(BlockListView.this, false);
                            pickContact();

                        } else if (pendingAction == 2) {
                            // Block from call logs
                            adManager.showInterstitial(BlockListView.this, false);
                            // This is the same flag ConfirmBlockDialog sets back to true when it
                            // is cancelled.
                            prefs.setDeleteEnabled(true);

                            // The fragment gets the shared list and list view so the blocks it
                            // confirms land in them. Adding it to the back stack lets back return
                            // here, and lets ConfirmBlockDialog with fromBackStack true pop it.
                            CallLogFragment fragment = new CallLogFragment();
                            fragment.setDependencies(BlockListView.this, blockedContacts, listView);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.replace(ViewIds.fragment_container, fragment);
                            transaction.addToBackStack(null);
                            transaction.commit();

                        } else if (pendingAction == 3) {
                            // Enter number manually
                            adManager.showInterstitial(BlockListView.this, false);
                            new ManualBlockDialog(BlockListView.this, blockStore, listView, blockedContacts).show();
                        }

                    } else {

                        // On denial the request is retried only when the system still allows a
                        // rationale. "Yes" asks again with code 1, and "NO" finishes the activity.
                        // When no rationale is allowed, nothing happens.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)
                                    || shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {

                                showConfirmDialog(
                                        getResources().getString(StringIds.permission_required_message),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{
                                                            Manifest.permission.READ_PHONE_STATE,
                                                            Manifest.permission.CALL_PHONE
                                                    }, 1);
                                                }
                                            }
                                        }
                                );
                            }
                        }
                    }
                }
                break;

            case 100:   // READ_CONTACTS

                // Picks from Contacts filtered to phone entries by MIME type; the result code 1001
                // matches the one pickContact uses.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Open contact picker
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, 1001);

                }
                break;
        }
    }


}
