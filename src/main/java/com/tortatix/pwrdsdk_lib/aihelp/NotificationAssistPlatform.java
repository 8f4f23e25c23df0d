/*
 * Registers the device for push notifications with the SDK server. When a push contract is set and
 * the terms page is still enabled, registration waits for the user's agreement on a consent
 * screen. Otherwise it runs when the stored agreement and settings flags allow it. Registration
 * sends the cached Firebase token when present and otherwise fetches one and caches it first. Role
 * updates always send the cached value.
 */
package com.tortatix.pwrdsdk_lib.aihelp;

import sdk.base.lib.util.Logger;
import sdk.base.lib.util.SpHelper;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.tortatix.pwrdsdk_lib.bean.RoleInfo;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.net.LibApiRequests;
import com.tortatix.pwrdsdk_lib.net.observer.RegisterPwrdPushObserver;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;
import com.tortatix.pwrdsdk_lib.ui.ActivityTransparent;
import com.tortatix.pwrdsdk_lib.ui.FragmentNotificationAgreeHint;

public class NotificationAssistPlatform {

    public static void registerPush(final Context context, final String uid, final String roleId,
                                    final String serverId, final int loginType) {
        // A non-empty push contract means consent rules apply; without one, only the settings
        // switch (default on) matters.
        if (!TextUtils.isEmpty(SdkSessionState.getInstance().getPushContract())) {
            if (SpHelper.getBoolean("preference_param_show_push_terms", true)) {
                // The listener is set on the fragment class before its screen starts. Agreeing
                // registers the device; disagreeing only logs and registers nothing.
                FragmentNotificationAgreeHint.setAgreeStateListener(new FragmentNotificationAgreeHint.AgreeStateListener() {
                    @Override
                    public void onAgreed() {
                        Logger.debug("NotificationAssistPlatform" + "registerPwrdPushInternal onAgreed");
                        registerPushWithoutTerms(context, uid, roleId, serverId, loginType);
                    }

                    @Override
                    public void onDisagreed() {
                        Logger.debug("NotificationAssistPlatform" + "registerPwrdPushInternal onDisagreed");
                    }
                });
                context.startActivity(ActivityTransparent.getIntent(context, FragmentNotificationAgreeHint.class));
            } else {
                // With the terms page turned off, both the stored agreement flag and the settings
                // switch must be set before registering.
                if (SpHelper.getFlag("preference_param_push_terms")
                        && SpHelper.getBoolean("preference_param_settings_push_state", true)) {
                    registerPushWithoutTerms(context, uid, roleId, serverId, loginType);
                }
            }
        } else if (SpHelper.getBoolean("preference_param_settings_push_state", true)) {
            registerPushWithoutTerms(context, uid, roleId, serverId, loginType);
        }
    }

    public static void registerPushWithoutTerms(Context context, final String uid, final String roleId,
                                                final String serverId, final int loginType) {
        // Plain registrations use isRoleUpdate false, so an empty cached token triggers a Firebase
        // fetch, and results go to a RegisterPwrdPushObserver.
        registerPushInternal(context, uid, roleId, serverId, loginType, false, new RegisterPwrdPushObserver(context));
    }

    /**
     * Re-registers for the current user's role with isRoleUpdate true. It does nothing, and the
     * observer is never called, when the session lacks user or role info.
     */
    public static void registerPushForRole(Context context, final int loginType, GameObserver<Object> gameObserver) {
        UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
        RoleInfo roleInfo = SdkSessionState.getInstance().getRoleInfo();
        if (userInfo != null && roleInfo != null) {
            registerPushInternal(context, userInfo.getUid(), roleInfo.getRoleId(),
                    roleInfo.getServerId(), loginType, true, gameObserver);
        }
    }

    private static void registerPushInternal(final Context context, final String uid,
                                             final String roleId, final String serverId,
                                             final int loginType, final boolean isRoleUpdate,
                                             final GameObserver<Object> gameObserver) {
        // Only a plain registration with no cached token fetches from Firebase; a role update goes
        // straight to the request even if the cached token is empty.
        if (!isRoleUpdate && TextUtils.isEmpty(SpHelper.getString("preference_param_push_token"))) {
            Logger.debug("NotificationAssistPlatform" + "Firebase pushToken is empty, get token from FirebaseInstanceId.getInstanceId");
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            // A failed or empty Firebase result returns without sending a request,
                            // so the observer gets no callback.
                            if (!task.isSuccessful()) {
                                Logger.error("NotificationAssistPlatform" + "getInstanceId failed: " + task.getException());
                                return;
                            }

                            if (task.getResult() == null) {
                                Logger.error("NotificationAssistPlatform" +
                                        "task.getResult() == null");
                                return;
                            }
                            // Get new Instance ID token
                            String androidToken = task.getResult().getToken();
                            // The token is cached before the request, so later calls skip the
                            // Firebase fetch even if this registration fails.
                            SpHelper.putString("preference_param_push_token", androidToken);
                            LibApiRequests.registerPush(context,
                                    androidToken,
                                    uid, roleId,
                                    serverId,
                                    loginType,
                                    isRoleUpdate,
                                    gameObserver);
                        }
                    });
        } else {
            LibApiRequests.registerPush(context, SpHelper.getString("preference_param_push_token"),
                    uid, roleId,
                    serverId,
                    loginType,
                    isRoleUpdate,
                    gameObserver);
        }
    }

}
