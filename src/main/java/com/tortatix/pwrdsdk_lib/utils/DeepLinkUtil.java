/*
 * Recognises the app's event deep link, whose scheme is "sdkgame" followed by the configured
 * facebook_app_id and whose host is event, and turns it into a RecordEvent. parseDeepLinkEvent
 * takes the event name from the eventName query parameter and collects the other &-separated pairs
 * as parameters. isDeepLinkAvailable checks whether an activity in this package resolves that
 * link.
 */
package com.tortatix.pwrdsdk_lib.utils;

import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.util.Logger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.tortatix.pwrdsdk_lib.bean.param_bean.RecordEvent;

import java.util.HashMap;

public class DeepLinkUtil {

    public static RecordEvent parseDeepLinkEvent(Context context, Intent intent) {
        RecordEvent recordEvent = null;
        if (intent == null) {
            return null;
        }
        Uri data = intent.getData();
        if (data == null) {
            return null;
        }
        String deepLink = "sdkgame" + ConfigUtils.getString(context, "facebook_app_id") + "://event";
        String url = data.toString();
        Logger.error("DeepLinkUtil--url:" + url);
        String eventName = data.getQueryParameter("eventName");
        if (!TextUtils.isEmpty(url) && url.startsWith(deepLink)
                && !TextUtils.isEmpty(eventName)) {
            // Splitting the whole URL on & leaves the scheme, path and first query pair in element
            // 0, so that first pair is skipped. For example, "...://event?eventName=a&level=3"
            // gives params {level=3}. Values are taken as written, without URL decoding, and
            // "k=a=b" is cut to k=a.
            String[] urlArray = url.split("&");
            String[] params;
            HashMap<String, String> paramMap = new HashMap<>();
            if (urlArray.length >= 2) {
                for (int i = 1; i < urlArray.length; i++) {
                    params = urlArray[i].split("=");
                    // 跳过没有值的参数
                    if (params.length >= 2) {
                        // A repeated key keeps its last value.
                        paramMap.put(params[0], params[1]);
                    }
                }
            }
            recordEvent = new RecordEvent();
            recordEvent.setEventName(eventName);
            recordEvent.setParams(paramMap);
        }
        return recordEvent;
    }

    /**
     * target deeplink is available or not
     */
    public static boolean isDeepLinkAvailable(Context context) {
        try {
            Intent testIntent = new Intent();
            testIntent.setAction(Intent.ACTION_VIEW);
            testIntent.setPackage(context.getPackageName());
            String deepLink = "sdkgame" + ConfigUtils.getString(context, "facebook_app_id") + "://event";
            Logger.debug("DeepLinkUtil--deepLink: " + deepLink);
            testIntent.setData(Uri.parse(deepLink));
            // MATCH_DEFAULT_ONLY limits the lookup to activities that accept the DEFAULT category,
            // which an implicit VIEW intent needs.
            ResolveInfo info = context.getPackageManager().resolveActivity(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
            return info != null;
        } catch (Exception e) {
            Logger.debug("DeepLinkUtil--", e);
            // Any exception during the lookup is logged and reported as available (true).
            return true;
        }
    }
}
