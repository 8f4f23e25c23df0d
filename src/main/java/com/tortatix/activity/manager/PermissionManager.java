/*
 * Builds and shows runtime permission requests for storage and camera through PermissionRequest
 * dialogs attached to a Fragment. init must run first: it loads the localized tip strings from
 * UiResources that name each permission and fill the three-entry titles array. Both convenience
 * methods build an ordered permission-to-tip map and route through requestPermissions, which
 * attaches the callback and shows the request.
 */
package com.tortatix.activity.manager;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;

import com.tortatix.activity.permission.PermissionRequest;

import java.util.LinkedHashMap;
import java.util.Map;

public class PermissionManager {

    private String cameraTip;

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * All tip fields stay null until init runs, so requests made earlier carry null text.
     */
    private String cameraPermissionTip;
    private String readExternalStorageTip;
    private String writeExternalStorageTip;
    private String retryPermissionTip;
    private String readWriteStorageTip;


    /**
     * The callback is set before show, so it is in place before the request is displayed on the
     * fragment's FragmentManager.
     */
    public void requestPermissions(Fragment fragment, int requestCode, String[] titles,
                                   Map<String, String> permissionAndTips, PermissionRequest.PermissionCallback callback) {
        PermissionRequest request = PermissionRequest.create(requestCode, titles, permissionAndTips);
        request.setCallback(callback);
        request.show(fragment.getFragmentManager());
    }

    public void requestStoragePermissions(Fragment fragment, PermissionRequest.PermissionCallback callback) {
        // LinkedHashMap keeps the insertion order, so read storage comes before write storage.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // On API levels below 16 (JELLY_BEAN) the map stays empty and the request carries no
        // permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            map.put(Manifest.permission.READ_EXTERNAL_STORAGE, readExternalStorageTip);
            map.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, writeExternalStorageTip);
        }
        // Both convenience requests use request code 1, so the code alone does not tell a storage
        // request from a camera request.
        requestPermissions(fragment, 1,
                new String[]{readWriteStorageTip, retryPermissionTip, ""}, map, callback);
    }

    public void requestCameraPermission(Fragment fragment, PermissionRequest.PermissionCallback callback) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            map.put(Manifest.permission.CAMERA, cameraTip);
        }
        requestPermissions(fragment, 1,
                new String[]{cameraPermissionTip, retryPermissionTip, ""}, map, callback);
    }


    /**
     * Overwrites every tip each time it is called, unlike ErrorMessageManager.init, so the latest
     * Context's resources win.
     */
    public void init(Context context) {
        readExternalStorageTip = UiResources.getString(context, "pw_act_tip_read_external_storage");
        writeExternalStorageTip = UiResources.getString(context, "pw_act_tip_write_external_storage");
        cameraTip = UiResources.getString(context, "pw_act_tip_open_camera");
        cameraPermissionTip = UiResources.getString(context, "pw_act_tip_open_camera_permission");
        readWriteStorageTip = UiResources.getString(context, "pw_act_tip_read_write_storage");
        retryPermissionTip = UiResources.getString(context, "pw_act_tip_retry_permission");
    }

    private static class InstanceHolder {
        private static final PermissionManager instance = new PermissionManager();
    }
}
