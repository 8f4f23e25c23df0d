package com.tortatix.pwrdsdk_login.facebook;

import com.google.gson.annotations.SerializedName;

/**
 * The Graph /me reply for the fields "id, name, email". email stays null when the user has none
 * or did not grant it.
 */
public class FacebookUserInfoBean {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
