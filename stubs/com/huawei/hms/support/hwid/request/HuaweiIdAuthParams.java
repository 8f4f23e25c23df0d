// Stand-in for Huawei HMS Account (com.huawei.hms.support.hwid.request.HuaweiIdAuthParams): what a sign-in
// asks for.
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParams {
    /** Profile (display name, avatar) and the id. */
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM = new HuaweiIdAuthParams(true, false);

    private final boolean profile;
    private final boolean authorizationCode;

    HuaweiIdAuthParams(boolean profile, boolean authorizationCode) {
        this.profile = profile;
        this.authorizationCode = authorizationCode;
    }

    public boolean isProfile() {
        return profile;
    }

    public boolean isAuthorizationCode() {
        return authorizationCode;
    }
}
