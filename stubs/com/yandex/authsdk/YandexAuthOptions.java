// Stand-in for the Yandex Login SDK 2.x (com.yandex.authsdk.YandexAuthOptions): reads the client id from the
// manifest meta-data com.yandex.auth.CLIENT_ID and throws IllegalStateException when it is missing.
package com.yandex.authsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class YandexAuthOptions {
    private final String clientId;
    private final boolean loggingEnabled;

    public YandexAuthOptions(Context context, boolean loggingEnabled) {
        String id = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get("com.yandex.auth.CLIENT_ID");
            id = value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            // handled below
        }
        if (id == null || id.isEmpty()) {
            throw new IllegalStateException("Application should provide com.yandex.auth.CLIENT_ID in the manifest meta-data");
        }
        this.clientId = id;
        this.loggingEnabled = loggingEnabled;
    }

    public String getClientId() {
        return clientId;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }
}
