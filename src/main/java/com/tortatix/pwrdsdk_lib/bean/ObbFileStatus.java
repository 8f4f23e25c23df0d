/*
 * Pairs an expansion file's name, taken from an ObbFileInfo at construction, with a match flag
 * supplied by the caller; both fields are final.
 */
package com.tortatix.pwrdsdk_lib.bean;

import com.google.android.vending.expansion.downloader.ObbFileInfo;

/**
 * obb 文件及其是否与本地文件一致
 */
public class ObbFileStatus {
    private final String fileName;
    private final boolean matching;

    /**
     * fileInfo must not be null, because its name is read at once; only the name is kept, not the
     * info object.
     */
    public ObbFileStatus(ObbFileInfo fileInfo, boolean matching) {
        this.fileName = fileInfo.getFileName();
        this.matching = matching;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isMatching() {
        return matching;
    }
}
