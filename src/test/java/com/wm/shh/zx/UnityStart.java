package com.wm.shh.zx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.upload.UploadManager;
import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.dfga.sdk.core.EventReporter;
import com.tortatix.dfga.sdk.service.ServiceType;
import com.tortatix.pwim.UnityPlayerActivity;
import com.tortatix.pwrdsdk_lib.account.DomainConfigApi;
import com.tortatix.pwrdsdk_lib.account.LifecycleApi;
import com.tortatix.pwrdsdk_lib.aihelp.AIHelpPlatform;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.utils.DomainUtils;
import com.tortatix.pwrdsdk_login.http.HttpClient;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sdk.base.lib.util.CallGuard;
import standin.SdkState;
import standin.StandInServer;

/**
 * Test helper: the program's start as the game runs it. Starts the stand-in server, points the SDK
 * at it through the game-facing settings, launches UnityPlayerActivity and waits until init has
 * finished; then plays Unity's part through SDKService.jniCall.
 */
public final class UnityStart implements AutoCloseable {

    public final StandInServer server;
    public final UnityPlayerActivity activity;

    private UnityStart(StandInServer server, UnityPlayerActivity activity) {
        this.server = server;
        this.activity = activity;
    }

    public static UnityStart launch() throws Exception {
        return launch(state -> { });
    }

    /** The start with the game's server-side settings changed before the game asks for them. */
    public static UnityStart launch(Consumer<SdkState> settings) throws Exception {
        StandInServer server = StandInServer.start();
        settings.accept(server.state);
        forgetDomains();
        // Nor is the help-chat SDK initialized yet in a new game process.
        Field chatReady = AIHelpPlatform.class.getDeclaredField("chatSdkReady");
        chatReady.setAccessible(true);
        chatReady.setBoolean(null, false);
        // Nor does it remember calls made just before (the double-tap guard).
        Field lastCalls = CallGuard.class.getDeclaredField("LAST_CALL");
        lastCalls.setAccessible(true);
        ((Map<?, ?>) lastCalls.get(null)).clear();
        // No upload back-off left over from the server of an earlier test.
        EventReporter.getInstance().onUploadSucceeded();
        // A new game session, as after a restart of the game: the SDK's session state starts empty.
        LifecycleApi.init(RuntimeEnvironment.getApplication());
        String base = server.baseUrl();
        DomainConfigApi.setGameDomains(base, Collections.<String>emptyList());
        DomainConfigApi.setGateWayDomain(base, Collections.<String>emptyList());
        DomainConfigApi.setDfgaDomains(base, new String[]{base});
        HttpClient.setBaseUrl(base);
        UploadManager.setServerUrl(base);
        UnityPlayer.messages.clear();
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityStart start = new UnityStart(server, activity);
        if (!start.waitFor(() -> SdkSessionState.getInstance().isInitFinished())) {
            throw new AssertionError("init did not finish; server saw " + server.requests);
        }
        return start;
    }

    /** The process-wide domain list is filled once per process; each test is a new game process. */
    public static void forgetDomains() throws ReflectiveOperationException {
        Field domains = DomainUtils.class.getDeclaredField("sDomains");
        domains.setAccessible(true);
        ((Set<?>) domains.get(null)).clear();
        Field index = DomainUtils.class.getDeclaredField("sIndex");
        index.setAccessible(true);
        index.setInt(null, 0);
    }

    /** Unity's call; then runs the main looper until the call has been handled. */
    public void call(String function, String json) {
        SDKService.jniCall(function, json);
        idle(Duration.ofMillis(100));
    }

    /** Runs the main looper and background work until the condition holds (10 s at most). */
    public boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            idle(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Waits for a UnitySendMessage to "object.method" and returns its text. */
    public String awaitMessage(String objectAndMethod) {
        String prefix = objectAndMethod + ": ";
        waitFor(() -> !messages(objectAndMethod).isEmpty());
        List<String> found = messages(objectAndMethod);
        if (found.isEmpty()) {
            throw new AssertionError("no " + objectAndMethod + " among " + UnityPlayer.messages);
        }
        return found.get(found.size() - 1).substring(prefix.length());
    }

    /**
     * Waits for an analytics event with all the parts in its ext to reach the server's log; asks for
     * an upload each second (stored events go out 2 s after they are stored, one waits a minute while
     * another is pending).
     */
    public boolean uploaded(String eventKey, String... parts) {
        long[] next = {0};
        return waitFor(() -> {
            if (System.currentTimeMillis() > next[0]) {
                DfgaPlatform.getInstance().enqueueRequest(ServiceType.CLIENT);
                next[0] = System.currentTimeMillis() + 1000;
            }
            synchronized (server.state.logEvents) {
                for (SdkState.LogEvent e : server.state.logEvents) {
                    String ext = String.valueOf(e.event.get("ext"));
                    if (eventKey.equals(e.event.get("eventKey")) && Arrays.stream(parts).allMatch(ext::contains)) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    public List<String> messages(String objectAndMethod) {
        List<String> found = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String message : UnityPlayer.messages) {
                if (message.startsWith(objectAndMethod + ": ")) {
                    found.add(message);
                }
            }
        }
        return found;
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Override
    public void close() {
        server.stop();
    }
}
