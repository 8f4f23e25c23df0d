package com.tortatix.pwrdsdk_lib.utils;

import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.util.DateFormatter;

import android.content.Context;

import com.tortatix.pwrdsdk_lib.bean.IpLocationResult;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversions between the server's numbers and the names the game, the login platforms and the
 * event records use.
 * <p>
 * Login types: 0 is a guest ("ge"); every other type is a third-party channel, named by its
 * LoginPlatformFactory key. 5 is Google Play Games, the only type whose requests carry googleId;
 * facebook, vk and wechat have the same numbers as their share platforms.
 */
public class ConvertUtil {

    public static final int LOGIN_TYPE_GUEST = 0;
    public static final int LOGIN_TYPE_FACEBOOK = 1;
    public static final int LOGIN_TYPE_GOOGLE = 2;
    public static final int LOGIN_TYPE_TWITTER = 4;
    public static final int LOGIN_TYPE_GOOGLE_PLAY = 5;
    public static final int LOGIN_TYPE_LINE = 6;
    public static final int LOGIN_TYPE_NAVER = 7;
    public static final int LOGIN_TYPE_HUAWEI = 8;
    public static final int LOGIN_TYPE_VK = 9;
    public static final int LOGIN_TYPE_YANDEX = 10;
    public static final int LOGIN_TYPE_MAILRU = 11;
    public static final int LOGIN_TYPE_WECHAT = 12;
    public static final int LOGIN_TYPE_INFIPLAY = 13;

    /**
     * The tag of a guest in records and in the game's user info.
     */
    public static final String GUEST_TAG = "ge";

    /**
     * Third-party login type to LoginPlatformFactory key.
     */
    private static final Map<Integer, String> CHANNELS = new LinkedHashMap<>();

    static {
        CHANNELS.put(LOGIN_TYPE_FACEBOOK, "fb");
        CHANNELS.put(LOGIN_TYPE_GOOGLE, "google");
        CHANNELS.put(LOGIN_TYPE_TWITTER, "twitter");
        CHANNELS.put(LOGIN_TYPE_GOOGLE_PLAY, "gp");
        CHANNELS.put(LOGIN_TYPE_LINE, "line");
        CHANNELS.put(LOGIN_TYPE_NAVER, "naver");
        CHANNELS.put(LOGIN_TYPE_HUAWEI, "huawei");
        CHANNELS.put(LOGIN_TYPE_VK, "vk");
        CHANNELS.put(LOGIN_TYPE_YANDEX, "yandex");
        CHANNELS.put(LOGIN_TYPE_MAILRU, "mailru");
        CHANNELS.put(LOGIN_TYPE_WECHAT, "wechat");
        CHANNELS.put(LOGIN_TYPE_INFIPLAY, "infiplay");
    }

    private ConvertUtil() {
    }

    /**
     * The LoginPlatformFactory key of a third-party login type; "" for a guest or an unknown type.
     */
    public static String toLoginChannel(int loginType) {
        String channel = CHANNELS.get(loginType);
        return channel == null ? "" : channel;
    }

    /**
     * The login type of a channel name (the reverse of toLoginChannel, and "ge" gives the guest
     * type); -1 for a null or unknown name.
     */
    public static int toThirdType(String channel) {
        if (GUEST_TAG.equals(channel)) {
            return LOGIN_TYPE_GUEST;
        }
        for (Map.Entry<Integer, String> entry : CHANNELS.entrySet()) {
            if (entry.getValue().equals(channel)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /**
     * The name of a third-party type as the game sees it (user info, device tokens): its channel
     * name, "" when unknown.
     */
    public static String getThirdTypeName(int thirdType) {
        return toLoginChannel(thirdType);
    }

    public static String toThirdTypeName(int thirdType) {
        return getThirdTypeName(thirdType);
    }

    /**
     * The tag of a login type in event records: "ge" for a guest, otherwise the channel name.
     */
    public static String getLoginTypeTag(int loginType) {
        return loginType == LOGIN_TYPE_GUEST ? GUEST_TAG : toLoginChannel(loginType);
    }

    public static String getLoginTypeName(int loginType) {
        return getLoginTypeTag(loginType);
    }

    public static String toEventName(int loginType) {
        return getLoginTypeTag(loginType);
    }

    /**
     * The login type as the game's callbacks report it.
     */
    public static String convertLoginType(int loginType) {
        return getLoginTypeTag(loginType);
    }

    /**
     * The server config's login channel names as login types; unknown names are left out.
     */
    public static List<Integer> convertLoginTypes(List<String> loginTypes) {
        List<Integer> types = new ArrayList<>();
        if (loginTypes != null) {
            for (String name : loginTypes) {
                int type = toThirdType(name);
                if (type != -1) {
                    types.add(type);
                }
            }
        }
        return types;
    }

    /**
     * The bound accounts of a login answer as session user info keeps them (the type as its
     * decimal text).
     */
    public static List<UserInfo.ThirdUser> convertThirdUsers(List<LoginBean.ThirdUser> thirdUsers) {
        List<UserInfo.ThirdUser> result = new ArrayList<>();
        if (thirdUsers != null) {
            for (LoginBean.ThirdUser thirdUser : thirdUsers) {
                if (thirdUser != null) {
                    UserInfo.ThirdUser user = new UserInfo.ThirdUser();
                    user.setThirdType(String.valueOf(thirdUser.getThirdType()));
                    result.add(user);
                }
            }
        }
        return result;
    }

    /**
     * The name of a share platform code (SharePlatformFactory) in event records; "" when unknown.
     */
    public static String toSharePlatformName(int sharePlatform) {
        switch (sharePlatform) {
            case 1:
                return "facebook";
            case 3:
                return "system";
            case 9:
                return "vk";
            case 12:
                return "wechat";
            case 16:
                return "instagram";
            default:
                return "";
        }
    }

    /**
     * The text shown when a share platform's app is missing, in the SDK's language; "" for a
     * platform that needs no app.
     */
    public static String getAppNotInstalledTip(Context context, int sharePlatform) {
        switch (sharePlatform) {
            case 1:
                return localizedString(context, "global_share_no_fb_hint");
            case 9:
                return localizedString(context, "global_share_no_vk_hint");
            case 12:
                return localizedString(context, "global_share_no_wx_hint");
            case 16:
                return localizedString(context, "global_share_no_ins_hint");
            default:
                return "";
        }
    }

    /**
     * The text shown when a login type's app is missing, in the SDK's language; "" for a type
     * whose login needs no app.
     */
    public static String getAppNotInstalledHint(Context context, int loginType) {
        switch (loginType) {
            case LOGIN_TYPE_FACEBOOK:
                return localizedString(context, "global_share_no_fb_hint");
            case LOGIN_TYPE_VK:
                return localizedString(context, "global_share_no_vk_hint");
            case LOGIN_TYPE_WECHAT:
                return localizedString(context, "global_share_no_wx_hint");
            default:
                return "";
        }
    }

    /**
     * The IP lookup answer as the game gets it: keys ip, country, region and city, null values as
     * "".
     */
    public static HashMap<String, String> toLocationMap(IpLocationResult result) {
        HashMap<String, String> map = new HashMap<>();
        if (result != null) {
            map.put("ip", nullToEmpty(result.getIp()));
            map.put("country", nullToEmpty(result.getCountry()));
            map.put("region", nullToEmpty(result.getRegion()));
            map.put("city", nullToEmpty(result.getCity()));
        }
        return map;
    }

    /**
     * Now, in seconds.
     */
    public static long getTimestamp() {
        return DateFormatter.currentTimeSeconds();
    }

    private static String localizedString(Context context, String name) {
        return ConfigUtils.getString(LanguageUtil.applyLocale(context, LanguageUtil.getCurrentLocale(context)), name);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
