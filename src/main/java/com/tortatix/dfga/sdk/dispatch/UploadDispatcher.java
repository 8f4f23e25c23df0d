package com.tortatix.dfga.sdk.dispatch;

import android.content.Context;

import com.tortatix.dfga.sdk.request.UploadRequest;
import com.tortatix.dfga.sdk.worker.EventProcessor;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 负责分发UploadRequest类的类
 */

public class UploadDispatcher {

    /**
     * The set of all requests currently being processed by this RequestQueue. A
     * Request will be in this set if it is waiting in any queue or currently
     * being processed by any dispatcher.
     */
    private final Set<UploadRequest> activeRequests = new HashSet<UploadRequest>();
    /**
     * Ordered by UploadRequest.compareWith: priority first, then sequence.
     */
    private final PriorityBlockingQueue<UploadRequest> pendingQueue = new PriorityBlockingQueue<UploadRequest>();

    /**
     * The worker threads, that is consuming request from queues.
     */
    private EventProcessor[] workers;
    /**
     * Used for generating monotonically-increasing sequence numbers for requests.
     */
    private AtomicInteger sequence = new AtomicInteger();

    /**
     * The number of worker threads to start.
     */
    public UploadDispatcher(int workThreadCount) {
        workers = new EventProcessor[workThreadCount];
    }

    public UploadDispatcher() {
        // A single processor thread, so uploads and database maintenance run strictly one after
        // another.
        this(1);
    }

    public void startWorkers(Context context) {
        // Stops earlier processors so only the new set takes from the queue.
        stopWorkers();
        for (int i = 0; i < workers.length; i++) {
            EventProcessor worker = new EventProcessor(context, pendingQueue);
            workers[i] = worker;
            worker.start();
        }
    }

    public void stopWorkers() {
        for (int i = 0; i < workers.length; i++) {
            if (workers[i] != null) {
                workers[i].shutdown();
            }
        }
    }

    /**
     * Gets a sequence number.
     */
    public int nextSequence() {
        return sequence.incrementAndGet();
    }

    /**
     * Sequence is set before add. compareWith unboxes sequence for equal priorities, so a request
     * without one would throw NullPointerException once compared.
     */
    public UploadRequest enqueue(UploadRequest uploadRequest) {
        uploadRequest.setRequestQueue(this);
        synchronized (activeRequests) {
            activeRequests.add(uploadRequest);
        }

        // Process requests in the order they are added.
        uploadRequest.setSequence(nextSequence());

        pendingQueue.add(uploadRequest);
        return uploadRequest;
    }


    /**
     * Called from UploadRequest.finish(). It never matches requests that were not enqueued here.
     */
    public void removeActive(UploadRequest uploadRequest) {
        synchronized (activeRequests) {
            activeRequests.remove(uploadRequest);
        }
    }
}
