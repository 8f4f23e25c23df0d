/*
 * Holds the Yandex info endpoint's JSON profile, which Gson maps through SerializedName keys
 * without @Expose. YandexLoginPlatform reads the id, display name, default email, avatar id and
 * avatar-empty flag; the other fields appear only in toString.
 */
package com.tortatix.pwrdsdk_login.yandex;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class YandexUserInfo {
    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("display_name")
    private String displayName;

    @SerializedName("default_avatar_id")
    private String defaultAvatarId;

    @SerializedName("default_email")
    private String defaultEmail;

    @SerializedName("real_name")
    private String realName;

    /**
     * A primitive, so a missing key leaves it false, and the login flow then builds an avatar URL
     * from defaultAvatarId.
     */
    @SerializedName("is_avatar_empty")
    private boolean isAvatarEmpty;

    @SerializedName("client_id")
    private String clientId;

    @SerializedName("login")
    private String login;

    /**
     * Typed as Object so Gson accepts whatever JSON type the key holds, including null.
     */
    @SerializedName("sex")
    private Object sex;

    /**
     * Read from the JSON key id and used as the user id in ThirdLoginInfo.
     */
    @SerializedName("id")
    private String userId;

    @SerializedName("emails")
    private List<String> emails;

    /**
     * Filled from openid_identities, which the request asks for with with_openid_identity=1.
     */
    @SerializedName("openid_identities")
    private List<String> openIdIdentities;

    public String getDefaultAvatarId() {
        return defaultAvatarId;
    }

    public String getDefaultEmail() {
        return defaultEmail;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUserId() {
        return userId;
    }


    public boolean isAvatarEmpty() {
        return isAvatarEmpty;
    }

    @Override
    public String toString() {
        return "YandexUserInfo{" +
                "firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", displayName='" + displayName + '\'' +
                ", defaultAvatarId='" + defaultAvatarId + '\'' +
                ", defaultEmail='" + defaultEmail + '\'' +
                ", realName='" + realName + '\'' +
                ", isAvatarEmpty=" + isAvatarEmpty +
                ", clientId='" + clientId + '\'' +
                ", login='" + login + '\'' +
                ", sex=" + sex +
                ", id='" + userId + '\'' +
                ", emails=" + emails +
                ", openidIdentities=" + openIdIdentities +
                '}';
    }
}
