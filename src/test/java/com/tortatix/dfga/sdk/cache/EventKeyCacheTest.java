/*
 * Checks the duplicate filter in EventKeyCache against the timestamps carried by events. The cache
 * is static and shared by every test here. Each test therefore uses its own event keys ("t1-",
 * "t2-" and so on), so what one test leaves behind cannot match another's events.
 */
package com.tortatix.dfga.sdk.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tortatix.dfga.sdk.bean.Event;

import org.junit.Test;

public class EventKeyCacheTest {

    /**
     * Only type, key, ext and timestamp vary. The timestamp is passed in milliseconds and stored
     * as a string, so the windows are measured from these values, not from the clock.
     */
    private static Event event(String type, String eventKey, String ext, long timestamp) {
        return new Event()
                .setTaskId("4")
                .setType(type)
                .setEventKey(eventKey)
                .setEventUrl("default_url")
                .setExt(ext)
                .setTimestamp(String.valueOf(timestamp));
    }

    @Test
    public void typeOneRepeatIsRejectedUpToThreeSecondsAndAllowedAfter() {
        EventKeyCache.put(event("1", "t1-click", "NULL", 1000));

        // 4000 - 1000 = 3000 ms is still inside the window, while 4001 is 3001 ms and passes. A
        // gap of exactly three seconds is therefore rejected.
        assertFalse(EventKeyCache.isAllowed(event("1", "t1-click", "NULL", 2000)));
        assertFalse(EventKeyCache.isAllowed(event("1", "t1-click", "NULL", 4000)));
        assertTrue(EventKeyCache.isAllowed(event("1", "t1-click", "NULL", 4001)));
        // Other parameters make another key.
        assertTrue(EventKeyCache.isAllowed(event("1", "t1-click", "{\"a\":\"1\"}", 2000)));
    }

    @Test
    public void rejectedRepeatDoesNotMoveTheWindow() {
        EventKeyCache.put(event("1", "t2-click", "NULL", 1000));
        // This second put falls 2500 ms after the first, inside its window. The test expects the
        // window to stay anchored at 1000, which is why 4001 is allowed.
        EventKeyCache.put(event("1", "t2-click", "NULL", 3500));

        assertTrue(EventKeyCache.isAllowed(event("1", "t2-click", "NULL", 4001)));
    }

    @Test
    public void otherTypesUseASixtySecondWindow() {
        EventKeyCache.put(event("3", "t3-login", "NULL", 1000));
        // 61000 - 1000 = 60000 ms is rejected and 60001 ms passes, the same inclusive edge as type
        // 1 with a longer window.
        assertFalse(EventKeyCache.isAllowed(event("3", "t3-login", "NULL", 61000)));
        assertTrue(EventKeyCache.isAllowed(event("3", "t3-login", "NULL", 61001)));

        EventKeyCache.put(event("2", "t3-net", "NULL", 1000));
        assertFalse(EventKeyCache.isAllowed(event("2", "t3-net", "NULL", 61000)));
        assertTrue(EventKeyCache.isAllowed(event("2", "t3-net", "NULL", 61001)));
    }

    @Test
    public void eachCacheKeepsOnlyItsLatestKeyAndTypeTwoHasItsOwn() {
        EventKeyCache.put(event("2", "t4-net", "NULL", 1000));
        EventKeyCache.put(event("1", "t4-a", "NULL", 1000));
        EventKeyCache.put(event("1", "t4-b", "NULL", 1100));

        // "t4-a" was evicted by "t4-b", so its repeat passes.
        assertNull(EventKeyCache.getCachedEvent(event("1", "t4-a", "NULL", 1200)));
        assertTrue(EventKeyCache.isAllowed(event("1", "t4-a", "NULL", 1200)));
        // "t4-b" was put at 1100, only 100 ms before this check, so it is still rejected.
        assertFalse(EventKeyCache.isAllowed(event("1", "t4-b", "NULL", 1200)));
        // The type-1 puts did not touch the type-2 cache.
        assertFalse(EventKeyCache.isAllowed(event("2", "t4-net", "NULL", 1200)));
    }
}
