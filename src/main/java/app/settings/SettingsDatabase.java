/*
 * Stores one SIM label per number in a single SQLite table keyed by number, behind a process-wide
 * instance opened on the application context. The table is created on first open, and
 * savePreferredSim replaces any earlier label for the same number, so each number has at most one.
 */
package app.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Remembers the SIM (by its account label) chosen for each number.
 */
public class SettingsDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "preferred_sim";
    private static SettingsDatabase instance;

    private SettingsDatabase(Context context) {
        super(context, "settings.db", null, 1);
    }

    public static synchronized SettingsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (number TEXT PRIMARY KEY, sim_label TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void savePreferredSim(String number, String label) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("sim_label", label);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns null when no SIM was saved for the number.
     */
    public String getSimLabelForNumber(String number) {
        // Matches the number string exactly, so the same number saved in another format is a
        // separate row.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"sim_label"},
                "number = ?", new String[]{number}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
