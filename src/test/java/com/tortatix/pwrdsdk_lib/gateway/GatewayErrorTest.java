/*
 * Checks GatewayError.fromCode, which takes a raw code and returns an object whose code and
 * message fields the tests read. Each case goes through assertMaps. The expected message is either
 * a literal English text or a string resource looked up by name, so the tests compare against the
 * default-locale strings.
 */
package com.tortatix.pwrdsdk_lib.gateway;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A store or gateway error code becomes the code and localized text a failed pay shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayErrorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Resolves a string resource by its name at run time; if the name is missing, getIdentifier
     * returns 0 and getString throws Resources.NotFoundException instead of the assert quietly
     * comparing wrong text.
     */
    private String text(String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    private void assertMaps(int code, int expectedCode, String expectedText) {
        GatewayError error = GatewayError.fromCode(context, code);
        assertEquals(expectedCode, error.code);
        assertEquals(expectedText, error.message);
    }

    @Test
    public void googlePlayCodesHaveTheirOwnTexts() {
        // A literal text pins the English wording itself, while the text(...) cases only pin which
        // resource fromCode picks.
        assertMaps(108, 108, "You already own this product.");
        assertMaps(104, 104, text("global_lib_gw_google_billing_unavailable"));
        assertMaps(111, 111, text("global_lib_gw_google_pending_purchase"));
        // 107 keeps its code and shows the generic text.
        assertMaps(107, 107, text("global_lib_gw_unknown"));
    }

    @Test
    public void oneStoreCodesHaveTheirOwnTexts() {
        assertMaps(10, 10, "Please sign in to ONE store.");
        assertMaps(-24, -24, text("global_lib_gw_one_error_disconnect"));
        assertMaps(1002, 1002, text("global_lib_gw_one_error_signature_verification"));
        assertMaps(1004, 1004, text("global_lib_gw_unknown"));
    }

    @Test
    public void huaweiCodesHaveTheirOwnTexts() {
        assertMaps(60051, 60051, text("global_lib_huawei_state_product_owned"));
        assertMaps(60090, 60090, "The HUAWEI checkout could not be opened.");
        // -1 from any store reads as the Huawei failure text.
        assertMaps(-1, -1, text("global_lib_huawei_state_failed"));
    }

    @Test
    public void gatewayCodesHaveTheirOwnTexts() {
        assertMaps(-3, -3, text("global_lib_gw_server_confirm_error"));
        assertMaps(-5, -5, "The product was not found in the store.");
    }

    @Test
    public void anUnknownCodeBecomesMinus1000WithTheGenericText() {
        // 999 has no mapping and is replaced by -1000, unlike 107, which keeps its own code; 0
        // falls to -1000 too. Read together, the two lines pin the generic resource's English
        // text.
        assertMaps(999, -1000, "Payment failed. Please try again later.");
        assertMaps(0, -1000, text("global_lib_gw_unknown"));
    }
}
