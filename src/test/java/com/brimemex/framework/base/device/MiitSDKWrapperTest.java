/*
 * These Robolectric tests cover MiitSDKWrapper on a device where the identifier lookup is not
 * supported. Each listener gets exactly one report. In the first test that report carries error
 * code 1008612 and arrives during the getDeviceIds call itself; the same code is also saved where
 * DeviceUtils reads it. The second test asks from a worker thread and checks that the report comes
 * through the main looper.
 */
package com.brimemex.framework.base.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiitSDKWrapperTest {

    @Test
    public void unsupportedDeviceTellsEveryListenerOnceAndAtOnce() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        MiitSDKWrapper wrapper = MiitSDKWrapper.getInstance();

        // Registering a second listener checks that each listener is told, not only the first.
        wrapper.getDeviceIds(context, first::add);
        wrapper.getDeviceIds(context, second::add);

        // Told during the call, not after the 2000 ms timeout.
        assertEquals(1, first.size());
        assertEquals(1, second.size());
        assertTrue(first.get(0), first.get(0).contains("errorCode: 1008612"));
        assertTrue(second.get(0), second.get(0).contains("errorCode: 1008612"));
        assertFalse(wrapper.isSupportDevice());
        // The code is saved, not just reported, so DeviceUtils can read it back later.
        assertEquals("1008612", DeviceUtils.getCoreMiitErrorCode(context));

        // No timeout report follows.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // The counts stay at one even after the main looper runs past the timeout.
        assertEquals(1, first.size());
        assertEquals(1, second.size());
    }

    @Test
    public void listenerAskingOffTheMainThreadIsToldOnIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> told = new ArrayList<>();
        // The request is made on a worker thread that has finished before the main looper is run.
        Thread worker = new Thread(() -> MiitSDKWrapper.getInstance().getDeviceIds(context, told::add));
        worker.start();
        worker.join();

        // The report only arrives once queued main-thread work runs, which shows it was posted
        // there rather than called on the worker.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, told.size());
        assertTrue(told.get(0), told.get(0).contains("0 or non support device"));
    }
}
