package sdk.base.lib.net;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * The requests running now, grouped by the tag their observer gives (usually the screen's
 * toString()). Observers add their subscription when it starts and remove it when it ends;
 * cancel(tag) disposes every request still running under that tag and no other.
 */
public class RequestManager {

    private final Map<String, CompositeDisposable> requests = new HashMap<>();

    private static class InstanceHolder {
        private static final RequestManager instance = new RequestManager();
    }

    public static RequestManager getInstance() {
        return InstanceHolder.instance;
    }

    private RequestManager() {
    }

    /**
     * A null tag keeps the request out of the manager: it can then only end by itself.
     */
    public synchronized void add(String tag, Disposable disposable) {
        if (tag == null || disposable == null) {
            return;
        }
        CompositeDisposable group = requests.get(tag);
        if (group == null) {
            group = new CompositeDisposable();
            requests.put(tag, group);
        }
        group.add(disposable);
    }

    /**
     * Forgets a request that has ended, without disposing it.
     */
    public synchronized void remove(String tag, Disposable disposable) {
        if (tag == null || disposable == null) {
            return;
        }
        CompositeDisposable group = requests.get(tag);
        if (group != null) {
            group.delete(disposable);
            if (group.size() == 0) {
                requests.remove(tag);
            }
        }
    }

    public synchronized void cancel(String tag) {
        if (tag == null) {
            return;
        }
        CompositeDisposable group = requests.remove(tag);
        if (group != null) {
            group.dispose();
        }
    }
}
