/*
 * Operations the manager forwards to the active platform: activity results and sign-out.
 */
package com.tortatix.pwrdsdk_login.platform;

import android.content.Intent;

public interface LoginPlatform {
    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void logout();
}
