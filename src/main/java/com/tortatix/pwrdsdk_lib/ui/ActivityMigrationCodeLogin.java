package com.tortatix.pwrdsdk_lib.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tortatix.pwrdsdk_lib.bean.LoginBean;

/**
 * The window of the migration-code login (FragmentMigrationCodeLogin); "is_transparent" shows it
 * over the caller.
 */
public class ActivityMigrationCodeLogin extends BaseFragmentActivity {

    /**
     * How the migration-code login ended; kept in SdkSessionState while the screen is open.
     */
    public interface MCodeLoginListener {
        void onSuccess(LoginBean loginBean);

        void onCancel();
    }

    public static Intent getIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle bundle) {
        return intentFor(context, ActivityMigrationCodeLogin.class, fragmentClass, bundle);
    }

    @Override
    protected boolean isTransparent() {
        return getIntent().getBooleanExtra("is_transparent", false);
    }
}
