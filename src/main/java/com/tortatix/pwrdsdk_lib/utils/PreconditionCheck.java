/*
 * Validates a share request before use: share type 0 needs a non-empty web link, type 2 needs an
 * image URI, and every other type fails. The static enabled flag is true at start. When it is
 * false, checkShareParams returns true for any input, null included, since it is tested before the
 * null check.
 */
package com.tortatix.pwrdsdk_lib.utils;

import sdk.base.lib.util.Logger;

import android.text.TextUtils;

import com.tortatix.pwrdsdk_share.factory.ShareObj;

public class PreconditionCheck {

    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        PreconditionCheck.enabled = enabled;
    }

    public static boolean checkShareParams(ShareObj shareObj) {
        if (!enabled) {
            return true;
        }
        boolean isParamsCorrect = false;
        if (shareObj == null) {
            return false;
        }
        switch (shareObj.getShareType()) {
            case 0:
                isParamsCorrect = !TextUtils.isEmpty(shareObj.getWebLink());
                break;
            case 2:
                isParamsCorrect = shareObj.getImgUri() != null;
                break;
            default:
                Logger.error("PreconditionChecknot correct shareType");
                break;
        }
        Logger.error("PreconditionCheckis params correct : " + isParamsCorrect);
        return isParamsCorrect;
    }
}
