/*
 * Maps each kind of cached data to a fixed file name under the app's cache, files or external
 * cache directory, or to a bundled asset, and hands the reading and writing to FileCacheUtil.
 * Event lists, IP location data, country codes and the init config are written asynchronously.
 * Reads take a callback, except the init config and the translation table, which are returned
 * directly. The single instance holds no state, so the only ordering needed is that a save comes
 * before the matching load.
 */
package com.tortatix.pwrdsdk_lib.core;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.tortatix.pwrdsdk_lib.bean.CountryCodeBean;
import com.tortatix.pwrdsdk_lib.bean.GetConfigBean;
import com.tortatix.pwrdsdk_lib.utils.FileCacheUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 负责读写文件缓存
 */
public class FileCache {

    private FileCache() {
    }

    // region 单例
    public static FileCache getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The instance is created by class initialisation on the first getInstance call, which the JVM
     * runs once.
     */
    private static class InstanceHolder {
        private static FileCache instance = new FileCache();
    }
    // endregion

    private File fileInCacheDir(Context con, String path) {
        return new File(con.getCacheDir(), path);
    }

    private File fileInFilesDir(Context con, String path) {
        return new File(con.getFilesDir(), path);
    }

    private File fileInExternalCache(Context con, String path) {
        return new File(con.getExternalCacheDir(), path);
    }

    /**
     * 获取asset目录文件，失败时返回null
     */
    private InputStream openAsset(Context con, String path) {
        // Returns null on IOException, for example when the asset is missing;
        // loadTranslateLanguage passes that null straight to FileCacheUtil.
        InputStream fi = null;
        try {
            fi = con.getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fi;
    }

    /**
     * 保存已记录事件
     */
    public void saveLoggedEvents(Context con, List<String> events) {
        FileCacheUtil.writeCacheAsync(fileInCacheDir(con, "LoggedEvents"), events);
    }

    /**
     * 读取已记录事件
     */
    public void loadLoggedEvents(Context con, FileCacheUtil.LoadCallback<List<String>> callback) {
        // The anonymous TypeToken subclass keeps the generic type List<String> available at
        // runtime despite erasure.
        FileCacheUtil.readCacheTypeAsync(fileInCacheDir(con, "LoggedEvents"), new TypeToken<List<String>>() {
                }
                .getType(), callback);
    }

    /**
     * 保存ip归属地信息
     */
    public void saveIpLocationData(Context con, Map<String, String> data) {
        FileCacheUtil.writeCacheAsync(fileInFilesDir(con, "IpLocationData"), data);
    }

    /**
     * 读取ip归属地信息
     */
    public void loadIpLocationData(Context con, FileCacheUtil.LoadCallback<HashMap<String, String>> callback) {
        FileCacheUtil.readCacheTypeAsync(fileInFilesDir(con, "IpLocationData"), new TypeToken<HashMap<String, String>>() {
                }
                .getType(), callback);
    }

    public void saveSdkInitCache(Context con, GetConfigBean data) {
        // Uses the same file name that loadSdkInitCache reads, so the two must be changed
        // together.
        File cacheFile = fileInCacheDir(con, "SDKInitCache_1.12.1");
        FileCacheUtil.writeCacheAsync(cacheFile, data);
    }

    public GetConfigBean loadSdkInitCache(Context con) {
        File cacheFile = fileInCacheDir(con, "SDKInitCache_1.12.1");
        // A synchronous read, unlike most loads here, so it blocks the caller until FileCacheUtil
        // returns.
        return FileCacheUtil.readCacheAs(cacheFile, GetConfigBean.class);
    }

    /**
     * 读取翻译语言对照表
     */
    public Map<String, String> loadTranslateLanguage(Context con) {
        InputStream src = openAsset(con, "translate_language.json");
        return FileCacheUtil.readCacheFromStream(src, new TypeToken<Map<String, String>>() {
        }.getType());
    }

    public void saveCountryCode(Context con, CountryCodeBean data) {
        FileCacheUtil.writeCacheAsync(fileInExternalCache(con, "CountryCodeCache"), data);
    }

    public void loadCountryCode(Context con, FileCacheUtil.LoadCallback<CountryCodeBean> callback) {
        FileCacheUtil.readCacheAsync(fileInExternalCache(con, "CountryCodeCache"), CountryCodeBean.class, callback);
    }
}
