/*
 * Checks CallGuard's window per call name: once isBlocked lets a name through, shouldBlock answers
 * true for that name, another name is not blocked, and the same name passes again after WINDOW_MS.
 */
package sdk.base.lib.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CallGuardTest {

    @Test
    public void aRepeatWithinTheWindowIsBlockedAndAnotherNameIsNot() {
        assertFalse(CallGuard.isBlocked("guardTestLogout"));
        assertTrue(CallGuard.shouldBlock("guardTestLogout"));
        assertFalse(CallGuard.isBlocked("guardTestShare"));
    }

    @Test
    public void theSameNameGoesThroughAgainAfterTheWindow() throws InterruptedException {
        assertFalse(CallGuard.isBlocked("guardTestPay"));
        // Sleeps 100 ms past the window as a margin.
        Thread.sleep(CallGuard.WINDOW_MS + 100);
        assertFalse(CallGuard.isBlocked("guardTestPay"));
    }
}
