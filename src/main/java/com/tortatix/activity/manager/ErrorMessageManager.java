/*
 * Turns negative error codes into JSON error strings for JavaScript callbacks. init fills a
 * code-to-message table once from UiResources, so a host string resource wins over the built-in
 * English text. getMessage wraps the code and its message in an ErrorInfo; before init, or for an
 * unknown code, the message is null.
 */
package com.tortatix.activity.manager;

import android.content.Context;
import android.util.SparseArray;

import com.brimemex.tool.console.log.PLog;
import com.tortatix.activity.models.ErrorInfo;

public class ErrorMessageManager {

    /**
     * Stays null until init; keys run from -1 to -6.
     */
    private SparseArray<String> messages;

    private ErrorMessageManager() {
    }

    public static ErrorMessageManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Example: after init, getMessage(-2) serializes ErrorInfo(-2, "The parameters are incorrect")
     * when no host resource overrides it; getMessage(-9) serializes code -9 with a null message.
     */
    public String getMessage(int code) {
        String msg = null;
        try {
            if (messages != null) {
                msg = messages.get(code);
            }
        } catch (NullPointerException e) {
            PLog.e(e.getMessage());
        } catch (Exception e) {
            PLog.e(e.getMessage());
        }
        return new ErrorInfo(code, msg).toJsonString();
    }

    public void init(Context context) {
        // Only the first init builds the table; later calls with other contexts change nothing.
        if (messages == null) {
            messages = new SparseArray<>();
            messages.put(-1, UiResources.getString(context, "pw_act_error_function_not_exist"));
            messages.put(-2, UiResources.getString(context, "pw_act_error_param"));
            messages.put(-3, UiResources.getString(context, "pw_act_error_net"));
            messages.put(-4, UiResources.getString(context, "pw_act_error_app_not_implement"));
            messages.put(-5, UiResources.getString(context, "pw_act_error_cancel"));
            messages.put(-6, UiResources.getString(context, "pw_act_error_no_permission"));
        }
    }

    /**
     * The holder class creates the singleton lazily on first getInstance, with the class-loading
     * guarantees of the JVM.
     */
    private static class InstanceHolder {
        private static final ErrorMessageManager instance = new ErrorMessageManager();
    }
}
