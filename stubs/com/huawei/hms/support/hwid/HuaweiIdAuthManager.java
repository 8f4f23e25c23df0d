// Stand-in for Huawei HMS Account (com.huawei.hms.support.hwid.HuaweiIdAuthManager). A sign-in completes with
// an account computed from the request: the union id from the app package and this install's stored id, a
// display name from it when the profile is asked for, and when a code is asked for a fresh authorization code:
// base64url of "<unionId>.<digest of a random nonce>".
// A null result Intent (the screen was left) is a cancel (status 2012).
package com.huawei.hms.support.hwid;

import static standin.Hashes.hex;
import static standin.Hashes.sha256;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class HuaweiIdAuthManager {
    public static final String EXTRA_PACKAGE = "hwid.packageName";
    public static final String EXTRA_INSTALL_ID = "hwid.installId";
    public static final String EXTRA_PROFILE = "hwid.profile";
    public static final String EXTRA_AUTH_CODE = "hwid.authorizationCode";
    private static final String EXTRA_UNION_ID = "hwid.result.unionId";
    private static final String EXTRA_NAME = "hwid.result.displayName";
    private static final String EXTRA_AVATAR = "hwid.result.avatar";
    private static final String EXTRA_CODE = "hwid.result.code";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static HuaweiIdAuthService getService(Context context, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(context, params);
    }

    /** Reads the sign-in screen's result; the request Intent itself (handed back unchanged) is signed in here. */
    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        if (data == null) return Tasks.fromException(new ApiException(new Status(2012, "sign in cancelled", null)));
        if (!data.hasExtra(EXTRA_UNION_ID)) {
            if (!data.hasExtra(EXTRA_INSTALL_ID)) {
                return Tasks.fromException(new ApiException(new Status(2003, "no sign-in result", null)));
            }
            data = signIn(data);
        }
        return Tasks.fromResult(new AuthHuaweiId(data.getStringExtra(EXTRA_UNION_ID), data.getStringExtra(EXTRA_NAME),
                data.getStringExtra(EXTRA_AVATAR), null, data.getStringExtra(EXTRA_CODE)));
    }

    static Intent signIn(Intent request) {
        String unionId = hex(sha256(request.getStringExtra(EXTRA_PACKAGE) + "|" + request.getStringExtra(EXTRA_INSTALL_ID)))
                .substring(0, 32);
        Intent result = new Intent().putExtra(EXTRA_UNION_ID, unionId);
        if (request.getBooleanExtra(EXTRA_PROFILE, false)) {
            result.putExtra(EXTRA_NAME, "HUAWEI " + unionId.substring(0, 8)).putExtra(EXTRA_AVATAR, "");
        }
        if (request.getBooleanExtra(EXTRA_AUTH_CODE, false)) {
            byte[] nonce = new byte[16];
            RANDOM.nextBytes(nonce);
            result.putExtra(EXTRA_CODE, Base64.encodeToString(
                    (unionId + "." + hex(sha256(unionId + Base64.encodeToString(nonce, Base64.NO_WRAP)))).getBytes(
                            StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING));
        }
        return result;
    }
}
