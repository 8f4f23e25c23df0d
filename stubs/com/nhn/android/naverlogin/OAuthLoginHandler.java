// Stand-in for the Naver ID Login SDK 4.x (com.nhn.android.naverlogin.OAuthLoginHandler): a main-thread Handler
// that gets the login outcome as a message (what == 1 for success) and passes it to run(boolean).
package com.nhn.android.naverlogin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class OAuthLoginHandler extends Handler {
    public OAuthLoginHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        run(msg.what == 1);
    }

    public abstract void run(boolean success);
}
