/*
 * Supplies UI strings, colors, drawable ids and a rounded progress drawable for the activity
 * screens. Strings and colors are looked up by name in the host app's resources through
 * ResourceUtils, with built-in defaults when the lookup fails or comes back empty. Icon ids are
 * returned as ResourceUtils reports them, with no fallback.
 */
package com.tortatix.activity.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;

import com.brimemex.tool.console.log.PLog;
import com.tortatix.activity.utils.ResourceUtils;

import java.util.HashMap;

public class UiResources {

    /**
     * Default texts keyed by the same names as the resources; used only when the resource lookup
     * gives an empty result.
     */
    private static HashMap<String, String> strings = new HashMap<>();

    static {
        strings.put("pw_act_net_error", "Network exception, click retry");
        strings.put("pw_act_net_error_tip", "Load failed, page exception");
        strings.put("pw_act_net_error_retry", "Click retry");
        strings.put("pw_act_net_error_close", "Close the page");
        strings.put("pw_act_security_domain_tip", "Linked address is not a secure address, access is prohibited");
        strings.put("pw_act_domain_invalid", "Link is not valid");
        strings.put("pw_act_web_first_page", "It's already the first page.");
        strings.put("pw_act_web_last_page", "It's the last page.");
        // Holds a %s placeholder that the caller must fill before showing the text.
        strings.put("pw_act_dfga_not_impl", "活动SDK（%s），检测到您的APP没有接入统计SDK，如需打点，则需另接入统计SDK");
        strings.put("pw_act_error_function_not_exist", "This function is not implemented");
        strings.put("pw_act_error_param", "The parameters are incorrect");
        strings.put("pw_act_error_net", "Network exception, request failed.");
        strings.put("pw_act_error_app_not_implement", "Function forwarding failed, the game was not implemented this function.");
        strings.put("pw_act_error_cancel", "The user canceled the operation");
        strings.put("pw_act_error_no_permission", "App camera permissions is not enabled, please enable it in settings");
        strings.put("pw_act_tip_read_external_storage", "Read external storage");
        strings.put("pw_act_tip_write_external_storage", "Write to external storage");
        strings.put("pw_act_tip_open_camera", "Open camera");
        strings.put("pw_act_tip_open_camera_permission", "The operation requires camera permissions");
        strings.put("pw_act_tip_read_write_storage", "The operation requires storage permissions");
        strings.put("pw_act_tip_retry_permission", "Do you want to apply for this permission again");
        strings.put("pw_act_img_js_success", "Success");
        strings.put("pw_act_img_js_failed", "Failed");
        strings.put("pw_act_img_select", "Select image");
        strings.put("pw_log_start_success", "Open Log Successfully");
    }

    public static int getNavBackResId(Context context) {
        return ResourceUtils.getResId(context, "pw_act_nav_back");
    }

    /**
     * Example: for "pw_act_error_param" with no host resource, the lookup fails or is empty and
     * the map gives "The parameters are incorrect". A key found in neither place returns null, not
     * "".
     */
    public static String getString(Context context, String key) {
        String str = "";
        try {
            str = ResourceUtils.getStringValue(context, key);
        } catch (Exception e) {

        }

        PLog.v("1. string = " + str);

        if (TextUtils.isEmpty(str)) {
            str = strings.get(key);
        }

        PLog.v("2. string = " + str);
        return str;
    }

    public static int getNavCloseResId(Context context) {
        return ResourceUtils.getResId(context, "pw_act_nav_close");
    }

    public static int getNavFrontResId(Context context) {
        return ResourceUtils.getResId(context, "pw_act_nav_front");
    }

    public static int getNetErrorResId(Context context) {
        return ResourceUtils.getResId(context, "pw_act_net_error");
    }

    public static int getNavOpenResId(Context context) {
        return ResourceUtils.getResId(context, "pw_act_nav_open");
    }

    public static int getNavRefreshResId(Context context) {
        return ResourceUtils.getResId(context, "pw_act_nav_refresh");
    }

    /**
     * The variable first holds a resource id. A value below 1 (not found, or -1 after an
     * exception) falls back to gray #767676; otherwise the id is resolved to an actual color.
     */
    public static int getNetErrorTipColor(Context context) {
        int colorResId = -1;
        try {
            colorResId = ResourceUtils.getColorRes(context, "pw_act_net_error_tip");
        } catch (Exception e) {
        }
        PLog.d("1. color = " + colorResId);
        if (colorResId < 1) {
            colorResId = Color.parseColor("#767676");
        } else {
            colorResId = context.getResources().getColor(colorResId);
        }

        PLog.d("2. color = " + colorResId);
        return colorResId;
    }

    /**
     * Same resolution as the error tip color, with #5a90d4 as the default.
     */
    public static int getProgressBarColor(Context context) {
        int color = -1;
        try {
            color = ResourceUtils.getColorRes(context, "pw_act_net_progress_bar");
        } catch (Exception e) {
        }
        PLog.d("1. color = " + color);
        if (color < 1) {
            color = Color.parseColor("#5a90d4");
        } else {
            color = context.getResources().getColor(color);
        }

        PLog.d("2. color = " + color);

        return color;
    }

    /**
     * Returns -1 if the lookup throws; otherwise whatever ResourceUtils reports, unchecked.
     */
    public static int getNetErrorRetryResId(Context context) {
        int drawable = -1;
        try {
            drawable = ResourceUtils.getResId(context, "pw_act_net_error_retry");
        } catch (Exception e) {
        }
        PLog.d("1. drawable = " + drawable);
        return drawable;
    }

    public static Drawable createRoundedDrawable(Context context) {

        // A 2dp radius converted to pixels for the current display density.
        float radius = DisplayUtils.getInstance().dpToPx(context, 2f);
        // Eight values give an x and y radius for each of the four corners; a null inner shape
        // makes the drawable a solid fill.
        float[] outerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};

        RoundRectShape shape = new RoundRectShape(outerRadii, null, null);

        ShapeDrawable drawable = new ShapeDrawable(shape);
        //定义形状的颜色
        drawable.getPaint().setColor(getProgressBarColor(context));
        return drawable;
    }
}
