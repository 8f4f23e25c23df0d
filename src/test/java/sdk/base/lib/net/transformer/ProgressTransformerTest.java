/*
 * Checks under Robolectric that ProgressTransformer runs the work off the main thread, hands
 * results back once the main looper is idled, and shows a LoadingDialog only when one is asked for
 * and the context is an Activity. The tests advance the main looper by hand with idle(), so
 * nothing queued on it runs until they do.
 */
package sdk.base.lib.net.transformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.tortatix.pwrdsdk_base.ui.view.LoadingDialog;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgressTransformerTest {

    /**
     * Runs the main looper until the request has answered on it (the request runs on io).
     */
    private static void idleUntilAnswered(List<String> received) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; it then returns even with nothing
        // received, so the following assertion fails instead of the test hanging.
        for (int i = 0; i < 500 && received.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void loadingDialogShowsWhileTheRequestRunsWhenAsked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Holds the callable on its worker thread so the dialog can be checked while the request
        // is still open.
        CountDownLatch answer = new CountDownLatch(1);
        List<String> received = new ArrayList<>();
        List<String> threads = new ArrayList<>();

        Observable.fromCallable(() -> {
                    answer.await();
                    threads.add(Thread.currentThread().getName());
                    return "answer";
                })
                .compose(new ProgressTransformer(activity).<String>transformer(true))
                .subscribe(received::add);
        // Runs whatever subscribing queued on the main looper before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog);
        assertTrue(dialog.isShowing());

        answer.countDown();
        idleUntilAnswered(received);
        assertEquals(List.of("answer"), received);
        // The callable recorded its own thread's name; it differs from the main looper's thread,
        // so the work did not run on main.
        assertNotEquals(Looper.getMainLooper().getThread().getName(), threads.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noDialogWhenNotAskedOrWithoutAScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> received = new ArrayList<>();
        // withProgress(false) asks for no dialog even though an Activity is given.
        Observable.just("quiet")
                .compose(new ProgressTransformer(activity).<String>withProgress(false))
                .subscribe(received::add);
        idleUntilAnswered(received);
        // An Application context instead of an Activity: a dialog is asked for, yet the value must
        // still come through and no dialog may appear.
        Observable.just("no screen")
                .compose(new ProgressTransformer(RuntimeEnvironment.getApplication()).<String>transformer(true))
                .subscribe(received::add);
        for (int i = 0; i < 500 && received.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(List.of("quiet", "no screen"), received);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
