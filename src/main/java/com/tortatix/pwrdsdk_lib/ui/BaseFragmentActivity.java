package com.tortatix.pwrdsdk_lib.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.tortatix.pwrdsdk_lib.account.LifecycleApi;

/**
 * A window holding one SDK screen: the fragment named in the intent, which gets the intent's
 * extras as its arguments. Back goes first to the fragment (if it is a BackHandler), then to the
 * screen it replaced, then closes the window.
 */
public abstract class BaseFragmentActivity extends Activity {
    private static final String EXTRA_FRAGMENT = "pwrdsdk_ui_fragment";

    /**
     * Screens that do something of their own on back.
     */
    public interface BackHandler {
        /**
         * @return true when the back press was dealt with
         */
        boolean onBackPressed();
    }

    static Intent intentFor(Context context, Class<? extends Activity> activityClass,
                            Class<? extends Fragment> fragmentClass, Bundle bundle) {
        Intent intent = new Intent(context, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
        // Started from a service or the application the screen needs a task of its own.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Transparent windows dim what is behind them; the others are plain white.
     */
    protected boolean isTransparent() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(isTransparent() ? 0x99000000 : Color.WHITE));
        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT), getIntent().getExtras());
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    /**
     * Third-party sign-ins started from a screen here (login, bind) answer to this window.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LifecycleApi.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Shows another screen in this window. With keepCurrent, back returns to the current one.
     */
    public void showFragment(Class<? extends Fragment> fragmentClass, Bundle args, boolean keepCurrent) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .replace(android.R.id.content, Fragment.instantiate(this, fragmentClass.getName(), args));
        if (keepCurrent) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof BackHandler && ((BackHandler) fragment).onBackPressed()) {
            return;
        }
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            return;
        }
        onLastBack();
    }

    /**
     * Back on the first screen of the window.
     */
    protected void onLastBack() {
        finish();
    }
}
