/*
 * Maps BlockContact objects to and from the BlockContact table through Room's RoomDatabase. Writes
 * go through prebuilt insertion and deletion adapters inside a transaction. Reads bind a pooled
 * statement, walk a Cursor and rebuild each BlockContact, setting its id after construction. The
 * one-shot methods run on the caller's thread and release the cursor and statement at once. The
 * LiveData methods hand a Callable to the invalidation tracker, which re-runs it whenever the
 * table changes.
 */
package app.block.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model2.BlockContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class BlockContactDaoImpl implements BlockContactDao {
    /**
     * Shared by every method, both for transactions and as the target of each query.
     */
    private final RoomDatabase __db;
    /**
     * Built once in the constructor, so its SQL text is prepared for every insert.
     */
    private final EntityInsertionAdapter<BlockContact> __insertionAdapterOfBlockContact;
    private final EntityDeletionOrUpdateAdapter<BlockContact> __deletionAdapterOfBlockContact;

    /**
     * Room creates this with its database; the adapters only describe SQL and bindings, and
     * nothing is run here.
     */
    public BlockContactDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBlockContact = new EntityInsertionAdapter<BlockContact>(__db) {
            public String createQuery() {
                // nullif binds an id of 0 as NULL rather than 0, while a nonzero id such as 7 is
                // bound as is, so REPLACE overwrites the row with id 7.
                return "INSERT OR REPLACE INTO `BlockContact` (`name`,`photoUri`,`number`,`id`) VALUES (?,?,?,nullif(?, 0))";
            }

            // Bind positions follow the column list above: 1 name, 2 photoUri, 3 number, 4 id; a
            // null string goes through bindNull instead of bindString.
            public void bind(SupportSQLiteStatement statement, BlockContact value) {
                if (value.getName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getName());
                }

                if (value.getPhotoUri() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getPhotoUri());
                }

                if (value.getNumber() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getNumber());
                }

                // The id is always bound as a number; the nullif in the SQL decides whether it
                // reaches the table as NULL.
                statement.bindLong(4, value.getId());
            }
        };
        this.__deletionAdapterOfBlockContact = new EntityDeletionOrUpdateAdapter<BlockContact>(__db) {
            public String createQuery() {
                return "DELETE FROM `BlockContact` WHERE `id` = ?";
            }

            // Only the id identifies the row, so name, photoUri and number of the passed contact
            // are ignored; an id matching no row deletes nothing.
            public void bind(SupportSQLiteStatement statement, BlockContact value) {
                statement.bindLong(1, value.getId());
            }
        };

    }

    /**
     * setTransactionSuccessful runs only after the insert returns, so an exception skips it and
     * endTransaction in finally ends the transaction without committing.
     */
    public void insert(final BlockContact dbContact) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfBlockContact.insert(dbContact);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * Same transaction pattern as insert; the affected-row count that handle produces is
     * discarded.
     */
    public void delete(final BlockContact contact) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();

        try {
            this.__deletionAdapterOfBlockContact.handle(contact);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * Runs synchronously on the calling thread. A null num binds NULL, and in SQL "number = NULL"
     * is never true, so it returns an empty list, as it does for any number with no row.
     */
    public List<BlockContact> findByNumber(final String num) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BlockContact WHERE number = ?", 1);
        if (num == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, num);
        }

        this.__db.assertNotSuspendingTransaction();
        // false: the cursor is read directly rather than copied first.
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, (android.os.CancellationSignal) null);

        List resultList;
        try {
            // Unlike the converter used by queryRaw, a missing column here throws instead of
            // yielding null.
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _cursorIndexOfPhotoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUri");
            int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            // Sized to the row count so the list does not grow while filling.
            List<BlockContact> _result = new ArrayList(_cursor.getCount());

            while (_cursor.moveToNext()) {
                BlockContact _item;
                String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }

                String _tmpPhotoUri;
                if (_cursor.isNull(_cursorIndexOfPhotoUri)) {
                    _tmpPhotoUri = null;
                } else {
                    _tmpPhotoUri = _cursor.getString(_cursorIndexOfPhotoUri);
                }

                String _tmpNumber;
                if (_cursor.isNull(_cursorIndexOfNumber)) {
                    _tmpNumber = null;
                } else {
                    _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
                }

                _item = new BlockContact(_tmpName, _tmpPhotoUri, _tmpNumber);
                // The id is not a constructor argument, so it is set afterwards; it is read with
                // getInt.
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _result.add(_item);
            }

            resultList = _result;
        } finally {
            _cursor.close();
            // Returns the pooled statement; it must not be touched after this.
            _statement.release();
        }

        return resultList;
    }

    /**
     * The statement is acquired once and reused by every re-run of call(), so it is released only
     * in finalize, when the Callable is garbage-collected. The false argument means the query is
     * not wrapped in a transaction.
     */
    public LiveData<List<BlockContact>> observeAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BlockContact", 0);
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"BlockContact"}, false, new Callable<List<BlockContact>>() {
            protected void finalize() {
                _statement.release();
            }

            public List<BlockContact> call() throws Exception {
                // Each re-run after a BlockContact write opens a fresh cursor on the same
                // statement.
                Cursor _cursor = DBUtil.query(BlockContactDaoImpl.this.__db, _statement, false, (android.os.CancellationSignal) null);

                List resultList;
                try {
                    int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    int _cursorIndexOfPhotoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUri");
                    int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    List<BlockContact> _result = new ArrayList(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        BlockContact _item;
                        String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }

                        String _tmpPhotoUri;
                        if (_cursor.isNull(_cursorIndexOfPhotoUri)) {
                            _tmpPhotoUri = null;
                        } else {
                            _tmpPhotoUri = _cursor.getString(_cursorIndexOfPhotoUri);
                        }

                        String _tmpNumber;
                        if (_cursor.isNull(_cursorIndexOfNumber)) {
                            _tmpNumber = null;
                        } else {
                            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
                        }

                        _item = new BlockContact(_tmpName, _tmpPhotoUri, _tmpNumber);
                        _item.setId(_cursor.getInt(_cursorIndexOfId));
                        _result.add(_item);
                    }

                    resultList = _result;
                } finally {
                    // Only the cursor is closed; the statement must survive for the next re-run.
                    _cursor.close();
                }

                return resultList;
            }
        });
    }

    /**
     * num is bound once, here, so every emission of this LiveData uses that number; a different
     * number needs a new call. As in findByNumber, a null num emits empty lists.
     */
    public LiveData<List<BlockContact>> observeByNumber(final String num) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BlockContact WHERE number = ?", 1);
        if (num == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, num);
        }

        return this.__db.getInvalidationTracker().createLiveData(new String[]{"BlockContact"}, false, new Callable<List<BlockContact>>() {
            protected void finalize() {
                _statement.release();
            }

            public List<BlockContact> call() throws Exception {
                Cursor _cursor = DBUtil.query(BlockContactDaoImpl.this.__db, _statement, false, (android.os.CancellationSignal) null);

                List resultList;
                try {
                    int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    int _cursorIndexOfPhotoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUri");
                    int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    List<BlockContact> _result = new ArrayList(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        BlockContact _item;
                        String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }

                        String _tmpPhotoUri;
                        if (_cursor.isNull(_cursorIndexOfPhotoUri)) {
                            _tmpPhotoUri = null;
                        } else {
                            _tmpPhotoUri = _cursor.getString(_cursorIndexOfPhotoUri);
                        }

                        String _tmpNumber;
                        if (_cursor.isNull(_cursorIndexOfNumber)) {
                            _tmpNumber = null;
                        } else {
                            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
                        }

                        _item = new BlockContact(_tmpName, _tmpPhotoUri, _tmpNumber);
                        _item.setId(_cursor.getInt(_cursorIndexOfId));
                        _result.add(_item);
                    }

                    resultList = _result;
                } finally {
                    _cursor.close();
                }

                return resultList;
            }
        });
    }

    /**
     * The caller supplies the full SQL and owns the query object, so it is not acquired or
     * released here, and the result may lack some columns.
     */
    public List<BlockContact> queryRaw(SupportSQLiteQuery supportSQLiteQuery) {
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, supportSQLiteQuery, false, (android.os.CancellationSignal) null);

        List resultList;
        try {
            List<BlockContact> _result = new ArrayList(_cursor.getCount());

            while (_cursor.moveToNext()) {
                _result.add(this.__entityCursorConverter_appModel2BlockContact(_cursor));
            }

            resultList = _result;
        } finally {
            _cursor.close();
        }

        return resultList;
    }

    /**
     * getColumnIndex gives -1 for an absent column, and each field then stays null. For example,
     * "SELECT number FROM BlockContact" yields contacts with only number filled, and the id left
     * as the BlockContact constructor sets it.
     */
    private BlockContact __entityCursorConverter_appModel2BlockContact(Cursor cursor) {
        int cursorIndexOfName = cursor.getColumnIndex("name");
        int cursorIndexOfPhotoUri = cursor.getColumnIndex("photoUri");
        int cursorIndexOfNumber = cursor.getColumnIndex("number");
        int cursorIndexOfId = cursor.getColumnIndex("id");
        String _tmpName;
        if (cursorIndexOfName != -1 && !cursor.isNull(cursorIndexOfName)) {
            _tmpName = cursor.getString(cursorIndexOfName);
        } else {
            _tmpName = null;
        }

        String _tmpPhotoUri;
        if (cursorIndexOfPhotoUri != -1 && !cursor.isNull(cursorIndexOfPhotoUri)) {
            _tmpPhotoUri = cursor.getString(cursorIndexOfPhotoUri);
        } else {
            _tmpPhotoUri = null;
        }

        String _tmpNumber;
        if (cursorIndexOfNumber != -1 && !cursor.isNull(cursorIndexOfNumber)) {
            _tmpNumber = cursor.getString(cursorIndexOfNumber);
        } else {
            _tmpNumber = null;
        }

        BlockContact _result = new BlockContact(_tmpName, _tmpPhotoUri, _tmpNumber);
        if (cursorIndexOfId != -1) {
            _result.setId(cursor.getInt(cursorIndexOfId));
        }

        return _result;
    }

    /**
     * Always returns the same immutable empty list.
     */
    public static List<Class<?>> emptyClassList() {
        return Collections.emptyList();
    }
}
