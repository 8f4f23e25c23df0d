/*
 * Turns a numeric error code from a billing gateway into a code and a localized message. fromCode
 * first localizes the context, then tries the Google, One SDK and Huawei tables in that order;
 * each table returns null for codes it does not know. If none of them matches, it falls back to a
 * small table of gateway codes with an unknown-error default. The first table that recognizes the
 * code wins, so a code added to two tables would get the earlier table's message. Messages are
 * looked up by resource key through ConfigUtils.string.
 */
package com.tortatix.pwrdsdk_lib.gateway;

import android.content.Context;

import static sdk.base.lib.res.ConfigUtils.string;

import com.tortatix.pwrdsdk_lib.utils.LanguageUtil;

/**
 * 错误码转为对应的错误信息
 */
public class GatewayError {

    /**
     * Never returns null: any code not recognized by the platform tables or the -3 to -6 cases
     * yields an error with code -1000, so the returned code can differ from the argument. For
     * example, fromCode(ctx, 0) matches no table and returns code -1000 with the unknown message.
     * fromCode(ctx, 60005) misses the Google and One SDK tables and returns the Huawei network
     * message with code 60005.
     */
    public static GatewayError fromCode(Context context, int code) {
        // Reassigning the parameter makes every lookup below, including those inside the helper
        // tables, use the context returned for the current locale rather than the caller's.
        context = LanguageUtil.applyLocale(context, LanguageUtil.getCurrentLocale(context));
        // The order of the three lookups decides precedence; their code sets do not overlap at
        // present, so any order gives the same result.
        GatewayError googleResult = googleError(context, code);
        if (googleResult != null) return googleResult;

        GatewayError oneResult = oneSdkError(context, code);
        if (oneResult != null) return oneResult;

        GatewayError huaweiError = huaweiError(context, code);
        if (huaweiError != null) return huaweiError;

        // Reached only when no platform table matched; these negative codes appear in none of
        // them.
        GatewayError result;
        switch (code) {
            case -3:
                result = new GatewayError(-3, string(context, "global_lib_gw_server_confirm_error"));
                break;
            case -4:
                result = new GatewayError(-4, string(context, "global_lib_gw_query_param_empty"));
                break;
            case -5:
                result = new GatewayError(-5, string(context, "global_lib_gw_query_product_empty"));
                break;
            case -6:
                result = new GatewayError(-6, string(context, "global_lib_gw_pay_purchase_empty"));
                break;
            default:
                // The unknown fallback reports -1000, not the incoming code, so callers cannot
                // recover the original value from the result.
                result = new GatewayError(-1000, string(context, "global_lib_gw_unknown"));
                break;
        }

        return result;
    }

    /**
     * Google billing codes 101 to 111, each mapped to its own message key; any other code returns
     * null so fromCode moves on to the next table.
     */
    private static GatewayError googleError(Context context, int code) {
        GatewayError result;
        switch (code) {
            case 101:
                result = new GatewayError(101, string(context, "global_lib_gw_google_feature_not_supported"));
                break;
            case 102:
                result = new GatewayError(102, string(context, "global_lib_gw_google_service_disconnected"));
                break;
            case 103:
                result = new GatewayError(103, string(context, "global_lib_gw_google_service_unavailable"));
                break;
            case 104:
                result = new GatewayError(104, string(context, "global_lib_gw_google_billing_unavailable"));
                break;
            case 105:
                result = new GatewayError(105, string(context, "global_lib_gw_google_item_unavailable"));
                break;
            case 106:
                result = new GatewayError(106, string(context, "global_lib_gw_google_developer_error"));
                break;
            // Code 107 keeps its number but shares the generic unknown message used by the -1000
            // fallback.
            case 107:
                result = new GatewayError(107, string(context, "global_lib_gw_unknown"));
                break;
            case 108:
                result = new GatewayError(108, string(context, "global_lib_gw_google_item_already_owned"));
                break;
            case 109:
                result = new GatewayError(109, string(context, "global_lib_gw_google_item_not_owned"));
                break;
            case 110:
                result = new GatewayError(110, string(context, "global_lib_gw_google_cache_exception"));
                break;
            case 111:
                result = new GatewayError(111, string(context, "global_lib_gw_google_pending_purchase"));
                break;
            default: result = null;
        }
        return result;
    }

    /**
     * Huawei codes, looked up last among the platform tables. -1 is the only negative code here
     * and is reached because neither earlier table maps it; anything not listed returns null.
     */
    private static GatewayError huaweiError(Context context, int code) {
        GatewayError result;
        switch (code) {
            case -1:
                result = new GatewayError(-1, string(context, "global_lib_huawei_state_failed"));
                break;
            case 60001:
                result = new GatewayError(60001, string(context, "global_lib_huawei_state_param_error"));
                break;
            case 60005:
                result = new GatewayError(60005, string(context, "global_lib_huawei_state_net_error"));
                break;
            case 60051:
                result = new GatewayError(60051, string(context, "global_lib_huawei_state_product_owned"));
                break;
            case 60052:
                result = new GatewayError(60052, string(context, "global_lib_huawei_state_product_not_owned"));
                break;
            case 60053:
                result = new GatewayError(60053, string(context, "global_lib_huawei_state_product_consumed"));
                break;
            case 60054:
                result = new GatewayError(60054, string(context, "global_lib_huawei_state_account_area_not_supported"));
                break;
            case 60055:
                result = new GatewayError(60055, string(context, "global_lib_huawei_state_not_accept_agreement"));
                break;
            case 60056:
                result = new GatewayError(60056, string(context, "global_lib_huawei_state_high_risk_operations"));
                break;
            case 60090:
                result = new GatewayError(60090, string(context, "global_lib_huawei_start_iap_error"));
                break;
            default: result = null;
        }
        return result;
    }

    /**
     * One SDK codes: 2 to 12, -21 to -25 and 1001 to 1005. The default label is written first, but
     * a Java switch picks the matching case regardless of label order, so listed codes never fall
     * into it.
     */
    private static GatewayError oneSdkError(Context context, int code) {
        GatewayError result;
        switch (code) {
            default:
                result = null;
                break;
            case 2:
                result = new GatewayError(2, string(context, "global_lib_gw_one_service_unavailable"));
                break;
            case 3:
                result = new GatewayError(3, string(context, "global_lib_gw_one_billing_unavailable"));
                break;
            case 4:
                result = new GatewayError(4, string(context, "global_lib_gw_one_item_unavailable"));
                break;
            case 5:
                result = new GatewayError(5, string(context, "global_lib_gw_one_developer_error"));
                break;
            case 6:
                result = new GatewayError(6, string(context, "global_lib_gw_one_error"));
                break;
            case 7:
                result = new GatewayError(7, string(context, "global_lib_gw_one_item_already_owned"));
                break;
            case 8:
                result = new GatewayError(8, string(context, "global_lib_gw_one_item_not_owned"));
                break;
            case 9:
                result = new GatewayError(9, string(context, "global_lib_gw_one_fail"));
                break;
            case 10:
                result = new GatewayError(10, string(context, "global_lib_gw_one_need_login"));
                break;
            case 11:
                result = new GatewayError(11, string(context, "global_lib_gw_one_need_update"));
                break;
            case 12:
                result = new GatewayError(12, string(context, "global_lib_gw_one_security_error"));
                break;
            case -25:
                result = new GatewayError(-25, string(context, "global_lib_gw_one_sdk_verify_purchase"));
                break;
            case -24:
                result = new GatewayError(-24, string(context, "global_lib_gw_one_error_disconnect"));
                break;
            case -23:
                result = new GatewayError(-23, string(context, "global_lib_gw_one_error_need_update"));
                break;
            case -22:
                result = new GatewayError(-22, string(context, "global_lib_gw_one_error_security"));
                break;
            case -21:
                result = new GatewayError(-21, string(context, "global_lib_gw_one_error_remote"));
                break;
            case 1001:
                result = new GatewayError(1001, string(context, "global_lib_gw_one_error_data_parsing"));
                break;
            case 1002:
                result = new GatewayError(1002, string(context, "global_lib_gw_one_error_signature_verification"));
                break;
            case 1003:
                result = new GatewayError(1003, string(context, "global_lib_gw_one_error_illegal_argument"));
                break;
            // Like Google's 107, code 1004 keeps its number but uses the generic unknown message.
            case 1004:
                result = new GatewayError(1004, string(context, "global_lib_gw_unknown"));
                break;
            case 1005:
                result = new GatewayError(1005, string(context, "global_lib_gw_one_error_signature_not_validation"));
                break;
        }
        return result;
    }


	/**
	 * Public and mutable, assigned only by the constructor in this class; holds whatever string
	 * the resource lookup returned for the chosen key.
	 */
	public String message;
	/**
	 * Either the code that was passed to fromCode or -1000 for unrecognized codes.
	 */
	public int code;

    /**
     * Private, so instances come only from the lookup tables above.
     */
    private GatewayError(int code, String message) {
        this.code = code;
        this.message = message;
    }

}
