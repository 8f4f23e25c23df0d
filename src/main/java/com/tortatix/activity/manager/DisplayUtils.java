package com.tortatix.activity.manager;

import android.content.Context;

public class DisplayUtils {

    private DisplayUtils() {
    }

    public static DisplayUtils getInstance() {
        return InstanceHolder.instance;
    }

    public float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    private static class InstanceHolder {
        private static final DisplayUtils instance = new DisplayUtils();
    }
}
