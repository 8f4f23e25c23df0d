/*
 * Asks the OBB download client for the expansion files listed for a package and compares each one
 * with a same-named file in the activity's OBB directory, by existence and byte length. It records
 * a match or unmatch event and hands the per-file results, or the failure code, to the caller's
 * callback. Results are delivered through the listener rather than returned.
 */
package com.tortatix.pwrdsdk_lib.obb;

import sdk.base.lib.util.Logger;

import android.app.Activity;

import com.google.android.vending.expansion.downloader.IDownLoadListener;
import com.google.android.vending.expansion.downloader.ObbDownLoadClient;
import com.google.android.vending.expansion.downloader.ObbFileInfo;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.bean.ObbFileStatus;
import com.tortatix.pwrdsdk_lib.moudle.record.GameRecord;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ObbFileManager {

    public static void fetchObbFiles(Activity activity, String packageName, IPwrdSdkAPICallback.IPwrdGetExternalFilesCallback callback) {

        // Each listener call ends in exactly one of noObbFileInGooglePlay, onObbInfo or onFailed
        // on the caller's callback.
        new ObbDownLoadClient().getObbFileInfo(activity, packageName, DeviceInfoUtil.getDeviceId(activity), new IDownLoadListener() {
            @Override
            public void success(List<ObbFileInfo> obbFileInfoList) {
                // An empty list records the reason noObb and skips the matching check.
                if (obbFileInfoList.isEmpty()) {
                    GameRecord.getEventStore().recordObbUnmatch("noObb");
                    callback.noObbFileInGooglePlay();
                    return;
                }
                final List<ObbFileStatus> obbFileStatuses = new ArrayList<>();
                for (int i = 0; i < obbFileInfoList.size(); i++) {
                    ObbFileInfo file = obbFileInfoList.get(i);
                    File obbFile = new File(activity.getObbDir(), file.getFileName());
                    Logger.log("---ObbFileManager---" + file.getFileName() + "   :" + file.getFileSize());
                    Logger.log("---ObbFileManager---" + file.getFileUrl());
                    // A file matches only if it exists and its length equals the listed size; a
                    // size differing by a single byte gives false.
                    boolean isMatch = obbFile.exists() && obbFile.length() == file.getFileSize();
                    Logger.log("---ObbFileManager---isMatching   :" + isMatch);
                    obbFileStatuses.add(new ObbFileStatus(obbFileInfoList.get(i), isMatch));
                }
                // The match event is recorded before the statuses reach the callback.
                checkObbMatching(obbFileStatuses);
                callback.onObbInfo(obbFileStatuses);
            }

            @Override
            public void failed(int errorCode) {
                GameRecord.getEventStore().recordObbUnmatch("failed: " + errorCode);
                callback.onFailed(errorCode);
            }
        });

    }

    /**
     * Flags are set by file name, and a later status overrides an earlier one with the same word
     * in its name. recordObbMatch fires only when both a main and a patch file are listed and
     * match. For example, a matching main file with no patch file listed records the main-only
     * reason.
     */
    private static void checkObbMatching(List<ObbFileStatus> statuses) {
        boolean main = false;
        boolean patch = false;
        for (int i = 0; i < statuses.size(); i++) {
            if (statuses.get(i).getFileName().contains("main")) {
                main = statuses.get(i).isMatching();
            }
            if (statuses.get(i).getFileName().contains("patch")) {
                patch = statuses.get(i).isMatching();
            }
        }
        if (main && patch) {
            GameRecord.getEventStore().recordObbMatch();
        } else {
            String unmatchReason;
            // When neither matched, or neither name appears in the list, the reason is unmatchAll.
            if (main) {
                unmatchReason = " mainObbMatch";
            } else if(patch){
                unmatchReason = "patchObbMatch";
            } else {
                unmatchReason = "unmatchAll";
            }
            GameRecord.getEventStore().recordObbUnmatch(unmatchReason);
        }

    }

}
