/*
 * Worker thread that takes queued events and completes each one, but first gives platform
 * initialization a short head start.
 */
package com.tortatix.dfga.sdk.worker;

import android.os.Process;
import android.util.Log;

import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.dfga.sdk.event.base.BaseEvent;

import java.util.concurrent.BlockingQueue;

/**
 * 处理生成事件队列
 */

public class GenerateEventDispatcher extends Thread {

    private final BlockingQueue<BaseEvent> queue;
    private volatile boolean stopped = false;
    /**
     * Per-thread count of half-second waits; it is never reset.
     */
    private int waitedTimes = 0;

    public GenerateEventDispatcher(BlockingQueue<BaseEvent> workQueue) {
        this.queue = workQueue;
    }

    public void shutdown() {
        stopped = true;
        interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            try {
                final boolean hasFinishedInit = DfgaPlatform.getInstance().hasFinishedInit();
                Log.e("GenerateEventDispatcher", "hasFinishedInit: " + hasFinishedInit + ", waitedTimes:" + waitedTimes);
                // Waits at most 4 × 500 ms, about 2 s, for init; once init is done or the four
                // waits are used up, every pass goes straight to take.
                if (!hasFinishedInit && waitedTimes < 4) {
                    waitedTimes++;
                    Thread.sleep(500);
                    continue;
                }
                Log.e("GenerateEventDispatcher", "begin generate!");
                // Get the next request, if one is available.
                final BaseEvent baseEvent = queue.take();
                baseEvent.completeEvent();
                baseEvent.cancel("finished");
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (stopped) {
                    // An interrupt without shutdown just restarts the loop, even during the wait
                    // sleep, whose count was already bumped.
                    return;
                }
            }
        }
    }

}
