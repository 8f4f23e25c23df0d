package com.tortatix.activity.utils;

import android.content.Context;

/**
 * Resources of the app read by name; 0 or "" when there is none of that name.
 */
public class ResourceUtils {

    public static int getResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static String getStringValue(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * The colour's resource id.
     */
    public static int getColorRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }
}
