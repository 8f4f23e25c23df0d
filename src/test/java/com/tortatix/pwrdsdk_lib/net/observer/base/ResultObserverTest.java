/*
 * Feeds parsed envelopes to onNext, and exceptions to onError, of GameObserver and UIObserver
 * subclasses that record each callback as a string; the tests then compare the recorded lists.
 * Gson leaves fields missing from the JSON unset, which the missing-message cases rely on.
 * UIObserver also shows toasts and dialogs, so its tests idle the main looper before reading them.
 * In the ALERT case the error arrives only after OK is tapped.
 */
package com.tortatix.pwrdsdk_lib.net.observer.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortatix.pwrdsdk_base.net.bean.StandardBaseResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * GameObserver and UIObserver turn the server's envelope into onSuccess or onError(code, message).
 */
@RunWith(RobolectricTestRunner.class)
public class ResultObserverTest {

    private static StandardBaseResult<String> envelope(String json) {
        // The anonymous TypeToken subclass keeps the generic type, so result deserializes as a
        // String and not through Gson's untyped default.
        return new Gson().fromJson(json, new TypeToken<StandardBaseResult<String>>() {
        }.getType());
    }

    /**
     * GameRecorder and UIRecorder differ only in their base class, so the same envelopes can be
     * compared across both observers.
     */
    private static final class GameRecorder extends GameObserver<String> {
        final List<String> calls = new ArrayList<>();

        GameRecorder(Context context) {
            super(context);
        }

        @Override
        protected void onSuccess(String result) {
            calls.add("success:" + result);
        }

        @Override
        protected void onError(int code, String msg) {
            calls.add("error:" + code + ":" + msg);
        }

        @Override
        protected String setTag() {
            return "ResultObserverTest";
        }
    }

    private static final class UIRecorder extends UIObserver<String> {
        final List<String> calls = new ArrayList<>();

        UIRecorder(Context context) {
            super(context);
        }

        @Override
        protected void onSuccess(String result) {
            calls.add("success:" + result);
        }

        @Override
        protected void onError(int code, String msg) {
            calls.add("error:" + code + ":" + msg);
        }

        @Override
        protected String setTag() {
            return "ResultObserverTest";
        }
    }

    @Test
    public void gameObserverMapsTheCodes() {
        GameRecorder observer = new GameRecorder(RuntimeEnvironment.getApplication());
        observer.onNext(envelope("{\"code\":0,\"message\":\"\",\"messageType\":\"\",\"result\":\"data\"}"));
        // Code -1 is reported with the fixed text network error instead of the server's message,
        // while 20001 keeps its own message.
        observer.onNext(envelope("{\"code\":-1,\"message\":\"server text\",\"messageType\":\"TOAST\"}"));
        observer.onNext(envelope("{\"code\":20001,\"message\":\"token expired\",\"messageType\":\"ALERT\"}"));
        // A null envelope and a thrown IOException both become code -1; the exception case carries
        // the exception's message.
        observer.onNext(null);
        observer.onError(new java.io.IOException("timeout"));

        List<String> expected = new ArrayList<>();
        expected.add("success:data");
        expected.add("error:-1:network error");
        expected.add("error:20001:token expired");
        expected.add("error:-1:data from server is null");
        expected.add("error:-1:timeout");
        assertEquals(expected, observer.calls);
    }

    @Test
    public void uiObserverSuccessToastAndMissingMessage() {
        UIRecorder observer = new UIRecorder(RuntimeEnvironment.getApplication());
        observer.onNext(envelope("{\"code\":0,\"result\":\"data\"}"));
        observer.onNext(envelope("{\"code\":30002,\"message\":\"try later\",\"messageType\":\"TOAST\"}"));
        // Idling the main looper lets the toast be shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("try later", ShadowToast.getTextOfLatestToast());
        // Without both a message and a type, or with a type it can't show, the error has code -1.
        observer.onNext(envelope("{\"code\":30003,\"message\":\"\",\"messageType\":\"TOAST\"}"));
        observer.onNext(envelope("{\"code\":30004,\"message\":\"text\",\"messageType\":\"BANNER\"}"));
        observer.onNext(null);

        // The two -1 cases are checked only by prefix, so their message text is free to change.
        assertEquals(5, observer.calls.size());
        assertEquals("success:data", observer.calls.get(0));
        assertEquals("error:30002:try later", observer.calls.get(1));
        assertTrue(observer.calls.get(2).startsWith("error:-1:"));
        assertTrue(observer.calls.get(3).startsWith("error:-1:"));
        assertEquals("error:-1:data from server is null", observer.calls.get(4));
    }

    @Test
    public void uiObserverAlertReportsTheErrorWhenOkIsTapped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The AppCompat theme is set before the observer is built because the androidx AlertDialog
        // needs an AppCompat theme on its context.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        UIRecorder observer = new UIRecorder(activity);

        observer.onNext(envelope("{\"code\":40001,\"message\":\"account locked\",\"messageType\":\"ALERT\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is recorded while the dialog is up; for ALERT, onError waits until OK is tapped.
        assertTrue(observer.calls.isEmpty());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog instanceof AlertDialog);
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> expected = new ArrayList<>();
        expected.add("error:40001:account locked");
        assertEquals(expected, observer.calls);
    }
}
