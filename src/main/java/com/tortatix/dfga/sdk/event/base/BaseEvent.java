/*
 * Builds a reportable analytics event for one task and hands it to a subclass. completeEvent calls
 * buildEvent, which looks up the task's settings, hashes a token and fills an Event from session,
 * app and subclass-supplied fields, then calls handleEvent unless the report switch has stopped
 * that event type. Subclasses supply the type, network JSON, hint and handling, and can persist an
 * event with saveEvent. Events sort by priority and then by the sequence given through
 * setSequence, and cancel asks the assigned dispatcher to drop the event.
 */
package com.tortatix.dfga.sdk.event.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.config.ReportSwitch;
import com.tortatix.dfga.sdk.event.LocalTaskEvent;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.TaskInfo;
import com.tortatix.dfga.sdk.db.EventDatabase;
import com.tortatix.dfga.sdk.dispatch.EventDispatcher;
import com.tortatix.dfga.sdk.core.ErrorCodes;
import com.tortatix.dfga.sdk.core.ErrorReporter;
import com.tortatix.dfga.sdk.core.TaskInfoStore;
import com.tortatix.dfga.sdk.core.WriteEventHelper;
import com.tortatix.dfga.sdk.utils.AppInfoUtils;
import com.tortatix.dfga.sdk.utils.HashUtils;
import com.tortatix.dfga.sdk.utils.LogUtils;
import com.tortatix.dfga.sdk.utils.NetworkUtils;
import com.tortatix.dfga.sdk.utils.SessionUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseEvent<T> implements Comparable {

    /**
     * Appended last to the string that is hashed into each event's token.
     */
    private static final String TOKEN_SALT = "YOUR_EVENT_TOKEN_SALT";

    @SuppressLint("StaticFieldLeak")
    protected Context context;
    private int taskId;
    private String eventKey;
    /**
     * Boxed and unset until setSequence is called; compareToEvent unboxes it to break priority
     * ties.
     */
    private Integer sequence;
    private EventDispatcher requestQueue;
    private boolean canceled = false;
    /**
     * Smaller values sort earlier in compareToEvent; the three-argument constructor also passes 2.
     */
    private int priority = 2;
    private Object tag;

    public BaseEvent(Context context, int taskId, String eventKey) {
        this(context, taskId, eventKey, 2);
    }

    public BaseEvent(Context context, int taskId, String eventKey, int priority) {
        // Keeps the application context rather than the one passed in (unless it has none), so a
        // held event does not pin an Activity. context must be non-null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.taskId = taskId;
        this.eventKey = eventKey;
        this.priority = priority;
    }

    /**
     * Returns the built Event, or null when eventKey is empty or no usable task settings are
     * found. When the type is "1" or "2" and ReportSwitch reports that type stopped, the event is
     * still returned but handleEvent is skipped, so the subclass never handles it.
     */
    public Event completeEvent() {
        LogUtils.d("tag_request", "completeEvent() this: " + this);
        Event event = null;
        if (!TextUtils.isEmpty(eventKey)) {
            event = buildEvent();
        }

        if ("1".equals(getType())) {
            if (ReportSwitch.getInstance().isTypeOneStopped(context)) {
                return event;
            }
        } else if ("2".equals(getType())) {
            if (ReportSwitch.getInstance().isTypeTwoStopped(context)) {
                return event;
            }
        }

        if (event != null) {
            handleEvent(event);
        }

        return event;
    }

    private Event buildEvent() {
        TaskInfo taskInfo = getTaskInfo();
        if (taskInfo == null) {
            LogUtils.e("invalid taskInfo " + taskId + " eventKey = " + eventKey);
            return null;
        }

        int appId = taskInfo.getAppId();
        int channelId = taskInfo.getChannelId();
        String taskVersion = taskInfo.getTaskVersion();
        String sessionId = SessionUtils.getSessionId(context);
        String eventKey = this.eventKey;
        String timestamp = String.valueOf(System.currentTimeMillis());
        // taskId and appId are ints, so Java adds them before string concatenation starts: taskId
        // 5 and appId 7 give "12", followed by the event key, the millisecond timestamp and the
        // salt.
        String strToken = taskId + appId + eventKey + timestamp + TOKEN_SALT;
        String token = HashUtils.hash(strToken);
        String type = getType();
        // Direct-report types "3" and "4" get a null channel; every other type sends the channel
        // id as text.
        String channel = isDirectType(type) ? null : String.valueOf(channelId);
        // Runs before getHint and getEventUrl in the builder chain below, so a subclass that
        // rewrites its url while building network info hands the rewritten url to both.
        String nw = buildNetworkInfo(appId);
        String versionCode = AppInfoUtils.getVersionCode(context);
        int oneAppId = ErrorCodes.getOneAppId(context);
        String writeEvent = WriteEventHelper.getInstance().getWriteEvent(context);

        // Battery and location have no measured value and are always sent as the string "NULL".
        Event event = new Event()
                .setAppId(String.valueOf(appId))
                .setBattery("NULL")
                .setChannel(channel)
                .setEventKey(eventKey)
                .setHint(getHint())
                .setLocation("NULL")
                .setNetw(nw)
                .setSessionId(sessionId)
                .setTaskId(String.valueOf(taskId))
                .setTaskVersion(taskVersion)
                .setTimestamp(timestamp)
                .setToken(token)
                .setType(type)
                .setVersionCode(versionCode)
                .setWriteEvent(writeEvent)
                .setEventUrl(getEventUrl())
                .setPriority(priority);

        // Optional ids are set only when positive, so 0 or a negative value leaves the field unset
        // on the Event.
        if (oneAppId > 0) {
            event.setOneAppId(String.valueOf(oneAppId));
        }

        String platform = ErrorCodes.getPlatform(context);
        // An empty platform is replaced by "NULL" so the field is always filled.
        platform = NetworkUtils.isEmpty(platform) ? "NULL" : platform;
        event.setPlatform(platform);

        int mediaId = ErrorCodes.getMediaId(context);
        if (mediaId > 0) {
            event.setMediaId(String.valueOf(mediaId));
        }

        return event;
    }

    /**
     * Local task events read settings from ErrorCodes without validation. All others come from
     * TaskInfoStore, and an entry failing isValid is reported through ErrorReporter with the event
     * key and yields null, which makes buildEvent return null.
     */
    private TaskInfo getTaskInfo() {
        if (this instanceof LocalTaskEvent) {
            return ErrorCodes.getTaskInfo(context, taskId);
        }

        TaskInfo taskInfo = TaskInfoStore.getInstance().getTaskInfo(context, taskId);
        if (TaskInfoStore.getInstance().isValid(taskInfo)) {
            return taskInfo;
        } else {
            Map<String, String> errMap = new HashMap<>();
            errMap.put("eventKey", eventKey);
            errMap.put("taskInfo", taskInfo.toString());
            ErrorReporter.report(context, "invalid TaskInfo", errMap);
            return null;
        }
    }

    /**
     * 判定指定类型是否是需要直接上报的事件
     * 直接上报类型的事件channel字段不应该有值
     */
    private boolean isDirectType(String type) {
        return "3".equals(type) || "4".equals(type);
    }

    /**
     * Subclass hooks: the type selects the report switch check and the channel rule, and
     * buildNetworkInfo returns the JSON string placed in the event's netw field.
     */
    protected abstract String getType();

    protected abstract String buildNetworkInfo(int appId);

    protected abstract void handleEvent(Event event);

    protected abstract String getHint();

    /**
     * Subclasses tied to a request override this to return that request's url.
     */
    protected String getEventUrl() {
        return "default_url";
    }

    /**
     * save event to database
     */
    protected void saveEvent(Event event) {
        LogUtils.i("DfgaSDK save event begin----------" + event);
        if (EventDatabase.getInstance().insert(context, event)) {
            LogUtils.i("DfgaSDK save event success----------" + event);
        } else {
            LogUtils.e("DfgaSDK save event error!----------" + event);
            // A failed insert is attempted once more before the method returns.
            EventDatabase.getInstance().insert(context, event);
        }
    }

    @Override
    public int compareTo(Object another) {
        // The cast is unchecked, so the argument must be a BaseEvent or a ClassCastException is
        // thrown.
        return compareToEvent((BaseEvent<T>) another);
    }

    public int compareToEvent(BaseEvent<T> other) {
        // Example: priorities 1 and 3 return -2, so this event sorts first; with equal priorities
        // and sequences 8 and 5 it returns 3, so the other event sorts first.
        int left = getPriority();
        int right = other.getPriority();
        LogUtils.d("tag_request", "compareTo() this: " + this + ", other: " + other);
        // Lower priority value first, then by sequence.
        return (left == right) ?
                this.sequence - other.sequence :
                left - right;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Sets the tag for this event. 自定义的tag
     */
    public BaseEvent setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public BaseEvent setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public void cancel(String tag) {
        // Without a dispatcher set through setRequestQueue, cancelling does nothing.
        if (requestQueue != null) {
            requestQueue.removeActive(this);
        }
    }

    public void setRequestQueue(EventDispatcher requestQueue) {
        this.requestQueue = requestQueue;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    @Override
    public String toString() {
        return "BaseEvent{" +
                ", mTaskId=" + taskId +
                ", mEventKey='" + eventKey + '\'' +
                ", mSequence=" + sequence +
                ", mRequestQueue=" + requestQueue +
                ", mCanceled=" + canceled +
                ", mPriority=" + priority +
                '}';
    }
}
