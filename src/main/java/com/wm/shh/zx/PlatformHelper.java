/*
 * A singleton that answers channel and device queries from the activity given to init. Every
 * getter reads that activity, so init must be called first. The channel values come from
 * GatewayPayType and the MAC address from the Wi-Fi service.
 */
package com.wm.shh.zx;

import android.app.Activity;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tortatix.pwrdsdk_lib.pay.GatewayPayType;

/**
 * Channel and device facts the game logs at start.
 */
public class PlatformHelper {

    private static final PlatformHelper INSTANCE = new PlatformHelper();
    /**
     * Set by init and held for the singleton's lifetime.
     */
    private Activity activity;

    public static PlatformHelper getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    /** The store channel: the configured gateway pay type. */
    public String getChannel() {
        return String.valueOf(GatewayPayType.getGatewayPayType(activity));
    }

    public String getChannelName() {
        // Pay type 1 is named onestore, 3 huawei, and any other value, such as 0 or 2, google.
        switch (GatewayPayType.getGatewayPayType(activity)) {
            case 1:
                return "onestore";
            case 3:
                return "huawei";
            default:
                return "google";
        }
    }

    public String getLocalMacAddress() {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Activity.WIFI_SERVICE);
        // Without the Wi-Fi service or its connection info the result is an empty string.
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null ? "" : info.getMacAddress();
    }

    /** The media id: the store channel's pay type code. */
    public String GetMediaID() {
        return GatewayPayType.getGatewayPayTypeCode(activity);
    }
}
