/*
 * Callbacks through which a login reports failure, cancellation, or success with the account info.
 */
package com.tortatix.pwrdsdk_login;

import androidx.annotation.NonNull;

public interface LoginListener {
    void onLoginFail(@NonNull Throwable throwable);

    void onLoginCancel();

    void onLoginSuccess(ThirdLoginInfo info);
}
