/*
 * Runs a share through a platform chosen by the ShareObj and relays the outcome to a
 * ShareListener. One shared instance holds at most one SharePlatform at a time: share replaces it,
 * onActivityResult forwards activity results to it, and reset releases it. Each platform callback
 * tells the listener first and then calls reset, so the platform is released after its outcome has
 * been delivered. The host must forward its activity results to onActivityResult for platforms
 * that answer that way.
 */
package com.tortatix.pwrdsdk_share;

import sdk.base.lib.util.Logger;

import android.content.Context;
import android.content.Intent;

import com.tortatix.pwrdsdk_share.factory.ShareCallback;
import com.tortatix.pwrdsdk_share.factory.ShareObj;
import com.tortatix.pwrdsdk_share.factory.SharePlatform;
import com.tortatix.pwrdsdk_share.factory.SharePlatformFactory;

public class ThirdShareManager {

    /**
     * Null when no share is active; set by share and cleared by reset.
     */
    private SharePlatform sharePlatform;

    /**
     * The instance is created when SingletonHolder is first loaded, which the JVM does once and
     * thread-safely.
     */
    public static ThirdShareManager getInstance() {
        return SingletonHolder.instance;
    }

    public void share(final Context context, ShareObj shareObj, final ShareListener listener) {
        // A share still in progress is released first, so its late answer cannot release this one.
        reset();
        sharePlatform = SharePlatformFactory.create(shareObj.getSharePlatform());
        // An unsupported platform is logged and reported to the listener as a failure.
        if (sharePlatform == null) {
            Logger.error("ThirdShareManager---" + shareObj.getSharePlatform() + " is no support!!");
            listener.onShareFailed(new Exception(shareObj.getSharePlatform() + " is not supported"));
            return;
        }

        sharePlatform.share(context, shareObj, new ShareCallback() {
            @Override
            public void onShareFailed(Exception e) {
                listener.onShareFailed(e);
                reset();
            }

            @Override
            public void onShareCancel() {
                listener.onShareCancel();
                reset();
            }

            @Override
            public void onShareSuccess() {
                listener.onShareSuccess();
                reset();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A no-op when no share is active, such as after a callback has already called reset.
        if (sharePlatform != null) {
            sharePlatform.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void reset() {
        // Calling it twice is harmless: the second call finds the field null and does nothing.
        if (sharePlatform != null) {
            sharePlatform.release();
            sharePlatform = null;
        }
    }

    private static class SingletonHolder {
        private static ThirdShareManager instance = new ThirdShareManager();
    }

}
