/*
 * Priority levels from lowest to highest; UploadRequest sorts higher ordinals first.
 */
package com.tortatix.dfga.sdk.request;

public enum RequestPriority {
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE
}
