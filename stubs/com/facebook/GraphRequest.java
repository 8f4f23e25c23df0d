// Stand-in for the Facebook Android SDK (com.facebook.GraphRequest). Only the "me" request is answered, from
// the access token itself: id = the token's user id, name computed from it, email only when the token holds the
// "email" permission; only the fields asked for in the "fields" parameter are returned. A missing or expired
// token gets a null object. The answer is posted to the main thread, as the SDK delivers its callbacks.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = answerMe();
                if (callback != null) callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse answerMe() {
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(null, "An active access token must be used to query information about the current user.");
        }
        String fields = parameters.getString("fields", "id,name");
        String userId = accessToken.getUserId();
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id":
                        me.put("id", userId);
                        break;
                    case "name":
                        me.put("name", "Facebook User " + userId.substring(Math.max(0, userId.length() - 6)));
                        break;
                    case "email":
                        if (accessToken.getPermissions().contains("email")) {
                            me.put("email", "fb" + userId + "@example.com");
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, e.toString());
        }
        return new GraphResponse(me, null);
    }
}
