/*
 * Hosts the ActivitySDK web page and routes its JavaScript actions to Java processors.
 * openActivity sets up the SDK only when it is not yet set up, and adds a listener that sends each
 * page action to handleJsAction. handleJsAction parses the action's JSON and picks a processor
 * class by funcname, or by type when funcname is "custom". It then creates a new instance and
 * passes it the raw action and the page callback. Unknown names fall back to
 * ActionProcessor.defaultProcessor, which forwards the action to the session's activity-detail
 * callback.
 */
package com.tortatix.pwrdsdk_lib.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.pwrdsdk_lib.bean.Header;
import com.tortatix.pwrdsdk_lib.bean.js_bean.JsResultBean;
import com.tortatix.pwrdsdk_lib.action.processor.ActionProcessor;
import com.tortatix.pwrdsdk_lib.action.processor.BindActionProcessor;
import com.tortatix.pwrdsdk_lib.action.processor.EventADActionProcessor;
import com.tortatix.pwrdsdk_lib.action.processor.EventTortatixActionProcessor;
import com.tortatix.pwrdsdk_lib.action.processor.GetProductActionProcessor;
import com.tortatix.pwrdsdk_lib.action.processor.GetUserActionProcessor;
import com.tortatix.pwrdsdk_lib.action.processor.OpenCenterActionProcessor;
import com.tortatix.pwrdsdk_lib.action.processor.OpenElvaActionProcessor;
import com.tortatix.pwrdsdk_lib.action.processor.OpenFAQSActionProcessor;
import com.tortatix.pwrdsdk_lib.action.processor.OpenWebActionProcessor;
import com.tortatix.pwrdsdk_lib.action.processor.PayActionProcessor;
import com.tortatix.pwrdsdk_lib.action.processor.ShareActionProcessor;
import com.tortatix.pwrdsdk_lib.action.processor.SwitchActionProcessor;
import com.tortatix.pwrdsdk_lib.action.processor.WeChatActionProcessor;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;

import java.util.HashMap;

import org.json.JSONObject;

import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.util.CodecUtils;
import sdk.base.lib.util.JsonUtils;
import sdk.base.lib.util.Logger;

/**
 * 活动页面 (ActivitySDK) 管理类
 */
public class ActivitySdkManager {
    /**
     * Processor classes are stored as Class objects rather than instances, so createProcessor
     * makes a new processor for every action and none shares state except through its own static
     * fields.
     */
    private static final Class<? extends ActionProcessor> getUserAction = GetUserActionProcessor.class;
    private static final Class<? extends ActionProcessor> gameAddCashAction = PayActionProcessor.class;
    private static final Class<? extends ActionProcessor> getProductAction = GetProductActionProcessor.class;
    private static final Class<? extends ActionProcessor> switchAccountAction = SwitchActionProcessor.class;
    private static final Class<? extends ActionProcessor> openAccountCenterAction = OpenCenterActionProcessor.class;
    private static final Class<? extends ActionProcessor> bindAccountAction = BindActionProcessor.class;
    private static final Class<? extends ActionProcessor> shareMessageAction = ShareActionProcessor.class;
    private static final Class<? extends ActionProcessor> openElvaAction = OpenElvaActionProcessor.class;
    private static final Class<? extends ActionProcessor> openFaqsAction = OpenFAQSActionProcessor.class;
    private static final Class<? extends ActionProcessor> trackEventAdAction = EventADActionProcessor.class;
    private static final Class<? extends ActionProcessor> trackEventTortatixAction = EventTortatixActionProcessor.class;
    private static final Class<? extends ActionProcessor> openWebAction = OpenWebActionProcessor.class;
    private static final Class<? extends ActionProcessor> wechatPayAction = WeChatActionProcessor.class;

    /**
     * Built on first use by getActionClassMap and not changed afterwards; keys are the funcname or
     * custom type values sent by the page.
     */
    private static HashMap<String, Class<? extends ActionProcessor>> actionClassMap;

    /**
     * True only after initActivitySdk has run init; releaseSdk sets it back to false, so the next
     * openActivity sets the SDK up again.
     */
    private static boolean sdkInitialized;

    /**
     * Runs only from openActivity while sdkInitialized is false. If it returns early, the flag
     * stays false and the next openActivity tries again.
     */
    private static void initActivitySdk(Context context, ActivityConfig.Builder builder) {
        String tag = "--ActivitySDKManager--";
        try {
            // Checks that the ActivitySDK config class can be loaded by name; if it cannot, the
            // method logs and returns before configuring or starting the SDK.
            Class.forName("com.tortatix.activity.ActivityConfig");
        } catch (ClassNotFoundException e) {
            Logger.error(tag + "\nActivitySDK does not exist\n" + e);
            return;
        }

        // The header JSON is encoded with CodecUtils and attached as head info named
        // X-Client-Data.
        String headerJson = CodecUtils.encode(Header.getHeaderJson());
        builder.setOnJsActionListener(new ActivitySDK.OnJsActionListener() {
                    @Override
                    public void onJsAction(String action, ResultCallBack callBack) {
                        // Every page action is routed with the context captured here, which is the
                        // Activity passed to the openActivity call that ran this setup.
                        handleJsAction(context, action, callBack);
                    }
                })
                .addSignInfo(ConfigUtils.getConfigValue(context, "appId"), ConfigUtils.getConfigValue(context, "game_key"))
                .addHeadInfo("X-Client-Data", headerJson)
                .setOnWebCloseListener(() -> {
                    // The detail callback is read from the session when the page closes, not at
                    // setup, so a callback set later is still notified; if none is set, the close
                    // is ignored.
                    if (SdkSessionState.getInstance().getActivityDetailCallback() != null) {
                        SdkSessionState.getInstance().getActivityDetailCallback()
                                .onWebClose();
                    }
                })
                .setDebug(false);
        // The SDK is set up once per init cycle. Later openActivity calls reuse it and do not
        // apply their builder until releaseSdk resets the flag.
        ActivitySDK.getInstance().init(builder.build());
        sdkInitialized = true;
    }

    /**
     * Synchronized so that first calls from several threads build a single map.
     */
    private static synchronized HashMap<String, Class<? extends ActionProcessor>> getActionClassMap() {
        if (actionClassMap == null) {
            actionClassMap = new HashMap<>(12);
            actionClassMap.put("getUserMes", getUserAction);//    获取用户信息
            actionClassMap.put("gameAddCash", gameAddCashAction);//    游戏支付
            actionClassMap.put("getProductList", getProductAction);//    获取游戏商品信息
            actionClassMap.put("switchAccount", switchAccountAction);//    切换账号
            actionClassMap.put("openAccountCenter", openAccountCenterAction);//    打开用户中心/账号中心
            actionClassMap.put("bindAccount", bindAccountAction);//    绑定账号
            actionClassMap.put("shareMessage", shareMessageAction);//    分享功能
            actionClassMap.put("openAIHelpElva", openElvaAction);//    AIHelp客服-Elva客服功能
            actionClassMap.put("openAIHelpFAQS", openFaqsAction);//    AIHelp客服-FAQ帮助中心功能
            actionClassMap.put("trackEventAD", trackEventAdAction);//    自定义埋点
            actionClassMap.put("trackEventTortatix", trackEventTortatixAction);//    自定义埋点
            actionClassMap.put("openWebURL", openWebAction);//    游戏打开弹窗页面
            actionClassMap.put("wechatPay", wechatPayAction);
        }
        return actionClassMap;
    }

    /**
     * 释放sdk 做断开连接和状态清除等操作
     */
    public static void releaseSdk() {
        // Resetting the flag makes the next openActivity set the SDK up again, with the builder
        // and context given then.
        ActivitySDK.getInstance().release();
        sdkInitialized = false;
    }

    /**
     * 打开活动页面
     *
     * @param context     上下文
     * @param builder     活动的配置信息或null, 传null时使用默认配置
     * @param template    活动页面的模板地址
     * @param needEncrypt 是否需要加密 true 表示需要加密
     */
    public static void openActivity(Activity context, ActivityConfig.Builder builder, String template, boolean needEncrypt) {
        // A null builder means the default config. Only in that case is the session's
        // activity-details busy flag cleared; a builder supplied by the caller leaves it as it
        // was.
        if (builder == null) {
            SdkSessionState.getInstance().setActivityDetailsBusy(false);
            builder = new ActivityConfig.Builder();
        }

        if (!sdkInitialized) {
            initActivitySdk(context, builder);
        }

        // With needEncrypt true, the template address goes through CodecUtils.encrypt before the
        // page is shown; otherwise it is used as given.
        if (needEncrypt) {
            template = CodecUtils.encrypt(template);
        }
        Logger.debug("--ActivitySDKManager--open Activity : templateUrl is " + template);
        ActivitySDK.getInstance().showWMWebViewWithUrl(context, template);
    }

    /**
     * 关闭活动页面
     */
    public static void closeActivity() {
        ActivitySDK.getInstance().close();
    }

    /**
     * 处理js action
     *
     * @param context     上下文
     * @param action      js回调的action
     * @param cb          处理action的回调函数
     */
    public static void handleJsAction(Context context, String action, ResultCallBack cb) {
        String tag = "--ActivitySDKManager--";
        Logger.error(tag + action);
        // A null or empty action is answered with -1 at once, and no processor runs.
        if (TextUtils.isEmpty(action)) {
            cb.onResult(createJsResultJson(-1, "参数错误"));
            Logger.error(tag + "action is empty!!");
            return;
        }

        JSONObject object;
        try {
            // Parsed here only to read funcname and type. The chosen processor receives the
            // original string and parses it again into its own bean, so a parse failure here
            // answers -1 before any processor is made.
            object = new JSONObject(action);
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(createJsResultJson(-1, "json解析失败"));
            return;
        }

        // optString gives "" for a missing key. No map key is "", so a missing funcname, or a
        // custom action with no type, falls back to the default processor.
        String name = object.optString("funcname");
        String type = object.optString("type");
        ActionProcessor processor = createProcessor(name, type);
        processor.processAction(context, action, cb);
    }

    @NonNull
    private static ActionProcessor createProcessor(String name, String type) {
        HashMap<String, Class<? extends ActionProcessor>> map = getActionClassMap();
        Class<? extends ActionProcessor> clazz;
        // Example: {"funcname":"custom","type":"trackEventAD"} picks EventADActionProcessor by its
        // type, while {"funcname":"getUserMes"} picks GetUserActionProcessor by its name. With
        // "custom", the funcname itself is never looked up.
        if ("custom".equals(name)) {
            clazz = map.get(type);
        } else {
            clazz = map.get(name);
        }

        // Starts from the default processor, so the result is never null. A class that fails
        // newInstance, for example one without an accessible no-argument constructor, is logged
        // and leaves the default in place.
        ActionProcessor processor = ActionProcessor.defaultProcessor;
        if (clazz != null) {
            try {
                processor = clazz.newInstance();
            } catch (Exception e) {
                Logger.error("--ActivitySDKManager--processor error : " + e.getMessage());
            }
        }
        return processor;
    }

    /**
     * Serializes a JsResultBean with the given code and message and an empty-string data field.
     * The processors use 0 for success and -1 for failure, and send their fixed replies through
     * this method.
     */
    public static String createJsResultJson(int result, String message) {
        String json = JsonUtils.toJson(new JsResultBean(result, message, ""));
        Logger.debug("--ActivitySDKManager--createJsResultJson = " + json);
        return json;
    }
}
