package com.tortatix.pwrdsdk_lib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtil;

import io.reactivex.Observer;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account cache: at most five accounts, the one whose last login is the longest ago goes out
 * first, and tokens are kept encrypted with the device key. DbManager is a process-wide singleton
 * bound to one database, so everything is checked in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    @Before
    public void answerOnTheDatabaseThread() {
        // DbManager answers on the main thread; here the answer comes on its database thread so
        // the test can wait for it.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void resetSchedulers() {
        RxAndroidPlugins.reset();
    }

    private static LoginBean login(String uid, String token) {
        return new Gson().fromJson("{\"uid\":\"" + uid + "\",\"token\":\"" + token + "\",\"username\":\"name-" + uid
                + "\",\"loginType\":1,\"createTime\":1700000000}", LoginBean.class);
    }

    private static final class Result<T> implements Observer<T> {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<T> value = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(T t) {
            value.set(t);
        }

        @Override
        public void onError(Throwable e) {
            error.set(e);
            done.countDown();
        }

        @Override
        public void onComplete() {
            done.countDown();
        }

        T await() throws Exception {
            if (!done.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("no answer from the database thread");
            }
            if (error.get() != null) {
                throw new AssertionError(error.get());
            }
            return value.get();
        }
    }

    private static List<String> uids(List<AccountInfo> accounts) {
        List<String> uids = new ArrayList<>();
        for (AccountInfo info : accounts) {
            uids.add(info.getUid());
        }
        return uids;
    }

    /** Runs a raw DAO call off the main thread, as Room asks. */
    private static <T> T onWorker(Callable<T> call) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(call).get(20, TimeUnit.SECONDS);
        } finally {
            worker.shutdown();
        }
    }

    @Test
    public void keepsFiveAccountsEvictingTheOldestLoginAndStoresTokensEncrypted() throws Exception {
        DbManager db = DbManager.getInstance();
        db.clearAccounts();

        for (int i = 1; i <= 5; i++) {
            db.insertLogin(login("10" + i, "token-" + i));
            Thread.sleep(5);
        }
        // 101 logs in again, so 102 is now the one whose last login is the longest ago.
        db.insertLogin(login("101", "token-1b"));
        Thread.sleep(5);

        Result<AccountInfo> oldest = new Result<>();
        db.getOldestAccount(oldest);
        assertEquals("102", oldest.await().getUid());

        // A sixth account evicts 102.
        db.insertLogin(login("106", "token-6"));

        Result<List<AccountInfo>> accounts = new Result<>();
        db.getAccounts(accounts);
        List<AccountInfo> list = accounts.await();
        List<String> expected = new ArrayList<>();
        expected.add("106");
        expected.add("101");
        expected.add("105");
        expected.add("104");
        expected.add("103");
        assertEquals(expected, uids(list));
        // Read back decrypted, as given.
        assertEquals("token-6", list.get(0).getToken());
        assertEquals("token-1b", list.get(1).getToken());
        assertEquals(2, list.get(1).getLoginCount());
        assertEquals(1, list.get(0).getLoginCount());
        assertEquals("name-106", list.get(0).getName());

        // Stored encrypted with the device key.
        Field daoField = DbManager.class.getDeclaredField("dao");
        daoField.setAccessible(true);
        final AccountDao dao = (AccountDao) daoField.get(null);
        AccountInfo stored = onWorker(() -> dao.queryByUid("106"));
        assertNotNull(stored);
        assertNotEquals("token-6", stored.getToken());
        assertEquals("token-6", DeviceInfoUtil.decryptWithDeviceKey(stored.getToken()));
        assertNull(onWorker(() -> dao.queryByUid("102")));

        // With fewer than five cached there is no account to give up.
        db.removeAccountByUid("103");
        Result<AccountInfo> none = new Result<>();
        db.getOldestAccount(none);
        assertEquals(0, none.await().getId());

        Result<List<AccountInfo>> list2 = new Result<>();
        db.getAccountList(list2);
        assertEquals(4, list2.await().size());
        db.clearAccounts();
        Result<List<AccountInfo>> empty = new Result<>();
        db.getAccounts(empty);
        assertEquals(0, empty.await().size());

        // A login saved for a uid with no stored row (a bind after the row went) is stored as new.
        db.saveLogin(login("107", "token-7"));
        List<String> saved = new ArrayList<>();
        for (int i = 0; i < 50 && saved.isEmpty(); i++) {
            Result<List<AccountInfo>> now = new Result<>();
            db.getAccounts(now);
            saved = uids(now.await());
        }
        assertEquals(Collections.singletonList("107"), saved);
    }
}
