package sdk.base.lib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's one background pool: threads made on demand, reused while idle.
 */
public final class ExecutorUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ExecutorUtils() {
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
