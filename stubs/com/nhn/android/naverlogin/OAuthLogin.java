// Stand-in for the Naver ID Login SDK 4.x (com.nhn.android.naverlogin.OAuthLogin). startOauthLoginActivity
// shows no screen: it computes a token from the client id, client secret and the app's package, keeps it, and
// sends the outcome to the handler (delivered on the main looper). Tests set cancelNext to make the next login
// a user cancel (CLIENT_USER_CANCEL). requestApi answers the profile call (path /v1/nid/me) itself for the kept
// token: resultcode "00"/message "success" with id, nickname, email and profile_image computed from the login;
// any other token gets resultcode "024"; other paths get null.
package com.nhn.android.naverlogin;

import static standin.Hashes.hex;
import static standin.Hashes.sha256;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

import org.json.JSONException;
import org.json.JSONObject;


public class OAuthLogin {
    /** Set by tests only: the next login ends as a user cancel. Cleared when used. */
    public static volatile boolean cancelNext;

    private static final OAuthLogin INSTANCE = new OAuthLogin();

    private String clientId;
    private String clientSecret;
    private String clientName;
    private String accessToken;
    private String userId;
    private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;

    public static OAuthLogin getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.clientName = clientName;
    }

    public synchronized OAuthLoginState getState(Context context) {
        if (clientId == null || clientSecret == null) return OAuthLoginState.NEED_INIT;
        return accessToken == null ? OAuthLoginState.NEED_LOGIN : OAuthLoginState.OK;
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        boolean success;
        synchronized (this) {
            if (clientId == null || clientSecret == null) {
                lastErrorCode = OAuthErrorCode.NOT_INITIALIZED;
                success = false;
            } else if (cancelNext) {
                cancelNext = false;
                lastErrorCode = OAuthErrorCode.CLIENT_USER_CANCEL;
                success = false;
            } else {
                String seed = clientId + "|" + activity.getPackageName();
                userId = hex(sha256("user|" + seed)).substring(0, 24);
                accessToken = hex(sha256("token|" + seed + "|" + clientSecret + "|" + userId));
                lastErrorCode = OAuthErrorCode.NONE;
                success = true;
            }
        }
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(success ? 1 : 0));
        }
    }

    public synchronized String getAccessToken(Context context) {
        return accessToken;
    }

    public synchronized OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public synchronized String getLastErrorDesc(Context context) {
        return lastErrorCode.getDesc();
    }

    public synchronized void logout(Context context) {
        accessToken = null;
        userId = null;
    }

    /** Blocking in the real SDK; here the answer is computed at once. */
    public synchronized String requestApi(Context context, String token, String url) {
        if (url == null || !"/v1/nid/me".equals(Uri.parse(url).getPath())) {
            return null;
        }
        try {
            JSONObject reply = new JSONObject();
            if (token == null || !token.equals(accessToken)) {
                reply.put("resultcode", "024");
                reply.put("message", "Authentication failed");
                return reply.toString();
            }
            JSONObject profile = new JSONObject();
            profile.put("id", userId);
            profile.put("nickname", (clientName == null ? "naver" : clientName) + "_" + userId.substring(0, 6));
            profile.put("email", "n" + userId.substring(0, 10) + "@example.com");
            profile.put("profile_image", "https://example.com/naver/" + userId + ".png");
            reply.put("resultcode", "00");
            reply.put("message", "success");
            reply.put("response", profile);
            return reply.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
