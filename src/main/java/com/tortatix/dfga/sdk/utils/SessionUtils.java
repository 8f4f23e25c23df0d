package com.tortatix.dfga.sdk.utils;

import android.content.Context;

import java.util.UUID;

/**
 * One session id per process, until renew() starts a new one (DfgaPlatform.onRestart).
 */
public class SessionUtils {

    private static String sessionId;

    public static synchronized String getSessionId(Context context) {
        if (sessionId == null) {
            renew();
        }
        return sessionId;
    }

    public static synchronized void renew() {
        sessionId = UUID.randomUUID().toString().replace("-", "");
    }
}
