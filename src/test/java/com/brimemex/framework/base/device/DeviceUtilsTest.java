/*
 * These Robolectric tests cover DeviceUtils' device id. The UUID is 32 lowercase hex digits, it
 * stays the same across calls and in its v2 form, and it is stored in the CORE_DEVICE preferences.
 * getDfgaUdid takes the first non-empty value of the advertising id, the second id, then that
 * UUID.
 */
package com.brimemex.framework.base.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void deviceUuidIsMadeOnceAndKeptWhereTheDeviceKeyIsLookedFor() {
        Context context = RuntimeEnvironment.getApplication();
        String uuid = DeviceUtils.getDeviceUUID(context);

        assertTrue(uuid, uuid.matches("[0-9a-f]{32}"));
        // The second call must read the stored value back rather than make a new one.
        assertEquals(uuid, DeviceUtils.getDeviceUUID(context));
        assertEquals(uuid, DeviceUtils.getDeviceUUID_v2(context));
        // DeviceInfoUtil reads this file and key as its first device-key candidate.
        assertEquals(uuid, context.getSharedPreferences("CORE_DEVICE", Context.MODE_PRIVATE)
                .getString("CORE_DEVICE_UUID_NEW", null));
    }

    @Test
    public void dfgaUdidPrefersAdvertisingIdThenAppsFlyerIdThenDeviceUuid() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("ad-1", DeviceUtils.getDfgaUdid(context, "ad-1", "af-1"));
        assertEquals("af-1", DeviceUtils.getDfgaUdid(context, "", "af-1"));
        // Null and empty both count as missing, so both fall through to the device UUID.
        assertEquals(DeviceUtils.getDeviceUUID(context), DeviceUtils.getDfgaUdid(context, null, ""));
    }
}
