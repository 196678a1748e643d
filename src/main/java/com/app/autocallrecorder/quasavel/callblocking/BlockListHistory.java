/*
 * Shows the block history of one number passed in the launching intent. It shows the contact's
 * name and number, the count and dates of blocked calls from ContactDatabase, and a contact photo
 * or generated initials. A banner ad appears when a network is present and ads are not removed.
 * onCreate does the work in order: it binds views, loads the history, fills the list or shows the
 * empty text, then resolves a contact id through the phone lookup provider and uses it to find a
 * photo. The manage button replaces this screen with BlockListView.
 */
package com.app.autocallrecorder.quasavel.callblocking;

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

import com.app.autocallrecorder.adapters2.BlockHistoryAdapter;
import app.calls.blocking.store.ContactDatabase;
import com.app.dashboardnew.quasavel.callblocking.BlockedNumber;
import de.hdodenhof.circleimageview.CircleImageView;

import engine.app.adshandler.AdManager;
import engine.app.ads.utils.AdUtils;
import engine.app.utils.ConnectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BlockListHistory extends AppCompatActivity {

    private ImageView manageButton;
    private ListView blockedNumbersList;

    private TextView nameText;
    private TextView numberText;
    private TextView countText;
    private TextView initialsText;
    private TextView emptyText;

    private CircleImageView photoView;

    private BlockHistoryAdapter adapter;

    private ContactDatabase database;
    private List<StringHolder> blockedItems = null;

    long contactId;
    private List<BlockedNumber> historyEntries = null;

    AdManager adsHandler;

    /**
     * Builds the contact's photo directory URI from contactId, then returns it only if the Data
     * table has at least one photo-typed row for that contact. Returns null when the query gives
     * no cursor, no rows or throws.
     */
    public static Uri findContactPhotoUri(Context context, String contactAddress, long contactId) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(uri,
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        try {
            // contactId is concatenated as a number, and the photo MIME type is quoted as a string
            // literal in the selection.
            Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND "
                            + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo
                            .CONTENT_ITEM_TYPE + "'", null, null);

            if (cursor != null) {
                // The cursor is closed on both branches; only the presence of a row matters, not
                // its content.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return null;
                } else {
                    cursor.close();
                }
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return photoUri;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.app.autocallrecorder.LayoutIds.activity_block_list_history);

        Toolbar toolbar = findViewById(com.app.autocallrecorder.ViewIds.toolbar);
        toolbar.setTitle(getApplicationContext().getResources().getString(com.app.autocallrecorder.StringIds.block_history_title));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        database = new ContactDatabase(this);

        adsHandler = AdManager.getInstance();

        LinearLayout adContainer = findViewById(com.app.autocallrecorder.ViewIds.ad_container);
        // Both checks must pass for the banner; otherwise the container is hidden so it takes no
        // space.
        if (ConnectionUtils.isNetworkAvailable(this) && !AdUtils.isAdsRemoved(this)) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(adsHandler.getBannerView(this));
        } else {
            adContainer.setVisibility(View.GONE);
        }


        photoView = findViewById(com.app.autocallrecorder.ViewIds.contact_photo);
        initialsText = findViewById(com.app.autocallrecorder.ViewIds.contact_initials);

        countText = findViewById(com.app.autocallrecorder.ViewIds.block_count);

        nameText = findViewById(com.app.autocallrecorder.ViewIds.contact_name);
        numberText = findViewById(com.app.autocallrecorder.ViewIds.contact_number);
        blockedNumbersList = findViewById(com.app.autocallrecorder.ViewIds.block_list);

        manageButton = findViewById(com.app.autocallrecorder.ViewIds.manage_button);


        emptyText = findViewById(com.app.autocallrecorder.ViewIds.empty_text);
        // Hidden at first and shown only when the history turns out empty.
        emptyText.setVisibility(View.GONE);

        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String number = intent.getStringExtra("number");

        manageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BlockListHistory.this, BlockListView.class);
                startActivity(intent);
                // finish removes this screen, so pressing back from the list does not return here.
                finish();
            }
        });
        blockedItems = new ArrayList<>();
        this.historyEntries = new ArrayList<BlockedNumber>();
        // The result must be non-null, and every entry needs a non-null date, because
        // toString is called on each.
        historyEntries = database.getContactHistory(number);
        System.out.println("BlockListHistory.onCreate...." + historyEntries.size());
        // Each entry's date is turned to text with toString, giving one list row per block.
        if (historyEntries.size() > 0) {
            for (int i = 0; i < historyEntries.size(); i++) {
                blockedItems.add(new StringHolder(historyEntries.get(i).getDate().toString()));
            }
            adapter = new BlockHistoryAdapter(this, blockedItems);
            blockedNumbersList.setAdapter(adapter);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }

        // The count is shown in parentheses, so three blocks give "(3)". With none, the field is
        // left blank rather than showing "(0)".
        String countSt = String.valueOf(historyEntries.size());
        nameText.setText(name);
        numberText.setText(number);

        if (historyEntries.size() > 0) {
            countText.setText("(" + countSt + ")");
        } else {
            countText.setText("");
        }

        // The id from lookupContactId feeds the photo check; a photo is used only when a URI comes
        // back.
        contactId = lookupContactId(number);
        Uri photoUri = findContactPhotoUri(this, number, contactId);

        if (photoUri != null) {
            initialsText.setVisibility(View.GONE);
            photoView.setImageURI(photoUri);
            photoView.setVisibility(View.VISIBLE);
            // If loading the URI left no drawable, initials replace the photo.
            if (photoView.getDrawable() == null) {
                showInitials(name);
            }
        } else {
            showInitials(name);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unless the name equals "Unknown" ignoring case, it collapses runs of spaces, splits on
     * spaces and joins the first letters of up to two words, uppercased. For example, "john  paul
     * smith" gives "JP". For "Unknown", a default avatar shows instead.
     */
    public void showInitials(String name) {
        if (!name.equalsIgnoreCase("Unknown")) {
            photoView.setVisibility(View.GONE);
            String initialsStr = null;
            name = name.replaceAll("( +)", " ").trim();

            String nameParts[] = name.split(" ");
            // Caps the loop at two words, so longer names still yield at most two letters.
            int index = nameParts.length <= 2 ? nameParts.length : 2;
            for (int i = 0; i < index; i++) {
                if (initialsStr == null) {
                    initialsStr = String.valueOf(nameParts[i].charAt(0));
                } else {
                    initialsStr += nameParts[i].charAt(0);
                }
            }

            initialsText.setText(initialsStr.toUpperCase());
            initialsText.setVisibility(View.VISIBLE);

        } else {
            initialsText.setVisibility(View.GONE);
            photoView.setImageDrawable(getResources().getDrawable(com.app.autocallrecorder.DrawableIds.default_avatar));
            photoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queries the phone lookup provider with the URI-encoded number and keeps the _ID of the last
     * row returned. Any exception is swallowed, and the value held at that point is returned.
     */
    public long lookupContactId(String contactAddress) {
        long contactId = 0;
        try {
            String encodedNumber = Uri.encode(contactAddress);
            contactId = new Random().nextInt();
            Cursor cursor = getContentResolver()
                    .query(
                            Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, encodedNumber),
                            new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                                    ContactsContract.PhoneLookup._ID},
                            null,
                            null,
                            null
                    );

            while (cursor.moveToNext())
                contactId = cursor.getLong(
                        cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID)
                );
            cursor.close();
        } catch (Exception e) {
        }
        return contactId;
    }

}
