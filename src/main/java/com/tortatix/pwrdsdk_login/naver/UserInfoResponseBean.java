/*
 * Gson maps the Naver profile reply into this holder, including the nested Profile. Fields are set
 * only by deserialization, since there are no setters. Both toString methods print every field for
 * logging, email included.
 */
package com.tortatix.pwrdsdk_login.naver;

import com.google.gson.annotations.SerializedName;

/**
 * The Naver profile reply (/v1/nid/me): "resultcode" "00" and "message" "success" come with the
 * profile in "response".
 */
public class UserInfoResponseBean {
    @SerializedName("resultcode")
    private String resultCode;
    @SerializedName("message")
    private String message;
    /**
     * Null when the reply has no "response" key.
     */
    @SerializedName("response")
    private Profile response;

    public String getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    public Profile getResponse() {
        return response;
    }

    @Override
    public String toString() {
        // The printed labels use the JSON key names, not the field names.
        return "UserInfoResponseBean{" +
                "resultcode='" + resultCode + '\'' +
                ", message='" + message + '\'' +
                ", response=" + response +
                '}';
    }

    public static class Profile {
        @SerializedName("id")
        private String id;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("email")
        private String email;
        /**
         * The JSON key profile_image is kept in the field avatar; toString prints it under the
         * JSON name.
         */
        @SerializedName("profile_image")
        private String avatar;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getEmail() {
            return email;
        }

        public String getAvatar() {
            return avatar;
        }

        @Override
        public String toString() {
            return "Profile{" +
                    "id='" + id + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", email='" + email + '\'' +
                    ", profile_image='" + avatar + '\'' +
                    '}';
        }
    }
}
