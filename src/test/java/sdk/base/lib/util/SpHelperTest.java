package sdk.base.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpHelperTest {

    @Test
    public void aValuePutByOneCallerIsReadByTheOthers() {
        // SdkInitializer stores the adid; PwrdSdkFacade and DeviceInfoUtil read it back.
        SpHelper.putString("preference_param_advertising_id", "adid-1");
        assertEquals("adid-1", SpHelper.get("preference_param_advertising_id"));
        assertEquals("adid-1", SpHelper.getString("preference_param_advertising_id"));

        // GetConfigObserver stores the server time offset; LibApiRequests and the web page read it.
        SpHelper.put("preference_param_time_d_value", 42L);
        assertEquals(42L, SpHelper.getLong("preference_param_time_d_value"));
        assertEquals("42", String.valueOf(SpHelper.getValue("preference_param_time_d_value")));

        // GameAccountDeleteObserver sets the flag that LoginAssistPlatform reads and clears.
        SpHelper.put("preference_param_show_login_token", true);
        assertTrue(SpHelper.getBoolean("preference_param_show_login_token", false));
        SpHelper.putValue("preference_param_show_login_token", Boolean.FALSE);
        assertFalse(SpHelper.getBoolean("preference_param_show_login_token", true));
    }
}
