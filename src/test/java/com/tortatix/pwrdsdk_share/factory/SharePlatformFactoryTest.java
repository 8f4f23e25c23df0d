/*
 * Checks that SharePlatformFactory.create returns a platform of the expected class for each share
 * code the callers use, and null for codes outside that set.
 */
package com.tortatix.pwrdsdk_share.factory;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharePlatformFactoryTest {

    @Test
    public void eachCodeTheCallersPassHasItsPlatform() {
        assertTrue(SharePlatformFactory.create(1) instanceof FacebookSharePlatform);
        // Codes 3, 9 and 16 all map to the intent-based platform class; only the type is checked,
        // not whether the three calls return the same instance.
        assertTrue(SharePlatformFactory.create(3) instanceof IntentSharePlatform);
        assertTrue(SharePlatformFactory.create(9) instanceof IntentSharePlatform);
        assertTrue(SharePlatformFactory.create(12) instanceof WeChatSharePlatform);
        assertTrue(SharePlatformFactory.create(16) instanceof IntentSharePlatform);
        // Codes no caller passes have no platform; ThirdShareManager only logs them.
        assertNull(SharePlatformFactory.create(0));
        assertNull(SharePlatformFactory.create(2));
        assertNull(SharePlatformFactory.create(5));
    }
}
