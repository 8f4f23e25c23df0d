package sdk.base.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The clock as callers read it: currentTime in milliseconds, currentTimeSeconds and getCurrentTime
 * in seconds (the unit of the server's timestamp).
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    public static long getCurrentTime() {
        return currentTimeSeconds();
    }

    /**
     * Formats a time in milliseconds with the pattern, in the device's time zone.
     */
    public static String format(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
    }
}
