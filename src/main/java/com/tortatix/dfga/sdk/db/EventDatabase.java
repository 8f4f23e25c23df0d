/*
 * Keeps events in one ORMLite table behind a synchronized singleton, and every public method
 * reaches the table through dao(), which opens the helper on demand. Each insert stamps createdAt
 * and then checks the file size; once the file passes the limit, one REACHED_DB_FILE_LIMITATION
 * request is queued on the platform and no further one until onFileLimitReached runs, trims the
 * oldest half by id and compacts the file. Queries split events into client and monitor kinds by
 * comparing the type column with LocalTaskEvent.TYPE. Database and runtime failures are logged and
 * turned into false, an empty list or zero instead of being thrown.
 */
package com.tortatix.dfga.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.event.LocalTaskEvent;
import com.tortatix.dfga.sdk.service.ServiceType;
import com.tortatix.dfga.sdk.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The stored events, one table in an ORMLite database. Events wait here until an upload reply lets
 * them go. "Client" events are every type but the monitor type (LocalTaskEvent.TYPE). Values in
 * queries are bound as arguments.
 */
public class EventDatabase {

    /**
     * The same name is used to open the helper and to find the file whose length checkFileSize
     * measures, so the two always refer to one file.
     */
    static final String DB_NAME = "dfga_events.db";
    /**
     * Raising this runs onUpgrade, which drops the table and with it every stored event.
     */
    private static final int DB_VERSION = 1;
    /** Past this file size the oldest half of the events is dropped. */
    static final long MAX_DB_FILE_BYTES = 5L * 1024 * 1024;

    private static final EventDatabase INSTANCE = new EventDatabase();

    /**
     * The open helper and the application context it was opened with; onFileLimitReached gets no
     * context of its own and reuses helperContext.
     */
    private Helper helper;
    private Context helperContext;
    /**
     * True while a limit request is queued and not yet handled, so inserts in between do not queue
     * more requests.
     */
    private boolean limitRequested = false;

    public static EventDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the event (stamping createdAt). False when it could not be stored.
     */
    public synchronized boolean insert(Context context, Event event) {
        try {
            // Any createdAt the caller set is replaced here; deleteEventsBefore compares against
            // this stamp.
            event.setCreatedAt(System.currentTimeMillis());
            // create returns the number of rows written, so exactly 1 means the event was stored.
            boolean stored = dao(context).create(event) == 1;
            // Measured only after a successful create; if create throws, the catch below skips the
            // check.
            checkFileSize(context);
            return stored;
        } catch (SQLException | RuntimeException e) {
            LogUtils.e("insert failed: " + e);
            return false;
        }
    }

    /**
     * Up to limit stored events of one kind, lowest priority value first, then oldest first.
     */
    public synchronized List<Event> queryBatch(Context context, boolean client, long limit) {
        try {
            QueryBuilder<Event, Long> qb = dao(context).queryBuilder();
            whereKind(qb.where(), client);
            qb.orderBy(Event.COLUMN_PRIORITY, true).orderBy(Event.COLUMN_ID, true).limit(limit);
            return qb.query();
        } catch (SQLException | RuntimeException e) {
            LogUtils.e("query failed: " + e);
            // EventUploader reads an empty batch as nothing left to send.
            return Collections.emptyList();
        }
    }

    public synchronized long count(Context context, boolean client) {
        try {
            QueryBuilder<Event, Long> qb = dao(context).queryBuilder();
            whereKind(qb.where(), client);
            return qb.countOf();
        } catch (SQLException | RuntimeException e) {
            LogUtils.e("count failed: " + e);
            // EventUploader, when no domain is set, reads 0 as nothing waiting.
            return 0;
        }
    }

    /**
     * Deletes the events with these ids; returns how many went.
     */
    public synchronized int delete(Context context, Collection<Long> ids) {
        // EventUploader passes an empty list when every event of a batch is on the retry list;
        // this returns 0 without touching the database.
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        try {
            // Ids already gone do not count, so a result below the batch size makes EventUploader
            // stop for now.
            return dao(context).deleteIds(ids);
        } catch (SQLException | RuntimeException e) {
            LogUtils.e("delete failed: " + e);
            return 0;
        }
    }

    /**
     * Deletes the events stored before the given time (ms).
     */
    public synchronized void deleteEventsBefore(Context context, long time) {
        try {
            DeleteBuilder<Event, Long> db = dao(context).deleteBuilder();
            // Strictly less than: an event stamped exactly at time stays.
            db.where().lt(Event.COLUMN_CREATED_AT, new SelectArg(time));
            int deleted = db.delete();
            LogUtils.i("deleted " + deleted + " events stored before " + time);
        } catch (SQLException | RuntimeException e) {
            LogUtils.e("deleteEventsBefore failed: " + e);
        }
    }

    /**
     * The file grew past MAX_DB_FILE_BYTES: drops the oldest half of the events and compacts the
     * file.
     */
    public synchronized void onFileLimitReached() {
        // Cleared first, so even when the trim below fails, the next insert over the limit queues
        // a new request.
        limitRequested = false;
        // No helper means nothing has opened the database in this process yet, so there is nothing
        // to trim.
        if (helper == null) {
            return;
        }
        try {
            Dao<Event, Long> dao = dao(helperContext);
            // Rounds down: 7 events drop 3; with 1 event half is 0, nothing is deleted, but VACUUM
            // still runs.
            long half = dao.countOf() / 2;
            if (half > 0) {
                QueryBuilder<Event, Long> qb = dao.queryBuilder();
                // Only ids are read, lowest first, capped at half the row count.
                qb.selectColumns(Event.COLUMN_ID).orderBy(Event.COLUMN_ID, true).limit(half);
                List<Long> ids = new ArrayList<Long>();
                for (Event event : qb.query()) {
                    ids.add(event.getId());
                }
                dao.deleteIds(ids);
                LogUtils.e("event database over its limit, dropped " + ids.size() + " oldest events");
            }
            // Deleting rows leaves the SQLite file its old size; VACUUM rewrites it so its length
            // shrinks below the limit.
            helper.getWritableDatabase().execSQL("VACUUM");
        } catch (SQLException | RuntimeException e) {
            LogUtils.e("onFileLimitReached failed: " + e);
        }
    }

    private void checkFileSize(Context context) {
        // Reads the file length on disk, which can lag behind the rows just written.
        if (!limitRequested && context.getDatabasePath(DB_NAME).length() > MAX_DB_FILE_BYTES) {
            limitRequested = true;
            DfgaPlatform.getInstance().enqueueRequest(ServiceType.REACHED_DB_FILE_LIMITATION);
        }
    }

    private static void whereKind(Where<Event, Long> where, boolean client) throws SQLException {
        SelectArg monitorType = new SelectArg(LocalTaskEvent.TYPE);
        // The same bound value drives both branches: client keeps every type but the monitor type,
        // otherwise only the monitor type.
        if (client) {
            where.ne(Event.COLUMN_TYPE, monitorType);
        } else {
            where.eq(Event.COLUMN_TYPE, monitorType);
        }
    }

    /**
     * The helper is opened on first use and opened again when another application context comes
     * (a new process, or a new test application).
     */
    private Dao<Event, Long> dao(Context context) throws SQLException {
        // Comparing application contexts keeps the Activities of one app on one helper; when
        // getApplicationContext returns null the given context is used as is.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Reference comparison: a different application context object reopens the helper.
        if (helper == null || helperContext != appContext) {
            if (helper != null) {
                // The old helper is closed before being replaced so its connection is not left
                // open.
                helper.close();
            }
            helper = new Helper(appContext);
            helperContext = appContext;
        }
        return helper.getDao(Event.class);
    }

    static final class Helper extends OrmLiteSqliteOpenHelper {

        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, Event.class);
            } catch (SQLException e) {
                // onCreate cannot throw SQLException, so the failure is rethrown unchecked.
                throw new IllegalStateException("cannot create the event table", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
                              int newVersion) {
            try {
                // The true flag ignores errors when the table is missing; every stored event is
                // lost on a version change.
                TableUtils.dropTable(connectionSource, Event.class, true);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot drop the event table", e);
            }
            // The table is created again empty with the current Event layout.
            onCreate(database, connectionSource);
        }
    }
}
