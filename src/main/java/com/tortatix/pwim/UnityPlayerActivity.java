package com.tortatix.pwim;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.tortatix.pwrdsdk_lib.account.LifecycleApi;
import com.unity3d.player.UnityPlayer;
import com.wm.shh.zx.SDKService;

import java.io.File;
import java.io.FileNotFoundException;

import sdk.base.lib.util.FileUtil;

/**
 * The game's launcher activity: it hosts the game, starts the SDK bridge and hands the activity's
 * lifecycle and results on to the SDK.
 */
public class UnityPlayerActivity extends Activity {

    /** File name of the image the game asked to pick or capture. */
    public static String TMP_PATH = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SDKService().init(this);
    }

    /** True when the permission is held; otherwise asks for it and answers false. */
    public boolean CheckMyPerssion(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions(new String[]{permission}, 1);
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && (requestCode == 100 || requestCode == 400 || requestCode == 200)) {
            // The picked image is copied to TMP_PATH in the files directory, where the camera writes it.
            File image = new File(getFilesDir(), TMP_PATH);
            try {
                if (data != null && data.getData() != null
                        && !FileUtil.saveStream(image, getContentResolver().openInputStream(data.getData()), false)) {
                    image.delete();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (image.isFile()) {
                UnityPlayer.UnitySendMessage("AndroidHelper", "OnPickImage", image.getAbsolutePath());
            }
        } else if (requestCode == SDKService.RECORD_REQUEST_CODE) {
            // Screen recording consent: a refusal gives no projection and ends the recording state.
            SDKService service = SDKService.instance;
            service.mediaProjection = service.mediaProjectionManager.getMediaProjection(resultCode, data);
            service.isRecording = service.mediaProjection != null;
            if (service.isRecording) {
                service.setConfig(service.metrics.widthPixels, service.metrics.heightPixels, service.metrics.densityDpi);
                service.isRecording = service.startRecord();
            }
        }
        LifecycleApi.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LifecycleApi.onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LifecycleApi.onPause(this);
    }

    @Override
    protected void onDestroy() {
        LifecycleApi.onDestroy(this);
        super.onDestroy();
    }
}
