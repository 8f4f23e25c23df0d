/*
 * Handles the privacy-state reply. When the server reports that the user has not agreed (agree
 * other than 1) and both privacy texts are present, the bean is stored in the session state and
 * the legal-terms screen is opened. Otherwise agreement is recorded and the legal-terms callback,
 * if set, is told the user agreed.
 */
package com.tortatix.pwrdsdk_lib.net.observer;

import sdk.base.lib.util.Logger;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tortatix.pwrdsdk_lib.bean.PrivacyStateBean;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;
import com.tortatix.pwrdsdk_lib.ui.ActivityPrivacyPolicy;
import com.tortatix.pwrdsdk_lib.ui.FragmentLegalTerms;

public class PrivacyStateObserver extends GameObserver<PrivacyStateBean> {

    public PrivacyStateObserver(Context context) {
        super(context);
    }

    @Override
    protected String setTag() {
        return mContext.toString();
    }

    @Override
    protected void onSuccess(PrivacyStateBean privacyStateBean) {
        Logger.debug("---PrivacyStateObserver---onSuccess : " + privacyStateBean.toString());
        // All three conditions must hold to show the screen. An agree value of 1, or an empty
        // privacy text or disagree text, falls to the else branch and counts as agreed.
        if (privacyStateBean.getAgree() != 1 && !TextUtils.isEmpty(privacyStateBean.getPrivacyContent()) && !TextUtils.isEmpty(privacyStateBean.getPrivacyContentDisagree())) {
            SdkSessionState.getInstance().setPrivacyState(privacyStateBean);
            //展示隐私协议界面
            Intent intent = ActivityPrivacyPolicy.getIntent(mContext, FragmentLegalTerms.class);
            mContext.startActivity(intent);
        } else {
            SdkSessionState.getInstance().setPrivacyAgreed(true);
            if (SdkSessionState.getInstance().getLegalTermsCallback() != null) {
                SdkSessionState.getInstance().getLegalTermsCallback().onAgreed();
            }
        }
    }

    @Override
    protected void onError(int code, String message) {
        Logger.error("---PrivacyStateObserver---onError : " + code + message);
        // A failed request still calls the callback's onAgreed, but unlike the success path it
        // does not set the agreed flag in the session state.
        if (SdkSessionState.getInstance().getLegalTermsCallback() != null) {
            SdkSessionState.getInstance().getLegalTermsCallback().onAgreed();
        }
    }
}
