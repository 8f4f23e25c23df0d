/*
 * Holds the three fields that Gson reads from one element of the users.getInfo JSON array: pic,
 * nick and uid map to picUrl, nick and uid. Getters expose them read-only, and @Expose marks them
 * for Gson setups that include only exposed fields.
 */
package com.tortatix.pwrdsdk_login.mailru;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class MailRuUser {

    @SerializedName("pic")
    @Expose
    private String picUrl;
    @SerializedName("nick")
    @Expose
    private String nick;
    @SerializedName("uid")
    @Expose
    private String uid;

    public String getNick() {
        return nick;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "MailRuUser{" +
                "pic='" + picUrl + '\'' +
                ", nick='" + nick + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }
}
