/*
 * Declares the Room data-access contract for BlockContact rows: insert with replace-on-conflict,
 * delete, exact-match lookup by number (once, or as observable LiveData), and arbitrary raw
 * queries. BlockContactDaoImpl carries out each method with SQL.
 */
package app.block.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import app.model2.BlockContact;

import java.io.Serializable;
import java.util.List;

@Dao
public interface BlockContactDao extends Serializable {
    /**
     * With REPLACE, a row whose key collides is overwritten instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(BlockContact dbContact);

    @Delete
    void delete(BlockContact contact);

    @Query("SELECT * FROM BlockContact WHERE number = :num")
    List<BlockContact> findByNumber(String num);

    @Query("SELECT * FROM BlockContact")
    LiveData<List<BlockContact>> observeAll();

    @Query("SELECT * FROM BlockContact WHERE number = :num")
    LiveData<List<BlockContact>> observeByNumber(String num);

    @RawQuery
    List<BlockContact> queryRaw(SupportSQLiteQuery supportSQLiteQuery);
}
