package com.tortatix.activity.ui.permission;

import com.tortatix.activity.permission.PermissionRequest;

/**
 * The same result as PermissionRequest.PermissionCallback, so either can be passed where the other
 * is asked for.
 */
public interface PermissionCallback extends PermissionRequest.PermissionCallback {
}
