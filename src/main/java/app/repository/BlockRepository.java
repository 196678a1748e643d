/*
 * Data access layer for the blocked-number table, built over a Room database that every instance
 * shares through a static field. Inserts block the caller until the write finishes or ten seconds
 * pass. Deletes run on an AsyncTask and return at once. List lookups query on the calling thread,
 * and the LiveData lookups serve observers. Every read returns null instead of a result when the
 * database or its DAO is absent.
 */
package app.repository;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.room.Room;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.quasavel.database.BlockContactDB;

import app.block.dao.BlockContactDao;
import app.model2.BlockContact;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class BlockRepository {
    /**
     * Built by the first constructor call and reused afterwards; contexts passed to later
     * constructor calls are ignored.
     */
    private static BlockContactDB database;
    private final String dbName = "db_contact_block";

    public BlockRepository(Context context) {
        // Locking on the database class stops two threads that construct repositories at once from
        // building two databases.
        synchronized (BlockContactDB.class) {
            if (database == null) {
                // When the schema version changes without a migration, Room drops and recreates
                // the tables, discarding stored blocked numbers.
                database = Room.databaseBuilder(context, BlockContactDB.class, dbName)
                        .fallbackToDestructiveMigration()
                        .build();
            }
        }
    }

    /**
     * Returns once the insert has run, so the refresh that callers send next counts the new row.
     */
    public final void insertContact(final BlockContact blockContact) {
        System.out.println("BlockRepository.insertTask " + (blockContact != null ? blockContact.getNumber() : null));
        // Each call creates a new single-thread executor. shutdown lets the queued insert finish,
        // and awaitTermination then blocks until it completes.
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        executorService.execute(() -> {
                    try {
                        if (database != null) {
                            BlockContactDao blockContactDao = database.blockContactDao();
                            if (blockContactDao != null) {
                                blockContactDao.insert(blockContact);
                            }
                        }
                    } catch (Exception ex) {
                        // insertion failures are ignored
                    }
                }
        );
        executorService.shutdown();
        try {
            // The wait is capped at 10 seconds, and an interrupt ends it early.
            executorService.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }

    }

    public final void deleteContactAsync(BlockContact contact){
        // Returns before the delete has run, so a read issued right after may still see the row.
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {

                BlockContactDB db = database;
                if (db != null) {
                    BlockContactDao instance = db.blockContactDao();
                    if (instance != null) {
                        instance.delete(contact);
                    }
                }
                return null;
            }
        }.execute();
    }

    public final LiveData<List<BlockContact>> getLiveBlockedByNumber(String number) {
        Intrinsics.checkNotNullParameter(number, "number");
        BlockContactDao instance = database != null ? database.blockContactDao() : null;
        return instance != null ? instance.observeByNumber(number) : null;
    }

    public final List<BlockContact> getBlockedByNumber(String number) {
        Intrinsics.checkNotNullParameter(number, "number");
        BlockContactDao instance = database != null ? database.blockContactDao() : null;
        return instance != null ? instance.findByNumber(number) : null;
    }

    public final List<BlockContact> findByPhoneNumber(String number) {
        Intrinsics.checkNotNullParameter(number, "number");
        String digits;
        // long numbers are matched on their last 10 digits, ignoring spaces and '+'
        if (number.length() > 10 && (digits = StringsKt.replace(StringsKt.replace(number, " ", "", false), "+", "", false)) != null && digits.length() > 10) {
            String lastDigits = digits.substring(digits.length() - 10);
            Intrinsics.checkNotNullExpressionValue(lastDigits, "this as java.lang.String).substring(startIndex)");
            // Only spaces are stripped from the stored column, so a stored '+' before the last ten
            // digits still matches through the leading wildcard.
            SimpleSQLiteQuery query = new SimpleSQLiteQuery("SELECT * FROM `BlockContact` WHERE REPLACE(`number`, ' ', '') LIKE ?", new Object[]{"%" + lastDigits});
            BlockContactDao instance = database != null ? database.blockContactDao() : null;
            return instance != null ? instance.queryRaw(query) : null;
        } else {
            return this.getBlockedByNumber(number);
        }
    }

    public final LiveData<List<BlockContact>> getAllBlockedLive() {
        BlockContactDao instance = database != null ? database.blockContactDao() : null;
        return instance != null ? instance.observeAll() : null;
    }

}
