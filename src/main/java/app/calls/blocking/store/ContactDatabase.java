/*
 * Stores blocked phone numbers in SQLite, keyed by their last ten characters with spaces removed,
 * and records every block in a history table. saveContact, deleteContact, getContact and
 * getContactHistory all normalize the number the same way before they touch the tables, so callers
 * can pass numbers with spaces or a country prefix. getContact falls back to matching ever shorter
 * prefixes of the number, and isBlocked builds on it. Every method opens and closes the database
 * itself, and both list methods fill and return one shared list.
 */
package app.calls.blocking.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.app.autocallrecorder.utils.Logger;
import com.app.dashboardnew.quasavel.callblocking.BlockedNumber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactDatabase extends SQLiteOpenHelper {

    // Table creation statements
    String CREATE_CONTACTS_TABLE = "CREATE TABLE contacts1(id INTEGER PRIMARY KEY,name TEXT,phone_number TEXT,phone_number_original TEXT,blocked_timestamp TEXT, TEXT)";
    /**
     * The history table has no name column, which is why saveContact removes name before its
     * second insert.
     */
    String CREATE_HISTORY_TABLE = "CREATE TABLE contactshistory1(id INTEGER PRIMARY KEY,phone_number TEXT,phone_number_original TEXT,blocked_timestamp TEXT, TEXT)";

    static {
        new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss a", Locale.US);
    }

    /**
     * getAllContacts and getContactHistory both clear and refill this same instance on every call,
     * so a list returned earlier changes under whoever still holds it.
     */
    private final ArrayList<BlockedNumber> contacts = new ArrayList<>();

    // The database file is kept in the app's private databases folder
    public ContactDatabase(Context context) {
        // ContactImageDatabase opens the same file at the same version, so whichever helper
        // creates the file first runs its own onCreate, and both onCreate methods build all three
        // tables.
        super(context, "ACR QuasaVel1", null, 1);
    }


    /**
     * Matches the stored ten-character column exactly and is used by getContact's shortening loop.
     */
    private Cursor queryContact(SQLiteDatabase db, String phoneNumber) {
        return db.query("contacts1", new String[]{"id", "name", "phone_number", "phone_number_original", "blocked_timestamp"}, "phone_number=?",
                new String[]{String.valueOf(phoneNumber)}, null, null, null, null);
    }
    /**
     * True only when getContact finds a row and the number as passed, with spaces and prefix
     * intact, contains that row's normalized number; for example "+441234567890" contains a stored
     * "1234567890". A null from getContact, including one returned after an internal error, counts
     * as not blocked.
     */
    public static boolean isBlocked(String contact_number,ContactDatabase db){

        BlockedNumber blockedNumber=db.getContact(contact_number);
        if(blockedNumber!=null){
            if(contact_number.contains(blockedNumber.getNormalizedNumber()))
            return true;
            else return  false;
        }
        return false;
    }
    /**
     * Inserts one row in contacts1 and one in contactshistory1. phone_number has no unique
     * constraint, so saving a number twice leaves two rows, and getContact returns only the first
     * match.
     */
    public void saveContact(BlockedNumber contact) {
        // Only spaces are stripped, so characters such as '+' or '-' stay and count toward the
        // ten-character cut.
        String phone_number = contact.getNormalizedNumber().replace(" ", "");
        int phoneNumStrLength = phone_number.length();
        // Only the last 10 digits are stored
        if (phoneNumStrLength > 10) {
            // Example: "+44 1234 567890" becomes "+441234567890", which has length 13, so the
            // start index is 3 and "1234567890" is kept. Numbers of ten characters or fewer are
            // stored whole.
            int startingIdxOfNum = phoneNumStrLength - 10;

            phone_number = phone_number.substring(startingIdxOfNum);
        }
        // The caller's BlockedNumber is changed in place, so after saving it holds the trimmed
        // number.
        contact.setNormalizedNumber(phone_number);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", contact.getName());
        values.put("phone_number", contact.getNormalizedNumber());
        values.put("phone_number_original", contact.getNumber());
        values.put("blocked_timestamp", contact.getDate().toString());
        // Inserting Row
        db.insert("contacts1", null, values);
        // Each block is also kept in the number's history
        values.remove("name");
        db.insert("contactshistory1", null, values);
        db.close(); // Closing database connection
    }

    /**
     * Removes every contacts1 row with the normalized number. History rows stay, so
     * getContactHistory still lists past blocks after a number is unblocked.
     */
    public void deleteContact(String phoneNumber) {
        String phone_number = phoneNumber.replace(" ", "");
        int phoneNumStrLength = phone_number.length();
        if (phoneNumStrLength > 10) {
            phone_number = phone_number.substring(phoneNumStrLength - 10);
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("contacts1", "phone_number = ?", new String[]{String.valueOf(phone_number)});
        db.close();
    }

    /**
     * Returns the first row whose stored number equals the last ten characters of the input.
     * Failing that, it returns the first row matching the longest shorter prefix of those
     * characters, and otherwise null.
     */
    public BlockedNumber getContact(String phoneNumber) {
        try {
            String phone_number = phoneNumber.replace(" ", "");
            int phoneNumStrLength = phone_number.length();
            if (phoneNumStrLength > 10) {
                phone_number = phone_number.substring(phoneNumStrLength - 10);
            }
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = null;
            cursor = db.query("contacts1", new String[]{"id", "name", "phone_number", "phone_number_original", "blocked_timestamp"}, "phone_number=?",
                    new String[]{String.valueOf(phone_number)}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {// exact match found
                cursor.moveToFirst();
                BlockedNumber contact = new BlockedNumber(Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
                // return contact
                cursor.close();
                db.close();
                return contact;
            } else {
                // no exact match: retry with trailing digits removed one at a time
                String shortenedPhoneNumber = phone_number.substring(0, phone_number.length() - 1);
                // Example: with "12345" stored, the lookup "123456" misses the exact match, and
                // "12345" then matches on this first retry. A lookup that never matches is cut
                // down to the empty string before the loop stops.
                cursor = queryContact(db, shortenedPhoneNumber);
                while (shortenedPhoneNumber.length() > 0 && (cursor == null || cursor.getCount() <= 0)) {
                    shortenedPhoneNumber = shortenedPhoneNumber.substring(0, shortenedPhoneNumber.length() - 1);
                    cursor = queryContact(db, shortenedPhoneNumber);
                }

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    BlockedNumber contact = new BlockedNumber(Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
                    // return contact
                    cursor.close();
                    db.close();
                    return contact;
                }
            }
        } catch (Exception e) {
            // Any failure is logged here and ends in null, including an empty input, where the
            // first substring gets an end index of -1.
            Logger.error("AppSQLiteOpenHelper", "Error in Get_Contact");
        }
        return null;
    }


    /**
     * Returns every contacts1 row in the shared list. If reading fails partway, the rows read so
     * far are still returned.
     */
    public List<BlockedNumber> getAllContacts() {
        try {
            contacts.clear();
            SQLiteDatabase db = this.getWritableDatabase();
            String selectQuery = "SELECT  * FROM contacts1";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                System.out.println("mydatabase problem occurs..." + cursor.moveToFirst());
                do {
                    System.out.println("mydatabase problem occurs do...");
                    int id = Integer.parseInt(cursor.getString(0));
                    String name = cursor.getString(1);
                    String normalizedNumber = cursor.getString(2);
                    String number = cursor.getString(3);
                    String date = cursor.getString(4);
                    System.out.println("mydatabase problem occurs..." + name + "  " + normalizedNumber + "  " + number + "  ");
                    // Adding contact to list
                    contacts.add(new BlockedNumber(id, name, normalizedNumber, number, date));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.e("all_contact", "" + e);
        }
        // return contact list
        return contacts;
    }

    /**
     * Returns the history rows for the normalized number in the shared list, which is cleared
     * first, so an empty list means no match.
     */
    public List<BlockedNumber> getContactHistory(String phoneNumber) {
        contacts.clear();
        String phone_number = phoneNumber.replace(" ", "");
        int phoneNumStrLength = phone_number.length();
        if (phoneNumStrLength > 10) {
            phone_number = phone_number.substring(phoneNumStrLength - 10);
        }
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        cursor = db.query("contactshistory1", new String[]{"id", "phone_number", "phone_number_original", "blocked_timestamp"}, "phone_number=?",
                new String[]{String.valueOf(phone_number)}, null, null, null, null);
        System.out.println("mydatabase history insertion is done." + "Get_Contact....." + cursor.getCount());
        if (cursor != null && cursor.getCount() > 0) {// if cursor is not null
            if (cursor.moveToFirst()) {
                do {
                    int id = Integer.parseInt(cursor.getString(0));
                    String name = cursor.getString(1);
                    String contactNumber = cursor.getString(2);
                    String date = cursor.getString(3);
                    System.out.println("mydatabase history insertion is done." + "DataBasehistory...  " + name + "  " + contactNumber + "  " + date);
                    BlockedNumber contact = new BlockedNumber(id, name, contactNumber, date);
                    // Adding contact to list
                    contacts.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }
        // return contact list
        return contacts;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist. The images helper is built here
        // only to read its table statement, which is why a null context is enough.
        db.execSQL(CREATE_CONTACTS_TABLE);
        db.execSQL(CREATE_HISTORY_TABLE);
        // ContactImageDatabase shares this file and version, so its table is made here too
        db.execSQL(new ContactImageDatabase(null).CREATE_IMAGES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older tables if existed
        db.execSQL("DROP TABLE IF EXISTS contacts1");
        db.execSQL("DROP TABLE IF EXISTS contactshistory1");
        // Create tables again
        onCreate(db);
    }

}
