package com.google.android.vending.expansion.downloader;

/**
 * One expansion (OBB) file as the OBB info server lists it: the file name as stored under the
 * app's OBB directory, its size in bytes and where to download it.
 */
public class ObbFileInfo {
    private final String fileName;
    private final long fileSize;
    private final String fileUrl;

    public ObbFileInfo(String fileName, long fileSize, String fileUrl) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileUrl = fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
