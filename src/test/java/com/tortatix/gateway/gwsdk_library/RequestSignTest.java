/*
 * Checks the parameters that NetworkParamsUtil.buildPurchaseParams builds for a receipt submit.
 * The first test puts a fresh RSA private key in SdkConfig, rebuilds the signed text the way a
 * verifier would and checks the sign against the matching public key. The second shows that with
 * no key set the sign is an empty string. clearKey resets the shared key after each test, so the
 * tests do not depend on their order.
 */
package com.tortatix.gateway.gwsdk_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.tortatix.gateway.gwsdk_library.bean.SubmitParams;
import com.tortatix.gateway.gwsdk_library.network.NetworkParamsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class RequestSignTest {

    @After
    public void clearKey() {
        SdkConfig.getInstance().setPrivateKey(null);
    }

    @Test
    public void receiptSubmitIsSignedOverSortedNonEmptyFields() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // The key is stored as Base64 of its PKCS#8 encoding; NO_WRAP keeps line breaks out of the
        // text.
        SdkConfig.getInstance().setPrivateKey(Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP));
        SdkConfig.getInstance().setAppId("23");
        // The Purchase constructor parses the JSON and can throw, which is why this test declares
        // throws Exception and the next one wraps the call.
        Purchase purchase = new Purchase("{\"productId\":\"gem\",\"purchaseToken\":\"tok\",\"purchaseState\":1}", "sig");

        Map<String, String> params = NetworkParamsUtil.buildPurchaseParams(
                RuntimeEnvironment.getApplication(), new SubmitParams("uid-9"), "", purchase);

        // An empty order id is left out (a restore of an earlier purchase).
        assertFalse(params.containsKey("orderId"));
        assertEquals("23", params.get("appId"));
        // submitParams holds the SubmitParams object serialised as JSON, here only its appUserId.
        assertEquals("{\"appUserId\":\"uid-9\"}", params.get("submitParams"));
        // The sign is taken out first because it is not part of the text it signs.
        String sign = params.remove("sign");
        StringBuilder text = new StringBuilder();
        // Signed text: the remaining fields sorted by key, with null or empty values skipped,
        // written as key=value and joined with '&', e.g. appId=23&submitParams=... .
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        // Cuts the trailing '&'; this needs at least one appended field, which appId provides
        // here.
        text.setLength(text.length() - 1);
        // The algorithm must match the one the SDK signs with, or verify returns false.
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(text.toString().getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.decode(sign, Base64.NO_WRAP)));
    }

    @Test
    public void withoutPrivateKeyTheSignIsEmpty() {
        Purchase purchase;
        try {
            purchase = new Purchase("{\"productId\":\"gem\"}", "sig");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Map<String, String> params = NetworkParamsUtil.buildPurchaseParams(
                RuntimeEnvironment.getApplication(), new SubmitParams("uid-9"), "GW-1", purchase);
        assertEquals("GW-1", params.get("orderId"));
        // With no private key the sign is present but empty, and no exception is thrown.
        assertEquals("", params.get("sign"));
    }
}
