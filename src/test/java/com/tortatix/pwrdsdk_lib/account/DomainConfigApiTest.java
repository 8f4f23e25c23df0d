/*
 * Checks DomainConfigApi.setGameDomains through what DomainUtils reads back. Each test sets a
 * domain, then has UnityStart forget the domains held in memory, so the current domain must come
 * from SpHelper storage. tearDown clears memory and storage, so the stored main domain does not
 * carry into other tests.
 */
package com.tortatix.pwrdsdk_lib.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import sdk.base.lib.util.SpHelper;

import com.tortatix.pwrdsdk_lib.utils.DomainUtils;
import com.wm.shh.zx.UnityStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game points the SDK at its account server with setGameDomains: the main domain is kept
 * (encrypted) across launches and is the first domain requests go to.
 */
@RunWith(RobolectricTestRunner.class)
public class DomainConfigApiTest {

    @After
    public void tearDown() throws Exception {
        UnityStart.forgetDomains();
        // Clears the stored main domain for later tests.
        SpHelper.putString("preference_param_game_main_domain", "");
    }

    @Test
    public void theMainDomainIsStoredEncryptedAndReadBackAsTheCurrentDomain() throws Exception {
        DomainConfigApi.setGameDomains("http://127.0.0.1:18080", null);

        String stored = SpHelper.getString("preference_param_game_main_domain");
        assertFalse(stored.isEmpty());
        // The stored text differs from the input, so the domain is not kept as plain text.
        assertNotEquals("http://127.0.0.1:18080", stored);

        // Without this, getCurrentDomain could return the in-memory value, and the read back from
        // storage would not be tested.
        UnityStart.forgetDomains();
        assertEquals("http://127.0.0.1:18080", DomainUtils.getCurrentDomain());
    }

    @Test
    public void aDomainWithoutSchemeGetsHttps() throws Exception {
        DomainConfigApi.setGameDomains("sdk.example", null);

        UnityStart.forgetDomains();
        assertEquals("https://sdk.example", DomainUtils.getCurrentDomain());
    }
}
