package com.tortatix.pwrdsdk_lib.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The SDK's Room database ("pwrd_account.db"): the cached login accounts.
 */
@Database(entities = {AccountInfo.class}, version = 1, exportSchema = false)
public abstract class SdkDataBase extends RoomDatabase {

    public abstract AccountDao accountDao();
}
