/*
 * Throttles repeated events: isAllowed looks up the last accepted event with the same key and lets
 * the new one through only if enough time lies between their timestamps, and put records an
 * accepted event. Type "2" events use one map and every other type shares the other. After each
 * put the map is trimmed to one entry, so each map remembers only its most recently accepted key.
 */
package com.tortatix.dfga.sdk.cache;

import com.tortatix.dfga.sdk.bean.Event;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 1.防止在短时间内发送类型为1的重复事件
 * 2.防止在短时间内发送类型为2的重复事件
 */

public class EventKeyCache {

    private static LinkedHashMap<String, Event> type1Events = new LinkedHashMap<String, Event>();
    private static LinkedHashMap<String, Event> type2Events = new LinkedHashMap<String, Event>();

    public static synchronized boolean isAllowed(Event event) {
        Event cachedEvent = getCachedEvent(event);
        return cachedEvent == null || isIntervalElapsed(cachedEvent, event);
    }

    static Event getCachedEvent(Event event) {
        if (event == null) return null;
        switch (event.getType()) {
            case "2":
                return type2Events.get(event.makeKeyByEvent());
            default:
                return type1Events.get(event.makeKeyByEvent());
        }
    }

    /**
     * The interval follows the new event's type: type "1" needs more than 3000 ms, so cached 1000
     * and new 4001 pass while 4000 does not; type "2" and every other type need more than 60000
     * ms.
     */
    private static boolean isIntervalElapsed(Event cachedEvent, Event e) {
        // 类型1间隔:3秒
        // 其他类型间隔:60秒
        long interval = "1".equals(e.getType()) ? 3000 : 60000;
        // 上次时间
        long lastTime = 0;
        // 本次时间
        long time;
        // If either timestamp fails to parse, time and lastTime both end at 0, so the check
        // becomes 0 > interval and the event is refused.
        try {
            long cachedTime = Long.parseLong(cachedEvent.getTimestamp());
            time = Long.parseLong(e.getTimestamp());
            lastTime = cachedTime;
        } catch (Exception exception) {
            time = 0;
        }
        return time - lastTime > interval;
    }

    public static synchronized void put(Event event) {
        // Refused events are not stored, so the window keeps counting from the last accepted event
        // rather than restarting with each attempt.
        if (!isAllowed(event)) return;
        String key = event.makeKeyByEvent();
        String type = event.getType();
        LinkedHashMap<String, Event> caches = selectCache(event);
        // 先移除再放入，使该事件成为最新的条目
        caches.remove(key);
        caches.put(key, event);
        int size = "1".equals(type) ? 1 : 1;
        trimToSize(caches, size);
    }

    private static LinkedHashMap<String, Event> selectCache(Event event) {
        switch (event.getType()) {
            case "2":
                return type2Events;
            default:
                return type1Events;
        }
    }

    /**
     * Remove the eldest entries until the total of remaining entries is at or
     * below the requested size.
     *
     * @param maxSize the maximum size of the cache before returning.
     */
    private static void trimToSize(LinkedHashMap<String, Event> caches, int maxSize) {
        if (caches.isEmpty()) {
            throw new IllegalStateException("EventKeyCache.sizeOf() is reporting inconsistent results!");
        }
        while (caches.size() > maxSize) {
            Map.Entry<String, Event> toEvict = caches.entrySet().iterator().next();
            caches.remove(toEvict.getKey());
        }
    }
}
