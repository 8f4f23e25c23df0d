// Stand-in for Firebase Instance ID (com.google.firebase.iid.InstanceIdResult): this install's push token.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    public InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
