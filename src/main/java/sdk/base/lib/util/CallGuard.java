package sdk.base.lib.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops a repeat of the same call made too fast (a double tap): a call name seen again within
 * WINDOW_MS of its last let-through call is blocked. Each name has its own clock.
 */
public final class CallGuard {

    public static final long WINDOW_MS = 500L;

    private static final Map<String, Long> LAST_CALL = new HashMap<>();

    private CallGuard() {
    }

    /**
     * @return true when this call repeats the same call within the window and is to be dropped
     */
    public static synchronized boolean isBlocked(String callName) {
        long now = System.nanoTime() / 1_000_000L;
        Long last = LAST_CALL.get(callName);
        if (last != null && now - last < WINDOW_MS) {
            return true;
        }
        LAST_CALL.put(callName, now);
        return false;
    }

    public static boolean shouldBlock(String callName) {
        return isBlocked(callName);
    }
}
