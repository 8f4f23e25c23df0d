/*
 * Drives the game's activity under Robolectric the way Unity would, against a local StandInServer.
 * play points every SDK domain and upload URL at the server and starts the activity. It then
 * replays the call list one call at a time, waiting in settle after each one. At the end it prints
 * the UnitySendMessage log and a tally of what the server received. settle is the only place time
 * moves: it idles the Robolectric main looper and also sleeps real time, so main-thread tasks and
 * the server's own threads both get to run. The server is stopped in finally even when a call
 * throws.
 */
package com.brimemex.example;

import android.os.Looper;

import com.tencent.upload.UploadManager;
import com.tortatix.pwim.UnityPlayerActivity;
import com.tortatix.pwrdsdk_lib.account.DomainConfigApi;
import com.tortatix.pwrdsdk_login.http.HttpClient;
import com.unity3d.player.UnityPlayer;
import com.wm.shh.zx.SDKService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Unity's part: starts the stand-in server, points the SDK at it, launches the game's activity,
 * sends the jniCalls listed in the file named by the system property "unity.calls" (one
 * "Function<TAB>json" a line, "#" starts a comment) and prints every UnitySendMessage.
 * Not a test (its name doesn't end in Test): run it with -Dtest=UnityExample.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    /**
     * settle returns once the combined count of messages and requests has been unchanged this
     * long; MAX_MS ends one settle regardless, so a page that keeps polling never blocks the run
     * beyond 20 s.
     */
    private static final long QUIET_MS = 1500;
    private static final long MAX_MS = 20000;
    /**
     * Used both as the looper clock advance and as the real sleep per round, so simulated time
     * keeps roughly in step with wall time.
     */
    private static final long STEP_MS = 50;

    @Test
    public void play() throws Exception {
        // A relative default path resolves against the working directory of the run.
        String callsFile = System.getProperty("unity.calls", "example/calls.txt");
        // Read before the server starts, so a missing file fails with no server left to stop.
        List<String> lines = Files.readAllLines(Paths.get(callsFile), StandardCharsets.UTF_8);
        StandInServer server = StandInServer.start();
        try {
            String base = server.baseUrl();
            System.out.println("[example] stand-in server at " + base);
            // Domains are set before the activity launches, so requests made during startup
            // already reach the server.
            DomainConfigApi.setGameDomains(base, Collections.<String>emptyList());
            DomainConfigApi.setGateWayDomain(base, Collections.<String>emptyList());
            DomainConfigApi.setDfgaDomains(base, new String[]{base});
            HttpClient.setBaseUrl(base);
            UploadManager.setServerUrl(base);

            System.out.println("[example] launching UnityPlayerActivity");
            Robolectric.buildActivity(UnityPlayerActivity.class).setup();
            // Lets startup work finish before the first call is sent.
            settle(server);

            for (String line : lines) {
                // The trim is only for the checks, so a "#" after leading spaces still marks a
                // comment.
                if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                    continue;
                }
                // Example: "login<TAB>{"a":1}" gives function "login" and json {"a":1}; a line
                // without a tab is all function, with json "". The json part is not trimmed.
                int tab = line.indexOf('\t');
                String function = (tab < 0 ? line : line.substring(0, tab)).trim();
                String json = tab < 0 ? "" : line.substring(tab + 1);
                System.out.println("[example] jniCall " + function + " " + json);
                SDKService.jniCall(function, json);
                settle(server);
            }

            System.out.println("[example] " + UnityPlayer.messages.size() + " UnitySendMessage calls:");
            for (String message : UnityPlayer.messages) {
                System.out.println("  " + message);
            }
            // A TreeMap sorts the tally by request text, and merge counts repeats, e.g. three
            // identical requests print as "3 x ...".
            Map<String, Integer> counts = new TreeMap<>();
            // Locked because the server's threads add to this list while it is walked.
            synchronized (server.requests) {
                for (String request : server.requests) {
                    counts.merge(request, 1, Integer::sum);
                }
            }
            System.out.println("[example] " + server.requests.size() + " requests to the stand-in server:");
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                System.out.println("  " + e.getValue() + " x " + e.getKey());
            }
            System.out.println("[example] " + server.state.logEvents.size() + " analytics events uploaded");
        } finally {
            server.stop();
        }
    }

    /**
     * Runs the main looper (advancing its clock with real time) until neither a UnitySendMessage nor
     * a request to the server has come for QUIET_MS, or MAX_MS have passed.
     */
    private static void settle(StandInServer server) throws InterruptedException {
        long start = System.currentTimeMillis();
        long lastChange = start;
        // Starting at -1 makes the first round always count as a change, so the quiet window
        // starts only after one step.
        int seen = -1;
        while (System.currentTimeMillis() - start < MAX_MS) {
            try {
                // Throwable is caught so a failing posted task is printed and settling goes on
                // instead of ending the run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            } catch (Throwable t) {
                System.out.println("[example] the main looper threw: " + t);
                t.printStackTrace(System.out);
            }
            int now = UnityPlayer.messages.size() + server.requests.size();
            if (now != seen) {
                seen = now;
                lastChange = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastChange >= QUIET_MS) {
                return;
            }
            // Real sleep gives the server threads and network I/O time to progress between looper
            // steps.
            Thread.sleep(STEP_MS);
        }
    }
}
