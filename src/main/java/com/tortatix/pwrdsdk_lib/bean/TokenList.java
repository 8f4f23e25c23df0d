package com.tortatix.pwrdsdk_lib.bean;

import com.tortatix.pwrdsdk_lib.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 服务端保存的本设备登录过的账号
 */
public class TokenList {
    private List<Token> tokens;

    public List<Token> getTokens() {
        return tokens;
    }

    /**
     * A sorted copy, most recent login first. The list held here keeps its order.
     */
    public List<Token> sortByTimeDesc() {
        List<Token> sorted = new ArrayList<>(tokens);
        Collections.sort(sorted, (o1, o2) -> Long.compare(o2.getLastLoginTime(), o1.getLastLoginTime()));
        return sorted;
    }

    public static class Token {
        private int uid;
        private String token;
        private String username;
        private String avatar;
        private long lastLoginTime;
        private int loginCount;
        private int loginType;

        public int getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public long getLastLoginTime() {
            return lastLoginTime;
        }

        public int getLoginCount() {
            return loginCount;
        }

        public int getLoginType() {
            return loginType;
        }

        /**
         * Same mapping as a stored account gets: a null name or avatar becomes "", type 0 is
         * "ge" with an empty third type, any other type is "third" with its type name.
         */
        public DeviceToken toDeviceToken() {
            DeviceToken deviceToken = new DeviceToken();
            deviceToken.setUid(String.valueOf(uid));
            deviceToken.setToken(token);
            deviceToken.setLastLoginTime(lastLoginTime);
            deviceToken.setLoginCount(loginCount);
            deviceToken.setUsername(username == null ? "" : username);
            deviceToken.setAvatar(avatar == null ? "" : avatar);
            if (loginType == 0) {
                deviceToken.setType("ge");
                deviceToken.setThirdType("");
            } else {
                deviceToken.setType("third");
                deviceToken.setThirdType(ConvertUtil.getThirdTypeName(loginType));
            }
            return deviceToken;
        }
    }
}
