/*
 * Turns a page's report JSON into one analytics upload. The platform's context is checked first,
 * then params is flattened to string values and sent under the given or default task.
 */
package com.tortatix.activity.dfga;

import android.content.Context;

import com.brimemex.tool.console.log.PLog;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.manager.UiResources;
import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.dfga.sdk.core.ErrorCodes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import sdk.base.lib.AppContextProvider;

/**
 * A page's "report" event, {"taskId","eventKey","params":{}}, sent through the analytics platform
 * (under the platform's first task when it names none). Until the app has started the platform the
 * event is dropped with a warning.
 */
public class DfgaTracker {

    private DfgaTracker() {
    }

    public static DfgaTracker getInstance() {
        return InstanceHolder.instance;
    }

    public void trackEvent(JSONObject event) {
        Context context = DfgaPlatform.getInstance().getContext();
        // A null context means the platform has not been started; the warning is localized and
        // carries VERSION when an app context exists.
        if (context == null) {
            Context app = AppContextProvider.getContext();
            PLog.e(app == null ? "analytics platform not started"
                    : String.format(UiResources.getString(app, "pw_act_dfga_not_impl"), ActivitySDK.VERSION));
            return;
        }
        // Checked after the context, so a null event before the platform starts logs only the
        // not-started warning.
        if (event == null) {
            PLog.e("report without event");
            return;
        }
        Map<String, String> params = new HashMap<>();
        JSONObject values = event.optJSONObject("params");
        if (values != null) {
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns every value into text, e.g. 3 becomes "3" and a nested object
                // its JSON text.
                params.put(key, values.optString(key));
            }
        }
        // optInt also accepts numeric strings, so "5" gives task 5; the default is looked up even
        // when taskId is present.
        int taskId = event.optInt("taskId", ErrorCodes.getDefaultTaskId(context));
        DfgaPlatform.getInstance().uploadEvent(context, taskId, event.optString("eventKey"), params);
    }

    private static class InstanceHolder {
        private static final DfgaTracker instance = new DfgaTracker();
    }
}
