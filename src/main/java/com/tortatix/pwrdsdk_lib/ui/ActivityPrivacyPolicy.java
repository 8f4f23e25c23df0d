/*
 * Opens the legal-terms fragment in a plain white window; the intent carries only the fragment's
 * class name, with no other extras.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

/**
 * The window of the legal terms (FragmentLegalTerms).
 */
public class ActivityPrivacyPolicy extends BaseFragmentActivity {

    public static Intent getIntent(Context context, Class<? extends Fragment> fragmentClass) {
        return intentFor(context, ActivityPrivacyPolicy.class, fragmentClass, null);
    }
}
