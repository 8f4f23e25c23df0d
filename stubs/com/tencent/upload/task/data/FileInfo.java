// Stand-in for the cloud photo upload SDK (com.tencent.upload.task.data.FileInfo): an uploaded file.
package com.tencent.upload.task.data;

public class FileInfo {
    public String fileId;
    public String url;
}
