// Stand-in for Twitter Kit 3.x (com.twitter.sdk.android.core.TwitterCore): keeps the active session in memory.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>() {
        // Lost when the process ends; Twitter Kit persists sessions in shared preferences.
        private volatile TwitterSession active;

        @Override
        public TwitterSession getActiveSession() {
            return active;
        }

        @Override
        public void setActiveSession(TwitterSession session) {
            if (session == null) throw new IllegalArgumentException("Session must not be null!");
            active = session;
        }

        @Override
        public void clearActiveSession() {
            active = null;
        }
    };

    public static TwitterCore getInstance() {
        if (!Twitter.isInitialized()) throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        return INSTANCE;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
