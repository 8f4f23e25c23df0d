package com.tortatix.dfga.sdk.dispatch;

import com.tortatix.dfga.sdk.worker.GenerateEventDispatcher;
import com.tortatix.dfga.sdk.event.base.BaseEvent;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 负责分发BaseEvent的类
 */

public class EventDispatcher {

    /**
     * The set of all requests currently being processed by this RequestQueue. A
     * Request will be in this set if it is waiting in any queue or currently
     * being processed by any dispatcher.
     */
    private final Set<BaseEvent> activeRequests = new HashSet<BaseEvent>();
    /**
     * Shared by all workers. Order follows BaseEvent's natural ordering.
     */
    private final PriorityBlockingQueue<BaseEvent> pendingQueue = new PriorityBlockingQueue<BaseEvent>();

    /**
     * The worker threads, that is consuming request from queues.
     */
    private GenerateEventDispatcher[] workers;
    /**
     * Used for generating monotonically-increasing sequence numbers for requests.
     */
    private AtomicInteger sequence = new AtomicInteger();

    /**
     * The number of worker threads to start.
     */
    public EventDispatcher(int workThreadCount) {
        workers = new GenerateEventDispatcher[workThreadCount];
    }

    public EventDispatcher() {
        // Two generator threads by default.
        this(2);
    }

    public void startWorkers() {
        // Shut down any previous workers first, so a restart does not leave old threads taking
        // from the same queue.
        stopWorkers();
        for (int i = 0; i < workers.length; i++) {
            GenerateEventDispatcher worker = new GenerateEventDispatcher(pendingQueue);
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
     * The sequence is assigned before add because the priority queue compares elements as they are
     * inserted.
     */
    public BaseEvent enqueue(BaseEvent event) {
        event.setRequestQueue(this);
        synchronized (activeRequests) {
            activeRequests.add(event);
        }

        // Process requests in the order they are added.
        event.setSequence(nextSequence());

        pendingQueue.add(event);
        return event;
    }


    /**
     * Guarded by the set's own monitor because enqueuing and removal happen on different threads.
     */
    public void removeActive(BaseEvent event) {
        synchronized (activeRequests) {
            activeRequests.remove(event);
        }
    }
}
