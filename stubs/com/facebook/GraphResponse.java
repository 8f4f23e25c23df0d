// Stand-in for the Facebook Android SDK (com.facebook.GraphResponse): the answer to a Graph request, either a
// JSON object or an error message.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: " + (error == null ? "graphObject: " + jsonObject : "error: " + error) + "}";
    }
}
