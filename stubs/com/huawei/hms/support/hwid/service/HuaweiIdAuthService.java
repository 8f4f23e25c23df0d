// Stand-in for Huawei HMS Account (com.huawei.hms.support.hwid.service.HuaweiIdAuthService): the sign-in
// Intent opens the stand-in sign-in screen and carries the request (app package, this install's id, params).
package com.huawei.hms.support.hwid.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.HuaweiIdSignInActivity;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;

import java.util.UUID;

public class HuaweiIdAuthService {
    private final Context context;
    private final HuaweiIdAuthParams params;

    public HuaweiIdAuthService(Context context, HuaweiIdAuthParams params) {
        this.context = context;
        this.params = params;
    }

    public Intent getSignInIntent() {
        SharedPreferences sp = context.getSharedPreferences("hms_stand_in", Context.MODE_PRIVATE);
        String installId = sp.getString("install_id", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            sp.edit().putString("install_id", installId).apply();
        }
        return new Intent(context, HuaweiIdSignInActivity.class)
                .putExtra(HuaweiIdAuthManager.EXTRA_PACKAGE, context.getPackageName())
                .putExtra(HuaweiIdAuthManager.EXTRA_INSTALL_ID, installId)
                .putExtra(HuaweiIdAuthManager.EXTRA_PROFILE, params.isProfile())
                .putExtra(HuaweiIdAuthManager.EXTRA_AUTH_CODE, params.isAuthorizationCode());
    }

    /**
     * Does nothing and completes at once, unlike HMS, which ends the account's sign-in; a later
     * sign-in here gives the same union id.
     */
    public Task<Void> signOut() {
        return Tasks.fromResult(null);
    }
}
