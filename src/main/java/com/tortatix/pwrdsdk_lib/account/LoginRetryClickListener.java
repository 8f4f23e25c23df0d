/*
 * Retry-button handler that calls LoginApi.loginByGame with the stored values and triggerLogin
 * false, so a retry does not record another call event.
 */
package com.tortatix.pwrdsdk_lib.account;

import android.content.DialogInterface;

class LoginRetryClickListener implements DialogInterface.OnClickListener {

  final LoginRetryCallback retryCallback;

  LoginRetryClickListener(LoginRetryCallback retryCallback) {
    this.retryCallback = retryCallback;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    LoginApi.loginByGame(retryCallback.context,
        retryCallback.uid,
        retryCallback.token,
        retryCallback.loginType, false);
  }
}
