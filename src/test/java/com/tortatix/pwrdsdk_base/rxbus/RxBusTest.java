/*
 * Checks that RxBus delivers a post only to subscribers of the same key whose type matches the
 * payload, and that unRegister by tag ends delivery.
 */
package com.tortatix.pwrdsdk_base.rxbus;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RxBusTest {

    @Test
    public void keyedPostReachesOnlyItsKeyAndStopsAfterUnRegister() {
        RxBus bus = RxBus.getInstance();
        List<String> wechat = new ArrayList<>();
        List<String> other = new ArrayList<>();
        bus.doSubscribe("test-a", "wechat_code", String.class, wechat::add);
        bus.doSubscribe("test-b", "other_key", String.class, other::add);

        bus.post("wechat_code", "code-1");
        // Same key but an Integer payload: the String subscriber does not receive it.
        bus.post("wechat_code", 42);
        assertEquals(List.of("code-1"), wechat);
        assertEquals(List.of(), other);

        bus.unRegister("test-a");
        bus.post("wechat_code", "code-2");
        assertEquals(List.of("code-1"), wechat);
        // RxBus is a shared singleton, so the second subscription is removed as well to keep it
        // out of other tests.
        bus.unRegister("test-b");
    }
}
