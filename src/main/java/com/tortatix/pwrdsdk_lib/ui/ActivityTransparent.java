package com.tortatix.pwrdsdk_lib.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

/**
 * A window over the caller, for small prompts such as the push terms
 * (FragmentNotificationAgreeHint).
 */
public class ActivityTransparent extends BaseFragmentActivity {

    public static Intent getIntent(Context context, Class<? extends Fragment> fragmentClass) {
        return intentFor(context, ActivityTransparent.class, fragmentClass, null);
    }

    @Override
    protected boolean isTransparent() {
        return true;
    }
}
