package com.tortatix.pwrdsdk_share.factory;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * One share target. ThirdShareManager keeps the platform of the share in progress, hands it the
 * host activity's results and releases it once the callback has been called.
 */
public abstract class SharePlatform {

    /**
     * Shares an image when the type is 2 and the web link otherwise.
     */
    public abstract void share(Context context, ShareObj shareObj, ShareCallback callback);

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }

    protected static boolean isImageShare(ShareObj shareObj) {
        return shareObj.getShareType() == 2;
    }

    protected static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
