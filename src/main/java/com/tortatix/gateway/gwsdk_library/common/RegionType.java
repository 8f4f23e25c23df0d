package com.tortatix.gateway.gwsdk_library.common;

/**
 * The gateway region used when no URL is given.
 */
public enum RegionType {
    GLOBAL,
    TW
}
