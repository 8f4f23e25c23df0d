package com.tortatix.pwrdsdk_lib.aihelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.tortatix.gateway.gwsdk_library.GWSdkPlatform;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One purchase at a time: while a pay (consume-before-pay, order, store) is running, another pay
 * is dropped, and the running purchase still reports to the callback it was started with.
 */
@RunWith(RobolectricTestRunner.class)
public class PayAssistPlatformTest {

    private static final class PayEvents implements IPwrdSdkAPICallback.IPwrdPayCallback {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onPaySuccess() {
            events.add("success");
        }

        @Override
        public void onPayFail(int code, String msg) {
            events.add("fail:" + code + ":" + msg);
        }

        @Override
        public void onPayCancel() {
            events.add("cancel");
        }
    }

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An init without parameters leaves the gateway uninitialized, so its consume-before-pay
        // never answers and the first pay below stays in flight.
        GWSdkPlatform.getInstance().init(activity, null);
        SdkSessionState.getInstance().clearInstance();
        // Ends any purchase an earlier test left running (no callback is stored now).
        PayAssistPlatform.notifyPayCancel();
        LoginBean user = new Gson().fromJson("{\"uid\":\"1001\",\"token\":\"tok-1001\",\"loginType\":0}", LoginBean.class);
        SdkSessionState.getInstance().updateUserInfo(user);
    }

    @After
    public void tearDown() {
        PayAssistPlatform.notifyPayCancel();
        SdkSessionState.getInstance().clearInstance();
    }

    @Test
    public void aSecondPayWhileOneRunsIsDroppedAndKeepsTheFirstCallback() {
        PayEvents first = new PayEvents();
        PayEvents second = new PayEvents();

        PayAssistPlatform.pay(activity, "gem_1", "order-1", "role-1", "server-1", "https://cb.example/1", "extra-1", first, true);
        assertTrue(first.events.isEmpty());
        PayAssistPlatform.pay(activity, "gem_2", "order-2", "role-1", "server-1", "https://cb.example/2", "extra-2", second, true);

        // The store ends the running purchase: only its own caller hears it.
        PayAssistPlatform.notifyPayCancel();
        assertEquals(Collections.singletonList("cancel"), first.events);
        assertTrue(second.events.isEmpty());
    }

    @Test
    public void theNextPayIsTakenOnceTheRunningOneHasEnded() {
        PayEvents first = new PayEvents();
        PayAssistPlatform.pay(activity, "gem_1", "order-1", "role-1", "server-1", "https://cb.example/1", "extra-1", first, true);
        PayAssistPlatform.notifyPayFail(402, "gateway confirm fail");
        assertEquals(Collections.singletonList("fail:402:gateway confirm fail"), first.events);

        PayEvents next = new PayEvents();
        PayAssistPlatform.pay(activity, "gem_3", "order-3", "role-1", "server-1", "https://cb.example/3", "extra-3", next, true);
        PayAssistPlatform.notifyPaySuccess();
        assertEquals(Collections.singletonList("success"), next.events);
        assertEquals(1, first.events.size());
    }

    @Test
    public void withNoUserLoggedInNothingStarts() {
        SdkSessionState.getInstance().clearUserInfo();
        PayEvents nobody = new PayEvents();
        PayAssistPlatform.pay(activity, "gem_1", "order-1", "role-1", "server-1", "https://cb.example/1", "extra-1", nobody, true);

        // No purchase was started, so the next pay (with a user) is taken at once.
        LoginBean user = new Gson().fromJson("{\"uid\":\"1002\",\"token\":\"tok-1002\",\"loginType\":0}", LoginBean.class);
        SdkSessionState.getInstance().updateUserInfo(user);
        PayEvents next = new PayEvents();
        PayAssistPlatform.pay(activity, "gem_2", "order-2", "role-2", "server-2", "https://cb.example/2", "extra-2", next, true);
        PayAssistPlatform.notifyPayCancel();
        assertEquals(Collections.singletonList("cancel"), next.events);
        assertTrue(nobody.events.isEmpty());
    }
}
