package sdk.base.lib.util;

/**
 * Runs work off the calling thread, on the SDK's one background pool.
 */
public final class ThreadUtil {

    private ThreadUtil() {
    }

    public static void execute(Runnable task) {
        ExecutorUtils.getExecutor().execute(task);
    }
}
