package com.tortatix.gateway.gwsdk_library.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Reads the game's config values, which ship as resources named by their key.
 */
public class ConfigReader {

    /** Throws Resources.NotFoundException when the key is not configured. */
    public static String getString(Context context, String key) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(key, "string", context.getPackageName());
        if (id == 0) {
            throw new Resources.NotFoundException("config " + key + " is missing");
        }
        return resources.getString(id);
    }

    /**
     * Reads an integer resource, or a string resource holding a number. Throws when the key is not
     * configured or is not a number.
     */
    public static int getInt(Context context, String key) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(key, "integer", context.getPackageName());
        if (id != 0) {
            return resources.getInteger(id);
        }
        return Integer.parseInt(getString(context, key).trim());
    }
}
