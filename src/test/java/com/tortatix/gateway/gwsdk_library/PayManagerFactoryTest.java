/*
 * Checks that PayManagerFactory maps pay type 0 and 1 to the shared Google and ONE store
 * singletons and every other value to a NonePayManager. It also checks that TestCallbacks.Consume
 * receives a code sent through onConsumeFinish.
 */
package com.tortatix.gateway.gwsdk_library;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tortatix.gateway.gwsdk_library.billing.GooglePayFacade;
import com.tortatix.gateway.gwsdk_library.onestore.OneStorePayManager;
import com.tortatix.gateway.gwsdk_library.pay.NonePayManager;
import com.tortatix.gateway.gwsdk_library.pay.PayManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayManagerFactoryTest {

    @Test
    public void payTypeChoosesTheStore() {
        // assertSame rather than assertEquals: the factory must return the singleton instance
        // itself.
        assertSame(GooglePayFacade.getInstance(), PayManagerFactory.create(0));
        assertSame(OneStorePayManager.getInstance(), PayManagerFactory.create(1));
        // Huawei (3) is not a gateway store, nor is any other value.
        assertTrue(PayManagerFactory.create(3) instanceof NonePayManager);
        assertTrue(PayManagerFactory.create(-1) instanceof NonePayManager);
    }

    @Test
    public void consumeFinishReachesTheCallersOnConsumeResult() {
        TestCallbacks.Consume consume = new TestCallbacks.Consume();
        // Consume overrides only onConsumeResult, so the 1 stored in code can only reach it
        // because the interface's onConsumeFinish forwards there.
        consume.onConsumeFinish(1);
        assertTrue(consume.code == 1);
    }
}
