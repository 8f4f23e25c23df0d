package com.tortatix.pwrdsdk_lib.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The window of the phone screen (FragmentPhone); "activity_phone_transparent_key" shows it over
 * the caller instead of on a white window.
 */
public class ActivityPhone extends BaseFragmentActivity {

    public static Intent getIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle bundle) {
        return intentFor(context, ActivityPhone.class, fragmentClass, bundle);
    }

    @Override
    protected boolean isTransparent() {
        return getIntent().getBooleanExtra("activity_phone_transparent_key", false);
    }
}
