/*
 * Opens the Naver Cafe home screen through the Glink SDK after initializing it from config values.
 * initNaverCafe first checks by reflection that the Glink class is present, then checks that the
 * client id, client secret and cafe id keys can be read; if either check fails, it logs and
 * returns early. start then turns off video recording and screenshots before opening the home
 * screen.
 */
package com.tortatix.pwrdsdk_lib.cafe;

import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.util.Logger;

import android.content.Context;

import com.naver.glink.android.sdk.Glink;

public class NaverCafeManager {

    private static void initNaverCafe(Context context) {
        try {
            Class.forName("com.naver.glink.android.sdk.Glink");
        } catch (Exception e) {
            Logger.info("---NaverCafeManager---cafeSDK does not exits", e);
            return;
        }
        // Reading the values throws when they are missing from the config
        try {
            String OAuthClientId = ConfigUtils.getString(context, "naver_oauth_client_id");
            String OAuthClientSecret = ConfigUtils.getString(context, "naver_oauth_client_secret");
            int cafe_id = ConfigUtils.getInt(context, "naver_cafe_id");
        } catch (Exception e) {
            Logger.info("---NaverCafeManager---naver_oauth_client_id，naver_oauth_client_secret and  naver_cafe_id does not config in pwrdsdk_config", e);
            return;
        }

        // The three config values are read again here; the reads above only confirm that they are
        // present.
        Glink.init(context, ConfigUtils.getString(context, "naver_oauth_client_id"), ConfigUtils.getString(context, "naver_oauth_client_secret"), ConfigUtils.getInt(context, "naver_cafe_id"));
    }

    public static void start(Context context) {
        initNaverCafe(context);
        Glink.setUseVideoRecord(context, false);
        Glink.setUseScreenshot(context, false);
        Glink.startHome(context);
    }
}
