/*
 * Wraps a PermissionRequest shown through the activity's fragment manager: request builds an
 * ordered map from each asked permission to its description, shows the request and turns its
 * result into the three lists this class's callback takes. The order changes on the way: the
 * library gives granted, denied, alwaysDenied, while the callback takes denied once, denied and
 * not to be asked, granted.
 */
package com.tortatix.pwrdsdk_lib.moudle.permission;

import android.app.Activity;

import com.tortatix.activity.permission.PermissionRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import sdk.base.lib.res.ConfigUtils;

/**
 * Asks the game's permissions. With showReason, permissions refused once are explained with their
 * descriptions and asked once more.
 */
public class PermissionManager {

    private static final int REQUEST_CODE = 1001;

    public interface PermissionCallback {
        void onPermissionResult(List<String> deniedPermissions, List<String> deniedAndNotAsk, List<String> grantedPermissions);
    }

    public static void request(Activity activity, boolean showReason, String[] permissions,
                               LinkedHashMap<String, String> description, final PermissionCallback callback) {
        LinkedHashMap<String, String> tips = new LinkedHashMap<>();
        for (String permission : permissions) {
            // A permission missing from description, or a null description map, maps to null; a
            // permission listed twice keeps one entry.
            tips.put(permission, description == null ? null : description.get(permission));
        }
        String[] titles = showReason ? new String[]{ConfigUtils.getString(activity, "pw_act_tip_retry_permission"), ""} : null;
        PermissionRequest request = PermissionRequest.create(REQUEST_CODE, titles, tips);
        request.setCallback(new PermissionRequest.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> granted, List<String> denied, List<String> alwaysDenied) {
                // Example: denied [CAMERA, MIC] with alwaysDenied [MIC] gives deniedOnce [CAMERA];
                // working on a copy leaves the library's list untouched.
                List<String> deniedOnce = new ArrayList<>(denied);
                deniedOnce.removeAll(alwaysDenied);
                callback.onPermissionResult(deniedOnce, alwaysDenied, granted);
            }
        });
        request.show(activity.getFragmentManager());
    }
}
