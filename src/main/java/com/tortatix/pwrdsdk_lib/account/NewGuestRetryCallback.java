/*
 * Error callback for new-guest login that stores the uid, the token and the game's callback. On
 * failure it shows a retry dialog whose button resends newGuestLoginByGame with the same values,
 * reporting to the same callback.
 */
package com.tortatix.pwrdsdk_lib.account;

import android.content.Context;

import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.utils.AlertDialogUtil;

final class NewGuestRetryCallback implements IPwrdSdkAPICallback.ErrorCallback {

  final Context context;

  final IPwrdSdkAPICallback.IPwrdNewGuestLoginCallback callback;

  final String token;

  final String uid;

  NewGuestRetryCallback(Context context, String uid, String token,
      IPwrdSdkAPICallback.IPwrdNewGuestLoginCallback callback) {
    this.context = context;
    this.uid = uid;
    this.token = token;
    this.callback = callback;
  }

  @Override
  public void onError(int errorCode, String message) {
    NewGuestRetryClickListener onClickListener = new NewGuestRetryClickListener(this);
    AlertDialogUtil.showRetryDialog(context, errorCode, message, onClickListener);
  }
}
