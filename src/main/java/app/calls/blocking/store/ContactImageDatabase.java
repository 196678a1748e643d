/*
 * Looks up a stored contact URI by phone number in contact_images1. It shares one database file
 * and version with ContactDatabase, so either helper's onCreate builds all three tables.
 */
package app.calls.blocking.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactImageDatabase extends SQLiteOpenHelper{
	// Table creation statement
	String CREATE_IMAGES_TABLE = "CREATE TABLE contact_images1(contact_number TEXT PRIMARY KEY,contact_uri TEXT)";
	
	public ContactImageDatabase(Context context) {
		super(context, "ACR QuasaVel1", null, 1);
	}

	/**
	 * Matches the number exactly, with no space removal or trimming. When no row matches, reading
	 * column 0 throws inside the try and null is returned.
	 */
	public String getContactUri(String phoneNumber){
		String uri = null;
		try{
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.query("contact_images1", new String[]{"contact_uri"}, "contact_number=?",
					new String[]{String.valueOf(phoneNumber)}, null, null, null, null);
			if(cursor!=null){
				cursor.moveToFirst();
			}
			uri = cursor.getString(0);
		}catch(Exception e){
			
		}
		return uri;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_IMAGES_TABLE);
		// ContactDatabase shares this file and version, so its tables are made here too
		ContactDatabase contacts = new ContactDatabase(null);
		db.execSQL(contacts.CREATE_CONTACTS_TABLE);
		db.execSQL(contacts.CREATE_HISTORY_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
