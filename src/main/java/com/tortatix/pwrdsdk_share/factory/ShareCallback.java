package com.tortatix.pwrdsdk_share.factory;

/**
 * The outcome of one SharePlatform.share: exactly one of these is called. A missing app is
 * reported as onShareFailed with an AppUninstallException.
 */
public interface ShareCallback {
    void onShareFailed(Exception e);

    void onShareCancel();

    void onShareSuccess();
}
