/*
 * Holds the account data one third-party login produced: an id, a token, a display name, an email,
 * an avatar URL and a separate Google account id. Platforms build instances through create, which
 * turns every null argument into an empty string, so the getters of an instance from create never
 * return null. The setters store values exactly as given, null included. toString prints all six
 * fields in a ThirdLoginInfo{...} form.
 */
package com.tortatix.pwrdsdk_login;

public class ThirdLoginInfo {
    private String thirdId;
    private String thirdToken;
    private String thirdName;
    private String thirdEmail;
    private String thirdAvatar;
    private String googleId;

    public String getGoogleId() {
        return googleId;
    }

    public String getThirdAvatar() {
        return thirdAvatar;
    }

    public String getThirdEmail() {
        return thirdEmail;
    }

    public String getThirdId() {
        return thirdId;
    }

    public String getThirdName() {
        return thirdName;
    }

    public String getThirdToken() {
        return thirdToken;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public void setThirdAvatar(String thirdAvatar) {
        this.thirdAvatar = thirdAvatar;
    }

    public void setThirdEmail(String thirdEmail) {
        this.thirdEmail = thirdEmail;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public void setThirdName(String thirdName) {
        this.thirdName = thirdName;
    }

    public void setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ThirdLoginInfo{");
        sb.append("thirdId='").append(this.thirdId).append('\'');
        sb.append(", thirdToken='").append(this.thirdToken).append('\'');
        sb.append(", thirdName='").append(this.thirdName).append('\'');
        sb.append(", thirdEmail='").append(this.thirdEmail).append('\'');
        sb.append(", thirdAvatar='").append(this.thirdAvatar).append('\'');
        sb.append(", googleId='").append(this.googleId).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Example: create("123", null, "name", null, "", "") gives thirdId "123", thirdToken "",
     * thirdEmail "" and googleId "". The Google platform passes the account id as thirdId and ""
     * as googleId, while Google Play passes the player id as thirdId and the account id as
     * googleId.
     */
    public static ThirdLoginInfo create(String thirdId, String thirdToken, String thirdName, String thirdEmail, String thirdAvatar, String googleId) {
        ThirdLoginInfo info = new ThirdLoginInfo();
        info.setThirdId(orEmpty(thirdId));
        info.setThirdToken(orEmpty(thirdToken));
        info.setThirdName(orEmpty(thirdName));
        info.setThirdEmail(orEmpty(thirdEmail));
        info.setThirdAvatar(orEmpty(thirdAvatar));
        info.setGoogleId(orEmpty(googleId));
        return info;
    }

    /**
     * Null maps to ""; any other value, including "", is returned unchanged.
     */
    private static String orEmpty(String val) {
        return val != null ? val : "";
    }
}
