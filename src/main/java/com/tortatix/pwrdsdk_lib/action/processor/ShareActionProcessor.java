/*
 * Turns a JS share action into a ShareObj for the UI platform's share call. The JS platform and
 * message types are first mapped to share ids. A link is then shared directly, while an image is
 * downloaded, saved on an IO thread to the external cache, exposed through a FileProvider URI and
 * shared from the main thread. Share outcomes become JSON results for the ResultCallBack: 0 for
 * success, -2 for cancel and -1 for failure. Empty URLs and download or save errors are also
 * reported as -1.
 */
package com.tortatix.pwrdsdk_lib.action.processor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.google.gson.reflect.TypeToken;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.PwrdSDKUIPlatform;
import com.tortatix.pwrdsdk_lib.bean.js_bean.JsActionBean;
import com.tortatix.pwrdsdk_lib.bean.js_bean.JsShareParam;
import com.tortatix.pwrdsdk_lib.net.LibApiRequests;
import com.tortatix.pwrdsdk_lib.jsbridge.ActivitySdkManager;
import com.tortatix.pwrdsdk_share.factory.ShareObj;

import sdk.base.lib.util.FileUtil;
import sdk.base.lib.util.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public class ShareActionProcessor extends BaseActionProcessor<JsShareParam> {

    @Override
    protected Type getParamType() {
        return new TypeToken<JsActionBean<JsShareParam>>() {
        }.getType();
    }

    @Override
    protected void handleParam(Context context, JsShareParam param, ResultCallBack callBack) {

        String url = param.getWebPageURL();
        // Map the js platform type to the share platform id; unknown types fall back to 3
        int platform = 3;
        int scene = 0;
        // Type 0 is the only case that sets scene 1; type 1 uses the same platform id with scene
        // 0. For example, type 4 gives platform 9 with scene 0, and type 7 keeps the default 3
        // with scene 0.
        if (param.getPlatformType() == 0) {
            platform = 12;
            scene = 1;
        } else {
            scene = 0;
            if (param.getPlatformType() == 1) {
                platform = 12;
            } else if (param.getPlatformType() == 2) {
                platform = 1;
            } else if (param.getPlatformType() == 3) {
                platform = 16;
            } else if (param.getPlatformType() == 4) {
                platform = 9;
            }
        }

        // Message type 1 is an image share (share type 2), anything else a link
        int messageType = 0;
        // messageType also serves as the ShareObj share type: 2 for images and 0 for links.
        if (param.getMessageType() == 1) {
            messageType = 2;
        }
        if (messageType == 2) {
            // An empty or null URL fails at once with -1 rather than reaching the share SDK.
            if (TextUtils.isEmpty(param.getImageURL())) {
                Logger.error("-ShareActionProcessor-share image, but imageURL is empty");
                callBack.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));
                return;
            }
            downloadAndShare(context, platform, param.getImageURL(), scene, callBack);
        } else {
            if (TextUtils.isEmpty(url)) {
                Logger.error("-ShareActionProcessor-share link, but link is empty");
                callBack.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));
                return;
            }
            ShareObj shareObj = new ShareObj.Builder()
                    .setSharePlatform(platform).setShareType(messageType)
                    .setWebLink(url)
                    .setShareScene(scene)
                    .build();

            shareObject(context, shareObj, callBack);
        }
    }

    private void downloadAndShare(Context context, int platform, String url, int scene, ResultCallBack callBack) {
        // The name is fixed, so every image share writes to the same path in the app's external
        // cache.
        final File file = new File(context.getExternalCacheDir(), "shareImage.jpg");

        // The save runs on an IO thread. The result is then observed on the main thread, so the
        // FileProvider lookup and the share call run there.
        LibApiRequests.downloadImage(context, url).observeOn(Schedulers.io())
                .map(responseBody -> saveImage(file, responseBody))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean isSaved) {
                        if (isSaved != null && isSaved) {
                            // The authority must match a FileProvider declared in the app
                            // manifest, with a path covering the external cache; otherwise
                            // getUriForFile throws IllegalArgumentException.
                            ShareActionProcessor.this.shareImageUri(context, platform, FileProvider.getUriForFile(context, context.getPackageName() + ".pwrdSDK.fileProvider", file), scene, callBack);
                        } else {
                            Logger.error("-ShareActionProcessor-unknown error on save image");
                            callBack.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error("-ShareActionProcessor-unknown error on save image");
                        callBack.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Copies the response body's stream into the file and returns saveStream's result, which
     * onNext treats as success only when it is true.
     */
    private static Boolean saveImage(File file, final ResponseBody responseBody) throws Exception {
        return FileUtil.saveStream(file, responseBody.byteStream(), false);
    }


    private void shareImageUri(Context context, int platform, Uri uri, int scene, ResultCallBack callBack) {
        // Share type 2 marks an image share carried by URI instead of by a web link.
        ShareObj shareObj = new ShareObj.Builder()
                .setSharePlatform(platform).setShareType(2)
                .setImgUri(uri)
                .setShareScene(scene)
                .build();

        shareObject(context, shareObj, callBack);
    }

    private void shareObject(Context context, ShareObj shareObj, ResultCallBack callback) {
        // The link and image paths both come through here, so they map share outcomes to the same
        // result codes.
        PwrdSDKUIPlatform.getInstance().shareOtherPlatforms(context, shareObj, new IPwrdSdkAPICallback.IShareCallback() {
            @Override
            public void onShareCancel() {
                callback.onResult(ActivitySdkManager.createJsResultJson(-2, "cancel"));
            }

            @Override
            public void onShareFail() {
                callback.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));
            }

            @Override
            public void onShareSuccess() {
                callback.onResult(ActivitySdkManager.createJsResultJson(0, "success"));
            }
        });
    }

    @Override
    protected String getLogTag() {
        return "-ShareActionProcessor-";
    }

}
