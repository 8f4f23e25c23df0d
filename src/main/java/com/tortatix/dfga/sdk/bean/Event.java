/*
 * Holds one analytics event and maps it to the ORMLite table "dfga_event". The setters return
 * this, so an event can be filled in one chained expression. EventReporter.accept fills ext, adid,
 * afid and udid, then passes makeKeyByEvent to the repeat check before the event is stored. After
 * storing, the type field decides which upload is scheduled: LocalTaskEvent.TYPE schedules a
 * monitor upload and any other value schedules a client upload.
 */
package com.tortatix.dfga.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One analytics event: a row of the event table until an upload reply lets it go, and an element
 * of the upload's "events" list (the exposed fields, under their own names; all are strings).
 * id, createdAt and priority stay local.
 */
@DatabaseTable(tableName = "dfga_event")
public class Event {

    /**
     * These are the column names used for lookups, ordering and clean-up. The id, createdAt,
     * priority and type columns below take their columnName from these constants, so renaming one
     * here renames that column as well.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CREATED_AT = "createdAt";
    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_TYPE = "type";

    /**
     * ORMLite assigns this id when the row is inserted. Before that it stays 0, so an event that
     * was never stored reports id=0 in toString.
     */
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private long id;

    /**
     * When the row was stored (ms); the retention clean-up compares against it.
     */
    @DatabaseField(columnName = COLUMN_CREATED_AT, index = true)
    private long createdAt;

    /**
     * The building event's priority; lower values are uploaded first.
     */
    @DatabaseField(columnName = COLUMN_PRIORITY)
    private int priority;

    /**
     * The task id is kept as a string. EventReporter parses it with Integer.parseInt to find the
     * config, and any non-numeric value becomes task 0. For example, "abc" finds no config, so
     * adid and afid both become "NULL".
     */
    @DatabaseField(columnName = "taskId")
    @Expose
    @SerializedName("taskId")
    private String taskId;

    @DatabaseField(columnName = "appId")
    @Expose
    @SerializedName("appId")
    private String appId;

    @DatabaseField(columnName = "oneAppId")
    @Expose
    @SerializedName("oneAppId")
    private String oneAppId;

    @DatabaseField(columnName = "channel")
    @Expose
    @SerializedName("channel")
    private String channel;

    @DatabaseField(columnName = "platform")
    @Expose
    @SerializedName("platform")
    private String platform;

    @DatabaseField(columnName = "mediaId")
    @Expose
    @SerializedName("mediaId")
    private String mediaId;

    @DatabaseField(columnName = "taskVersion")
    @Expose
    @SerializedName("taskVersion")
    private String taskVersion;

    /**
     * When onEventSaved sees LocalTaskEvent.TYPE here, it schedules a MONITOR upload, and any
     * other value schedules a CLIENT upload. ReportSwitch checks the values "1" and "2" against
     * its stop list.
     */
    @DatabaseField(columnName = COLUMN_TYPE)
    @Expose
    @SerializedName("type")
    private String type;

    @DatabaseField(columnName = "eventKey")
    @Expose
    @SerializedName("eventKey")
    private String eventKey;

    @DatabaseField(columnName = "hint")
    @Expose
    @SerializedName("hint")
    private String hint;

    @DatabaseField(columnName = "eventUrl")
    @Expose
    @SerializedName("eventUrl")
    private String eventUrl;

    @DatabaseField(columnName = "netw")
    @Expose
    @SerializedName("netw")
    private String netw;

    /**
     * EventReporter.accept sets this field. It holds the parameters as a JSON object, or the
     * literal string "NULL" when the map is null or empty. Gson is built with disableHtmlEscaping,
     * so a parameter such as url=a?b=c is written with its "=" left as it is.
     */
    @DatabaseField(columnName = "ext")
    @Expose
    @SerializedName("ext")
    private String ext;

    @DatabaseField(columnName = "sessionId")
    @Expose
    @SerializedName("sessionId")
    private String sessionId;

    @DatabaseField(columnName = "timestamp")
    @Expose
    @SerializedName("timestamp")
    private String timestamp;

    /**
     * Per OpsData, the upload reply's "retry" list names events by this value.
     */
    @DatabaseField(columnName = "token")
    @Expose
    @SerializedName("token")
    private String token;

    @DatabaseField(columnName = "versionCode")
    @Expose
    @SerializedName("versionCode")
    private String versionCode;

    @DatabaseField(columnName = "writeEvent")
    @Expose
    @SerializedName("writeEvent")
    private String writeEvent;

    @DatabaseField(columnName = "battery")
    @Expose
    @SerializedName("battery")
    private String battery;

    @DatabaseField(columnName = "location")
    @Expose
    @SerializedName("location")
    private String location;

    /**
     * This is the task config's ad id. It is the string "NULL" when the task has no config or the
     * config's ad id is empty.
     */
    @DatabaseField(columnName = "adid")
    @Expose
    @SerializedName("adid")
    private String adid;

    /**
     * This follows the same rule as adid: the string "NULL" when the task has no config or the
     * config's AppsFlyer id is empty.
     */
    @DatabaseField(columnName = "afid")
    @Expose
    @SerializedName("afid")
    private String afid;

    /**
     * DeviceUtils.getDfgaUdid computes this value from the config's ad id and AppsFlyer id. Both
     * are passed as null when the task has no config.
     */
    @DatabaseField(columnName = "udid")
    @Expose
    @SerializedName("udid")
    private String udid;

    /**
     * ORMLite needs a no-argument constructor so it can build an Event from each row it reads
     * back.
     */
    public Event() {
    }

    public long getId() {
        return id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public Event setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public Event setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public String getTaskId() {
        return taskId;
    }

    public Event setTaskId(String taskId) {
        this.taskId = taskId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public Event setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getOneAppId() {
        return oneAppId;
    }

    public Event setOneAppId(String oneAppId) {
        this.oneAppId = oneAppId;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public Event setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getPlatform() {
        return platform;
    }

    public Event setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    public String getMediaId() {
        return mediaId;
    }

    public Event setMediaId(String mediaId) {
        this.mediaId = mediaId;
        return this;
    }

    public String getTaskVersion() {
        return taskVersion;
    }

    public Event setTaskVersion(String taskVersion) {
        this.taskVersion = taskVersion;
        return this;
    }

    public String getType() {
        return type;
    }

    public Event setType(String type) {
        this.type = type;
        return this;
    }

    public String getEventKey() {
        return eventKey;
    }

    public Event setEventKey(String eventKey) {
        this.eventKey = eventKey;
        return this;
    }

    public String getHint() {
        return hint;
    }

    public Event setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public Event setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
        return this;
    }

    public String getNetw() {
        return netw;
    }

    public Event setNetw(String netw) {
        this.netw = netw;
        return this;
    }

    public String getExt() {
        return ext;
    }

    public Event setExt(String ext) {
        this.ext = ext;
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Event setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Event setTimestamp(String timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public String getToken() {
        return token;
    }

    public Event setToken(String token) {
        this.token = token;
        return this;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public Event setVersionCode(String versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public String getWriteEvent() {
        return writeEvent;
    }

    public Event setWriteEvent(String writeEvent) {
        this.writeEvent = writeEvent;
        return this;
    }

    public String getBattery() {
        return battery;
    }

    public Event setBattery(String battery) {
        this.battery = battery;
        return this;
    }

    public String getLocation() {
        return location;
    }

    public Event setLocation(String location) {
        this.location = location;
        return this;
    }

    public String getAdid() {
        return adid;
    }

    public Event setAdid(String adid) {
        this.adid = adid;
        return this;
    }

    public String getAfid() {
        return afid;
    }

    public Event setAfid(String afid) {
        this.afid = afid;
        return this;
    }

    public String getUdid() {
        return udid;
    }

    public Event setUdid(String udid) {
        this.udid = udid;
        return this;
    }

    /**
     * The repeat key EventKeyCache compares: task, type, event key, url and parameters. netw is
     * left out, as it carries measurements (delays, lookups) that differ between repeats.
     */
    public String makeKeyByEvent() {
        // The key joins five fields with "|", and a null field shows as "null". For example, task
        // "3", type "1", key "login", no url and no parameters give "3|1|login|null|NULL". The key
        // only covers parameters if ext is set first, which accept does before the check.
        return taskId + "|" + type + "|" + eventKey + "|" + eventUrl + "|" + ext;
    }

    @Override
    public String toString() {
        // The log lines (such as "repeated event dropped") use this string. It prints the id, the
        // routing fields, netw, ext, timestamp, token and priority, and leaves out the app,
        // channel and device fields.
        return "Event{" +
                "id=" + id +
                ", taskId='" + taskId + '\'' +
                ", type='" + type + '\'' +
                ", eventKey='" + eventKey + '\'' +
                ", eventUrl='" + eventUrl + '\'' +
                ", netw='" + netw + '\'' +
                ", ext='" + ext + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", token='" + token + '\'' +
                ", priority=" + priority +
                '}';
    }
}
