package com.brimemex.tool.console;

import com.brimemex.tool.console.log.PLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-page debug console of the web-activity pages. It keeps the lines a page logs (the "log"
 * JS action) until the page closes, and writes each through PLog.
 */
public class ConsoleManager {

    /**
     * Oldest lines are dropped beyond this many.
     */
    private static final int MAX_LINES = 500;

    private final List<String> logs = new ArrayList<>();

    private static class InstanceHolder {
        private static final ConsoleManager instance = new ConsoleManager();
    }

    public static ConsoleManager getInstance() {
        return InstanceHolder.instance;
    }

    private ConsoleManager() {
    }

    /**
     * level is the page's own level name; "error" lines are written as errors, the rest as debug.
     */
    public synchronized void addLog(String content, String level, String tag) {
        String line = "[" + level + "] " + tag + ": " + content;
        if (logs.size() >= MAX_LINES) {
            logs.remove(0);
        }
        logs.add(line);
        if ("error".equalsIgnoreCase(level)) {
            PLog.e(line);
        } else {
            PLog.d(line);
        }
    }

    /**
     * The kept lines, oldest first, for the console view.
     */
    public synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    /**
     * Clears the console when its page closes.
     */
    public synchronized void release() {
        logs.clear();
    }
}
