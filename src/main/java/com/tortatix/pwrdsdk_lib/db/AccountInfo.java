/*
 * Room entity for one cached login account in account_info. The unique index on uid makes a second
 * insert of the same uid conflict with the first, and AccountDao's IGNORE inserts then skip it.
 * Room needs each persisted private field to have a getter and a setter, which is why every field
 * has a pair. Mind the different units before comparing the two time fields.
 */
package com.tortatix.pwrdsdk_lib.db;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * 本地缓存的登录账号（最多五个）。id 为 0 表示没有这一行。
 */
@Entity(tableName = "account_info", indices = {@Index(value = "uid", unique = true)})
public class AccountInfo {

    // With autoGenerate, Room treats 0 as unset on insert and lets SQLite choose the next row id.
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String uid;
    /**
     * Stored encrypted with the device key; DbManager hands it out decrypted.
     */
    private String token;
    private String name;
    private String avatar;
    /**
     * The server's login type, 0 for a guest.
     */
    private int type;
    /**
     * Milliseconds.
     */
    private long lastLoginTime;
    private int loginCount;
    /**
     * Seconds, as the server gives it.
     */
    private long createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * The token is left out, since this text goes to the log.
     */
    @Override
    public String toString() {
        // Avatar is left out as well, while uid and name stay; a null name prints as name='null',
        // since string concatenation turns null into that text.
        return "AccountInfo{id=" + id
                + ", uid='" + uid + '\''
                + ", name='" + name + '\''
                + ", type=" + type
                + ", lastLoginTime=" + lastLoginTime
                + ", loginCount=" + loginCount
                + ", createTime=" + createTime + '}';
    }
}
