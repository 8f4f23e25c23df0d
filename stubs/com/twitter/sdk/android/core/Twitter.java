// Stand-in for Twitter Kit 3.x (com.twitter.sdk.android.core.Twitter): holds the config from initialize.
package com.twitter.sdk.android.core;

public class Twitter {
    private static volatile Twitter instance;

    private final TwitterAuthConfig authConfig;

    private Twitter(TwitterConfig config) {
        // A null authConfig stays null here; Twitter Kit instead reads the consumer key and secret
        // from string resources.
        this.authConfig = config.authConfig;
    }

    public static void initialize(TwitterConfig config) {
        instance = new Twitter(config);
    }

    public static Twitter getInstance() {
        if (instance == null) throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        return instance;
    }

    static boolean isInitialized() {
        return instance != null;
    }

    public TwitterAuthConfig getTwitterAuthConfig() {
        return authConfig;
    }
}
