/*
 * Holds the process-wide SDK settings in one lazily created singleton that the SDK core fills
 * during init and reads on every payment call. Plain setters store the app id, private key, device
 * id, application context, type and pay callback as given. The OneStore public key and the pay
 * type are instead loaded on demand through ConfigReader and cached after the first successful
 * read.
 */
package com.tortatix.gateway.gwsdk_library;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.gateway.gwsdk_library.util.ConfigReader;
import com.tortatix.gateway.gwsdk_library.util.LogUtil;

public class SdkConfig {
    private static volatile SdkConfig instance;
    private Context context;                     //上下文
    private String oneStorePublicKey;                   //onStore公钥
    private String privateKey;
    /**
     * -1 means "not resolved yet"; getPayType replaces it with a configured or default value on
     * first use.
     */
    private int payType = -1;                            //支付类型
    private String appId;
    private String deviceId;
    private int type;

    // 支付回调
    private IGWSdkAPICallback.ISdkPayCallback payCallback;

    private SdkConfig() {
    }

    /**
     * Double-checked locking: the volatile field makes the unsynchronized first read see a fully
     * built instance, and the second null check stops two racing threads from each creating one.
     */
    public static SdkConfig getInstance() {
        if (instance == null) {
            synchronized (SdkConfig.class) {
                if (instance == null) {
                    instance = new SdkConfig();
                }
            }
        }
        return instance;
    }


    public int getType() {
        return type;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getOneStorePublicKey() {
        // The cache is kept only once the read gives a non-empty value, so a missing key is looked
        // up again on every call and null may be returned.
        if (TextUtils.isEmpty(oneStorePublicKey)) {
            try {
                // Uses the context stored by setContext, so calling this before init passes null
                // to ConfigReader.
                oneStorePublicKey = ConfigReader.getString(getContext(), "gateway_one_store_publicKey");
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.error("--MemoryCachePlatform--" + "onePublicKey没有配置!");
            }
        }
        LogUtil.info("--MemoryCachePlatform--" + "onePublicKey:" + oneStorePublicKey);
        return oneStorePublicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public IGWSdkAPICallback.ISdkPayCallback getPayCallback() {
        return payCallback;
    }

    public void clearPayCallback() {
        payCallback = null;
    }

    public void setType(int type) {
        this.type = type;
    }


    public Context getContext() {
        return context;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * 获取支付类型.
     */

    public int getPayType(Context context) {
        // Resolves only while unset; setPayType(-1) therefore forces the next call to read the
        // config again.
        if (payType == -1) {
            try {
                payType = ConfigReader.getInt(context, "gateway_pay_type");
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.error("--MemoryCachePlatform--" + "payType没有配置");
            }
        }
        // 未配置则默认为google
        if (payType == -1) {
            payType = 0;
        }
        LogUtil.error("--MemoryCachePlatform--" + "payType is " + payType);
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPayCallback(IGWSdkAPICallback.ISdkPayCallback payCallback) {
        this.payCallback = payCallback;
    }


}
