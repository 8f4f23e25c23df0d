/*
 * Applies the client configuration fetched from the server. It compares the server's Facebook app
 * id and AppsFlyer dev key with the local ones, and a mismatch is only logged. It schedules
 * role-login recording when enabled, stores the server/local clock difference, and then hands the
 * bean to the callback. Errors are logged and passed to onFail.
 */
package com.tortatix.pwrdsdk_lib.net.observer;

import sdk.base.lib.util.DateFormatter;
import sdk.base.lib.util.Logger;
import sdk.base.lib.util.SpHelper;

import android.app.Activity;
import android.content.Context;

import com.tortatix.pwrdsdk_lib.aihelp.SdkInitializer;
import com.tortatix.pwrdsdk_lib.bean.GetConfigBean;
import com.tortatix.pwrdsdk_lib.net.observer.base.UIObserver;
import com.tortatix.pwrdsdk_lib.utils.SdkConfigChecker;

public class GetConfigObserver extends UIObserver<GetConfigBean> {


    private GetConfigCallback callback;

    public GetConfigObserver(Context context,GetConfigCallback callback) {
        super(context);
        this.callback=callback;
    }


    @Override
    protected void onSuccess(GetConfigBean getConfigBean) {

        // The context is cast to Activity, so this observer must be built with an Activity or the
        // cast throws.
        if (!SdkConfigChecker.checkFacebookAppId((Activity) mContext, getConfigBean.getAdidFacebook())) {
            Logger.e("---UIObserver---   facebook_app_id is inconsistent with the server!");
        }

        // getAppsFlyerConfig() is dereferenced directly, so the response must include that
        // section.
        if (!SdkConfigChecker.checkAfDevKey((Activity) mContext, getConfigBean.getAppsFlyerConfig().getDevKey())) {
            Logger.e("---UIObserver---   af_dev_key is inconsistent with the server!");
        }

        // Both conditions are needed: a flag of 1 with an interval of 0 schedules nothing.
        if(getConfigBean.getKgRoleLoginLog() == 1 && getConfigBean.getRoleLoginLogInterval() != 0) {
            SdkInitializer.scheduleRoleLoginRecord(mContext, getConfigBean.getRoleLoginLogInterval());
        }

        if(getConfigBean.getTimestamp() != 0){
            // Stores the server timestamp minus the local current time; a server time of 1000 and
            // a local time of 990 give 10. A timestamp of 0 counts as absent and leaves any
            // earlier stored difference in place.
            SpHelper.put("preference_param_time_d_value",getConfigBean.getTimestamp()-DateFormatter.getCurrentTime());
        }
        //获取客户端配置成功，加载配置信息
        callback.onConfigLoaded(getConfigBean);
    }

    @Override
    protected void onError(int code, String msg) {
        Logger.e("---UIObserver---   " + code + " : " + msg);
        callback.onFail(code, msg);
    }

    @Override
    protected String setTag() {
        return mContext.toString();
    }

    /**
     * onConfigLoaded is called once the checks and stored values above are done; onFail carries
     * the server error unchanged.
     */
    public interface GetConfigCallback {
        void onConfigLoaded(GetConfigBean getConfigInfo);
        void onFail(int code, String msg);
    }

}
