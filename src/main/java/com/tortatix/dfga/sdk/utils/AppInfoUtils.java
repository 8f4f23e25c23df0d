/*
 * Reads the host app's own version code from the package manager and returns it as text.
 */
package com.tortatix.dfga.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

public class AppInfoUtils {

    /**
     * The app's version code, or "NULL" when the package cannot be read.
     */
    public static String getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From API 28 the long version code is read; older releases only offer the int
            // versionCode field.
            long code = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
            return String.valueOf(code);
        } catch (Exception e) {
            LogUtils.e("getVersionCode failed: " + e);
            // Same "NULL" text the events use for other missing values.
            return "NULL";
        }
    }
}
