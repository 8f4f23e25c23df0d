/*
 * Holds the JSON reply of the WeChat sns/userinfo call, which Gson maps through the SerializedName
 * keys. The login flow reads only the nickname, avatar URL and unionid; the other fields appear
 * only in toString.
 */
package com.tortatix.pwrdsdk_login.wechat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WXUserInfo {
    @SerializedName("openid")
    @Expose
    private String openId;
    @SerializedName("nickname")
    @Expose
    private String nickname;
    /**
     * Kept as an int, so a missing key leaves it 0.
     */
    @SerializedName("sex")
    @Expose
    private int sex;
    @SerializedName("province")
    @Expose
    private String province;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("headimgurl")
    @Expose
    private String headImgUrl;
    /**
     * The login flow counts a reply as successful only when this is non-empty, and then uses it as
     * the user's id in ThirdLoginInfo instead of openid.
     */
    @SerializedName("unionid")
    @Expose
    private String unionId;
    @SerializedName("privilege")
    @Expose
    private List<String> privilege;

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUnionId() {
        return unionId;
    }

    @Override
    public String toString() {
        return "WXUserInfo{" +
                "openid='" + openId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex=" + sex +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", headimgurl='" + headImgUrl + '\'' +
                ", unionid='" + unionId + '\'' +
                ", privilege=" + privilege +
                '}';
    }
}
