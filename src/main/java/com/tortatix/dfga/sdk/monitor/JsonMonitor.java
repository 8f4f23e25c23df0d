/*
 * Subclass whose flush groups the counted windows by their method and taskId parameters and sums
 * each group's calls. A group with more than 25 calls since the last flush is reported as frequent
 * calling, together with the parameters of its first 50 windows at most. Every counted key is
 * consumed by a flush.
 */
package com.tortatix.dfga.sdk.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.param.ParamUtils;
import com.tortatix.dfga.sdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按method和taskId汇总调用次数，过于频繁时上报
 */

public class JsonMonitor extends AbstractMonitor {

    public JsonMonitor(Context context) {
        super(context);
    }

    @Override
    public void flush() {
        // For example, windows with method=pay and taskId=5 counted 20 and 10 form group "pay-5"
        // with callCount 30, which passes 25 and is reported with p-1 and p-2.
        ConcurrentHashMap<String, List<String>> eventKeyIndexes = groupKeysByMethod();
        for (Map.Entry<String, List<String>> o : eventKeyIndexes.entrySet()) {
            String methodAndTaskId = o.getKey();
            final List<String> eventKeys = o.getValue();
            LogUtils.log("dfga monitor json methodKey = " + methodAndTaskId + ", keys = " + eventKeys.toString());

            Map<String, String> ps = new HashMap<String, String>();
            int callCount = 0;
            for (int i = 0; i < eventKeys.size(); i++) {
                String key = eventKeys.get(i);
                int count = counts.get(key);
                callCount += count;
                if (i < 50) {// 最多记录50个key的参数
                    Map<String, String> p = buildParams(key);
                    p.put("count", String.valueOf(count));
                    // Each window's parameters plus its own count become one string stored as p-1,
                    // p-2 and so on, in the group's list order.
                    ps.put("p-" + (i + 1), ParamUtils.toParamString(p));
                }
                // Removing each key as it is summed makes the next interval start from zero for
                // this window.
                counts.remove(key);
            }

            if (callCount > 25) {
                LogUtils.e("dfga error invoked frequently, key = " + methodAndTaskId + ", count = " + callCount);
                reportError(methodAndTaskId, callCount, ps);
            }
        }
        LogUtils.log("dfga monitor json size = " + counts.size());
        // This clears whatever is still left after the per-group removals.
        if (counts.size() > 0) {
            counts.clear();
        }
    }

    private ConcurrentHashMap<String, List<String>> groupKeysByMethod() {
        // Each group starts as an immutable singleton list, so adding a second key first copies
        // the list into an ArrayList and stores the copy.
        ConcurrentHashMap<String, List<String>> eventKeyIndexes = new ConcurrentHashMap<String, List<String>>();
        Set<Map.Entry<String, Integer>> entries = counts.entrySet();
        for (Map.Entry<String, Integer> entry : entries) {
            String key = entry.getKey();
            // The group key joins the two parameter values with a dash, the form reportError later
            // splits to read the task id.
            String methodAndTaskId = ParamUtils.getParam(key, "method")
                    + "-" + ParamUtils.getParam(key, "taskId");
            if (eventKeyIndexes.containsKey(methodAndTaskId)) {
                List<String> duplicateKeys = eventKeyIndexes.get(methodAndTaskId);
                assert duplicateKeys != null;
                duplicateKeys = new ArrayList<String>(duplicateKeys);
                duplicateKeys.add(key);
                eventKeyIndexes.put(methodAndTaskId, duplicateKeys);
            } else {
                eventKeyIndexes.put(methodAndTaskId, Collections.singletonList(key));
            }
        }
        return eventKeyIndexes;
    }

    private Map<String, String> buildParams(String key) {
        Map<String, String> p = new HashMap<String, String>();
        // Only these named parameters are copied into a report, and only when present.
        String[] paramNames = {
                "accessType",
                "adid",
                "afid",
                "appId",
                "channel",
                "domain",
                "errorCode",
                "errorMessage",
                "eventKey",
                "gameServerName",
                "netDelay",
                "netErrorCode",
                "netLib",
                "netLibVersion",
                "responseCode",
                "taskVersion",
                "type",
                "url",
                "userId"};
        List<String> paramList = Arrays.asList(paramNames);
        for (String param : paramList) {
            putIfPresent(p, key, param);
        }

        return p;
    }

    private void putIfPresent(Map<String, String> params, String eventKey, String param) {
        String value = ParamUtils.getParam(eventKey, param);
        // TextUtils.isEmpty treats null and "" alike, so missing parameters are left out rather
        // than stored empty.
        if (!TextUtils.isEmpty(value)) {
            params.put(param, value);
        }
    }
}
