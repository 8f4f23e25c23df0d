// Stand-in for the help-chat SDK (com.ljoy.chatbot.sdk.ELvaChatServiceSdk): init reports ready at once;
// the FAQ and the chat open a plain screen (ChatScreenActivity) listing what they were given.
package com.ljoy.chatbot.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.TreeMap;

public class ELvaChatServiceSdk {
    public interface OnInitializationCallback {
        void onInitialized();
    }

    private static OnInitializationCallback initCallback;
    private static Context appContext;
    private static String appId;
    private static String domain;
    private static String userId;
    private static String userName;
    private static String language;

    public static void setOnInitializedCallback(OnInitializationCallback callback) {
        initCallback = callback;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setSDKLanguage(String lang) {
        language = lang;
    }

    /**
     * Keeps the context and app identifiers, ignores appSecret, and calls the init callback at
     * once on the caller's thread.
     */
    public static void init(Activity activity, String appSecret, String appDomain, String appIdentifier) {
        appContext = activity.getApplicationContext();
        domain = appDomain;
        appId = appIdentifier;
        if (initCallback != null) initCallback.onInitialized();
    }

    public static void showFAQs(HashMap<String, Object> config) {
        open("FAQ", "user: " + userName + " (" + userId + ")\nconfig: " + new TreeMap<>(config));
    }

    public static void showElva(String name, String id, String extra, String showVip, HashMap<String, Object> config) {
        open("Chat", "user: " + name + " (" + id + ")\nextra: " + extra + "\nshowVip: " + showVip
                + "\nconfig: " + new TreeMap<>(config));
    }

    private static void open(String title, String text) {
        // Before init, a request only logs a warning and opens nothing.
        if (appContext == null) {
            Log.w("ELvaChatServiceSdk", title + " asked before init");
            return;
        }
        appContext.startActivity(new Intent(appContext, ChatScreenActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(ChatScreenActivity.EXTRA_TITLE, "Help " + title)
                .putExtra(ChatScreenActivity.EXTRA_TEXT, "app: " + appId + " @ " + domain + "\nlanguage: " + language
                        + "\n" + text));
    }
}
