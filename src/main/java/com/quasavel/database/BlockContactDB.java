/*
 * Room turns this abstract class into the blocked-number store at version 1 with no exported
 * schema, and blockContactDao is the only way in to BlockContact.
 */
package com.quasavel.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.block.dao.BlockContactDao;
import app.model2.BlockContact;

/** Room database of the blocked numbers; BlockContactDB_Impl hands out app.block.dao.BlockContactDaoImpl. */
@Database(entities = {BlockContact.class}, version = 1, exportSchema = false)
public abstract class BlockContactDB extends RoomDatabase {
    public abstract BlockContactDao blockContactDao();
}
