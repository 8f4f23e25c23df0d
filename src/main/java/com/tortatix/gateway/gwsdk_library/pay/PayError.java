/*
 * Maps numeric result codes from Google Play Billing or OneStore into an SDK error with its own
 * code and a readable message. Both factory methods first try the shared gateway codes in
 * fromCommonCode and use the store-specific table only when no shared code matched. Any value not
 * listed becomes -1000 with a generic unknown-error message. Instances can be made only through
 * these factories, while code and message are public mutable fields.
 */
package com.tortatix.gateway.gwsdk_library.pay;

import com.android.billingclient.api.BillingClient;

/**
 * 支付失败信息.
 */
public class PayError {

    private PayError (int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int code;
    public String message;


    public static PayError fromGoogleCode(int code) {
        // Shared codes -3 to -6 win over any store-specific meaning of the same number, because
        // they are checked first.
        PayError commonError = fromCommonCode(code);
        if (commonError != null) {
            return commonError;
        }

        PayError error;
        // Billing constants are renumbered into the SDK's 101 to 109 range, while the literal
        // codes 110 and 111 keep their own values; for example SERVICE_DISCONNECTED becomes code
        // 102.
        switch (code) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                error = new PayError(101, "当前设备上的Play商店不支持请求的功能");
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                error = new PayError(102, "Play Store服务现在没有连接");
                break;
            case 110:
                error = new PayError(110, "google play缓存问题");
                break;
            case 111:
                error = new PayError(111, "此商品购买交易尚未完成，请完成之前交易");
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                error = new PayError(103, "网络连接中断");
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                error = new PayError(104, "当前google Bill api版本不支持该请求");
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                error = new PayError(105, "请求的产品无法购买");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                error = new PayError(106, "参数无效或签名错误");
                break;
            case BillingClient.BillingResponseCode.ERROR:
                error = new PayError(107, "API操作期间发生致命错误");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                error = new PayError(108, "由于物品已经拥有，因此未能购买");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                error = new PayError(109, "消耗失败，该项目未拥有");
                break;
            default:
                error = new PayError(-1000, "未知错误");
        }

        return error;
    }

    public static PayError fromOneStoreCode(int result) {
        PayError commonError = fromCommonCode(result);
        if (commonError != null) {
            return commonError;
        }

        PayError payError;

        // OneStore codes keep their numeric value in the resulting error, unlike the Google table,
        // so only the message is added; for example 7 gives code 7 with the already-owned message.
        switch (result) {
            case 2: { // 购买失败,（终端或服务器网络错误）
                payError = new PayError(2,
                    "购买失败,（终端或服务器网络错误）");
                break;
            }
            case 3: {// 购买失败。（购买过程中出错）
                payError = new PayError(3,
                    "购买失败。（购买过程中出错）");
                break;
            }
            case 4: { // 购买失败。（该商品尚未上市或无法购买）
                payError = new PayError(4,
                    "购买失败。（该商品尚未上市或无法购买）");
                break;
            }
            case 5: { // 购买失败。（无效的购买请求）
                payError = new PayError(5,
                    "购买失败。（无效的购买请求）");
                break;
            }
            case 6: { // 购买失败。（发生其他未定义的错误）
                payError = new PayError(6,
                    "购买失败。（发生其他未定义的错误）");
                break;
            }
            case 7: { // 购买失败。（你已经拥有该项目）
                payError = new PayError(7,
                    "购买失败。（你已经拥有该项目）");
                break;
            }
            case 8: { // 购买失败。（你不能consume，因为你没有拥有该项目）
                payError = new PayError(8,
                    "购买失败。（你不能comsume，因为你没有拥有该项目）");
                break;
            }
            case 9: { // 结算失败。请检查您的付款详情和付款方式，然后再次付款。
                payError = new PayError(9,
                    "结算失败。请检查您的付款详情和付款方式，然后再次付款。");
                break;
            }
            case 10: { // 购买失败，（需要OneStore登录才能购买）
                payError = new PayError(10,
                    "购买失败，（需要OneStore登录才能购买）");
                break;
            }
            case 11: { // 购买失败，（需要更新我的OneStore服务应用程序）
                payError = new PayError(11,
                    "购买失败，（需要更新我的OneStore服务应用程序）");
                break;
            }
            case 12: { // 购买失败（异常应用请求付款）
                payError = new PayError(12,
                    "购买失败（异常应用请求付款）");
                break;
            }
            case -25: {
                payError = new PayError(-25,
                    "oneStore客户端验证购买信息失败");
                break;
            }
            case -24: { // OneStore服务断开连接
                payError = new PayError(-24,
                    "OneStore服务断开连接");
                break;
            }
            case -23: { // 需要更新ONE store客户端
                payError = new PayError(-23,
                    "需要更新ONE store客户端");
                break;
            }
            case -22: { // 应用状态异常下请求支付
                payError = new PayError(-22,
                    "应用状态异常下请求支付");
                break;
            }
            case -21: { // 无法连接ONE store服务
                payError = new PayError(-21,
                    "无法连接ONE store服务");
                break;
            }
            case 1004: {// 未定义的错误
                payError = new PayError(
                    1004, "未定义的错误");
                break;
            }
            case 1005: {// 您输入的许可证密钥无效
                payError = new PayError(
                    1005, "您输入的许可证密钥无效");
                break;
            }
            case 1003: {// 输入非标准参数
                payError = new PayError(
                    1003,
                    "输入非标准参数");
                break;
            }
            case 1002: {// 购买信息的签名验证错误
                payError = new PayError(
                    1002, "购买信息的签名验证错误");
                break;
            }
            case 1001: {// 解析响应数据时出错
                payError = new PayError(
                    1001, "解析响应数据时出错");
                break;
            }
            default:
                payError = new PayError(
                    -1000, "未知错误");
        }

        return payError;
    }

    /**
     * 解析通用的错误码.
     * @param code 错误码.
     * @return 返回为空则表示需要解析其余的错误码.
     */
    private static PayError fromCommonCode(int code) {
        // Null is the signal to the callers to go on to their platform table; only the four codes
        // in the switch give an error object.
        PayError error = null;
        switch (code){
            case -3:
                error = new PayError(-3, "网关服务端验证错误");
                break;
            case -4:
                error = new PayError(-4, "查询商品详情接口，参数为空");
                break;
            case -5:
                error = new PayError(-5, "支付失败（查询商品详情成功，但返回数据为空）");
                break;
            case -6:
                error = new PayError(-6, "支付失败（支付成功后，但返回购买详情为空）");
                break;
        }

        return error;
    }
}
