// Stand-in for the Naver Cafe SDK (com.naver.glink.android.sdk.Glink): keeps its settings; startHome opens
// no cafe, it records the cafe asked for and shows a toast.
package com.naver.glink.android.sdk;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Glink {
    /** One entry per startHome: "cafe <id> (video record on|off, screenshot on|off)". */
    public static final List<String> startedHomes = new CopyOnWriteArrayList<>();

    private static int cafeId = -1;
    private static boolean useVideoRecord = true;
    private static boolean useScreenshot = true;

    public static void init(Context context, String clientId, String clientSecret, int id) {
        cafeId = id;
    }

    public static void setUseVideoRecord(Context context, boolean use) {
        useVideoRecord = use;
    }

    public static void setUseScreenshot(Context context, boolean use) {
        useScreenshot = use;
    }

    public static void startHome(Context context) {
        if (cafeId < 0) {
            Log.w("Glink", "startHome before init");
            return;
        }
        String entry = "cafe " + cafeId + " (video record " + (useVideoRecord ? "on" : "off") + ", screenshot "
                + (useScreenshot ? "on" : "off") + ")";
        startedHomes.add(entry);
        Toast.makeText(context, "Naver Cafe: " + entry, Toast.LENGTH_SHORT).show();
    }
}
