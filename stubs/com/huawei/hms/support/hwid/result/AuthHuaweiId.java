// Stand-in for Huawei HMS Account (com.huawei.hms.support.hwid.result.AuthHuaweiId): a signed-in account.
package com.huawei.hms.support.hwid.result;

/**
 * Carries no open id or id token, which HMS's AuthHuaweiId exposes through getOpenId and
 * getIdToken.
 */
public class AuthHuaweiId {
    private final String unionId;
    private final String displayName;
    private final String avatarUriString;
    private final String email;
    private final String authorizationCode;

    public AuthHuaweiId(String unionId, String displayName, String avatarUriString, String email,
                        String authorizationCode) {
        this.unionId = unionId;
        this.displayName = displayName;
        this.avatarUriString = avatarUriString;
        this.email = email;
        this.authorizationCode = authorizationCode;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatarUriString() {
        return avatarUriString;
    }

    public String getEmail() {
        return email;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }
}
