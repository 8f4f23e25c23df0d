// Stand-in for the Naver ID Login SDK 4.x (com.nhn.android.naverlogin.data.OAuthErrorCode): why the last login
// ended without a token.
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE("none", "no error"),
    CLIENT_USER_CANCEL("user_cancel", "the user canceled the login"),
    NOT_INITIALIZED("not_initialized", "OAuthLogin.init was not called");

    private final String code;
    private final String desc;

    OAuthErrorCode(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
