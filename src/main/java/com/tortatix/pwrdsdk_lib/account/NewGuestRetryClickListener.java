/*
 * Retry-button handler that calls LoginApi.newGuestLoginByGame with the stored uid, token and
 * callback and autoGuestLogin false, so no extra call event is recorded.
 */
package com.tortatix.pwrdsdk_lib.account;

import android.content.DialogInterface;

class NewGuestRetryClickListener implements DialogInterface.OnClickListener {

  final NewGuestRetryCallback retryCallback;

  NewGuestRetryClickListener(NewGuestRetryCallback retryCallback) {
    this.retryCallback = retryCallback;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    LoginApi.newGuestLoginByGame(
        retryCallback.context,
        retryCallback.uid,
        retryCallback.token,
        false,
        retryCallback.callback);
  }
}
