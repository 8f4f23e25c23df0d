// Stand-in for the VK Android SDK 2.x (com.vk.api.sdk.requests.VKRequest): an API method with its parameters;
// subclasses turn the JSON reply into T in parse().
package com.vk.api.sdk.requests;

import org.json.JSONObject;

import java.util.LinkedHashMap;

public class VKRequest<T> {
    private final String method;
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public VKRequest(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public LinkedHashMap<String, String> getParams() {
        return params;
    }

    public VKRequest<T> addParam(String name, String value) {
        if (value != null) params.put(name, value);
        return this;
    }

    public VKRequest<T> addParam(String name, int value) {
        params.put(name, String.valueOf(value));
        return this;
    }

    public T parse(JSONObject r) throws Exception {
        throw new UnsupportedOperationException(method + ": parse is not implemented");
    }
}
