/*
 * Opens ActivityLogin directly on one of its screens with Robolectric, without a launched game or
 * test server, and checks what those screens show and do. The account list is fed by inserting
 * accounts into the local database; the login-type buttons and the back behaviour are fed by
 * setting the session's login types and callback. Since the session is a process-wide singleton
 * that these tests set up by hand, it is cleared after each test.
 */
package com.tortatix.pwrdsdk_lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brimemex.pwm.R;
import com.google.gson.Gson;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.db.DbManager;
import com.tortatix.pwrdsdk_lib.utils.ConvertUtil;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Uses Robolectric so the activity lifecycle and main looper run in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * The session singleton outlives a test; clearing it keeps one test's callback and login types
     * out of the next.
     */
    @After
    public void clearSession() {
        SdkSessionState.getInstance().clearInstance();
    }

    /**
     * Builds the login window on the given screen and runs it through create, start and resume.
     */
    private static ActivityController<ActivityLogin> open(Class<? extends android.app.Fragment> screen) {
        return Robolectric.buildActivity(ActivityLogin.class,
                ActivityLogin.getIntent(RuntimeEnvironment.getApplication(), screen, null)).setup();
    }

    /**
     * Builds a stored account from JSON; the token is encrypted with the device key, as stored
     * tokens are.
     */
    private static LoginBean account(String uid, String name, int loginType) {
        String token = DeviceInfoUtil.encryptWithDeviceKey("token-" + uid);
        return new Gson().fromJson("{\"uid\":\"" + uid + "\",\"token\":\"" + token + "\",\"username\":\"" + name
                + "\",\"loginType\":" + loginType + "}", LoginBean.class);
    }

    @Test
    public void accountListShowsTheStoredAccountsNewestFirst() throws Exception {
        // The database is process-wide, so any earlier test's accounts are removed first.
        DbManager.getInstance().clearAccounts();
        DbManager.getInstance().insertLogin(account("1001", "Ann", 0));
        // Keeps the two inserts apart in time so that newest-first ordering has something to go
        // by.
        Thread.sleep(5);
        DbManager.getInstance().insertLogin(account("1002", "", ConvertUtil.LOGIN_TYPE_FACEBOOK));

        ActivityController<ActivityLogin> controller = open(FragmentLoginToken.class);
        ActivityLogin activity = controller.get();
        LinearLayout accounts = activity.findViewById(R.id.pwrdsdk_ui_login_token_accounts);
        // The accounts are read on the database thread and shown on the main thread.
        for (int i = 0; i < 500 && accounts.getChildCount() < 2; i++) {
            Thread.sleep(10);
            // Runs the UI work the database thread posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Two rows, one per stored account.
        assertEquals(2, accounts.getChildCount());
        // A stored account without a name shows its login type.
        assertEquals(activity.getString(R.string.pwrdsdk_ui_account_row,
                        ConvertUtil.getThirdTypeName(ConvertUtil.LOGIN_TYPE_FACEBOOK), "1002"),
                ((Button) accounts.getChildAt(0)).getText().toString());
        // A named account shows its name with its uid; it was inserted first, so it comes second.
        assertEquals(activity.getString(R.string.pwrdsdk_ui_account_row, "Ann", "1001"),
                ((Button) accounts.getChildAt(1)).getText().toString());

        // Another account: the login screen, and back returns to the list.
        activity.findViewById(R.id.pwrdsdk_ui_login_token_other).performClick();
        // Lets the fragment change take place before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof FragmentLogin);
        // Back after the switch pops the login screen, not the window.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof FragmentLoginToken);
        // Ends the activity's lifecycle so its login window doesn't carry into other tests.
        controller.pause().stop().destroy();
    }

    @Test
    public void loginScreenHasAButtonPerConfiguredTypeAndBackCancelsTheLogin() {
        final List<String> heard = new ArrayList<>();
        IPwrdSdkAPICallback.IPwrdLoginCallback game = new IPwrdSdkAPICallback.IPwrdLoginCallback() {
            @Override
            public void onLoginSuccess(String uid, String token, String nickname) {
                heard.add("success");
            }

            @Override
            public void onLoginFail(int code, String msg, String nickname) {
                heard.add("fail");
            }

            @Override
            public void onLoginCancel() {
                heard.add("cancel");
            }

            @Override
            public void onDisagreePrivacy() {
                heard.add("disagree");
            }
        };
        // The callback the game set; the login window must report cancel through it and leave it
        // in place.
        SdkSessionState.getInstance().setLoginCallback(game);
        // Three configured types, one of them the guest.
        SdkSessionState.getInstance().setLoginTypes(Arrays.asList(ConvertUtil.LOGIN_TYPE_GUEST,
                ConvertUtil.LOGIN_TYPE_FACEBOOK, ConvertUtil.LOGIN_TYPE_GOOGLE_PLAY));

        ActivityController<ActivityLogin> controller = open(FragmentLogin.class);
        ActivityLogin activity = controller.get();

        // The guest has its own button; each other configured type gets one.
        LinearLayout types = activity.findViewById(R.id.pwrdsdk_ui_login_types);
        // Two buttons: the guest type is left out of this row.
        assertEquals(2, types.getChildCount());
        assertEquals(activity.getString(R.string.pwrdsdk_ui_login_with,
                        ConvertUtil.getThirdTypeName(ConvertUtil.LOGIN_TYPE_FACEBOOK)),
                ((Button) types.getChildAt(0)).getText().toString());
        assertEquals(activity.getString(R.string.pwrdsdk_ui_login_with,
                        ConvertUtil.getThirdTypeName(ConvertUtil.LOGIN_TYPE_GOOGLE_PLAY)),
                ((Button) types.getChildAt(1)).getText().toString());

        // Back on the login screen cancels the login and closes the window.
        activity.onBackPressed();
        // Cancel is the only thing reported, exactly once.
        assertEquals(Arrays.asList("cancel"), heard);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // With the last login window gone, the game's callback is the session's again.
        assertSame(game, SdkSessionState.getInstance().getLoginCallback());
    }
}
