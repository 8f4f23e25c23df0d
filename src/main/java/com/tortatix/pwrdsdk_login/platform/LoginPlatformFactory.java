/*
 * Builds a login platform from a short name such as "google" or "gp". create first loads a marker
 * class from the platform's SDK by name, so a platform whose SDK is not on the classpath yields
 * null. It then instantiates the registered platform class through its no-argument constructor.
 * Both maps are filled once in the static block and only read afterwards, and ThirdLoginManager
 * turns a null result into a failure.
 */
package com.tortatix.pwrdsdk_login.platform;

import sdk.base.lib.util.Logger;

import android.text.TextUtils;

import com.tortatix.pwrdsdk_login.google.GoogleLoginPlatform;
import com.tortatix.pwrdsdk_login.google.GooglePlayLoginPlatform;
import com.tortatix.pwrdsdk_login.facebook.FacebookLoginPlatform;
import com.tortatix.pwrdsdk_login.vk.VkLoginPlatform;
import com.tortatix.pwrdsdk_login.naver.NaverLoginPlatform;
import com.tortatix.pwrdsdk_login.line.LineLoginPlatform;
import com.tortatix.pwrdsdk_login.wechat.WeiXinLoginPlatform;
import com.tortatix.pwrdsdk_login.twitter.TwitterLoginPlatform;
import com.tortatix.pwrdsdk_login.yandex.YandexLoginPlatform;
import com.tortatix.pwrdsdk_login.mailru.MailRuLoginPlatform;
import com.tortatix.pwrdsdk_login.infiplay.InfiPlayLoginPlatform;
import com.tortatix.pwrdsdk_login.huawei.HwLoginPlatform;

import java.util.HashMap;

public class LoginPlatformFactory {
    /**
     * Keys are the names callers pass to create; each value must be a BaseLoginPlatform subclass
     * with an accessible no-argument constructor.
     */
    private static HashMap<String, Class> platformClasses = new HashMap<>();
    private static HashMap<String, String> dependencyClassNames = new HashMap<>();


    static {
        platformClasses.put("google", GoogleLoginPlatform.class);
        platformClasses.put("fb", FacebookLoginPlatform.class);
        platformClasses.put("gp", GooglePlayLoginPlatform.class);
        platformClasses.put("vk", VkLoginPlatform.class);
        platformClasses.put("naver", NaverLoginPlatform.class);
        platformClasses.put("line", LineLoginPlatform.class);
        platformClasses.put("wechat", WeiXinLoginPlatform.class);
        platformClasses.put("twitter", TwitterLoginPlatform.class);
        platformClasses.put("yandex", YandexLoginPlatform.class);
        platformClasses.put("mailru", MailRuLoginPlatform.class);
        platformClasses.put("infiplay", InfiPlayLoginPlatform.class);
        platformClasses.put("huawei", HwLoginPlatform.class);


        // Classes whose presence shows that the platform's SDK dependency is available
        dependencyClassNames.put("google", "com.google.android.gms.auth.api.signin.GoogleSignIn");
        dependencyClassNames.put("fb", "com.facebook.login.LoginManager");
        dependencyClassNames.put("gp", "com.google.android.gms.games.Games");
        dependencyClassNames.put("vk", "com.vk.api.sdk.VK");
        dependencyClassNames.put("naver", "com.nhn.android.naverlogin.OAuthLogin");
        dependencyClassNames.put("line", "com.linecorp.linesdk.api.LineApiClient");
        dependencyClassNames.put("wechat", "com.tencent.mm.opensdk.openapi.WXAPIFactory");
        dependencyClassNames.put("twitter", "com.twitter.sdk.android.core.Twitter");
        dependencyClassNames.put("yandex", "com.yandex.authsdk.YandexAuthSdk");
        dependencyClassNames.put("huawei", "com.huawei.hms.support.hwid.service.HuaweiIdAuthService");

    }


    public static BaseLoginPlatform create(String loginPlatformName) {
        try {
            // Example: create("fb") loads com.facebook.login.LoginManager; without the Facebook
            // SDK that throws ClassNotFoundException, and null is returned before any platform
            // class is touched.
            if (needsDependencyCheck(loginPlatformName)) {
                Class.forName(dependencyClassNames.get(loginPlatformName));
            }
        } catch (ClassNotFoundException e) {
            Logger.error(loginPlatformName + ": dependence is not exit:" + e.getMessage());
            return null;
        } catch (Exception e) {
            // Any other exception, such as the NullPointerException raised for a name with no
            // entry here, is only logged, and construction is still attempted.
            Logger.exception("", e);
        }
        try {
            // An unknown name makes get return null, so getName throws and the catch-all below
            // leads to a null result.
            Class<?> clazz = Class.forName(platformClasses.get(loginPlatformName).getName());
            return (BaseLoginPlatform) clazz.newInstance();

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * mailru and infiplay have no marker class registered, so they skip the check; an empty or
     * null name is sent down the check path and ends in a null result.
     */
    private static boolean needsDependencyCheck(String loginPlatformName) {
        if (TextUtils.isEmpty(loginPlatformName)) {
            return true;
        }
        switch (loginPlatformName) {
            case "mailru":
            case "infiplay": {
                return false;
            }
            default:
                return true;
        }
    }
}
