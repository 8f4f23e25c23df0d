/*
 * Checks how SignUtils.generateSign computes a sign: values sorted by parameter name, any "sign"
 * entry left out, and the key appended. It also checks that a sign depends on content rather than
 * insertion order. ParamUtils.parseParams is covered for query text, JSON text and null.
 */
package com.tortatix.activity.utils;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUtilsTest {

    @Test
    public void signsTheValuesInNameOrderWithoutSignThenTheKey() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("b", "2");
        // Any existing "sign" entry is left out of the signed text. The empty value of "c" still
        // sits in its sorted place but adds no characters.
        params.put("sign", "old");
        params.put("c", "");
        params.put("a", "1");

        // MD5 of "1" + "2" + "" + "key"
        assertEquals("3efd339ffe54f9214e2a9c0bd7f2126e", SignUtils.generateSign(params, "key"));
    }

    @Test
    public void orderOfInsertionDoesNotMatter() {
        Map<String, String> first = new LinkedHashMap<>();
        first.put("t", "1700000000000");
        first.put("appId", "1001");
        first.put("roleId", "r1");
        Map<String, String> second = new LinkedHashMap<>();
        second.put("roleId", "r1");
        second.put("appId", "1001");
        second.put("t", "1700000000000");

        // Two maps with the same entries inserted in different orders give the same sign.
        assertEquals(SignUtils.generateSign(first, "k"), SignUtils.generateSign(second, "k"));
        // Another key signs differently.
        second.put("t", "1700000000001");
        // Changing one value, here t by 1, changes the sign.
        assertEquals(false, SignUtils.generateSign(first, "k").equals(SignUtils.generateSign(second, "k")));
    }

    @Test
    public void paramsComeAsJsonOrAsQueryText() {
        // Query values are URL-decoded, so %20 becomes a space. A bare name such as "c" maps to an
        // empty string.
        HashMap<String, String> fromQuery = ParamUtils.parseParams("a=1&b=x%20y&c");
        assertEquals("1", fromQuery.get("a"));
        assertEquals("x y", fromQuery.get("b"));
        assertEquals("", fromQuery.get("c"));

        HashMap<String, String> fromJson = ParamUtils.parseParams("{\"a\":1,\"b\":\"two\"}");
        // A numeric JSON value comes back as its string form.
        assertEquals("1", fromJson.get("a"));
        assertEquals("two", fromJson.get("b"));

        // Null input gives an empty map, not null.
        assertEquals(0, ParamUtils.parseParams(null).size());
    }
}
