package com.google.android.vending.expansion.downloader;

import java.util.List;

/**
 * Answer of ObbDownLoadClient.getObbFileInfo, delivered on the main thread.
 */
public interface IDownLoadListener {

    /**
     * @param obbFileInfoList the files listed for the key; empty when there are none
     */
    void success(List<ObbFileInfo> obbFileInfoList);

    /**
     * @param errorCode the server's error code, the HTTP status when it is not 200, or -1 when
     *                  the server could not be reached or its answer could not be read
     */
    void failed(int errorCode);
}
