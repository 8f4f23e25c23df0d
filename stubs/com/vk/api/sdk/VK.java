// Stand-in for the VK Android SDK 2.x (com.vk.api.sdk.VK). initialize reads the app id from the integer
// resource com_vk_sdk_AppId. login opens auth.StandInLoginActivity for result; onActivityResult turns its
// answer into the current VKAccessToken (kept in memory). execute answers "users.get" itself for the logged-in
// token: each asked user id gets first_name/last_name computed from the id and photo_50/100/200 URLs when asked
// for in "fields"; other methods fail. Answers are posted to the main thread. Tests set cancelNext to make the
// next login a user cancel.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.api.sdk.auth.StandInLoginActivity;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public final class VK {
    /** Set by tests only: the next login ends as a user cancel. Cleared when used. */
    public static volatile boolean cancelNext;

    private static final int AUTH_REQUEST_CODE = 0x7A11;

    private static volatile int appId;
    private static volatile VKAccessToken currentToken;

    private VK() {
    }

    public static void initialize(Context context) {
        int resId = context.getResources().getIdentifier("com_vk_sdk_AppId", "integer", context.getPackageName());
        if (resId == 0) {
            throw new RuntimeException("The integer resource com_vk_sdk_AppId is missing");
        }
        appId = context.getResources().getInteger(resId);
    }

    public static void login(Activity activity, Collection<VKScope> scopes) {
        if (appId == 0) {
            throw new IllegalStateException("VK.initialize must be called before login");
        }
        ArrayList<String> names = new ArrayList<>();
        if (scopes != null) {
            for (VKScope scope : scopes) names.add(scope.name());
        }
        Intent intent = new Intent(activity, StandInLoginActivity.class);
        intent.putExtra(StandInLoginActivity.EXTRA_APP_ID, appId);
        intent.putStringArrayListExtra(StandInLoginActivity.EXTRA_SCOPES, names);
        intent.putExtra(StandInLoginActivity.EXTRA_CANCEL, cancelNext);
        cancelNext = false;
        activity.startActivityForResult(intent, AUTH_REQUEST_CODE);
    }

    public static boolean isLoggedIn() {
        return currentToken != null;
    }

    public static void logout() {
        currentToken = null;
    }

    /** Returns false for results that are not a VK login's. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != AUTH_REQUEST_CODE) {
            return false;
        }
        String accessToken = data == null ? null : data.getStringExtra(StandInLoginActivity.EXTRA_TOKEN);
        if (resultCode != Activity.RESULT_OK || accessToken == null) {
            callback.onLoginFailed(resultCode == Activity.RESULT_CANCELED ? VKAuthCallback.AUTH_CANCELED : VKAuthCallback.UNKNOWN_ERROR);
            return true;
        }
        VKAccessToken token = new VKAccessToken(data.getIntExtra(StandInLoginActivity.EXTRA_USER_ID, 0), accessToken,
                data.getStringExtra(StandInLoginActivity.EXTRA_EMAIL));
        currentToken = token;
        callback.onLogin(token);
        return true;
    }

    public static <T> void execute(final VKRequest<T> request, final VKApiCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = request.parse(answer(request));
                } catch (Exception e) {
                    callback.fail(e);
                    return;
                }
                callback.success(result);
            }
        });
    }

    private static JSONObject answer(VKRequest<?> request) throws Exception {
        if (currentToken == null) {
            throw new Exception("VK API " + request.getMethod() + ": user authorization failed, no access token");
        }
        if (!"users.get".equals(request.getMethod())) {
            throw new Exception("VK API " + request.getMethod() + ": not answered by the stand-in");
        }
        String ids = request.getParams().get("user_ids");
        String fields = request.getParams().get("fields");
        JSONArray users = new JSONArray();
        for (String idText : (ids == null ? String.valueOf(currentToken.getUserId()) : ids).split(",")) {
            int id = Integer.parseInt(idText.trim());
            JSONObject user = new JSONObject();
            user.put("id", id);
            user.put("first_name", "User");
            user.put("last_name", "Id" + Integer.toString(id, 36).toUpperCase());
            if (fields != null) {
                for (String field : fields.split(",")) {
                    String name = field.trim();
                    if (name.equals("photo_50") || name.equals("photo_100") || name.equals("photo_200")) {
                        user.put(name, "https://example.com/vk/" + id + "/" + name + ".jpg");
                    }
                }
            }
            users.put(user);
        }
        return new JSONObject().put("response", users);
    }
}
