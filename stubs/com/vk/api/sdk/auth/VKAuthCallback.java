// Stand-in for the VK Android SDK 2.x (com.vk.api.sdk.auth.VKAuthCallback). onLoginFailed gets AUTH_CANCELED
// for a user cancel and UNKNOWN_ERROR otherwise.
package com.vk.api.sdk.auth;

public interface VKAuthCallback {
    int AUTH_CANCELED = 1;
    int UNKNOWN_ERROR = 2;

    void onLogin(VKAccessToken token);

    void onLoginFailed(int errorCode);
}
