package com.tortatix.dfga.sdk.service;

/**
 * What an UploadRequest asks EventProcessor to do.
 */
public enum ServiceType {
    /** Upload client events, then monitor events. */
    CLIENT_AND_MONITOR,
    /** The event database file grew past its limit: drop the oldest events. */
    REACHED_DB_FILE_LIMITATION,
    /** Drop events older than the retention time. */
    DELETE_OLDER_EVENTS,
    /** Upload client events (every type but the monitor type) to the client-log domain. */
    CLIENT,
    /** Upload monitor events to the logx domain (the client-log domain when none is set). */
    MONITOR
}
