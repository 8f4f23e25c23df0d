// Stand-in for the Naver ID Login SDK 4.x (com.nhn.android.naverlogin.data.OAuthLoginState).
package com.nhn.android.naverlogin.data;

public enum OAuthLoginState {
    NEED_INIT,
    NEED_LOGIN,
    OK
}
