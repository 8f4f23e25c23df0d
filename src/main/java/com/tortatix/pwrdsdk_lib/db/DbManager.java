/*
 * Keeps a local cache of account login records in a Room database through AccountDao. All database
 * work runs as tasks on one single-thread executor, so the tasks run one at a time in the order
 * they are submitted. Writes are queued with no result. Reads and replaceTokensForResult are
 * RxJava observables that are subscribed on that executor and deliver their results on the main
 * thread. Tokens pass through encryptWithDeviceKey before they are stored and through
 * decryptWithDeviceKey when they are read. Adding a new uid while five or more rows are cached
 * first deletes the oldest row.
 */
package com.tortatix.pwrdsdk_lib.db;

import sdk.base.lib.AppContextProvider;
import sdk.base.lib.util.DateFormatter;
import sdk.base.lib.util.Logger;

import android.text.TextUtils;

import androidx.room.Room;

import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.bean.TokenList;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 账号缓存操作的管理类，主要采用异步处理+主线程回调。
 */
public class DbManager {

    /**
     * 单一数据库操作线程池，任务队列FIFO
     */
    private static Executor executor =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                    DbManager::createThread, DbManager::onRejected);

    /**
     * Gives the single worker thread a fixed name.
     */
    private static Thread createThread(Runnable r) {
        return new Thread(r, "db_Thread");
    }

    /**
     * Set by the constructor; the static task methods are reached only through instance methods,
     * so getInstance has run before any of them.
     */
    private static AccountDao dao;

    private DbManager() {
        initDao();
    }

    /**
     * The holder class is initialized on first call, so the instance and the DAO are built lazily
     * and only once.
     */
    public static DbManager getInstance() {
        return DbManager.SingletonHolder.instance;
    }

    /**
     * Uses the application context, so the database is not tied to any one activity.
     */
    private void initDao() {
        SdkDataBase sdkDataBase =
                Room.databaseBuilder(AppContextProvider.getContext().getApplicationContext(), SdkDataBase.class,
                        "pwrd_account.db").build();
        dao = sdkDataBase.accountDao();
    }

    /**
     * Deletes the rows one by one from the list returned by queryAll.
     */
    private static void clearAll() {
        List<AccountInfo> infoList = dao.queryAll();
        for (int i = 0; i < infoList.size(); i++) {
            dao.delete(infoList.get(i));
        }
    }

    /**
     * Logs the task and drops it; the caller gets no error.
     */
    private static void onRejected(Runnable r, ThreadPoolExecutor executor) {
        Logger.info("DBManager--DB thread pool is full, rejected task:" + r);
    }

    public void saveLogin(LoginBean loginBean) {
        // Queued with no result; updateLogin may queue a further upsert.
        executor.execute(() -> updateLogin(loginBean));
    }

    /**
     * The list is created on the caller's thread but filled and inserted on the executor; no
     * result is reported.
     */
    public void replaceTokens(TokenList tokenList) {
        List<AccountInfo> infoList = new ArrayList<>();
        executor.execute(() -> convertTokens(tokenList, infoList));
    }

    /**
     * Queries run on the executor, after any writes already queued, and results arrive on the main
     * thread.
     */
    public void getAccounts(Observer<List<AccountInfo>> observer) {
        Observable.create(DbManager::queryAccounts)
                  .subscribeOn(Schedulers.from(executor))
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(observer);
    }

    /**
     * True if any row id is not -1; for example [-1, 7] gives true, while [-1] and [] give false.
     */
    private static Boolean isInsertSuccess(List<Long> rowIdList) throws Exception {
        Logger.debug("db insert rowIds:" + rowIdList.toString());
        for (Long result : rowIdList) {
            if (result != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tokens are stored as returned by encryptWithDeviceKey. A null name or avatar is stored as
     * "".
     */
    private static void convertTokens(TokenList tokenList, List<AccountInfo> infoList) {
        for (TokenList.Token token : tokenList.getTokens()) {
            AccountInfo tmpInfo = new AccountInfo();
            tmpInfo.setUid(Integer.toString(token.getUid()));
            tmpInfo.setToken(DeviceInfoUtil.encryptWithDeviceKey(token.getToken()));
            tmpInfo.setName(token.getUsername() == null ? "" : token.getUsername());
            tmpInfo.setAvatar(token.getAvatar() == null ? "" : token.getAvatar());
            tmpInfo.setLastLoginTime(token.getLastLoginTime());
            tmpInfo.setLoginCount(token.getLoginCount());
            tmpInfo.setType(token.getLoginType());
            infoList.add(tmpInfo);
        }
        dao.insertAll(infoList);
    }

    /**
     * For a uid already stored, the row id is kept and the count is raised by one, so 3 becomes 4.
     * A new uid starts at 1, after the oldest row is evicted if five or more are cached.
     */
    private static void upsertAccount(AccountInfo info) {
        AccountInfo existInfo = dao.queryByUid(info.getUid());
        if (existInfo != null) {
            info.setId(existInfo.getId());
            info.setLoginCount(existInfo.getLoginCount() + 1);
            info.setToken(DeviceInfoUtil.encryptWithDeviceKey(info.getToken()));
            dao.update(info);
        } else {
            List<AccountInfo> infoList = dao.queryCached();
            if (infoList.size() >= 5) {
                dao.delete(dao.queryOldest());
            }
            info.setLoginCount(1);
            info.setToken(DeviceInfoUtil.encryptWithDeviceKey(info.getToken()));
            dao.insert(info);
        }
    }

    /**
     * Tokens in the emitted list pass through decryptWithDeviceKey. No update is issued, so the
     * stored rows keep their form.
     */
    private static void queryAccounts(ObservableEmitter<List<AccountInfo>> emitter) throws Exception {
        List<AccountInfo> accounts = dao.queryAccounts();
        for (AccountInfo info : accounts) {
            info.setToken(DeviceInfoUtil.decryptWithDeviceKey(info.getToken()));
        }
        emitter.onNext(accounts);
        emitter.onComplete();
    }

    public void replaceTokensForResult(TokenList tokenList, Observer<Boolean> observer) {
        List<AccountInfo> infoList = new ArrayList<>();
        // The map to Boolean runs on the executor too, because subscribeOn places the whole
        // upstream there.
        Observable.<List<Long>>create(emitter -> convertTokensAndEmit(tokenList, infoList, emitter))
                  .map(DbManager::isInsertSuccess)
                  .subscribeOn(Schedulers.from(executor))
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(observer);
    }

    private static void deleteAccount(AccountInfo info) {
        if (info != null) {
            dao.delete(info);
        }
    }

    private static void deleteAccountByUid(String uid) {
        AccountInfo accountInfo = dao.queryByUid(uid);
        if (accountInfo != null) {
            dao.delete(accountInfo);
        }
    }

    /**
     * Sorts the given list in place by lastLoginTime, newest first.
     */
    public void sortAccounts(List<AccountInfo> accounts) {
        Collections.sort(accounts, DbManager::compareByLoginTime);
    }

    /**
     * Rewrites the stored row for this uid with lastLoginTime set to now. The login count is left
     * unchanged. A uid with no stored row is inserted as a new login.
     */
    private static void updateLogin(LoginBean loginBean) {
        AccountInfo accountInfo = dao.queryByUid(loginBean.getUid());
        if (accountInfo == null) {
            // insertLogin queues upsertAccount on the same executor, so it runs after this task
            // ends.
            getInstance().insertLogin(loginBean);
            return;
        }
        accountInfo.setUid(loginBean.getUid());
        accountInfo.setToken(DeviceInfoUtil.encryptWithDeviceKey(loginBean.getToken()));
        accountInfo.setName(loginBean.getUsername() == null ? "" : loginBean.getUsername());
        accountInfo.setAvatar(loginBean.getAvatar() == null ? "" : loginBean.getAvatar());
        accountInfo.setType(loginBean.getLoginType());
        accountInfo.setLastLoginTime(DateFormatter.currentTime());
        accountInfo.setCreateTime(loginBean.getCreateTime());

        dao.update(accountInfo);
    }

    /**
     * Same pipeline as getAccounts, but reads through queryAccountList.
     */
    public void getAccountList(Observer<List<AccountInfo>> observer) {
        Observable.create(DbManager::queryAccountList)
                  .subscribeOn(Schedulers.from(executor))
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(observer);
    }

    /**
     * Builds rows the same way as convertTokens, but emits the row ids that insertAll returns so
     * the caller can check success.
     */
    private static void convertTokensAndEmit(TokenList tokenList, List<AccountInfo> infoList,
            ObservableEmitter<List<Long>> emitter) throws Exception {

        for (TokenList.Token token : tokenList.getTokens()) {
            AccountInfo tmpInfo = new AccountInfo();
            tmpInfo.setUid(Integer.toString(token.getUid()));
            tmpInfo.setToken(DeviceInfoUtil.encryptWithDeviceKey(token.getToken()));
            tmpInfo.setName(token.getUsername() == null ? "" : token.getUsername());
            tmpInfo.setAvatar(token.getAvatar() == null ? "" : token.getAvatar());
            tmpInfo.setLastLoginTime(token.getLastLoginTime());
            tmpInfo.setLoginCount(token.getLoginCount());
            tmpInfo.setType(token.getLoginType());
            infoList.add(tmpInfo);
        }
        emitter.onNext(Arrays.asList(dao.insertAll(infoList)));
        emitter.onComplete();
    }

    private static void queryAccountList(ObservableEmitter<List<AccountInfo>> emitter) throws Exception {
        List<AccountInfo> accounts = dao.queryAccountList();
        for (AccountInfo info : accounts) {
            info.setToken(DeviceInfoUtil.decryptWithDeviceKey(info.getToken()));
        }
        emitter.onNext(accounts);
        emitter.onComplete();
    }

    /**
     * Builds the row on the caller's thread. The token is passed through encryptWithDeviceKey
     * later, in upsertAccount.
     */
    public void insertLogin(LoginBean loginBean) {
        if (loginBean == null || TextUtils.isEmpty(loginBean.getUid())) {
            Logger.info("DBManager loginInsert data null or uid is empty");
            return;
        }

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setUid(loginBean.getUid());
        accountInfo.setToken(loginBean.getToken());
        accountInfo.setName(loginBean.getUsername() == null ? "" : loginBean.getUsername());
        accountInfo.setAvatar(loginBean.getAvatar() == null ? "" : loginBean.getAvatar());
        accountInfo.setType(loginBean.getLoginType());
        accountInfo.setLastLoginTime(DateFormatter.currentTime());
        accountInfo.setCreateTime(loginBean.getCreateTime());

        // Runs on the executor, so it is ordered after earlier queued writes for the same uid.
        executor.execute(() -> upsertAccount(accountInfo));
    }

    public void removeAccount(AccountInfo account) {
        executor.execute(() -> deleteAccount(account));
    }

    public void removeAccountByUid(String uid) {
        executor.execute(() -> deleteAccountByUid(uid));
    }

    /**
     * Queued like the other writes; reads submitted after this call see an empty table.
     */
    public void clearAccounts() {
        executor.execute(DbManager::clearAll);
    }

    public void getOldestAccount(Observer<AccountInfo> observer) {
        Observable.create(DbManager::queryOldestAccount)
                  .subscribeOn(Schedulers.from(executor))
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(observer);
    }

    /**
     * The oldest row is emitted only when five or more are cached. Otherwise an empty AccountInfo
     * is emitted, because RxJava 2 does not allow null values in onNext.
     */
    private static void queryOldestAccount(ObservableEmitter<AccountInfo> emitter) throws Exception {
        AccountInfo accountInfo = null;
        List<AccountInfo> infoList = dao.queryCached();
        if (infoList.size() >= 5) {
            accountInfo = dao.queryOldest();
        }
        emitter.onNext(accountInfo == null ? new AccountInfo() : accountInfo);
        emitter.onComplete();
    }

    private static int compareByLoginTime(AccountInfo o1, AccountInfo o2) {
        // The arguments are reversed for descending order: times 100 and 200 sort as 200, then
        // 100.
        return Long.compare(o2.getLastLoginTime(), o1.getLastLoginTime());
    }

    /**
     * Reorders the caller's list in place; an empty list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    public AccountInfo getLatestAccount(List<AccountInfo> accounts) {
        sortAccounts(accounts);
        return accounts.get(0);
    }

    /**
     * Holder idiom: JVM class initialization builds the instance once, on first access.
     */
    private static class SingletonHolder {
        private static DbManager instance = new DbManager();
    }
}
