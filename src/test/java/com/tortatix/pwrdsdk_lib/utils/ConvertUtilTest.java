/*
 * Checks ConvertUtil's mapping between login-type names, type numbers and the names used
 * elsewhere, plus its smaller conversions: share platform names, missing-app tips, third-party
 * users, location maps and timestamps. The login-type tests take their names from
 * LoginPlatformFactory's private platformClasses map, read by reflection, so every name the
 * factory can build a platform for is checked in both directions. Unknown names, numbers and null
 * inputs are checked to give -1, empty strings or empty collections.
 */
package com.tortatix.pwrdsdk_lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.tortatix.pwrdsdk_lib.bean.IpLocationResult;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_login.platform.LoginPlatformFactory;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the application Context that the resource-based tips need.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertUtilTest {

    /** The names LoginPlatformFactory can create a platform for. */
    @SuppressWarnings("unchecked")
    private static Set<String> factoryKeys() throws Exception {
        // platformClasses is private and static, so it is read by reflection with a null instance.
        Field field = LoginPlatformFactory.class.getDeclaredField("platformClasses");
        field.setAccessible(true);
        // A copy of the key set, so the tests never touch the factory's own map.
        return new HashSet<>(((Map<String, Class>) field.get(null)).keySet());
    }

    @Test
    public void everyLoginPlatformKeyRoundTrips() throws Exception {
        Set<String> keys = factoryKeys();
        // Twelve names, each checked below.
        assertEquals(12, keys.size());
        Set<Integer> types = new HashSet<>();
        for (String key : keys) {
            int type = ConvertUtil.toThirdType(key);
            assertTrue(key, type > 0);
            // Set.add returns false for a repeat, which would mean two names share a type number.
            assertTrue(key + " shares its number", types.add(type));
            // Turning the number back into a channel gives the same name.
            assertEquals(key, ConvertUtil.toLoginChannel(type));
            // The game gets the same name back in its user info and device tokens.
            assertEquals(key, ConvertUtil.getThirdTypeName(type));
            assertEquals(key, ConvertUtil.toThirdTypeName(type));
            assertEquals(key, ConvertUtil.getLoginTypeTag(type));
            assertEquals(key, ConvertUtil.getLoginTypeName(type));
            assertEquals(key, ConvertUtil.convertLoginType(type));
            assertEquals(key, ConvertUtil.toEventName(type));
        }
    }

    @Test
    public void everyNamedTypeRoundTripsAndOnlyFactoryKeysAreChannels() throws Exception {
        Set<String> keys = factoryKeys();
        // Every number from -2 through 99; one with no channel gives an empty string and is
        // skipped.
        for (int type = -2; type < 100; type++) {
            String channel = ConvertUtil.toLoginChannel(type);
            if (!channel.isEmpty()) {
                // Any channel returned is one the factory can build, and it maps back to the same
                // number.
                assertTrue(channel, keys.contains(channel));
                assertEquals(type, ConvertUtil.toThirdType(channel));
            }
        }
    }

    @Test
    public void guestAndTheGoogleIdType() {
        // A guest is type 0, tagged "ge", and has no login platform.
        assertEquals("ge", ConvertUtil.getLoginTypeTag(0));
        assertEquals("ge", ConvertUtil.convertLoginType(0));
        assertEquals(0, ConvertUtil.toThirdType("ge"));
        // A guest has no channel, so its number yields an empty string.
        assertEquals("", ConvertUtil.toLoginChannel(0));
        // LibApiRequests sends googleId for type 5, and only Google Play Games sign-in gives one.
        assertEquals("gp", ConvertUtil.toLoginChannel(5));
        // Unknown names and numbers.
        assertEquals(-1, ConvertUtil.toThirdType("nope"));
        // A null name is treated like an unknown one, giving -1.
        assertEquals(-1, ConvertUtil.toThirdType(null));
        assertEquals("", ConvertUtil.toLoginChannel(99));
        // An unknown number has no display name.
        assertEquals("", ConvertUtil.getThirdTypeName(-1));
    }

    @Test
    public void configLoginTypesBecomeNumbers() {
        // Names become numbers in the same order, and "unknown" is dropped rather than turned into
        // -1; "gp" is 5 and "ge" is 0.
        assertEquals(Arrays.asList(ConvertUtil.toThirdType("fb"), 5, 0),
                ConvertUtil.convertLoginTypes(Arrays.asList("fb", "gp", "unknown", "ge")));
        // A null list gives an empty list.
        assertTrue(ConvertUtil.convertLoginTypes(null).isEmpty());
    }

    @Test
    public void sharePlatformNamesAndMissingAppTips() {
        // Share platforms have their own numbering, separate from login types.
        assertEquals("facebook", ConvertUtil.toSharePlatformName(1));
        assertEquals("system", ConvertUtil.toSharePlatformName(3));
        assertEquals("vk", ConvertUtil.toSharePlatformName(9));
        assertEquals("wechat", ConvertUtil.toSharePlatformName(12));
        assertEquals("instagram", ConvertUtil.toSharePlatformName(16));
        // Number 2 has no share platform name.
        assertEquals("", ConvertUtil.toSharePlatformName(2));

        Context context = RuntimeEnvironment.getApplication();
        // The expected text is looked up by resource name, so the test needs no generated R class
        // for it.
        String wx = context.getString(context.getResources().getIdentifier("global_share_no_wx_hint", "string",
                context.getPackageName()));
        // Share platform 12 gives the same hint text looked up above.
        assertEquals(wx, ConvertUtil.getAppNotInstalledTip(context, 12));
        assertFalse(ConvertUtil.getAppNotInstalledTip(context, 1).isEmpty());
        assertFalse(ConvertUtil.getAppNotInstalledTip(context, 9).isEmpty());
        assertFalse(ConvertUtil.getAppNotInstalledTip(context, 16).isEmpty());
        // The system share sheet needs no app.
        assertEquals("", ConvertUtil.getAppNotInstalledTip(context, 3));
        // Only the WeChat login reports a missing app; its hint is the same text.
        assertEquals(wx, ConvertUtil.getAppNotInstalledHint(context, ConvertUtil.toThirdType("wechat")));
        // The guest type gets no hint.
        assertEquals("", ConvertUtil.getAppNotInstalledHint(context, 0));
    }

    @Test
    public void thirdUsersKeepTheirTypeAsText() {
        // thirdType arrives as a JSON number.
        LoginBean bean = new Gson().fromJson("{\"uid\":\"7\",\"thirdUsers\":[{\"thirdType\":5},{\"thirdType\":1}]}",
                LoginBean.class);
        List<UserInfo.ThirdUser> users = ConvertUtil.convertThirdUsers(bean.getThirdUsers());
        assertEquals(2, users.size());
        // Each third-party user keeps its type as text, in the original order.
        assertEquals("5", users.get(0).getThirdType());
        assertEquals("1", users.get(1).getThirdType());
        // A null or empty list both give an empty list.
        assertTrue(ConvertUtil.convertThirdUsers(null).isEmpty());
        assertTrue(ConvertUtil.convertThirdUsers(Collections.<LoginBean.ThirdUser>emptyList()).isEmpty());
    }

    @Test
    public void locationMapHasTheFourKeys() {
        // The JSON has no city field.
        IpLocationResult result = new Gson().fromJson(
                "{\"ip\":\"10.0.0.1\",\"country\":\"KR\",\"region\":\"Seoul\"}", IpLocationResult.class);
        HashMap<String, String> map = ConvertUtil.toLocationMap(result);
        assertEquals("10.0.0.1", map.get("ip"));
        assertEquals("KR", map.get("country"));
        assertEquals("Seoul", map.get("region"));
        // A missing field becomes an empty string rather than null.
        assertEquals("", map.get("city"));
        // Exactly the four keys ip, country, region and city.
        assertEquals(4, map.size());
        // A null result gives an empty map.
        assertTrue(ConvertUtil.toLocationMap(null).isEmpty());
    }

    @Test
    public void timestampIsInSeconds() {
        // Milliseconds divided by 1000 gives whole seconds.
        long now = System.currentTimeMillis() / 1000L;
        long timestamp = ConvertUtil.getTimestamp();
        // A second boundary can fall between the two reads, so a difference of one is allowed.
        assertTrue(Math.abs(timestamp - now) <= 1);
        // A zero timestamp would mean it was not taken from the clock.
        assertNotEquals(0, timestamp);
    }
}
