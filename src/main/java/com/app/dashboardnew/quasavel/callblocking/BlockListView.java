/*
 * Lists the blocked numbers stored in ContactDatabase and lets the user search them, add new ones,
 * and open BlockListHistory for a tapped row. onCreate loads getAllContacts into contactEntries as
 * BlockedContact rows. Two search fields, one in the layout and one in the toolbar SearchView,
 * reload that list from the database on each text change and pass the text to filterContacts,
 * which swaps the adapter and toggles the empty and no-result layouts. New numbers come from a
 * contact picker (permission request 100, result 1001, then BlockConfirmDialog) or from
 * AddBlockedNumberDialog. The static database, dialogContainer and layouts are assigned in
 * onCreate, so the static saveBlockedContact and hideDialogContainer work only after an instance
 * has been created.
 */
package com.app.dashboardnew.quasavel.callblocking;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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
import app.calls.blocking.store.ContactDatabase;
import app.calls.blocklist.BlockListAdapter;
import com.google.android.material.snackbar.Snackbar;

import engine.app.adshandler.AdManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BlockListView extends AppCompatActivity
{
    private ListView contactList;

    private BlockPreferences blockSettings;

    private AdManager adManager;

    private LinearLayout adContainer;

    /**
     * Read when request code 1 is granted: 1 opens the contact picker, 2 opens CallLogFragment, 3
     * opens the manual number dialog; other values do nothing.
     */
    public int pendingAction;

    /**
     * Filled from the picked contact's row in onActivityResult and handed to BlockConfirmDialog.
     */
    private String selectedNumber = null, selectedName = null;

    private ImageView backButton;

    private ImageView searchIcon;

    private EditText searchEdit;

    private ImageView addButton;

    private BlockListAdapter contactAdapter;

    /**
     * The rows behind contactAdapter, so a tap on the list reads the row it shows.
     */
    private List<BlockedContact> shownEntries = null;

    /**
     * The shared working list. It is handed to the add dialogs, BlockConfirmDialog and
     * CallLogFragment, appended to by saveBlockedContact, and cleared and refilled from the
     * database on every search keystroke.
     */
    private List<BlockedContact> contactEntries = null;

    /**
     * Raw database records from which contactEntries is rebuilt.
     */
    private List<BlockedNumber> blockedEntries = null;

    /**
     * Static so saveBlockedContact can hide emptyLayout; they hold the views of the most recently
     * created instance.
     */
    public static RelativeLayout noResultsLayout,emptyLayout;

    /**
     * Used by the static saveBlockedContact; it is null until onCreate runs.
     */
    private static ContactDatabase database;

    /**
     * Overlay shown behind the confirm dialog for a picked contact, and hidden again when that
     * dialog is dismissed.
     */
    private static LinearLayout dialogContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_block_list_view);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getApplicationContext().getResources().getString(StringIds.block_list_title));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        contactList = findViewById(ViewIds.block_list);
        emptyLayout = findViewById(ViewIds.empty_layout);
        noResultsLayout = findViewById(ViewIds.no_result_layout);
        // No-results stays hidden at start; the empty layout is hidden only when entries exist.
        noResultsLayout.setVisibility(View.GONE);

        adManager= AdManager.getInstance();

        blockSettings = new BlockPreferences(BlockListView.this);

        database = new ContactDatabase(BlockListView.this);

        adContainer = findViewById(ViewIds.ad_layout);
        adContainer.addView(adManager.getBannerView(this));

        LinearLayout mainLayout = findViewById(ViewIds.main_layout);
        dialogContainer = findViewById(ViewIds.dialog_overlay);
        // Kept hidden until onActivityResult shows a confirm dialog.
        dialogContainer.setVisibility(View.GONE);

        contactEntries = new ArrayList<BlockedContact>();
        blockedEntries = new ArrayList<BlockedNumber>();
        // The database result replaces the empty list created on the line above.
        blockedEntries = database.getAllContacts();

        searchEdit = findViewById(ViewIds.search_edit);
        searchIcon = findViewById(ViewIds.search_icon);

        backButton = findViewById(ViewIds.iv_back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BlockListView.this.finish();
            }
        });


        final Handler handler = new Handler();

        addButton = findViewById(ViewIds.add_block);
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The numbers 1 and 2 match what BlockOptionsDialog reports for "from contacts"
                // and "enter number".
                new BlockOptionsDialog(BlockListView.this, new BlockOptionsDialog.OptionListener() {
                    @Override
                    public void onOptionSelected(int option)
                    {
                        if (option == 1)
                        {
                            pickContact();
                        }
                        else if (option == 2)
                        {
                            // The dialog gets the same database, list view and entries as this
                            // screen, so anything it adds lands in the shown list.
                            new AddBlockedNumberDialog(BlockListView.this, database, contactList, contactEntries).show();
                        }
                    }
                }).show();
            }
        });

        if(blockedEntries.size() > 0)
        {
            int i = 0;
            for(i = 0;i < blockedEntries.size();i++)
            {
                // Each row uses the record's normalized number, not the raw one, and keeps
                // database order.
                contactEntries.add(new BlockedContact(blockedEntries.get(i).getNormalizedNumber(), blockedEntries.get(i).getName()));
            }
            contactAdapter = new BlockListAdapter(BlockListView.this, contactEntries);
            // shownEntries points at contactEntries itself here, so clearing contactEntries also
            // empties it until filterContacts assigns a new list.
            shownEntries = contactEntries;
            contactList.setAdapter(contactAdapter);
            emptyLayout.setVisibility(View.GONE);
        }

        searchEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Tapping the field clears the hint so the cursor shows in an empty box.
                searchEdit.setHint("");

                searchEdit.setCursorVisible(true);

            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count)
            {

                // The list is rebuilt from the database on every change, so entries saved since
                // the last load are searched. The whole list is filtered each time rather than the
                // previous result.
                contactEntries.clear();

                blockedEntries = database.getAllContacts();


                for(int i = 0;i < blockedEntries.size();i++)
                {
                     contactEntries.add(new BlockedContact(blockedEntries.get(i).getNormalizedNumber(), blockedEntries.get(i).getName()));
                }

                int length=text.length();

                // Restores the hint once the text is fully deleted.
                if(length <= 0)
                {
                    searchEdit.setHint("Search");
                }

                filterContacts(length, text.toString());


            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg, int start,int count) {}
            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchEdit.setVisibility(View.VISIBLE);
                searchEdit.setCursorVisible(true);
                // Triggers the click listener above, which clears the hint.
                searchEdit.performClick();

                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Hides the keyboard and reapplies the current text as a filter, without reloading
                // from the database.
                imm.hideSoftInputFromWindow(searchIcon.getWindowToken(), 0);
                int length = searchEdit.getText().length();
                filterContacts(length, searchEdit.getText().toString());
            }
        });

        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id)
            {
                // A full-screen ad is requested before the history screen opens.
                adManager.showFullAds(BlockListView.this, false);
                // A list that saveBlockedContact set shows contactEntries; search results show their own rows.
                List<BlockedContact> shown = l.getAdapter() == contactAdapter ? shownEntries : contactEntries;
                String name = shown.get(position).getName();
                String number = shown.get(position).getNumber();
                // The "name" and "number" extras are the keys BlockListHistory reads.
                Intent intent = new Intent(BlockListView.this, BlockListHistory.class);
                intent.putExtra("name", name);
                intent.putExtra("number", number);
                startActivity(intent);
            }
        });

    }

    /**
     * Request code 100 is handled in onRequestPermissionsResult, where a grant opens the contact
     * picker. Snackbar.LENGTH_INDEFINITE keeps the bar until Ok is pressed.
     */
    private void requestPermission(final String permission, String rationale) {
        // When the user has already refused once, an indefinite rationale bar appears first and
        // the request is sent only after Ok is pressed.
        if (ActivityCompat
                .shouldShowRequestPermissionRationale(this, permission)) {
            Snackbar.make(findViewById(ViewIds.root_layout), rationale,
                    Snackbar.LENGTH_INDEFINITE).setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat
                                    .requestPermissions(BlockListView.this, new String[]{permission}, 100);
                        }
                    }).show();
        } else {
            ActivityCompat
                    .requestPermissions(this, new String[]{permission}, 100);
        }
    }

    /**
     * Static so a dismiss listener can hide the overlay; it acts on the overlay of the most
     * recently created instance.
     */
    public static void hideDialogContainer() {
        dialogContainer.setVisibility(View.GONE);
    }

    /**
     * Keeps entries whose lowercased name or number contains the lowercased text. For example, the
     * text "555" keeps an entry named "Al" whose number is 5551234.
     */
    private void filterContacts(int length, String searchText)
    {
        // A new list on each call, so shownEntries can point at the results without touching
        // contactEntries.
        ArrayList<BlockedContact> tempEntries = new ArrayList<BlockedContact>();
        searchText=searchText.toLowerCase();
        for (BlockedContact e : contactEntries)
        {
            // contains("") is true for any string, so empty text keeps every entry and an empty
            // result means either no entries or no match.
            if (e.getName().toLowerCase().contains(searchText) || e.getNumber().toLowerCase().contains(searchText)) {
                tempEntries.add(e);
            }
        }

        // With at least one match, including every entry when the text is empty, the matches
        // replace the shown rows and both placeholder layouts are hidden.
        if(tempEntries.size() != 0)
        {
            contactAdapter = new BlockListAdapter(BlockListView.this, tempEntries);
            shownEntries = tempEntries;
            contactList.setAdapter(contactAdapter);
            noResultsLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
        else
        {
            // Example: no blocked numbers and an empty search shows the empty layout instead of
            // the no-results one.
            if(contactEntries.size() == 0 && searchText.length() <= 0)
            {
                noResultsLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
            else if(contactEntries.size() > 0 && searchText.length() <= 0)
            {
                contactAdapter = new BlockListAdapter(BlockListView.this, contactEntries);
                shownEntries = contactEntries;
                contactList.setAdapter(contactAdapter);
                noResultsLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            }
            else if(tempEntries.size() == 0 && searchText.length() > 0)
            {
                // Typing "999" with no match sets an empty adapter, clearing the earlier rows
                // under the no-results layout.
                contactAdapter = new BlockListAdapter(BlockListView.this, tempEntries);
                shownEntries = tempEntries;
                contactList.setAdapter(contactAdapter);
                noResultsLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
            else
            {
                noResultsLayout.setVisibility(View.VISIBLE);
                if(emptyLayout.getVisibility() == View.VISIBLE)
                {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Without READ_CONTACTS it asks through requestPermission, whose grant opens the picker. With
     * the permission it opens the picker directly under request code 1001.
     */
    private void pickContact()
    {
        if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermission(Manifest.permission.READ_CONTACTS, "Allows an application to read the user's contacts data.");
        }
        else
        {
            // Picking from phone rows returns a URI whose row has the NUMBER and DISPLAY_NAME
            // columns that onActivityResult reads.
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 1001);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 belongs to the READ_PHONE_STATE and CALL_PHONE request made in the dialog below;
        // code 100 belongs to READ_CONTACTS from requestPermission.
        switch (requestCode)
        {
            case 1:
                if(grantResults.length > 0)
                {
                    // grantResults follows the order of the request: phone state first, then call
                    // phone.
                    boolean phonePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean callPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if(phonePermission && callPermission)
                    {
                        if(pendingAction == 1)
                        {
                            pickContact();
                        }
                        else if(pendingAction == 2)
                        {
                            adManager.showFullAds(this,false);
                            // Delete mode is turned on in BlockPreferences before the call-log
                            // fragment opens; the fragment receives this activity, the shared
                            // entries and the list view.
                            blockSettings.setDeleteEnabled(true);
                            CallLogFragment callLogFragment = new CallLogFragment();
                            callLogFragment.setBlockData(BlockListView.this, contactEntries, contactList);
                            FragmentManager manager = getFragmentManager();
                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.replace(ViewIds.fragment_container, callLogFragment);
                            // Adding to the back stack lets Back remove the fragment before
                            // leaving the activity.
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                        else if(pendingAction == 3)
                        {
                            adManager.showFullAds(this,false);
                            new AddBlockedNumberDialog(BlockListView.this, database, contactList, contactEntries).show();
                        }
                    }
                    else
                    {
                        // The rationale check needs Android M or later; on older versions a
                        // refusal shows nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            boolean showPhone = shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
                            boolean showCall = shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);

                            // When neither permission needs a rationale, for example after "don't
                            // ask again", no dialog is shown.
                            if (showPhone || showCall)
                            {
                                String message=getResources().getString(StringIds.permission_required_message);
                                showPermissionDialog(message, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            // Asking again with code 1 brings the result back to
                                            // this same case.
                                            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE}, 1);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
                break;

            case 100:
                if(grantResults.length > 0)
                {
                    boolean readContacts = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if(readContacts)
                    {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        // setType clears the Contacts URI given to the constructor, so the picker
                        // is chosen by the phone-list type alone; the result returns under 1001
                        // like pickContact.
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(intent, 1001);
                    }
                }
                break;
        }
    }


    /**
     * "Yes" runs the given listener; "NO" closes the whole activity.
     */
    private void showPermissionDialog(String msg, DialogInterface.OnClickListener okListener)
    {
        new AlertDialog.Builder(BlockListView.this).setMessage(msg).setPositiveButton("Yes", okListener).setNegativeButton("NO", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                BlockListView.this.finish();
                            }
                        }).create().show();
    }

    /**
     * Static helper for the dialogs. A number that ContactDatabase.isBlocked already knows only
     * raises a toast. Otherwise the number is appended to the given entries and saved as a
     * BlockedNumber stamped with the current time as day/month/four-digit year and 24-hour
     * hours:minutes:seconds.
     */
    public static void saveBlockedContact(String number,String name, ListView contactList, List<BlockedContact> contactEntries, Activity context)
    {
        if(!ContactDatabase.isBlocked(number, database))
        {
            contactEntries.add(new BlockedContact(number, name));

            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String formattedDate = df.format(c.getTime());
            // BlockedNumber takes name before number, the reverse of BlockedContact's constructor.
            BlockedNumber blockedNumber=new BlockedNumber(name,number, formattedDate);
            database.saveContact(blockedNumber);

            System.out.println("BlockListView.onActivityResult  "+database+"  "+number);

            if (contactEntries.size() > 0) {
                // This adapter is never contactAdapter, so a tap on these rows reads
                // contactEntries in onItemClick.
                contactList.setAdapter(new BlockListAdapter(context, contactEntries));
                emptyLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            // For a duplicate, nothing is added or saved.
            Toast.makeText(context, "Contact Is Already Added", Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        System.out.println("BlockListView.onActivityRequestttcode...."+requestCode+"  "+resultCode);

        // Only successful results are handled, and of those only the picker's 1001.
        if (resultCode == RESULT_OK)
            if (requestCode == 1001)
            {
                Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                        null, null, null, null);

                cur.moveToFirst();
                cur.close();

                try
                {
                    // The returned URI points at the picked phone row, which is queried for its
                    // number and display name.
                    Uri contactUri =  data.getData();
                    Cursor c;
                    int phoneIndex,nameIndex;
                    c = getContentResolver().query(contactUri, null, null, null, null);
                    if (c.moveToFirst())
                    {
                        phoneIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        nameIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        selectedNumber=c.getString(phoneIndex);
                        selectedName=c.getString(nameIndex);

                        // An empty display name is passed as "Unknown", the name
                        // BlockListHistory.showAvatar draws as the default avatar.
                        Dialog dialog = new BlockConfirmDialog(BlockListView.this, false, selectedName.length() > 0 ? selectedName : "Unknown", selectedNumber, contactList, contactEntries);
                        // The overlay is shown before the dialog and hidden by the dismiss
                        // listener below.
                        dialogContainer.setVisibility(View.VISIBLE);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                hideDialogContainer();
                            }
                        });
                        dialog.show();
                    }
                    else {
                        Toast.makeText(BlockListView.this, " Sorry!! unable to add, please enter name and numner for block this contact ", Toast.LENGTH_SHORT).show();
                    }
                    c.close();
                } catch (Exception e)
                {
                    // Any failure, such as null result data or a missing column, is printed and
                    // nothing is added.
                    e.printStackTrace();
                }
            }
    }

    /**
     * Gives the toolbar SearchView the same reload-then-filter watcher as the layout's search
     * field, so both filter the same list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(MenuIds.menu_block_list, menu);

        MenuItem searchItem = menu.findItem(ViewIds.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // The SearchView's inner text field is looked up by id so its colours and listener can be
        // set.
        final EditText searchTextView = searchView.findViewById(ViewIds.search_src_text);
        searchTextView.setTextColor(Color.WHITE);
        searchTextView.setHintTextColor((getResources()).getColor(ColorRes.search_hint));
        searchTextView.setCursorVisible(true);

        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT only asks for the keyboard; the system may decline to show it.
        imm.showSoftInput(searchTextView, InputMethodManager.SHOW_IMPLICIT);

        searchTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count)
            {
                // Same database reload as the layout field's watcher, so each keystroke filters
                // the complete stored list.
                contactEntries.clear();

                blockedEntries = database.getAllContacts();

                for(int i = 0;i < blockedEntries.size();i++)
                {
                    contactEntries.add(new BlockedContact(blockedEntries.get(i).getNormalizedNumber(), blockedEntries.get(i).getName()));
                }

                int length=text.length();

                if(length <= 0)
                {
                    searchTextView.setHint("Search");
                }

                filterContacts(length, text.toString());


            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg, int start,int count) {}
            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch(id)
        {
            // The Up arrow closes the screen; the default handling still runs afterwards.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Default handling, which pops a back-stacked fragment such as CallLogFragment before
        // finishing the activity.
        super.onBackPressed();
    }

}
