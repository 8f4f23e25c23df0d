package com.tortatix.pwrdsdk_lib.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * The account table. DbManager calls it only on its database thread. Inserts skip a row whose uid
 * is already stored and give -1 as its row id.
 */
@Dao
public interface AccountDao {

    @Query("SELECT * FROM account_info")
    List<AccountInfo> queryAll();

    /**
     * Every cached row; DbManager counts them against the limit of five.
     */
    @Query("SELECT * FROM account_info")
    List<AccountInfo> queryCached();

    /**
     * Most recent login first.
     */
    @Query("SELECT * FROM account_info ORDER BY lastLoginTime DESC, id DESC")
    List<AccountInfo> queryAccounts();

    /**
     * Most recent login first.
     */
    @Query("SELECT * FROM account_info ORDER BY lastLoginTime DESC, id DESC")
    List<AccountInfo> queryAccountList();

    /**
     * Null when the uid is not stored.
     */
    @Query("SELECT * FROM account_info WHERE uid = :uid LIMIT 1")
    AccountInfo queryByUid(String uid);

    /**
     * The row whose last login is the longest ago (the first inserted among equal times); null
     * when the table is empty.
     */
    @Query("SELECT * FROM account_info ORDER BY lastLoginTime ASC, id ASC LIMIT 1")
    AccountInfo queryOldest();

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(AccountInfo info);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    Long[] insertAll(List<AccountInfo> infos);

    @Update
    int update(AccountInfo info);

    @Delete
    int delete(AccountInfo info);
}
