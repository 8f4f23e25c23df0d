/*
 * Hands out one shared Recorder, ad EventSender and EventRecorder through static getters. The
 * nested Holder class owns all three fields, so the first call to any getter builds every one of
 * them together, and later calls return those same objects.
 */
package com.tortatix.pwrdsdk_lib.moudle.record;

import com.tortatix.pwrdsdk_lib.moudle.record.recorder.GameRecordImpl;
import com.tortatix.pwrdsdk_lib.moudle.record.recorder.Recorder;
import com.tortatix.pwrdsdk_lib.moudle.record.recorder2.AdEventSender;
import com.tortatix.pwrdsdk_lib.moudle.record.recorder2.EventRecorder;
import com.tortatix.pwrdsdk_lib.moudle.record.recorder2.EventSender;
import com.tortatix.pwrdsdk_lib.moudle.record.recorder2.SdkEventRecorder;

/**
 * Gives access to the shared recorder and event instances.
 * @see Recorder
 */
public class GameRecord {

    public static Recorder getRecorder() {
        return Holder.recorder;
    }

    public static EventSender getAdEventSender() {
        return Holder.adEventSender;
    }

    public static EventRecorder getEventStore() {
        return Holder.eventStore;
    }

    // Instances are created when the holder is first accessed.
    private static class Holder {
        private static EventSender adEventSender = new AdEventSender();
        private static EventRecorder eventStore = new SdkEventRecorder();
        /**
         * GameRecordImpl is the concrete Recorder behind getRecorder; its methods turn each call
         * into DfgaPlatform uploads and AdManager events.
         */
        private static Recorder recorder = new GameRecordImpl();
    }
}
