package com.tortatix.pwrdsdk_login.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows the fragment named in the intent, which gets the intent's extras as its arguments, and
 * finishes with the result that fragment sets. Back finishes with RESULT_CANCELED.
 */
public class WebViewLoginActivity extends Activity {
    private static final String EXTRA_FRAGMENT = "fragmentClass";

    public static Intent getIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle bundle) {
        return new Intent(context, WebViewLoginActivity.class)
                .putExtras(bundle)
                .putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT), getIntent().getExtras());
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
