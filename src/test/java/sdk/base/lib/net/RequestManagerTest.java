/*
 * Checks that RequestManager.getInstance().cancel(tag) detaches every subscription whose
 * TypedResponseObserver's setTag returned that tag and leaves other tags running. PublishSubjects
 * play the requests: the tests push values by hand and read hasObservers() to see whether a
 * subscription is still attached. Each test keeps to its own tags, since both tests go through the
 * one getInstance() object.
 */
package sdk.base.lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.subjects.PublishSubject;

import org.junit.Test;

import sdk.base.lib.net.observer.TypedResponseObserver;

public class RequestManagerTest {

    /**
     * Records successes as given and failures with a "fail: " prefix in the same list, so an
     * unexpected error shows up as its own entry in the equality checks.
     */
    private static TypedResponseObserver<String> observer(final String tag, final List<String> received) {
        return new TypedResponseObserver<String>() {
            @Override
            protected String setTag() {
                return tag;
            }

            @Override
            protected void onFail(String msg) {
                received.add("fail: " + msg);
            }

            @Override
            protected void onSuccess(String s) {
                received.add(s);
            }
        };
    }

    @Test
    public void cancelStopsOnlyTheRequestsStartedUnderItsTag() {
        PublishSubject<String> firstOfA = PublishSubject.create();
        PublishSubject<String> secondOfA = PublishSubject.create();
        PublishSubject<String> ofB = PublishSubject.create();
        List<String> receivedA = new ArrayList<>();
        List<String> receivedB = new ArrayList<>();
        firstOfA.subscribe(observer("screen-a", receivedA));
        secondOfA.subscribe(observer("screen-a", receivedA));
        ofB.subscribe(observer("screen-b", receivedB));

        // One tag holds two requests here, and a single cancel must detach both subjects.
        RequestManager.getInstance().cancel("screen-a");

        assertFalse(firstOfA.hasObservers());
        assertFalse(secondOfA.hasObservers());
        assertTrue(ofB.hasObservers());
        // firstOfA has no observer left, so "late" goes nowhere and receivedA stays empty, while
        // "answer" still reaches screen-b.
        firstOfA.onNext("late");
        ofB.onNext("answer");
        assertEquals(List.of(), receivedA);
        assertEquals(List.of("answer"), receivedB);

        RequestManager.getInstance().cancel("screen-b");
        assertFalse(ofB.hasObservers());
    }

    @Test
    public void aTagStaysUsableAfterItsRequestsEndedOrWereCancelled() {
        PublishSubject<String> ended = PublishSubject.create();
        List<String> received = new ArrayList<>();
        ended.subscribe(observer("screen-c", received));
        ended.onNext("first");
        ended.onComplete();
        // screen-c has nothing running now; this cancel must still leave the tag able to register
        // the next request.
        RequestManager.getInstance().cancel("screen-c");

        PublishSubject<String> next = PublishSubject.create();
        next.subscribe(observer("screen-c", received));
        assertTrue(next.hasObservers());
        next.onNext("second");
        assertEquals(List.of("first", "second"), received);
        RequestManager.getInstance().cancel("screen-c");
        assertFalse(next.hasObservers());
    }
}
