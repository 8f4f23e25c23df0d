package com.tortatix.dfga.sdk.utils;

import java.util.concurrent.TimeUnit;

public class TimeUtils {

    /**
     * The wall-clock time in milliseconds the given number of days before now.
     */
    public static long daysAgo(int days) {
        return System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
    }
}
