/*
 * Builds signed form parameters for the payment gateway: two builders create order requests for
 * Google Play and ONE store products, and two more wrap a completed purchase receipt and its
 * signature. Each builder fills a string map and adds a millisecond timestamp. It then calls
 * signParams on the map as filled so far and stores the result under sign, so sign itself is never
 * part of the signed text. signParams sorts the entries by key, joins the non-empty ones as
 * key=value pairs, and signs that string with the RSA private key held by SdkConfig.
 */
package com.tortatix.gateway.gwsdk_library.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.onestore.iap.api.PurchaseData;
import com.tortatix.gateway.gwsdk_library.SdkConfig;
import com.tortatix.gateway.gwsdk_library.bean.Product;
import com.tortatix.gateway.gwsdk_library.bean.SubmitParams;
import com.tortatix.gateway.gwsdk_library.util.DeviceInfoUtil;
import com.tortatix.gateway.gwsdk_library.util.LogUtil;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接口参数加密相关
 */

public class NetworkParamsUtil {

    /**
     * Fills 21 entries for a Google Play order, with price and currency each filling two keys; the
     * token argument is sent under googlepayPublicKey. A null or empty product field stays in the
     * map but drops out of the signed string.
     */
    public static HashMap<String, String> buildGooglePayParams(Context context, String orderId, String userId, String token, Product product) {
        HashMap<String, String> params = new HashMap<>(21);
        params.put("appId", "" + SdkConfig.getInstance().getAppId());
        params.put("accountName", "GooglepayTest");
        params.put("appOrderId", orderId);
        params.put("appUserId", userId);
        params.put("deviceInfo", DeviceInfoUtil.getDeviceInfo(context).toJson());
        params.put("moneyAmount", product.getPrice());
        params.put("orderAmount", product.getPrice());
        params.put("productQuantity", "1");
        params.put("productName", product.getTitle());
        params.put("productInfo", product.getDesc());
        params.put("appExtraInfo", "developer_payload_params");// developer payload
        params.put("asyncNotifyUrl", "http://quality.sys.qa-gateway.example:47653/openapi/solopay/googleCharge");
        params.put("packageName", context.getPackageName());
        params.put("productId", product.getProductId());
        params.put("productType", "0");
        params.put("moneyCurrency", product.getCurrency());
        params.put("orderCurrency", product.getCurrency());
        params.put("userIp", "10.2.44.13");
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("googlepayPublicKey", token);
        params.put("sign", signParams(params));
        return params;
    }

    /**
     * Holds the same fields as buildGooglePayParams except googlepayPublicKey, so the signed
     * string has one pair fewer.
     */
    public static HashMap<String, String> buildOneStoreParams(Context context, String orderId, String userId, String token, Product product) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", "" + SdkConfig.getInstance().getAppId());
        params.put("accountName", "Onestore-test");
        params.put("appOrderId", orderId);
        params.put("appUserId", userId);
        params.put("deviceInfo", DeviceInfoUtil.getDeviceInfo(context).toJson());
        params.put("moneyAmount", product.getPrice());
        params.put("orderAmount", product.getPrice());
        params.put("productQuantity", "1");
        params.put("productName", product.getTitle());
        params.put("productInfo", product.getDesc());
        params.put("appExtraInfo", "developer_payload_params");// developer payload
        params.put("asyncNotifyUrl", "http://quality.sys.qa-gateway.example:47653/openapi/solopay/googleCharge");
        params.put("packageName", context.getPackageName());
        params.put("productId", product.getProductId());
        params.put("productType", "0");
        params.put("moneyCurrency", product.getCurrency());
        params.put("orderCurrency", product.getCurrency());
        params.put("userIp", "10.2.44.13");
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("sign", signParams(params));
        return params;
    }


    /**
     * The orderId key is added only when it is non-empty, so the request carries no orderId at all
     * when none is known; the receipt and its signature come straight from the billing Purchase.
     */
    public static HashMap<String, String> buildPurchaseParams(Context context, SubmitParams params, String orderId, Purchase purchase) {
        HashMap<String, String> hashMap = new HashMap<>(8);
        hashMap.put("appId", "" + SdkConfig.getInstance().getAppId());
        hashMap.put("deviceInfo", DeviceInfoUtil.getDeviceInfo(context).toJson());
        if (!TextUtils.isEmpty(orderId)) {
            hashMap.put("orderId", orderId);
        }
        hashMap.put("submitParams", params.toJson());
        hashMap.put("receipt", purchase.getOriginalJson());
        hashMap.put("receiptSignature", purchase.getSignature());
        hashMap.put("timestamp", "" + System.currentTimeMillis());//毫秒数字符串
        hashMap.put("sign", signParams(hashMap));
        return hashMap;
    }

    /**
     * The ONE store developer payload is sent as orderId and added only when non-empty; unlike
     * buildPurchaseParams, there is no submitParams entry.
     */
    public static HashMap<String, String> buildOneStorePurchaseParams(Context context, PurchaseData purchaseData) {
        HashMap<String, String> hashMap = new HashMap<>(8);
        hashMap.put("appId", "" + SdkConfig.getInstance().getAppId());
        hashMap.put("deviceInfo", DeviceInfoUtil.getDeviceInfo(context).toJson());
        if (!TextUtils.isEmpty(purchaseData.getDeveloperPayload())) {
            hashMap.put("orderId", purchaseData.getDeveloperPayload());
        }
        hashMap.put("receipt", purchaseData.getPurchaseData());
        hashMap.put("receiptSignature", purchaseData.getSignature());
        hashMap.put("timestamp", "" + System.currentTimeMillis());//毫秒数字符串
        hashMap.put("sign", signParams(hashMap));
        return hashMap;
    }

    /**
     * 对接口参数进行字段名进行排序后，拼接成key=value&key=value的格式，然后用私钥签名得到签名字符串。
     *
     * @param params 要进行签名的key-value键值对
     * @return 签名字符串
     */
    private static String signParams(Map<String, String> params) {

        // 首先把Map转化为List<Map.Entry<String, String>>的形式
        List<Map.Entry<String, String>> infoLst = new ArrayList<>(params.entrySet());

        // 对这个List按照Map的key字段进行排序
        Collections.sort(infoLst, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                // Plain String.compareTo, so the ordering is case-sensitive and goes by UTF-16
                // code unit; for example, appExtraInfo sorts before appId because 'E' comes before
                // 'I'.
                return o1.getKey().compareTo(o2.getKey());
            }
        });

        // 把排序后的List拼接成key=value&key=value的形式
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : infoLst) {
            LogUtil.debug("NetworkParamsUtil------ value = " + entry.getValue() + "   key = " + entry.getKey());
            // Null and empty values stay in the map but are left out of the signed string; for
            // example, {b=2, a=1, c=""} joins to a=1&b=2& before the trim below.
            if (entry.getValue() != null && !"".equalsIgnoreCase(entry.getValue())) {
                builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            } else {
                builder.append("");
            }
        }

        // 去除拼接产生的最后一个多余的&号
        String joined = builder.toString();
        // Drops the trailing & that every appended pair ends with, so a=1&b=2& becomes a=1&b=2.
        String shouldSignStr = joined.substring(0, joined.length() - 1);

        LogUtil.debug("NetworkParamsUtil---before sign: " + shouldSignStr);

        try {
            // 私钥为空时返回空签名
            if (TextUtils.isEmpty(SdkConfig.getInstance().getPrivateKey())) {
                LogUtil.error("NetworkParamsUtil---privateKey is empry.");
                return "";
            }

            // The key string is Base64-decoded without line wrapping and parsed as a
            // PKCS#8-encoded RSA private key.
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(SdkConfig.getInstance().getPrivateKey(), Base64.NO_WRAP));

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = keyFactory.generatePrivate(priPKCS8);

            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(privateKey);
            // Signs the UTF-8 bytes of the joined string with SHA-1 and RSA; the raw signature
            // bytes are then Base64-encoded without wrapping to form the returned text.
            signature.update(shouldSignStr.getBytes("utf-8"));
            byte[] signBytes = signature.sign();

            String signStr = new String(Base64.encode(signBytes, Base64.NO_WRAP), Charset.forName("UTF-8"));

            LogUtil.debug("NetworkParamsUtil---after sign: " + signStr);

            return signStr;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
