/*
 * Reads the integer gateway_pay_type through ConfigUtils and normalises it: 1 and 3 pass through
 * and any other value becomes 4. The code lookup and the type-3 check build on that normalised
 * value, while readGatewayPayType returns the raw config.
 */
package com.tortatix.pwrdsdk_lib.pay;

import android.content.Context;

import sdk.base.lib.res.ConfigUtils;

/**
 * 渠道支付方式工具类
 * 配置为1或3时原样返回，其它值按4处理
 * */
public class GatewayPayType {

    /**
     * 获取当前渠道支持的支付方式
     * */
    public static int getGatewayPayType(Context context) {
        int config = ConfigUtils.getInt(context, "gateway_pay_type");
        switch (config) {
            case 1:
                return 1;
            case 3:
                return 3;
            default:
                return 4;
        }
    }



    public static int readGatewayPayType(Context context){
       return ConfigUtils.getInt(context, "gateway_pay_type");
    }

    /**
     * 获取当前渠道支持的支付方式编码
     * 支付方式为3时返回"1"，其它返回"0"
     */
    public static String getGatewayPayTypeCode(Context context) {
        // The input here is only 1, 3 or 4, so only 3 gives "1"; for example, a config of 2
        // becomes 4 and then "0".
        int config = getGatewayPayType(context);
        switch (config) {
            case 3:
                return "1";
            case 1:
            case 2:
            default:
                return "0";
        }
    }

    /**
     * 支付方式是否为3 (Huawei IAP)
     */
    public static boolean isHuaweiPayType(Context context) {
        return getGatewayPayType(context) == 3;
    }
}
