// Stand-in for Huawei HMS Account (com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper): builds
// sign-in parameters from a base set.
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParamsHelper {
    private final boolean profile;
    private boolean authorizationCode;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams base) {
        this.profile = base.isProfile();
        this.authorizationCode = base.isAuthorizationCode();
    }

    /**
     * Only this option can be set; HMS's helper also offers setEmail and setIdToken.
     */
    public HuaweiIdAuthParamsHelper setAuthorizationCode() {
        authorizationCode = true;
        return this;
    }

    public HuaweiIdAuthParams createParams() {
        return new HuaweiIdAuthParams(profile, authorizationCode);
    }
}
