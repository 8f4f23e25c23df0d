/*
 * Callbacks a caller receives when a share succeeds, fails or is cancelled.
 */
package com.tortatix.pwrdsdk_share;

public interface ShareListener {
    void onShareSuccess();

    void onShareFailed(Throwable t);

    void onShareCancel();
}
