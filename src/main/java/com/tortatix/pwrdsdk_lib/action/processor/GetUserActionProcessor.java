/*
 * Answers a page request for the current player's identity. It reads user and game info from the
 * shared SdkSessionState and copies them into a JsUserInfo. It adds the configured appId and a
 * stored time value, then replies at once with code 0 and that object as data. The action carries
 * no data, so nothing is parsed.
 */
package com.tortatix.pwrdsdk_lib.action.processor;

import sdk.base.lib.util.SpHelper;

import android.content.Context;

import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.pwrdsdk_lib.bean.GameInfo;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.bean.js_bean.JsResultBean;
import com.tortatix.pwrdsdk_lib.bean.js_bean.JsUserInfo;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;

import java.lang.reflect.Type;

import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.util.JsonUtils;
import sdk.base.lib.util.Logger;

/**
 * 获取用户信息功能模块 js action 处理类
 */
public class GetUserActionProcessor extends BaseActionProcessor<Object> {

    @Override
    protected Type getParamType() {
        return null;
    }

    @Override
    protected void handleParam(Context context, Object param, ResultCallBack cb) {
        GameInfo gameInfo = SdkSessionState.getInstance().getGameInfo();
        UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
        JsUserInfo jsUserInfo = new JsUserInfo();

        // With no user in the session, uid, token, login type and third-party users are not set on
        // the reply, while the game fields below are still filled.
        if (userInfo != null) {
            jsUserInfo.setUid(userInfo.getUid());
            jsUserInfo.setToken(userInfo.getToken());
            jsUserInfo.setLoginType(userInfo.getType());
            jsUserInfo.setThirdUsersImmutable(userInfo.getThirdUsers());
        }
        jsUserInfo.setRoleId(gameInfo.getRoleId());
        jsUserInfo.setServerId(gameInfo.getServerId());
        jsUserInfo.setVip(gameInfo.getVip());
        jsUserInfo.setLevel(gameInfo.getLevel());
        jsUserInfo.setOfflineTime(gameInfo.getOfflineTime());
        jsUserInfo.setExtraJSONInfo(gameInfo.getExtraJSONInfo());
        // appId is read from the SDK config for this context, the same key ActivitySdkManager uses
        // when it signs the activity page.
        jsUserInfo.setAppId(ConfigUtils.getConfigValue(context, "appId"));
        // String.valueOf turns the stored value into text for the page, whatever type SpHelper
        // returns it as.
        jsUserInfo.setTimediff(String.valueOf(SpHelper.getValue("preference_param_time_d_value")));
        String json = JsonUtils.toJson(new JsResultBean(0, "success", jsUserInfo));
        Logger.debug("GetUserActionProcessor--getUserInfo = " + json);
        cb.onResult(json);
    }

    @Override
    protected String getLogTag() {
        return "GetUserActionProcessor--";
    }

}
