/*
 * Bridges JavaScript requests to pick or upload an image. Storage permission is asked first, then
 * camera permission, and then a chooser is launched that offers the system image picker plus a
 * camera capture; the outcome comes back through onActivityResult. Request code 10000 (from
 * pickImage) turns the image into the output of ImageFileUtils.encodeImage wrapped in a JSON reply
 * for pickCallback, while 10001 (uploadImage without a path) compresses the image off the UI
 * thread and posts it as a multipart request, replying through uploadCallback. When uploadImage
 * already has a path, the image is scaled and uploaded right after storage permission, with no
 * chooser. Between the request and the activity result the state lives in uploadParams, the two
 * callbacks and the static cameraPhotoPath, so a new request replaces any pending one's state.
 */
package com.tortatix.activity.image;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.brimemex.tool.console.log.PLog;
import com.tortatix.activity.ui.ActivityDialog;
import com.tortatix.activity.ui.permission.PermissionCallback;
import com.tortatix.activity.net.UploadCallback;
import com.tortatix.activity.net.UploadRequest;
import com.tortatix.activity.manager.ErrorMessageManager;
import com.tortatix.activity.manager.PermissionManager;
import com.tortatix.activity.manager.UiResources;
import com.tortatix.activity.models.ClientDataProvider;
import com.tortatix.activity.models.UploadParams;
import com.tortatix.activity.utils.ImageFileUtils;
import com.tortatix.activity.utils.NetworkUtils;
import com.tortatix.activity.utils.ParamUtils;
import com.tortatix.activity.utils.SignUtils;
import com.tortatix.activity.utils.UriUtils;
import com.tortatix.jsbridge.JsCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开图库或拍照的逻辑：
 * <p>
 * 第一步：检查是否授权存储权限（WRITE_EXTERNAL_STORAGE），没有则申请。
 * 第二步：有存储权限后再检查是否授权相机权限，没有则申请。
 * 第三步：获取相机权限后，调用其他应用去打开图库或者拍照。完成操作后回到onActivityResult，
 * 把获取到的照片进行操作（编码或者直接上传）。
 * <p>
 * 这里有两个操作：拍照 或者 打开图库。
 */
final class ImagePickerHandler extends JsApiHandler {

    /**
     * Path of the file the camera app was told to write to. Because it is static, every instance
     * shares it. It is the fallback image path when the activity result carries no data URI, and
     * deleteTempFiles removes that file.
     */
    private static String cameraPhotoPath;
    private ActivityDialog activityDialog;
    /**
     * Set by requestStoragePermission or handleUploadRequest, and read later for size and quality
     * limits and the upload target. handleUploadResult resets it to null, so a later upload with
     * no new request fails validation with error -2.
     */
    private UploadParams uploadParams;
    /**
     * uploadCallback answers the upload flow and is cleared after each result. pickCallback
     * answers the pick flow and stays set after it replies.
     */
    private JsCallback uploadCallback, pickCallback;

    ImagePickerHandler(ActivityDialog activityDialog) {
        this.activityDialog = activityDialog;
    }

    /**
     * Registers photoPath in the MediaStore with a DATA column and a jpg MIME type, and returns
     * the content URI from insert. It uses the external images table when the storage state is
     * MEDIA_MOUNTED and the internal one otherwise.
     */
    private Uri insertImageToMediaStore(Context context, String photoPath) {
        String status = Environment.getExternalStorageState();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, photoPath);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
        Uri uri = null;
        if (status.equals(Environment.MEDIA_MOUNTED)) {//外部存储可用
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        } else {//外部存储不可用
            //这里为内部存储地址
            uri = context.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
        }

        return uri;

    }

    /**
     * Looks up a UI string by resource name. Any exception, including one from a null
     * activityDialog, is logged and gives an empty string.
     */
    private String getLocalizedString(String name) {
        String message = "";
        try {
            message = UiResources.getString(activityDialog.getActivity().getApplicationContext(), name);
        } catch (Exception e) {
            e.printStackTrace();
            PLog.e(e.toString());
        }
        return message;
    }

    /**
     * The code is 0 with the success text when img is non-empty; otherwise it is -1 with the
     * failure text, and the error is sent in its place. Example: img "" with error
     * "java.io.IOException" gives {"code":-1,"message":<failed
     * text>,"result":{"img":"java.io.IOException"}}.
     */
    private JSONObject buildResponse(String img, String error) {
        JSONObject response = new JSONObject();

        try {
            response.put("code", TextUtils.isEmpty(img) ? -1 : 0);
            response.put("message", getLocalizedString(TextUtils.isEmpty(img) ?
                    "pw_act_img_js_failed" : "pw_act_img_js_success"));
            JSONObject data = new JSONObject();
            data.put("img", TextUtils.isEmpty(img) ? error : img);
            response.putOpt("result", data);
        } catch (JSONException e) {
            PLog.e(e.toString());
        }

        return response;
    }

    /**
     * 显示选择图片列表。从图库中选择图片或者拍摄新照片。
     */
    private void launchImageChooser(int request) {
        if (activityDialog == null) {
            PLog.e("activityDialog is null!!!");
            return;
        }
        // The camera option is prepared only when some installed app resolves
        // ACTION_IMAGE_CAPTURE.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(activityDialog.getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = ImageFileUtils.createImageFile(activityDialog.getActivity().getApplicationContext());
            // The extra is set before cameraPhotoPath is reassigned below, so it carries the value
            // left by the previous call, or null the first time.
            takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Stored so that onActivityResult can fall back to this file when the capture
                // returns no data URI.
                cameraPhotoPath = photoFile.getAbsolutePath();
                PLog.d("activitysdk", "mCameraPhotoPath = " + cameraPhotoPath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri photoURI = insertImageToMediaStore(activityDialog.getActivity().getApplicationContext(), cameraPhotoPath);
                    PLog.d("activitysdk", "mCameraPhotoPath uri= " + photoURI.toString());
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    //设置Uri可写
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
            } else {
                // If the image file could not be created, the camera entry is dropped and the
                // chooser offers only the content picker.
                takePictureIntent = null;
            }
        }

        PLog.d("mCameraPhotoPath = " + cameraPhotoPath);
        PLog.w("takePictureIntent " + (takePictureIntent == null ? "= null" : "!= null"));

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        // The content picker is the main intent and the camera capture is added as an extra
        // initial choice. The result returns to onActivityResult under the given request code.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, getLocalizedString("pw_act_img_select"));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        if (activityDialog != null) {
            activityDialog.startActivityForResult(chooserIntent, request);
        }
    }

    /**
     * Runs only after storage permission was granted. If CAMERA is granted it opens the chooser
     * with requestCode (10000 for pick, 10001 for upload); otherwise the responder receives error
     * message -6.
     */
    private void requestCameraPermission(final int requestCode, final JsCallback responder) {
        PermissionManager.getInstance().requestCameraPermission(activityDialog, new PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> grantedPermissions, List<String> deniedPermissions, List<String> alwaysDeniedPermissions) {
                if (grantedPermissions.contains(Manifest.permission.CAMERA)) {
                    launchImageChooser(requestCode);
                } else {
                    responder.call(ErrorMessageManager.getInstance().getMessage(-6));
                }
            }
        });
    }

    /**
     * Saves params and responder first, because the pick result arrives later in onActivityResult
     * through processSelectedImage and is answered via pickCallback.
     */
    private void requestStoragePermission(UploadParams params, final JsCallback responder) {
        this.uploadParams = params;
        pickCallback = responder;
        PermissionManager.getInstance().requestStoragePermissions(activityDialog,
                new PermissionCallback() {
                    @Override
                    public void onPermissionResult(List<String> grantedPermissions, List<String>
                            deniedPermissions, List<String> alwaysDeniedPermissions) {
                        if (grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            //已获得存储权限，继续申请相机权限。
                            requestCameraPermission(10000, responder);
                        } else {
                            //没有获得授权，无法打开选择图片。
                            responder.call(ErrorMessageManager.getInstance().getMessage(-6));
                        }

                    }
                });
    }

    /**
     * Posts the reply to the activity's UI thread. If activityDialog is null, runOnMainThread does
     * nothing and the message is dropped.
     */
    private void callOnMainThread(final JsCallback responder, final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                responder.call(msg);
            }
        });
    }

    /**
     * Validates and posts one image as multipart to uploadParams' URL. Success and error both
     * reach handleUploadResult with the same file, so temp files are deleted and state is cleared
     * either way.
     */
    private void uploadImageFile(final File file) {
        String path = "";
        if (file != null) {
            path = file.getAbsolutePath();
        }

        PLog.v("path = " + path);

        // Network is checked before the path. With no network the caller gets error -3, but the
        // temp files are not deleted and uploadParams is not cleared.
        if (!NetworkUtils.isNetworkAvailable(activityDialog.getActivity())) {
            if (uploadCallback != null) {
                callOnMainThread(uploadCallback, ErrorMessageManager.getInstance().getMessage(-3));
            }
            return;
        }
        // A null file falls back to the camera photo path.
        if (TextUtils.isEmpty(path)) {
            path = cameraPhotoPath;
        }

        PLog.d("path = " + path);

        // This -2 reply is called directly on the current thread, unlike the -3 reply above, which
        // is posted to the UI thread.
        if (TextUtils.isEmpty(path) || uploadParams == null || !NetworkUtils.isValidUrl
                (uploadParams.getUrl()) || TextUtils.isEmpty(uploadParams.getFieldName())) {
            if (uploadCallback != null) {
                uploadCallback.call(ErrorMessageManager.getInstance().getMessage(-2));
            }
            return;
        }

        PLog.v("activitysdk", "begin requestImageNet path = " + path);

        String sign = "";
        HashMap<String, String> paramsMap = ParamUtils.parseParams(uploadParams.getParams());
        String key = "";
        if (activityDialog != null && activityDialog.getConfig() != null) {
            // The signing secret is looked up by the request's signKey in the dialog config. A
            // missing entry gives null, which TextUtils.isEmpty treats as empty, so signing is
            // skipped.
            key = activityDialog.getConfig().mSignatureInfo.get(uploadParams.getSignKey());
        }
        PLog.d("key " + (TextUtils.isEmpty(key) ? "is empty" : "is set"));
        if (!TextUtils.isEmpty(key)) {
            if (!paramsMap.containsKey("appId")) {
                paramsMap.put("appId", uploadParams.getAppId());
            }
            // A millisecond timestamp is added before signing, so the signature differs on every
            // request even with identical params.
            paramsMap.put("t", String.valueOf(System.currentTimeMillis()));
            sign = SignUtils.generateSign(paramsMap, key);
        }
        UploadRequest uploadRequest = new UploadRequest(uploadParams.getUrl(),
                UploadRequest.HttpMethod.POST);
        if (paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                uploadRequest.addParam(entry.getKey(), entry.getValue());
            }
            // "sign" is added after the signed parameters and is not part of the map it was
            // computed over.
            if (!TextUtils.isEmpty(sign)) {
                uploadRequest.addParam("sign", sign);
            }
        }
        uploadRequest.setFile(uploadParams.getFieldName(), path);

        if (activityDialog != null && activityDialog.getConfig() != null && activityDialog
                .getConfig().mHeaderInfo != null && activityDialog.getConfig()
                .mHeaderInfo.size() > 0) {
            for (Map
                    .Entry<String, String> headerEntry : activityDialog.getConfig()
                    .mHeaderInfo.entrySet()) {
                uploadRequest.addHeader(headerEntry.getKey(), headerEntry.getValue());
            }
        }
        // Only the exact string "1" enables the X-Client-Data header, built from the config's
        // channel and media ids (null when there is no config).
        if ("1".equals(uploadParams.getClientDataFlag())) {
            String channelId = null, mediaId = null;
            if (activityDialog != null && activityDialog.getConfig() != null) {
                channelId = activityDialog.getConfig().mChannelId;
                mediaId = activityDialog.getConfig().mMediaId;
            }
            if (activityDialog != null) {
                String clientDataHeader = ClientDataProvider.getInstance().getClientData
                        (activityDialog.getActivity().getApplicationContext(), channelId, mediaId)
                        .toString();
                PLog.d("activitysdk", "Header=" + clientDataHeader);
                uploadRequest.addHeader("X-Client-Data", clientDataHeader);
            }
        }
        // On error the exception text, rather than a server reply, is what reaches uploadCallback.
        uploadRequest.execute(new UploadCallback<String>() {
            @Override
            public void onSuccess(String data) {
                PLog.v("activitysdk", "end uploadImg success! path = " + data);
                handleUploadResult(data, file);
            }

            @Override
            public void onError(Throwable ex) {
                PLog.v("activitysdk", "end uploadImg error! throwable = " + ex.toString());
                handleUploadResult(ex.toString(), file);
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        if (activityDialog != null) {
            activityDialog.getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Replies once, deletes the compressed file and the camera photo, then nulls uploadParams and
     * uploadCallback, so any later result for the same request sends nothing.
     */
    private void handleUploadResult(String result, File file) {
        PLog.w("mUploadCallback " + (uploadCallback == null ? "= null" : "!= null"));
        if (uploadCallback != null) {
            callOnMainThread(uploadCallback, result);
        }
        PLog.e(result);
        deleteTempFiles(file);
        uploadParams = null;
        uploadCallback = null;
    }

    /**
     * 拍照之后压缩并上传图片。
     */
    private void compressAndUpload(String imagePath, boolean isSelected) {
        PLog.v("activitysdk", "begin uploadImg path = " + cameraPhotoPath);

        if (!isSelected) {
            handleUploadResult(ErrorMessageManager.getInstance().getMessage(-5), null);
            return;
        }
        String path = imagePath;
        if (TextUtils.isEmpty(path)) {
            path = cameraPhotoPath;
        }

        PLog.v("path = " + path);
        final String tmpPath = path;
        runInBackground(new Runnable() {
            @Override
            public void run() {
                PLog.v("activitysdk", "begin compress path = " + tmpPath);
                // -1 is passed to ImageFileUtils unchanged when no params are present or a value
                // fails to parse.
                int maxWidth = -1, maxHeight = -1, quality = -1;
                if (uploadParams != null) {
                    maxWidth = parseIntSafe(uploadParams.getMaxWidth());
                    maxHeight = parseIntSafe(uploadParams.getMaxHeight());
                    quality = parseIntSafe(uploadParams.getQuality());
                }
                if (activityDialog == null) {
                    PLog.e("activity dialog is null, can't create temp picture");
                    return;
                }
                final File file = ImageFileUtils.compressImage(activityDialog.getActivity(),
                        tmpPath, maxWidth, maxHeight, quality);
                PLog.d("compressImgPath: " + (file == null ? "null" : file.getAbsolutePath()));
                PLog.v("activitysdk", "end compress path = " + tmpPath);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (file != null) {
                            uploadImageFile(file);
                        } else {
                            if (uploadCallback != null) {
                                callOnMainThread(uploadCallback, "img is null");
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Example: "800" gives 800, while null or "abc" makes Integer.parseInt throw, which gives -1.
     */
    private int parseIntSafe(String str) {
        int value;
        try {
            value = Integer.parseInt(str);
        } catch (Exception e) {
            PLog.e(e.toString());
            value = -1;
        }

        return value;
    }

    /**
     * Needs a valid URL and a field name. An image path is required only when funcname is
     * "uploadImg"; for other funcnames a missing path opens the chooser instead.
     */
    private void handleUploadRequest(final UploadParams params, final JsCallback responder) {
        if (!NetworkUtils.isValidUrl(params.getUrl()) || TextUtils.isEmpty(params.getFieldName()) ||
                (TextUtils.isEmpty(params.getImagePath()) && "uploadImg".equals(params.getFuncname()))
                ) {
            responder.call(ErrorMessageManager.getInstance().getMessage(-2));
            return;
        }
        // Returns without calling the responder.
        if (activityDialog == null) {
            PLog.e("activity dialog is null, can't create temp picture");
            return;
        }
        uploadCallback = responder;
        uploadParams = params;
        PermissionManager.getInstance().requestStoragePermissions(activityDialog,
                new PermissionCallback() {
                    @Override
                    public void onPermissionResult(List<String> grantedPermissions, List<String>
                            deniedPermissions, List<String> alwaysDeniedPermissions) {
                        if (grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            // With no path the chooser is opened under 10001, and
                            // compressAndUpload handles its result.
                            if (TextUtils.isEmpty(params.getImagePath())){
                                //没有图片路径时，申请相机权限后打开图库或者拍照。
                                requestCameraPermission(10001, responder);
                                return;
                            }

                            int maxWidth = parseIntSafe(params.getMaxWidth());
                            int maxHeight = parseIntSafe(params.getMaxHeight());
                            int quality = parseIntSafe(params.getQuality());
                            File image = null;
                            try {
                                // Scaling runs synchronously inside the permission callback. An
                                // exception is reported to the caller as its text and stops the
                                // upload.
                                image = ImageFileUtils.scaleImage(activityDialog.getActivity(),
                                        params.getImagePath(),
                                        maxWidth, maxHeight, quality);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                PLog.e(ex.toString());
                                callOnMainThread(responder, ex.toString());
                                return;
                            }
                            PLog.e("image = " + (image == null ? "null" : image.getAbsolutePath()));
                            if (image != null) {
                                uploadImageFile(image);
                            } else {
                                callOnMainThread(responder, "image is null");
                            }
                        } else {
                            //没有获得授权，无法打开选择图片。
                            callOnMainThread(responder, ErrorMessageManager.getInstance().getMessage(-6));
                        }

                    }
                });
    }

    /**
     * Deletes the given file and the camera photo. cameraPhotoPath is not reset, so a later call
     * retries the same file and delete simply returns false. After a gallery pick it still removes
     * the unused camera file made when the chooser opened.
     */
    private void deleteTempFiles(File file) {
        if (file != null) {
            PLog.v("delete = " + file.delete());
        }
        if (!TextUtils.isEmpty(cameraPhotoPath)) {
            PLog.v("delete = " + new File(cameraPhotoPath).delete());
        }
    }

    /**
     * Each call builds its own single-thread executor, so tasks from separate calls may run at the
     * same time. shutdown lets the task already submitted finish.
     */
    private void runInBackground(Runnable runnable) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(runnable);
        // The thread ends once the task has run.
        executor.shutdown();
    }

    /**
     * Encoding happens off the UI thread, and the reply goes to pickCallback on the UI thread.
     */
    private void processSelectedImage(final String imagePath, final boolean isSelected) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                final String result = buildPickResult(imagePath, isSelected);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pickCallback != null) {
                            pickCallback.call(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Chosen images are encoded with the uploadParams limits (or -1 each) into a buildResponse
     * JSON string. A cancel gives error message -5.
     */
    private String buildPickResult(String imagePath, boolean isSelected) {
        String path = imagePath;
        String result;
        if (isSelected) {
            if (TextUtils.isEmpty(imagePath)) {
                path = cameraPhotoPath;
            }
            int maxWidth = -1, maxHeight = -1, quality = -1;
            if (uploadParams != null) {
                maxWidth = parseIntSafe(uploadParams.getMaxWidth());
                maxHeight = parseIntSafe(uploadParams.getMaxHeight());
                quality = parseIntSafe(uploadParams.getQuality());
            }
            String img = "", err = "";
            try {
                img = ImageFileUtils.encodeImage(path, maxWidth, maxHeight, quality);
                PLog.e("img = " + img);
            } catch (Exception ex) {
                PLog.e(ex.toString());
                err = ex.toString();
            }
            result = buildResponse(img, err).toString();
        } else {
            result = ErrorMessageManager.getInstance().getMessage(-5);
        }

        // The camera file is deleted after encoding when the pick was cancelled or a path existed.
        // Example: a gallery pick of /sdcard/a.jpg encodes that file, then removes the unused
        // camera file. When selected with no path at all, nothing is deleted.
        if (!isSelected || !TextUtils.isEmpty(path)) {
            deleteTempFiles(null);
        }
        PLog.d("result = " + result);

        return result;
    }

    @Override
    public void dismiss() {
        // Once activityDialog is null, the guarded methods stop early and any pending callbacks
        // are no longer posted.
        if (activityDialog != null) {
            if (activityDialog.isShowing()) {
                activityDialog.dismiss();
            }
            activityDialog = null;
        }
    }

    /**
     * 选择图片界面关闭后的回调。如果不是取消选择图片的话，则进行对应的操作。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A camera capture written to EXTRA_OUTPUT often returns no data string. Then
        // imgPathFromUri stays empty, and both handlers fall back to cameraPhotoPath.
        PLog.v("resultCode = " + resultCode + ", requestCode = " + requestCode + ", " +
                "data = " + (intent != null ? intent.getDataString() : "null"));
        Uri selectedImage = null;
        String imgPathFromUri = "";
        if (intent != null && !TextUtils.isEmpty(intent.getDataString()) && activityDialog !=
                null) {
            selectedImage = Uri.parse(intent.getDataString());
            // 获取图片的绝对路径
            imgPathFromUri = UriUtils.getFilePathFromUri(activityDialog.getActivity(),
                    selectedImage);
        }
        PLog.d("imgPath = " + imgPathFromUri);
        // Request codes other than 10000 and 10001 are ignored. Any resultCode other than
        // RESULT_OK is treated as a cancel.
        if (requestCode == 10000) {
            processSelectedImage(imgPathFromUri, resultCode == Activity.RESULT_OK);
        } else if (requestCode == 10001) {
            compressAndUpload(imgPathFromUri, resultCode == Activity.RESULT_OK);
        }
    }

    /**
     * 第一步：打开图库
     */
    @Override
    public void pickImage(Context context, final UploadParams params, final
    JsCallback responder) {
        PLog.d("mActivityDialog " + (activityDialog == null ? "= null" : "!= null"));
        // The context argument is unused. A second pickImage before the first result replaces
        // uploadParams and pickCallback.
        requestStoragePermission(params, responder);
    }

    @Override
    public void onClose() {
        if (activityDialog != null) {
            activityDialog.close();
        }
    }

    @Override
    public void uploadImage(Context context, final UploadParams params, final JsCallback responder) {
        PLog.d("mActivityDialog " + (activityDialog == null ? "= null" : "!= null"));
        // The context argument is unused. The permission and upload steps run in
        // handleUploadRequest.
        handleUploadRequest(params, responder);
    }

}
