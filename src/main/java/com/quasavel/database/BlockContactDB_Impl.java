package com.quasavel.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.block.dao.BlockContactDao;
import app.block.dao.BlockContactDaoImpl;

/** The implementation that Room.databaseBuilder looks up by name for BlockContactDB. */
public final class BlockContactDB_Impl extends BlockContactDB {
    private volatile BlockContactDao blockContactDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(1) {
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `BlockContact` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `photoUri` TEXT, `number` TEXT)");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_BlockContact_number` ON `BlockContact` (`number`)");
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS `BlockContact`");
                onCreate(db);
            }
        };
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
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
        if (blockContactDao == null) {
            synchronized (this) {
                if (blockContactDao == null) blockContactDao = new BlockContactDaoImpl(this);
            }
        }
        return blockContactDao;
    }
}
