package com.tortatix.pwrdsdk_lib.moudle.record;

import sdk.base.lib.util.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tortatix.pwrdsdk_lib.bean.GameInfo;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;

/**
 * Woken by the alarm that SdkInitializer.scheduleRoleLoginRecord sets: records the login of the
 * role the game last reported once more, marked "auto". Nothing is recorded while no user is
 * logged in or no role is held (a process started afresh for the alarm, or a role logged out).
 */
public class RoleLoginRecordReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
        GameInfo gameInfo = SdkSessionState.getInstance().getGameInfo();
        if (userInfo == null || TextUtils.isEmpty(gameInfo.getRoleId())) {
            Logger.debug("---RoleLoginRecordReceiver---no role to record");
            return;
        }
        // A missing ip or port goes as empty, which leaves the stored one in place.
        GameRecord.getRecorder().recordRoleLoginAuto(context.getApplicationContext(), userInfo.getUid(),
                gameInfo.getRoleId(), gameInfo.getServerId(), gameInfo.getVip(), gameInfo.getLevel(),
                emptyIfNull(gameInfo.getIp()), emptyIfNull(gameInfo.getPort()), true);
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
