package com.tortatix.pwrdsdk_lib.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.brimemex.pwm.R;
import com.tortatix.pwim.UnityPlayerActivity;
import com.tortatix.pwrdsdk_lib.account.LifecycleApi;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.db.DbManager;
import com.unity3d.player.UnityPlayer;
import com.wm.shh.zx.UnityStart;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the SDK's windows from the start (Robolectric records a started window without launching
 * it) and the game's runs on one device.
 */
final class Screens {

    private Screens() {
    }

    /**
     * A first run on this device, once the server's config has come (init itself goes on with the
     * default one): the account database (a process-wide singleton) starts empty.
     */
    static UnityStart firstRun() throws Exception {
        UnityStart game = UnityStart.launch();
        DbManager.getInstance().clearAccounts();
        assertTrue(game.waitFor(() -> SdkSessionState.getInstance().getTermsUrl() != null));
        return game;
    }

    /** The game closed and started again on this device, against the same server: its new activity. */
    static UnityPlayerActivity restart(UnityStart game) {
        LifecycleApi.init(RuntimeEnvironment.getApplication());
        UnityPlayer.messages.clear();
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertTrue(game.waitFor(() -> SdkSessionState.getInstance().isInitFinished()));
        return activity;
    }

    /** Launches the next started window of the class; windows of other classes started before it are passed over. */
    static <T extends Activity> T open(UnityStart game, Class<T> windowClass) {
        Intent[] found = new Intent[1];
        game.waitFor(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                found[0] = windowClass.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return found[0] != null;
        });
        if (found[0] == null) {
            throw new AssertionError("no " + windowClass.getSimpleName() + " was started");
        }
        T window = Robolectric.buildActivity(windowClass, found[0]).setup().get();
        UnityStart.idle(Duration.ofMillis(100));
        return window;
    }

    static Fragment screen(Activity window) {
        return window.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the view, then runs the app until the condition holds. */
    static void tap(UnityStart game, Activity window, int id, BooleanSupplier until) {
        window.findViewById(id).performClick();
        assertTrue(game.waitFor(until));
    }

    /** doLogin on a device with no account: the login screen, then a guest login. Unity's "uid\ttoken", split. */
    static String[] guestLogin(UnityStart game) {
        game.call("doLogin", "");
        ActivityLogin login = open(game, ActivityLogin.class);
        assertTrue(screen(login) instanceof FragmentLogin);
        int heard = game.messages("AndroidHelper.onLogin").size();
        tap(game, login, R.id.pwrdsdk_ui_login_guest, () -> game.messages("AndroidHelper.onLogin").size() > heard);
        assertTrue(login.isFinishing());
        return game.awaitMessage("AndroidHelper.onLogin").split("\t");
    }
}
