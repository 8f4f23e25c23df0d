/*
 * Holds a list of events, each a name with two string-to-string maps; the toString methods nest,
 * so printing the bean shows every event with both maps.
 */
package com.tortatix.pwrdsdk_lib.bean;

import java.util.List;
import java.util.Map;

/**
 * 服务端记录的、客户端尚未上报的事件
 */
public class EventLogGetBean {
    private List<UnLoggedEvent> eventsUnLogged;

    public List<UnLoggedEvent> getEventsUnLogged() {
        return eventsUnLogged;
    }

    @Override
    public String toString() {
        // List.toString calls each UnLoggedEvent.toString in turn; a null list prints as null.
        return "EventLogGetBean{eventsUnLogged=" + eventsUnLogged + '}';
    }

    public static class UnLoggedEvent {
        private String eventName;
        /**
         * 上报到事件记录的参数
         */
        private Map<String, String> eventValue;
        /**
         * 上报到数据记录的参数
         */
        private Map<String, String> eventValueForRecord;

        public String getEventName() {
            return eventName;
        }

        public Map<String, String> getEventValue() {
            return eventValue;
        }

        public Map<String, String> getEventValueForRecord() {
            return eventValueForRecord;
        }

        @Override
        public String toString() {
            // Each map prints through its own toString, and a null map prints as null.
            return "UnLoggedEvent{eventName='" + eventName + "', eventValue=" + eventValue
                    + ", eventValueForRecord=" + eventValueForRecord + '}';
        }
    }
}
