// Stand-in for Twitter Kit 3.x (com.twitter.sdk.android.core.TwitterApiClient). The account service answers
// verify_credentials itself: for the active session it returns the user (id and screen name from the session, a
// name computed from them, an email only when includeEmail is true, a "_normal" profile image URL); a session
// that is not the active one gets HTTP 401. Enqueued answers are posted to the main thread.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Response;

public class TwitterApiClient {
    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public AccountService getAccountService() {
        return new AccountService() {
            @Override
            public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
                return new VerifyCredentialsCall(session, includeEntities, skipStatus, includeEmail);
            }
        };
    }

    private static final class VerifyCredentialsCall implements Call<User> {
        private final TwitterSession session;
        private final Boolean includeEntities;
        private final Boolean skipStatus;
        private final Boolean includeEmail;
        private volatile boolean executed;
        private volatile boolean canceled;

        VerifyCredentialsCall(TwitterSession session, Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
            this.session = session;
            this.includeEntities = includeEntities;
            this.skipStatus = skipStatus;
            this.includeEmail = includeEmail;
        }

        /**
         * No network call is made: the user is built from the session itself, and a 401 comes
         * whenever this session's token differs from the active session's, where Twitter's server
         * would check the token on its own. includeEntities and skipStatus do not change the
         * answer.
         */
        private Response<User> answer() {
            TwitterSession active = TwitterCore.getInstance().getSessionManager().getActiveSession();
            if (session == null || active == null || !session.getAuthToken().token.equals(active.getAuthToken().token)) {
                return Response.error(401, ResponseBody.create(MediaType.parse("application/json"),
                        "{\"errors\":[{\"message\":\"Invalid or expired token.\"}]}"));
            }
            long id = session.getUserId();
            String email = Boolean.TRUE.equals(includeEmail) ? "t" + id + "@example.com" : null;
            return Response.success(new User(id, "Twitter User " + session.getUserName(), session.getUserName(), email,
                    "https://example.com/twitter/profile_images/" + id + "_normal.png"));
        }

        private synchronized void markExecuted() {
            if (executed) throw new IllegalStateException("Already executed.");
            executed = true;
        }

        @Override
        public Response<User> execute() throws IOException {
            markExecuted();
            if (canceled) throw new IOException("Canceled");
            return answer();
        }

        @Override
        public void enqueue(final retrofit2.Callback<User> callback) {
            markExecuted();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (canceled) {
                        callback.onFailure(VerifyCredentialsCall.this, new IOException("Canceled"));
                    } else {
                        callback.onResponse(VerifyCredentialsCall.this, answer());
                    }
                }
            });
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<User> clone() {
            return new VerifyCredentialsCall(session, includeEntities, skipStatus, includeEmail);
        }

        @Override
        public Request request() {
            HttpUrl.Builder url = HttpUrl.get("https://api.twitter.com/1.1/account/verify_credentials.json").newBuilder();
            if (includeEntities != null) url.addQueryParameter("include_entities", includeEntities.toString());
            if (skipStatus != null) url.addQueryParameter("skip_status", skipStatus.toString());
            if (includeEmail != null) url.addQueryParameter("include_email", includeEmail.toString());
            return new Request.Builder().url(url.build()).get().build();
        }

        @Override
        public Timeout timeout() {
            // Always Timeout.NONE here; Retrofit returns the underlying OkHttp call's timeout.
            return Timeout.NONE;
        }
    }
}
