package sdk.base.lib;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * The one application Context of the SDK: the running process's Application, so every caller gets
 * the same one without an init call. Null only before the application exists.
 */
public final class AppContextProvider {

    private static volatile Method currentApplication;

    private AppContextProvider() {
    }

    public static Context getContext() {
        try {
            if (currentApplication == null) {
                currentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            }
            return (Context) currentApplication.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
