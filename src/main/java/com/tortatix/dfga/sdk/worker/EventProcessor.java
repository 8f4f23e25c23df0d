/*
 * Worker thread that takes upload requests from a shared blocking queue one at a time, runs the
 * database or upload work chosen by each request's service type, and then finishes the request.
 * The upload types also notify EventReporter when they are done. It runs until shutdown sets the
 * stop flag and interrupts it.
 */
package com.tortatix.dfga.sdk.worker;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.tortatix.dfga.sdk.core.EventReporter;
import com.tortatix.dfga.sdk.request.UploadRequest;
import com.tortatix.dfga.sdk.db.EventDatabase;
import com.tortatix.dfga.sdk.upload.EventUploader;
import com.tortatix.dfga.sdk.utils.TimeUtils;

import java.util.concurrent.BlockingQueue;

/**
 * 处理事件队列，上传事件
 */

public class EventProcessor extends Thread {

    private final BlockingQueue<UploadRequest> queue;
    private final Context context;
    /**
     * Volatile so the flag that shutdown sets on another thread is seen once the interrupt wakes
     * this one.
     */
    private volatile boolean stopped = false;

    public EventProcessor(Context context, BlockingQueue<UploadRequest> workQueue) {
        this.context = context;
        this.queue = workQueue;
    }

    public void shutdown() {
        stopped = true;
        // The interrupt wakes a thread blocked in take, which then sees stopped and returns.
        interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            try {
                // Get the next request, if one is available.
                final UploadRequest uploadRequest = queue.take();
                Log.e("EventProcessor", "uploadRequest: " + uploadRequest.getEventType());
                switch (uploadRequest.getEventType()) {
                    // Database maintenance requests report no upload but are finished like the others.
                    case REACHED_DB_FILE_LIMITATION:
                        EventDatabase.getInstance().onFileLimitReached();
                        break;
                    case DELETE_OLDER_EVENTS:
                        // Removes events stamped before the point seven days back.
                        EventDatabase.getInstance().deleteEventsBefore(context, TimeUtils.daysAgo(7));
                        break;
                    case CLIENT:
                        // CLIENT passes true and MONITOR passes false to upload; any other type,
                        // including CLIENT_AND_MONITOR, takes uploadAll.
                        EventUploader.getInstance().upload(context, true);
                        EventReporter.getInstance().onUploadFinished(uploadRequest.getEventType());
                        break;
                    case MONITOR:
                        EventUploader.getInstance().upload(context, false);
                        EventReporter.getInstance().onUploadFinished(uploadRequest.getEventType());
                        break;
                    default:
                        EventUploader.getInstance().uploadAll(context);
                        EventReporter.getInstance().onUploadFinished(uploadRequest.getEventType());
                        break;
                }
                // Removes the request from its dispatcher's active set.
                uploadRequest.finish("finished");
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (stopped) {
                    // Only a shutdown ends the thread; a stray interrupt falls through and the
                    // loop blocks in take again.
                    return;
                }
            }
        }
    }
}
