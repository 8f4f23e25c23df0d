package com.tortatix.dfga.sdk;

/**
 * Where the app is served from. Only OVERSEA is used by the callers; it is recorded with the
 * task's init call.
 */
public enum AccessType {
    OVERSEA
}
