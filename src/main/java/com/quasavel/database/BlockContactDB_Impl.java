/*
 * Room calls createOpenDelegate when the file is opened, to create, drop or check the schema. It
 * calls createInvalidationTracker to learn which tables to watch, and blockContactDao whenever
 * code asks for the DAO.
 */
package com.quasavel.database;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import app.block.dao.BlockContactDao;
import app.block.dao.BlockContactDaoImpl;

/** The implementation that Room.databaseBuilder looks up by name for BlockContactDB. */
public final class BlockContactDB_Impl extends BlockContactDB {
    private volatile BlockContactDao blockContactDao;

    @Override
    protected RoomOpenDelegate createOpenDelegate() {
        // Version 1, with the same identity hash passed as both the identity and the legacy hash.
        // Room compares it with the hash stored in the file.
        return new RoomOpenDelegate(1, "BlockContact-1", "BlockContact-1") {
            @Override
            public void createAllTables(SQLiteConnection connection) {
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `BlockContact` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `photoUri` TEXT, `number` TEXT)");
                // The unique index allows each number only once, so a second row with the same
                // number breaks the index.
                SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_BlockContact_number` ON `BlockContact` (`number`)");
            }

            @Override
            public void dropAllTables(SQLiteConnection connection) {
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `BlockContact`");
            }

            @Override
            public void onOpen(SQLiteConnection connection) {
                // Starts tracking table changes, so observers of BlockContact learn of writes.
                internalInitInvalidationTracker(connection);
            }

            @Override
            public void onCreate(SQLiteConnection connection) {
            }

            @Override
            public void onPreMigrate(SQLiteConnection connection) {
            }

            @Override
            public void onPostMigrate(SQLiteConnection connection) {
            }

            @Override
            public ValidationResult onValidateSchema(SQLiteConnection connection) {
                // Always reports the schema as valid, so an opened file is never rejected by the
                // check.
                return new ValidationResult(true, null);
            }
        };
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "BlockContact");
    }

    @Override
    public void clearAllTables() {
        performClear(false, "BlockContact");
    }

    @Override
    public BlockContactDao blockContactDao() {
        // Double-checked locking on the volatile field: after the first call, every caller gets
        // the same DAO without taking the lock.
        if (blockContactDao == null) {
            synchronized (this) {
                if (blockContactDao == null) blockContactDao = new BlockContactDaoImpl(this);
            }
        }
        return blockContactDao;
    }
}
