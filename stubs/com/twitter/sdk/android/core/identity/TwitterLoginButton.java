// Stand-in for Twitter Kit 3.x (com.twitter.sdk.android.core.identity.TwitterLoginButton). A click opens
// StandInLoginActivity for result (the context must be an Activity); onActivityResult makes its answer the
// active session and reports success, and reports a cancel or any other answer as failure, as Twitter Kit does.
// Tests set cancelNext to make the next login a user cancel.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    /** Set by tests only: the next login ends as a user cancel. Cleared when used. */
    public static volatile boolean cancelNext;

    static final int REQUEST_CODE = 0x7E11;

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        super(context);
    }

    public void setCallback(Callback<TwitterSession> callback) {
        if (callback == null) throw new IllegalArgumentException("Callback cannot be null");
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (callback == null) {
            throw new IllegalStateException("Callback must not be null, did you call setCallback?");
        }
        if (!(getContext() instanceof Activity)) {
            callback.failure(new TwitterException("TwitterLoginButton requires an activity."));
            return true;
        }
        TwitterAuthConfig config = Twitter.getInstance().getTwitterAuthConfig();
        if (config == null) {
            callback.failure(new TwitterException("Twitter was initialized without a TwitterAuthConfig."));
            return true;
        }
        Intent intent = new Intent(getContext(), StandInLoginActivity.class);
        intent.putExtra(StandInLoginActivity.EXTRA_CONSUMER_KEY, config.getConsumerKey());
        intent.putExtra(StandInLoginActivity.EXTRA_CANCEL, cancelNext);
        cancelNext = false;
        ((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE);
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        String token = data == null ? null : data.getStringExtra(StandInLoginActivity.EXTRA_TOKEN);
        if (resultCode != Activity.RESULT_OK || token == null) {
            callback.failure(new TwitterException(resultCode == Activity.RESULT_CANCELED
                    ? "Authorization failed, request was canceled." : "Authorization failed."));
            return;
        }
        TwitterSession session = new TwitterSession(
                new TwitterAuthToken(token, data.getStringExtra(StandInLoginActivity.EXTRA_SECRET)),
                data.getLongExtra(StandInLoginActivity.EXTRA_USER_ID, 0L),
                data.getStringExtra(StandInLoginActivity.EXTRA_USER_NAME));
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session, null));
    }
}
