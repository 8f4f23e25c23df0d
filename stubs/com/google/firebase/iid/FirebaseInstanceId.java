// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId): the token is
// "<install id>:<digest of app package and install id>", the install id a random id stored on first use.
// The app is found as the real SDK's auto-init would (the process's Application); with none the task fails.
package com.google.firebase.iid;

import static standin.Hashes.sha256;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app == null) throw new IllegalStateException("no Application in this process");
            SharedPreferences sp = app.getSharedPreferences("firebase_iid_stand_in", Context.MODE_PRIVATE);
            String id = sp.getString("iid", null);
            if (id == null) {
                byte[] raw = new byte[16];
                new SecureRandom().nextBytes(raw);
                id = Base64.encodeToString(raw, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                sp.edit().putString("iid", id).apply();
            }
            byte[] digest = sha256(app.getPackageName() + ":" + id);
            return Tasks.forResult(new InstanceIdResult(
                    id + ":" + Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
