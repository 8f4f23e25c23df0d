/*
 * Shares a link or a photo through the Facebook share dialog and turns the dialog's outcome into
 * ShareCallback calls. share checks the context and, for photos, that the app is installed. It
 * then builds the content, creates a fresh CallbackManager and registers it with the dialog before
 * showing it. handleActivityResult forwards the host activity's result to that manager, which
 * fires the registered callback, and release drops the manager. The field is replaced on each
 * share, so a later share takes over the result routing.
 */
package com.tortatix.pwrdsdk_share.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.tortatix.pwrdsdk_base.exception.AppUninstallException;

/**
 * Shares through the Facebook SDK's share dialog. Its answer comes back as an activity result,
 * which ThirdShareManager.onActivityResult hands to the CallbackManager here. Photos need the
 * Facebook app; a link is also shared without it.
 */
class FacebookSharePlatform extends SharePlatform {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /**
     * Null until the first share and after release; handleActivityResult ignores results while it
     * is null.
     */
    private CallbackManager callbackManager;

    @Override
    public void share(Context context, ShareObj shareObj, final ShareCallback callback) {
        // ShareDialog is built on an Activity, so any other Context fails before any content is
        // built.
        if (!(context instanceof Activity)) {
            callback.onShareFailed(new IllegalArgumentException("Facebook share needs an Activity"));
            return;
        }
        ShareContent content;
        if (isImageShare(shareObj)) {
            if (!isAppInstalled(context, FACEBOOK_PACKAGE)) {
                callback.onShareFailed(new AppUninstallException("Facebook not install"));
                return;
            }
            // The photo is passed by its URI, not as a bitmap.
            content = new SharePhotoContent.Builder()
                    .addPhoto(new SharePhoto.Builder().setImageUrl(shareObj.getImgUri()).build())
                    .build();
        } else {
            content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(shareObj.getWebLink())).build();
        }
        // Created before the callback is registered so that the next activity result handed to
        // handleActivityResult reaches that callback.
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog((Activity) context);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onShareSuccess();
            }

            @Override
            public void onCancel() {
                callback.onShareCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onShareFailed(error);
            }
        });
        shareDialog.show(content);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that arrives before any share or after release is dropped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void release() {
        callbackManager = null;
    }
}
