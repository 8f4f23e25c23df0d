/*
 * Error callback for token login that keeps the original uid, token and login type, so its retry
 * dialog can resend the same loginByGame request. Its fields are package-visible so
 * LoginRetryClickListener can read them.
 */
package com.tortatix.pwrdsdk_lib.account;

import android.content.Context;

import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.utils.AlertDialogUtil;

final class LoginRetryCallback implements IPwrdSdkAPICallback.ErrorCallback {

  final Context context;

  final String uid;

  final String token;

  final String loginType;

  LoginRetryCallback(Context context, String uid, String token, String loginType) {
    this.context = context;
    this.uid = uid;
    this.token = token;
    this.loginType = loginType;
  }

  @Override
  public void onError(int errorCode, String message) {
    LoginRetryClickListener onClickListener = new LoginRetryClickListener(this);
    AlertDialogUtil.showRetryDialog(context, errorCode, message, onClickListener);
  }
}
