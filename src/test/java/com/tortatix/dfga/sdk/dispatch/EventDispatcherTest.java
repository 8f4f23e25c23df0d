/*
 * Tests the ordering and bookkeeping of the dispatcher. The first test queues five events before
 * starting a single worker. It then checks that events finish lowest priority value first, ties in
 * enqueue order, and that each leaves the dispatcher's private active set afterwards, read by
 * reflection. The second test feeds upload requests straight into a PriorityBlockingQueue to check
 * their natural ordering: HIGH priority first, then lower sequence.
 */
package com.tortatix.dfga.sdk.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.event.base.BaseEvent;
import com.tortatix.dfga.sdk.request.RequestPriority;
import com.tortatix.dfga.sdk.request.UploadRequest;
import com.tortatix.dfga.sdk.service.ServiceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {

    /** Records the order in which the worker completes events. */
    static final class OrderEvent extends BaseEvent<Void> {
        private final String name;
        private final List<String> completed;
        private final CountDownLatch done;

        /**
         * The priority given here is the value the dispatcher sorts on.
         */
        OrderEvent(Context context, String name, int priority, List<String> completed, CountDownLatch done) {
            super(context, 1, name, priority);
            this.name = name;
            this.completed = completed;
            this.done = done;
        }

        @Override
        public Event completeEvent() {
            // Records the finishing order and counts down the latch. The list is synchronized
            // because the worker thread adds to it.
            completed.add(name);
            done.countDown();
            return null;
        }

        @Override
        protected String getType() {
            return "1";
        }

        @Override
        protected String buildNetworkInfo(int appId) {
            return "NULL";
        }

        @Override
        protected void handleEvent(Event event) {
        }

        @Override
        protected String getHint() {
            return "NULL";
        }
    }

    static final class HighRequest extends UploadRequest<Void> {
        /**
         * Identical to a plain upload request except that it always reports HIGH priority.
         */
        HighRequest(ServiceType type) {
            super(type);
        }

        @Override
        public RequestPriority getPriority() {
            return RequestPriority.HIGH;
        }
    }

    @Test
    public void lowerPriorityValueComesFirstThenEnqueueOrder_andFinishedEventsLeaveTheActiveSet() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> completed = Collections.synchronizedList(new ArrayList<String>());
        // The count of 5 matches the number of events enqueued below.
        CountDownLatch done = new CountDownLatch(5);
        // One worker, started after everything is queued, so the completion order is the take order.
        EventDispatcher dispatcher = new EventDispatcher(1);
        // Priorities 3, 1, 2, 1, 3 in this order must finish as a1, a2, b1, c1, c2. The lower
        // value goes first, and the two 1s and the two 3s keep their enqueue order.
        dispatcher.enqueue(new OrderEvent(context, "c1", 3, completed, done));
        dispatcher.enqueue(new OrderEvent(context, "a1", 1, completed, done));
        dispatcher.enqueue(new OrderEvent(context, "b1", 2, completed, done));
        dispatcher.enqueue(new OrderEvent(context, "a2", 1, completed, done));
        dispatcher.enqueue(new OrderEvent(context, "c2", 3, completed, done));
        // Each event joins the active set as soon as it is enqueued, before any worker has
        // started.
        assertEquals(5, activeRequests(dispatcher).size());

        dispatcher.startWorkers();
        try {
            // The worker may first wait up to 2 s for the platform's init.
            assertTrue("events not completed", done.await(15, TimeUnit.SECONDS));
            assertEquals(Arrays.asList("a1", "a2", "b1", "c1", "c2"), completed);

            // Removal from the active set can come after the latch has reached zero, so the set is
            // polled for up to 5 seconds. Each check locks on the set itself.
            Set<?> active = activeRequests(dispatcher);
            long deadline = System.currentTimeMillis() + 5000;
            while (true) {
                synchronized (active) {
                    if (active.isEmpty()) {
                        break;
                    }
                }
                if (System.currentTimeMillis() > deadline) {
                    fail("finished events still in the active set: " + active);
                }
                Thread.sleep(20);
            }
        } finally {
            // The workers are stopped even when an assertion fails, so their threads do not
            // outlive the test.
            dispatcher.stopWorkers();
        }
    }

    @Test
    public void uploadRequestsTakeHigherPriorityFirstThenSequence() {
        // No comparator is given, so the queue relies on the ordering that UploadRequest defines
        // itself.
        PriorityBlockingQueue<UploadRequest> queue = new PriorityBlockingQueue<UploadRequest>();
        UploadRequest<Void> normal1 = new UploadRequest<Void>(ServiceType.CLIENT);
        UploadRequest<Void> high = new HighRequest(ServiceType.MONITOR);
        UploadRequest<Void> normal2 = new UploadRequest<Void>(ServiceType.DELETE_OLDER_EVENTS);
        normal1.setSequence(1);
        high.setSequence(2);
        normal2.setSequence(3);
        // The requests are added in reverse of the expected order, so passing cannot come from
        // insertion order.
        queue.add(normal2);
        queue.add(high);
        queue.add(normal1);

        // The HIGH request comes first even though its sequence of 2 is not the lowest. The two
        // normal requests then follow by sequence, 1 before 3.
        assertEquals(high, queue.poll());
        assertEquals(normal1, queue.poll());
        assertEquals(normal2, queue.poll());
    }

    /**
     * Reads the private field "activeRequests" by name, so renaming that field breaks this test at
     * runtime.
     */
    private static Set<?> activeRequests(EventDispatcher dispatcher) throws Exception {
        Field field = EventDispatcher.class.getDeclaredField("activeRequests");
        field.setAccessible(true);
        return (Set<?>) field.get(dispatcher);
    }
}
