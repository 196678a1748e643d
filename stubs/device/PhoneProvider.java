// Stand-in for the device's call log ("call_log") and contacts ("com.android.contacts") providers, which
// Robolectric lacks: an in-memory SQLite store answering CallLog.Calls, Contacts (all, by lookup key),
// RawContacts and Data inserts, Data/Phone rows and PhoneLookup. No contact has a photo: openFile is the
// base class's (FileNotFoundException). Registered by the start command and by tests
// (Robolectric.setupContentProvider(PhoneProvider.class, authority)), never by the app's manifest.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneProvider extends ContentProvider {
    private static final int CALLS = 1, CONTACTS = 2, LOOKUP = 3, RAW_CONTACTS = 4, DATA = 5, PHONES = 6, PHONE_ID = 7,
            PHONE_LOOKUP = 8;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("call_log", "calls", CALLS);
        String c = "com.android.contacts";
        MATCHER.addURI(c, "contacts", CONTACTS);
        MATCHER.addURI(c, "contacts/lookup/*", LOOKUP);
        MATCHER.addURI(c, "contacts/lookup/*/#", LOOKUP);
        MATCHER.addURI(c, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(c, "data", DATA);
        MATCHER.addURI(c, "data/phones", PHONES);
        MATCHER.addURI(c, "data/phones/#", PHONE_ID);
        MATCHER.addURI(c, "phone_lookup/*", PHONE_LOOKUP);
    }

    /** PhoneLookup rows: one per phone data row, keyed by its contact. */
    private static final String LOOKUP_ROWS = "(SELECT contact_id AS _id, display_name, lookup, data1 AS number, data2 AS type,"
            + " data3 AS label, data4 AS normalized_number, photo_uri, photo_thumb_uri, starred, has_phone_number"
            + " FROM data_v WHERE mimetype = ?)";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT, type INTEGER,"
                        + " date INTEGER, duration INTEGER, new INTEGER DEFAULT 1, is_read INTEGER DEFAULT 0, numbertype INTEGER,"
                        + " numberlabel TEXT, normalized_number TEXT, formatted_number TEXT, matched_number TEXT, photo_uri TEXT,"
                        + " photo_id INTEGER DEFAULT 0, lookup_uri TEXT, countryiso TEXT, geocoded_location TEXT,"
                        + " presentation INTEGER DEFAULT 1, features INTEGER DEFAULT 0, subscription_component_name TEXT,"
                        + " subscription_id TEXT, voicemail_uri TEXT, transcription TEXT)");
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, lookup TEXT,"
                        + " photo_uri TEXT, photo_thumb_uri TEXT, photo_id INTEGER, starred INTEGER DEFAULT 0,"
                        + " has_phone_number INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, contact_id INTEGER,"
                        + " mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, data1 TEXT,"
                        + " data2 TEXT, data3 TEXT, data4 TEXT, data15 BLOB)");
                db.execSQL("CREATE VIEW data_v AS SELECT data.*, display_name, lookup, photo_uri, photo_thumb_uri, starred,"
                        + " has_phone_number FROM data LEFT JOIN contacts ON data.contact_id = contacts._id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) throw new IllegalArgumentException("Unknown URI " + uri);
        return code;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The values of appendWhere's clause, which comes before the caller's selection.
        List<String> values = new ArrayList<>();
        int code = match(uri);
        switch (code) {
            case CALLS:
                qb.setTables("calls");
                break;
            case CONTACTS:
                qb.setTables("contacts");
                break;
            case LOOKUP:
                qb.setTables("contacts");
                qb.appendWhere("lookup = ?");
                // Only the key segment is matched here and a trailing id is ignored, while the
                // real contacts provider falls back on that id when the key finds nothing.
                values.add(uri.getPathSegments().get(2));
                break;
            case DATA:
                qb.setTables("data_v");
                break;
            case PHONES:
            case PHONE_ID:
                qb.setTables("data_v");
                qb.appendWhere("mimetype = ?");
                values.add(Phone.CONTENT_ITEM_TYPE);
                if (code == PHONE_ID) {
                    qb.appendWhere(" AND _id = ?");
                    values.add(uri.getLastPathSegment());
                }
                break;
            case PHONE_LOOKUP:
                return phoneLookup(uri.getLastPathSegment(), projection);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (args != null) values.addAll(Arrays.asList(args));
        Cursor c = qb.query(helper.getReadableDatabase(), projection, selection, values.toArray(new String[0]), null, null,
                sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /** The phone rows whose number is the same phone number as the one asked for (PhoneNumberUtils.compare). */
    private Cursor phoneLookup(String number, String[] projection) {
        try (Cursor all = helper.getReadableDatabase().rawQuery("SELECT * FROM " + LOOKUP_ROWS, new String[]{Phone.CONTENT_ITEM_TYPE})) {
            String[] columns = projection != null ? projection : all.getColumnNames();
            MatrixCursor out = new MatrixCursor(columns);
            int numberIndex = all.getColumnIndexOrThrow("number");
            while (all.moveToNext()) {
                if (!PhoneNumberUtils.compare(number, all.getString(numberIndex))) continue;
                MatrixCursor.RowBuilder row = out.newRow();
                for (String column : columns) {
                    row.add(all.getString(all.getColumnIndexOrThrow(column)));
                }
            }
            return out;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (match(uri)) {
            case CALLS:
                return ContentUris.withAppendedId(uri, db.insertOrThrow("calls", null, values));
            // The given values, such as account name and type, are dropped here and no
            // raw_contacts row is kept, while the real provider stores them and aggregates raw
            // contacts into contacts, so raw and contact ids can differ there.
            case RAW_CONTACTS: {
                // One contact per raw contact, sharing its id; its lookup key is that id.
                ContentValues contact = new ContentValues();
                contact.putNull("display_name");
                long id = db.insertOrThrow("contacts", null, contact);
                contact.put("lookup", String.valueOf(id));
                db.update("contacts", contact, "_id = ?", new String[]{String.valueOf(id)});
                return ContentUris.withAppendedId(uri, id);
            }
            case DATA: {
                ContentValues row = new ContentValues(values);
                String contactId = row.getAsString("raw_contact_id");
                row.put("contact_id", contactId);
                long id = db.insertOrThrow("data", null, row);
                ContentValues contact = new ContentValues();
                String mimetype = row.getAsString("mimetype");
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    contact.put("display_name", row.getAsString(StructuredName.DISPLAY_NAME));
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    contact.put("has_phone_number", 1);
                }
                if (contact.size() > 0) db.update("contacts", contact, "_id = ?", new String[]{contactId});
                return ContentUris.withAppendedId(uri, id);
            }
            default:
                throw new IllegalArgumentException("Insert not supported on " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Only calls and lookup URIs can be deleted here, while the real providers also delete
        // contacts, raw contacts and data rows by their URIs.
        switch (match(uri)) {
            case CALLS:
                return db.delete("calls", selection, args);
            case LOOKUP: {
                int count = 0;
                try (Cursor c = db.query("contacts", new String[]{"_id"}, "lookup = ?",
                        new String[]{uri.getPathSegments().get(2)}, null, null, null)) {
                    while (c.moveToNext()) count += deleteContact(db, c.getString(0));
                }
                return count;
            }
            default:
                throw new IllegalArgumentException("Delete not supported on " + uri);
        }
    }

    private static int deleteContact(SQLiteDatabase db, String id) {
        db.delete("data", "contact_id = ?", new String[]{id});
        return db.delete("contacts", "_id = ?", new String[]{id});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // This provider always throws here, while the real call log and contacts providers accept
        // updates, such as marking calls as read.
        throw new UnsupportedOperationException("Update not supported on " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // This provider always gives null here, while the real providers name a MIME type for each
        // URI they serve.
        return null;
    }
}
