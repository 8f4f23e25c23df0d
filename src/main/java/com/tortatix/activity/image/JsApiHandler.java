package com.tortatix.activity.image;

import android.content.Context;
import android.content.Intent;

import com.tortatix.activity.models.UploadParams;
import com.tortatix.jsbridge.JsCallback;

/**
 * The page actions that need the page's dialog: picking and uploading images, closing.
 */
abstract class JsApiHandler {

    public abstract void dismiss();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent intent);

    public abstract void pickImage(Context context, UploadParams params, JsCallback responder);

    public abstract void onClose();

    public abstract void uploadImage(Context context, UploadParams params, JsCallback responder);
}
