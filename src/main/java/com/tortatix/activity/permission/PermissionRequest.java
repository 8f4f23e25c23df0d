package com.tortatix.activity.permission;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for permissions from a fragment with no view. Permissions already held are reported at once.
 * When some are refused but may still be asked for, the user is asked once more (titles[0] as the
 * title, titles[1] and the refused permissions' tips as the text) before the result.
 */
public class PermissionRequest extends Fragment {

    public interface PermissionCallback {
        void onPermissionResult(List<String> grantedPermissions, List<String> deniedPermissions,
                                List<String> alwaysDeniedPermissions);
    }

    private int requestCode;
    private String[] titles;
    private final LinkedHashMap<String, String> permissionAndTips = new LinkedHashMap<>();
    private PermissionCallback callback;
    private boolean askedAgain;

    public static PermissionRequest create(int requestCode, String[] titles, Map<String, String> permissionAndTips) {
        PermissionRequest request = new PermissionRequest();
        request.requestCode = requestCode;
        request.titles = titles;
        request.permissionAndTips.putAll(permissionAndTips);
        return request;
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public void show(FragmentManager manager) {
        manager.beginTransaction().add(this, "pw_act_permission").commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> missing = notGranted(getActivity(), new ArrayList<>(permissionAndTips.keySet()));
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finish(new ArrayList<String>());
        } else {
            requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        if (code != requestCode) {
            return;
        }
        final List<String> denied = notGranted(getActivity(), new ArrayList<>(permissionAndTips.keySet()));
        final List<String> alwaysDenied = new ArrayList<>();
        for (String permission : denied) {
            if (!shouldShowRequestPermissionRationale(permission)) {
                alwaysDenied.add(permission);
            }
        }
        if (askedAgain || denied.size() == alwaysDenied.size() || titles == null || titles.length < 2) {
            finish(alwaysDenied);
            return;
        }
        askedAgain = true;
        StringBuilder message = new StringBuilder(titles[1] == null ? "" : titles[1]);
        for (String permission : denied) {
            if (!TextUtils.isEmpty(permissionAndTips.get(permission))) {
                message.append('\n').append(permissionAndTips.get(permission));
            }
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(titles[0])
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(denied.toArray(new String[0]), requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish(alwaysDenied);
                    }
                })
                .show();
    }

    private void finish(List<String> alwaysDenied) {
        List<String> all = new ArrayList<>(permissionAndTips.keySet());
        List<String> denied = notGranted(getActivity(), all);
        List<String> granted = new ArrayList<>(all);
        granted.removeAll(denied);
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (callback != null) {
            callback.onPermissionResult(granted, denied, alwaysDenied);
        }
    }

    private static List<String> notGranted(Context context, List<String> permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
