/*
 * Checks that LoginPlatformFactory.create turns each of twelve channel keys into an instance of
 * its platform class. It also checks that an unlisted name, an empty string and null each give
 * null.
 */
package com.tortatix.pwrdsdk_login.platform;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.tortatix.pwrdsdk_login.facebook.FacebookLoginPlatform;
import com.tortatix.pwrdsdk_login.google.GoogleLoginPlatform;
import com.tortatix.pwrdsdk_login.google.GooglePlayLoginPlatform;
import com.tortatix.pwrdsdk_login.huawei.HwLoginPlatform;
import com.tortatix.pwrdsdk_login.infiplay.InfiPlayLoginPlatform;
import com.tortatix.pwrdsdk_login.line.LineLoginPlatform;
import com.tortatix.pwrdsdk_login.mailru.MailRuLoginPlatform;
import com.tortatix.pwrdsdk_login.naver.NaverLoginPlatform;
import com.tortatix.pwrdsdk_login.twitter.TwitterLoginPlatform;
import com.tortatix.pwrdsdk_login.vk.VkLoginPlatform;
import com.tortatix.pwrdsdk_login.wechat.WeiXinLoginPlatform;
import com.tortatix.pwrdsdk_login.yandex.YandexLoginPlatform;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginPlatformFactoryTest {

    @Test
    public void eachChannelKeyMakesItsPlatform() {
        // LinkedHashMap keeps the keys in the listed order, so a failure names the first wrong
        // key.
        Map<String, Class<?>> expected = new LinkedHashMap<>();
        expected.put("google", GoogleLoginPlatform.class);
        expected.put("fb", FacebookLoginPlatform.class);
        expected.put("gp", GooglePlayLoginPlatform.class);
        expected.put("vk", VkLoginPlatform.class);
        expected.put("naver", NaverLoginPlatform.class);
        expected.put("line", LineLoginPlatform.class);
        expected.put("wechat", WeiXinLoginPlatform.class);
        expected.put("twitter", TwitterLoginPlatform.class);
        expected.put("yandex", YandexLoginPlatform.class);
        expected.put("mailru", MailRuLoginPlatform.class);
        expected.put("infiplay", InfiPlayLoginPlatform.class);
        expected.put("huawei", HwLoginPlatform.class);

        for (Map.Entry<String, Class<?>> entry : expected.entrySet()) {
            BaseLoginPlatform platform = LoginPlatformFactory.create(entry.getKey());
            // assertSame compares the Class objects, so a subclass would fail. A null platform is
            // compared as a null class, so a missing key fails with its name as the message
            // instead of throwing.
            assertSame(entry.getKey(), entry.getValue(), platform == null ? null : platform.getClass());
        }
    }

    @Test
    public void unknownOrMissingNameMakesNothing() {
        // Keys are exact: "facebook" is not accepted although "fb" is.
        assertNull(LoginPlatformFactory.create("facebook"));
        assertNull(LoginPlatformFactory.create(""));
        assertNull(LoginPlatformFactory.create(null));
    }
}
