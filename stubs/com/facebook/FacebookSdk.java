// Stand-in for the Facebook Android SDK (com.facebook.FacebookSdk): SDK-wide settings. The executor is kept;
// the stand-in's Graph answers need no background work, so they are posted to the main thread directly.
package com.facebook;

import java.util.concurrent.Executor;

public final class FacebookSdk {
    private static volatile Executor executor;

    private FacebookSdk() {
    }

    public static void setExecutor(Executor executor) {
        if (executor == null) throw new NullPointerException("executor must not be null");
        FacebookSdk.executor = executor;
    }
}
