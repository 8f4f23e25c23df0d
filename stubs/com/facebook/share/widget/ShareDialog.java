// Stand-in for the Facebook Android SDK (com.facebook.share.widget.ShareDialog). show opens StandInShareActivity
// for result with the photos' URIs or the link; its answer, passed back through CallbackManager.onActivityResult,
// becomes onSuccess, onCancel (RESULT_CANCELED) or onError (the activity's error text). Tests set cancelNext to
// make the next share a user cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    /** Set by tests only: the next share ends as a user cancel. Cleared when used. */
    public static volatile boolean cancelNext;

    /**
     * The real SDK derives its share request code from its 0xface offset; this stub uses a code of
     * its own.
     */
    static final int SHARE_REQUEST_CODE = 0xFB12;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(SHARE_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                onShareResult(resultCode, data, callback);
                return true;
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(activity, StandInShareActivity.class);
        if (content instanceof SharePhotoContent) {
            ArrayList<Uri> photos = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                photos.add(photo.getImageUrl());
            }
            intent.putParcelableArrayListExtra(StandInShareActivity.EXTRA_PHOTOS, photos);
        } else if (content instanceof ShareLinkContent) {
            intent.putExtra(StandInShareActivity.EXTRA_LINK, ((ShareLinkContent) content).getContentUrl());
        }
        intent.putExtra(StandInShareActivity.EXTRA_CANCEL, cancelNext);
        cancelNext = false;
        activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
    }

    private static void onShareResult(int resultCode, Intent data, FacebookCallback<Sharer.Result> callback) {
        if (callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onError(new FacebookException("Unexpected share result: " + resultCode));
        } else if (data.getStringExtra(StandInShareActivity.EXTRA_ERROR) != null) {
            callback.onError(new FacebookException(data.getStringExtra(StandInShareActivity.EXTRA_ERROR)));
        } else {
            // The result carries no post id here; the real SDK's Sharer.Result can hold one.
            callback.onSuccess(new Sharer.Result());
        }
    }
}
