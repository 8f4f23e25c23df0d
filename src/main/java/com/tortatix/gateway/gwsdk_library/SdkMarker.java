package com.tortatix.gateway.gwsdk_library;

/**
 * 标记接口
 */
public interface SdkMarker {
}
