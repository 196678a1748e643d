/*
 * Shows the block history for one phone number received through the Intent extras "name" and
 * "number". onCreate asks ContactDatabase.getContactHistory for that number's records. It turns
 * each record's date into a HistoryItem row for BlockHistoryAdapter and shows the record count, or
 * an empty-history text when there are no records. The header shows the number and name, plus a
 * photo when the contacts provider has one for the looked-up contact id. Without a photo it falls
 * back to initials or a default avatar through showAvatar. The back image opens BlockListView
 * again and finishes this screen.
 */
package com.app.dashboardnew.quasavel.callblocking;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.autocallrecorder.DrawableIds;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.ViewIds;
import de.hdodenhof.circleimageview.CircleImageView;
import app.calls.blocking.store.ContactDatabase;
import app.calls.blocklist.BlockHistoryAdapter;

import engine.app.adshandler.AdManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BlockListHistory extends AppCompatActivity
{
    private ListView listView;

    private List<HistoryItem> historyItems = null;

    private List<BlockedNumber> blockedRecords = null;

    private ImageView viewListButton;

    private ContactDatabase dbHelper;

    private TextView emptyView;

    private TextView nameView, numberView;

    private TextView countView;

    private TextView initialsView;

    private CircleImageView photoView;

    AdManager adManager;

    private BlockHistoryAdapter historyAdapter;

    long contactId;

    public static Uri getContactPhotoUri(Context context, String number,
            long contactId) {
        try {
            Cursor cursor =  context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND "
                    + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
            if(cursor == null){
                return null;
            }
            // With no photo row, null tells onCreate to draw initials or the default avatar
            // instead.
            if (!cursor.moveToFirst()) {
                return null;
            }
            else{
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The URI only names the photo; whether it really loads is checked by the caller through
        // getDrawable.
        return  Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                "photo");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_block_list_history);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getApplicationContext().getResources().getString(StringIds.block_history_title));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The database helper has to exist before getContactHistory is called further down.
        dbHelper = new ContactDatabase(this);
        adManager = AdManager.getInstance();
        LinearLayout layoutAd= findViewById(ViewIds.history_ad_layout);
        layoutAd.addView(adManager.getBannerView(this));
        photoView = findViewById(ViewIds.contact_photo);
        initialsView = findViewById(ViewIds.contact_initials);

        countView = findViewById(ViewIds.block_count);
        nameView = findViewById(ViewIds.contact_name);
        numberView = findViewById(ViewIds.contact_number);
        listView = findViewById(ViewIds.block_list);
        viewListButton = findViewById(ViewIds.iv_back);
        emptyView = findViewById(ViewIds.empty_history_text);
        // Hidden until the history is known to be empty.
        emptyView.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Both extras are null when absent. The number drives the database and contact lookups,
        // and the name goes to showAvatar, which calls methods on it.
        String name = intent.getStringExtra("name");
        String number = intent.getStringExtra("number");
        viewListButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts a fresh BlockListView, whose onCreate reloads the list from the database,
                // then closes this screen.
                startActivity(new Intent(BlockListHistory.this, BlockListView.class));
                finish();
            }
        });

        historyItems = new ArrayList<HistoryItem>();
        blockedRecords = new ArrayList<BlockedNumber>();
        // This result replaces the list created just above; its size is used for the rows, the
        // empty text and the count.
        blockedRecords = dbHelper.getContactHistory(number);
        System.out.println("BlockListHistory.onCreate...."+blockedRecords.size());
        if(blockedRecords.size() > 0)
        {
            for(int i = 0;i < blockedRecords.size();i++)
            {
                // Each row's text is its record's getDate().toString(), in the order
                // getContactHistory returns them.
                historyItems.add(new HistoryItem(blockedRecords.get(i).getDate().toString()));
            }
            // The adapter is attached only when records exist; otherwise the list stays without
            // one and the empty text shows.
            historyAdapter = new BlockHistoryAdapter(BlockListHistory.this, historyItems);
            listView.setAdapter(historyAdapter);
        }
        else
        {
            emptyView.setVisibility(View.VISIBLE);
        }

        String count = String.valueOf(blockedRecords.size());
        nameView.setText(name);
        numberView.setText(number);
        if(blockedRecords.size() > 0)
        {
            // Three records show as "(3)"; zero records leave the count blank.
            countView.setText("(" + count + ")");
        }
        else
        {
            countView.setText("");
        }

        // Gives a contact _ID when the number matches a contact; the photo query below depends on
        // it.
        contactId=lookupContactId(number);

        Uri photoUri = getContactPhotoUri(BlockListHistory.this,number,contactId);

        if(photoUri!=null) {

            initialsView.setVisibility(View.GONE);
            photoView.setImageURI(photoUri);
            photoView.setVisibility(View.VISIBLE);
            // setImageURI can leave no drawable when the photo cannot be read, so initials or the
            // default avatar are used instead.
            if (photoView.getDrawable() == null) {
                showAvatar(name);
            }
        }else {
            showAvatar(name);
        }

    }

    /**
     * The Up arrow closes the screen; the default handling still runs afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch(id)
        {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * For any name other than "Unknown" (case ignored), it shows up to two uppercase initials:
     * "john  ronald smith" gives "JR". "Unknown" shows the default avatar instead. The name must
     * not be null.
     */
    public void showAvatar(String name) {
        if(!name.equalsIgnoreCase("Unknown")) {

            photoView.setVisibility(View.GONE);

            // Collapsing runs of spaces and trimming keeps empty words out of the split, so each
            // element has a first letter.
            String[] array = name.replaceAll(" +", " ").trim().split(" ");

            // At most two initials are taken, even for longer names.
            int len = array.length <= 2 ? array.length : 2;

            // A null value marks that no initial has been added yet.
            String split = null;

            for (int i = 0; i < len; i++) {
                if (split == null) {
                    split = String.valueOf(array[i].charAt(0));
                } else {
                    split += array[i].charAt(0);
                }
            }

            initialsView.setText(split.toUpperCase());
            initialsView.setVisibility(View.VISIBLE);

        }else{

            initialsView.setVisibility(View.GONE);

            photoView.setImageDrawable(getResources().getDrawable(DrawableIds.default_avatar));
            photoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the contacts _ID for a phone number through the PhoneLookup filter URI. Any exception
     * is swallowed and the value set so far is returned.
     */
    public long lookupContactId(String phoneNumber) {
        long contactId=0;

        try {

            // Encoding lets characters such as '+' or '#' survive as one path segment of the
            // filter URI.
            phoneNumber=Uri.encode(phoneNumber);

            Random random = new Random();

            // Kept when no contact matches the number
            contactId = random.nextInt();


            ContentResolver cr = this.getContentResolver();

            Cursor cursor = cr.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,phoneNumber), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.Contacts._ID}, null, null, null);

            // When several contacts match, the loop leaves the _ID of the last row.
            while(cursor.moveToNext()) {

                contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

            }
            cursor.close();

        }

        catch(Exception ep ){

        }

        return  contactId;

    }
}
