/*
 * Runs the SDK start-up sequence for an Activity: resolve the advertising id, wait for analytics
 * to report ready, start event recording, apply the cached config or a default, initialise the
 * payment gateway, then tell the caller and refresh the config from the network. Each step hands
 * off between the IO thread and the main thread through one RxJava chain. Every stage writes into
 * the shared SdkSessionState singleton, whose init-finished flag guards the gateway set-up. It
 * also schedules the role-login record alarm.
 */
package com.tortatix.pwrdsdk_lib.aihelp;

import sdk.base.lib.net.observer.SimpleObserver;
import sdk.base.lib.util.CipherHelper;
import sdk.base.lib.util.Logger;
import sdk.base.lib.util.SpHelper;
import sdk.base.lib.util.DateFormatter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.tortatix.gateway.gwsdk_library.bean.param.InitParam;
import com.tortatix.gateway.gwsdk_library.common.RegionType;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.pay.GatewayPayType;
import com.tortatix.pwrdsdk_lib.bean.GetConfigBean;
import com.tortatix.pwrdsdk_lib.bean.param_bean.RecordEvent;
import com.tortatix.pwrdsdk_lib.core.FileCache;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.moudle.adid.AdIdManager;
import com.tortatix.pwrdsdk_lib.moudle.record.GameRecord;
import com.tortatix.pwrdsdk_lib.moudle.record.RoleLoginRecordReceiver;
import com.tortatix.pwrdsdk_lib.net.LibApiRequests;
import com.tortatix.pwrdsdk_lib.net.observer.GetConfigObserver;
import com.tortatix.pwrdsdk_lib.net.observer.KgObserver;
import com.tortatix.pwrdsdk_lib.utils.ConvertUtil;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtil;
import com.tortatix.pwrdsdk_lib.utils.DomainUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.Random;

public class SdkInitializer {


    /**
     * Each stage runs only after the previous one emits: main thread for recording, IO for reading
     * the cache file, main thread for applying it. If any stage throws, onError still finishes
     * init with the default config. So the caller's callback runs exactly once on either path,
     * followed by a network refresh.
     */
    private static void startInitFlow(Activity activity, long startTime, IPwrdSdkAPICallback.IPwrdInitCallback initCallback) {
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            listenRecordUpdates(emitter);
        }).observeOn(AndroidSchedulers.mainThread()).map(s -> runRecordStage(activity, startTime, s))
                .observeOn(Schedulers.io()).map(ret -> loadConfigStage(activity, ret)).observeOn(AndroidSchedulers.mainThread())
                .map(ret -> applyConfigStage(activity, ret)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean s) {

            }

            @Override
            public void onError(Throwable e) {
                Logger.error("---InitAssistPlatform---", e);
                finishInit(activity, GetConfigBean.getDefaultInstance());
                initCallback.finish();
                requestConfig(activity);
            }

            @Override
            public void onComplete() {
                initCallback.finish();
                requestConfig(activity);
            }
        });
    }

    /**
     * 分别请求get config接口和kg
     */
    private static void requestConfig(Activity activity) {
        LibApiRequests.fetchConfig(activity,false).subscribe(new GetConfigObserver(activity,new GetConfigObserver.GetConfigCallback() {
            @Override
            public void onConfigLoaded(GetConfigBean data) {
                applyConfig(activity,data);
                saveConfig(activity,data);
            }

            @Override
            public void onFail(int code, String errorMsg) {
                Logger.info("---InitAssistPlatform---" + "code: " + code + " errorMsg:" + errorMsg);
            }
        }));
        LibApiRequests.fetchKg(activity, new KgObserver(activity));
    }

    /**
     * The start time is taken before the advertising id lookup. The recorded timing therefore
     * includes that lookup and the wait for analytics to be ready. Success and failure both
     * continue the same way, so a missing id never blocks init.
     */
    public static void init(Activity activity, IPwrdSdkAPICallback.IPwrdInitCallback initCallback) {
        long startTime = System.nanoTime();
        subscribeAdId(activity, new SimpleObserver<String>() {
            @Override
            protected String getTag() {
                return activity.toString();
            }

            @Override
            protected void onFailure(String fail) {
                startInitFlow(activity, startTime, initCallback);
            }

            @Override
            protected void onSuccess(String success) {
                startInitFlow(activity, startTime, initCallback);
            }
        });
    }

    /**
     * The lookup may block, so it runs on the IO thread, and the result is delivered on the main
     * thread.
     */
    private static void subscribeAdId(Activity activity, Observer<String> observer) {
        Observable.create((ObservableOnSubscribe<String>) emitter -> emitAdId(activity, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()
        ).subscribe(observer);
    }

    /**
     * Skipped once the flag is set. finishInit sets it only after this call, so the first
     * finishInit configures the gateway and later calls do nothing. The context must really be an
     * Activity, because it is cast before being passed on.
     */
    private static void initGateWaySdk(Context context) {
        if (SdkSessionState.getInstance().isInitFinished()) {
            Logger.debug("---InitAssistPlatform---GateWaySDK is already initialized");
            return;
        }

        String env = SdkSessionState.getInstance().getDomainConfig().getGateWayDomain();
        InitParam.Builder builder = new InitParam.Builder()
                .setAppId(23)
                .setAdid(SpHelper.getString("preference_param_advertising_id"))
                .setAfId(SpHelper.getString("preference_param_appsflyer_id"))
                .setDeviceId(DeviceInfoUtil.getDeviceId(context))
                .setPrivateKey(CipherHelper.decrypt("p+hwBI+7VpXwiVPI16Swdgnst94qNZj+GbCphnCIRJ+lpigMhNIoKKkPJqrW5lYDXvka0U4VGTq915Ayce9io1t92G8Gls7onR3a6x3hFnzApmwHglsPkKY7qazQkBerdapByKaQI1fDQmM9jML4k5PhlrGNFZeR0eyo+p1nE8pAtyba6K20d7fYALiel+GaVCwRl/iATECsQF+G4YSSBMQid0qJMI4OYyVSkroKbC3pnOqPyK1MfqanGWGXmkfwHamIV5wV8ZKoZZsw+bGgSONpVkO1tgtDEB0e3SIGNExgrKyKOJypjesB3pt1ZTjBCOsZyL5+Ht8UfpYN3VQ+i1CqzN0s3DCCatlEChJ4Vxmqx+MJw0xgqLi2vpNXG+rMWx+Uhr5CuypI/+eGBMQEx+B2xpTY4cVnkeWVYUt/Ee2S8iHW80XVvqooLdXff4iArdyGsHOTXfWZVDgadN1QQ/Qspz6dNPhqx4E8BqIT/nN6Qn83T8/eAbwtaEzBpuPGjC+GE+/Ozo2hmsVGXJTiHYH8uaqt088rauob4DaeDoDoG8s/yFTSdZz6NxtQFYvil40RPNLdfwyPw+uM1Z0bM9584Go8MOsmopx9AAdg8Ra2q4/EzEolVQCm3i+OWhR/neXDUjbMMJ5+mApTmTHWA+40S3cyoWZlZCEe8H8g4B0JoL5N0wHPmwR4yLbKxy3iZMY/jvYI+9qBSDRfTi3nSuX/ckEfTgGNc732vGinyeD3cQuv/AgpfCCQiQ1qJkI3wKKaVXWAR8W/Vyc4tRsqxqv+FKhLfdd4y9CPhqaCQgAincwyfPtsq6dKAXStsOe/G25CU61eNT5Lk6WqjuXG+blPCEGAdWQHhHRzqcDRYACu8+RhnKTvXMF5K2k8/TgH1Ic0nVqdVvoeiR8Zw/IVJEkj4bwPzVCSsD2d+C/SbucvzxCx0DjIpAw8jtpstXr4/zy2ZnIcLBLypmNYziwmb3wI8EzLGJsMG+XNiTnvddDI6BxC7CQCOMdo9OLMSS8d7NMtSkGIENxpFTROmJpsfTakAxhTFXvCpLGI3JwQqW3yYZMecvy7VtemN6TfKTfQhP2vs0jN3hGWdSDEtf5igoH5NLIGLq2Tt7zRhg4Qfccaq48+R/PP/zHcL+mb1dH6"
                        , "YOUR_PRIVATE_KEY_PASSWORD"))
                .setDebug(Logger.isDebug());
        // An empty gateway domain falls back to the global region; otherwise the configured domain
        // is used as an explicit URL.
        if (TextUtils.isEmpty(env)) {
            builder.setRegionType(RegionType.GLOBAL);
        } else {
            builder.setUrl(env);
        }
        PayAssistPlatform.init((Activity) context,builder.build());

    }

    /**
     * With a cached id, the cached value is emitted at once, and the blocking refresh afterwards
     * only updates the stored id for later reads. With no cached id, init waits for the first
     * fetch, which can yield an empty string.
     */
    private static void emitAdId(Activity activity, ObservableEmitter<String> emitter) throws Exception {
        String adid = SpHelper.getString("preference_param_advertising_id");
        Logger.info("---InitAssistPlatform---" + "缓存sp中文件adid:" + adid);
        if (TextUtils.isEmpty(adid)) {
            adid = fetchAdId(activity);
            Logger.info("---InitAssistPlatform---" + "adid为空 第一次获取到的adid:" + adid);
            emitResult(emitter, adid);
        } else {
            Logger.info("---InitAssistPlatform---" + "adid不为空 adid:" + adid);
            emitResult(emitter, adid);
            fetchAdId(activity);
        }
    }

    private static String fetchAdId(Context context) {
        String adid = "";
        try {
            // Any exception leaves the adid empty and the cached value as it was.
            adid = AdIdManager.getInstance(GatewayPayType.isHuaweiPayType(context) ? 1 : 0).getAdId(context);
            Logger.info("---InitAssistPlatform---" + "更新adid到sp文件：" + adid);
            SpHelper.putString("preference_param_advertising_id", adid);
        } catch (Exception ignore) {
        }
        return adid;
    }

    /**
     * The emitter fires only when the analytics store calls back, so the whole init chain waits
     * until analytics is ready.
     */
    private static void listenRecordUpdates(ObservableEmitter<String> emitter) throws Exception {
        GameRecord.getEventStore().initAnalytics(s -> emitResult(emitter, s));
    }

    /**
     * A null config is ignored. Optional fields such as the help, terms and privacy URLs, the
     * timeout and the translate key overwrite the session only when non-empty or non-zero, so
     * earlier values survive a sparse response. Languages, login types, legal state and the help
     * config are always overwritten.
     */
    public static void applyConfig(Context context, GetConfigBean data) {
        if (data == null) {
            return;
        }
        Logger.debug("---InitAssistPlatform---" + "updateInitData data : " + data.toString());
        DomainUtils.initGameDomains(context, data.getDomains());
        DomainUtils.updateActivityDomains(data.getActivityProHosts());
        SdkSessionState.getInstance().setLanguages(data.getLanguages());
        SdkSessionState.getInstance().setDefaultLanguage(data.getLanguageDefault());

        if (!TextUtils.isEmpty(data.getUrlHelp())) {
            SdkSessionState.getInstance().setHelpUrl(data.getUrlHelp());
        }
        // This can only switch debug logging on; a later config with another value does not switch
        // it off.
        if (data.getKgLog() == 1) {
            Logger.setDebug(true);
        }
        if (!TextUtils.isEmpty(data.getUrlProtocol())) {
            SdkSessionState.getInstance().setTermsUrl(data.getUrlProtocol());
        }
        SdkSessionState.getInstance().setAiHelpConfig(data.getAiHelpConfig());
        SdkSessionState.getInstance().setLoginTypes(ConvertUtil.convertLoginTypes(data.getLoginTypes()));
        SdkSessionState.getInstance().setLegalState(data.getKgPrivacy(), data.getPrivacyType());
        if(!TextUtils.isEmpty(data.getUrlPrivacy())) {
            SdkSessionState.getInstance().setPrivacyUrl(data.getUrlPrivacy());
            SdkSessionState.getInstance().setPrivacyContent(data.getPrivacyContent());
        }
        if(data.getPushContract() != null && !TextUtils.isEmpty(data.getPushContract().getContent())){
            SdkSessionState.getInstance().setPushContract(data.getPushContract().getContent());
        }
        if(data.getNetworkTimeout() != 0){
            SdkSessionState.getInstance().setTimeoutSeconds(data.getNetworkTimeout());
        }
        if(!TextUtils.isEmpty(data.getGoogleTranslateKey())){
            SdkSessionState.getInstance().setTranslateKey(data.getGoogleTranslateKey());
        }
    }

    /**
     * Completing right after the first value makes each source emit a single item, so later
     * callbacks cannot rerun the chain.
     */
    private static void emitResult(ObservableEmitter<String> emitter, String s) {
        emitter.onNext(s);
        emitter.onComplete();
    }

    private static Boolean runRecordStage(Activity activity, long nanoTime, String s) throws Exception {
        startRecording(activity, nanoTime);
        return true;
    }

    private static GetConfigBean loadConfigStage(Activity activity, Boolean ret) throws Exception {
        return getCachedConfig(activity);
    }

    private static Boolean applyConfigStage(Activity activity, GetConfigBean data) throws Exception {
        finishInit(activity, data);
        return true;
    }

    /**
     * The elapsed time is logged in milliseconds with one decimal. For example, 12,345,678 ns
     * becomes 12345678 / 1,000,000 = 12.3457, formatted as "12.3ms".
     */
    private static void recordInitTiming(Activity activity, long nanoTime) {
        GameRecord.getRecorder().init(activity, s -> onRecordResult(s));
        GameRecord.getEventStore().recordGetAdid(SpHelper.getString("preference_param_advertising_id"),
                String.format(Locale.getDefault(), "%.1fms", (System.nanoTime() - nanoTime) / 1000000d));
        GameRecord.getEventStore().startSdk();
        GameRecord.getEventStore().startGame();
        Log.e("PwrdSdk","ndid:" + DeviceInfoUtil.getDeviceId(activity));
        Log.e("PwrdSdk","udid:" + DeviceInfoUtil.getDfgaUdid(activity));

    }

    private static void startRecording(Activity activity, long nanoTime) {
        recordInitTiming(activity, nanoTime);

        flushRecords();
    }

    /**
     * Never returns null: with no cache file, the default instance is used, so finishInit can read
     * fields from the result directly.
     */
    private static GetConfigBean getCachedConfig(Activity activity) {
        GetConfigBean config = FileCache.getInstance().loadSdkInitCache(activity);
        if (config != null) {
            return config;
        }
        return GetConfigBean.getDefaultInstance();
    }

    /**
     * data must be non-null: applyConfig returns early on null, but the next lines dereference
     * data. The init-finished flag is set before pending events are flushed.
     */
    public static void finishInit(Context applyContext, GetConfigBean data) {
        SdkInitializer.applyConfig(applyContext, data);
        initGateWaySdk(applyContext);
        SdkSessionState.getInstance().setAiHelpConfig(data.getAiHelpConfig());
        SdkSessionState.getInstance().setInitFinished(true);
        sendPendingEvent(applyContext);
    }

    private static void onRecordResult(String s) {
        // The recorder's result is not used here.
    }

    private static void flushRecords() {
        GameRecord.getAdEventSender().initAdSdk();
        GameRecord.getAdEventSender().recordOpen();
    }

    public static void saveConfig(Context context, GetConfigBean data) {
        FileCache.getInstance().saveSdkInitCache(context,data);
    }

    /**
     * The alarm uses elapsed realtime, while the logged date uses wall-clock time, so the two only
     * match if the clock is not changed. For example, an interval of 3,600,000 ms plus a random
     * 120,000 ms fires 3,720,000 ms after now.
     */
    public static void scheduleRoleLoginRecord(Context context, long intervalTime) {
        Intent temp = new Intent(context, RoleLoginRecordReceiver.class);
        // A fixed request code and the same intent produce a matching PendingIntent, so calling
        // this again replaces the earlier alarm instead of adding one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, temp, PendingIntent.FLAG_IMMUTABLE);
        long currentTime = SystemClock.elapsedRealtime();
        int random = new Random().nextInt(300 * 1000);
        // Random delay of up to five minutes on top of the interval
        long recordTime = currentTime + intervalTime + random;
        Logger.debug("RoleLogin record：" + "\n"
                + "currentTime :" + currentTime + "\n"
                + "intervalTime:" + intervalTime + "\n"
                + "random:" + random + "\n"
                + "intervalTime+random:" + (intervalTime + random) + "\n"
                + "recordTime  :" + recordTime + "\n"
                + "data Time   :" + DateFormatter.format(
                System.currentTimeMillis() + intervalTime + random
                , "yyyy-MM-dd HH:mm:ss"));
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The strict comparison means API 23 itself takes the setExact branch; only later versions
        // may fire while the device is idle.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, recordTime, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, recordTime, pi);
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, recordTime, pi);
        }
    }

    /**
     * An event stored before init finished is replayed to both the ad event sender and the event
     * store with the same name and parameters. The slot is then cleared in either case, so an
     * event is never sent twice.
     */
    private static void sendPendingEvent(Context context) {
        RecordEvent event = SdkSessionState.getInstance().getRecordEvent();
        if (event != null) {
            GameRecord.getAdEventSender().recordLoginWithParams(event.getEventName(), event.getParams());
            GameRecord.getEventStore().recordEventWithUid(event.getEventName(), event.getParams());
        }
        SdkSessionState.getInstance().setRecordEvent(null);
    }
}
