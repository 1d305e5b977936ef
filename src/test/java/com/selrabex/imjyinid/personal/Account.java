package com.selrabex.imjyinid.personal;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.LauncherActivity;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.personal.login.CodeUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import imjserver.Store;
import imjserver.StubServer;

/**
 * What the account and mall tests share: the server stand-in, the way from the app's start to the
 * personal centre, and a sign-in by SMS code as a user does it.
 */
public final class Account {
    private Account() {
    }

    public static StubServer server() {
        // screens draw as the clock goes on, not for ever at one instant (the mall's loading
        // picture turns without end)
        ShadowChoreographer.setPaused(true);
        StubServer server = StubServer.shared();
        IMJConfig.HttpServer = server.url();
        return server;
    }

    /** lets the main looper run until test holds, while the server answers on other threads */
    public static void until(BooleanSupplier test) {
        for (int i = 0; i < 100 && !test.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** the intent of the next screen the app started, or null */
    public static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Starts a screen as Android does and lets its first frame be drawn, so that the window is
     * laid out and takes the focus.
     */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        if (!controller.get().isFinishing()) {
            controller.windowFocusChanged(true);
        }
        return controller.get();
    }

    /** the screen the app starts next (also from another thread, after an answer of the server) */
    @SuppressWarnings("unchecked")
    public static Activity next() {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = nextIntent()) != null);
        Intent intent = started[0];
        assertNotNull("no screen was started", intent);
        try {
            return launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the home screen, reached from the launcher as a first-time user: storage allowed, agreement accepted */
    public static Activity home() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage", Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        launch(LauncherActivity.class, null);
        Activity agreement = next();
        agreement.findViewById(R.id.btn_agree).performClick();
        return next();
    }

    /** the personal centre, opened from the home screen */
    public static IMJPersonalActivity personalCentre() {
        if (System.getProperty("acc.direct") != null) {
            return launch(IMJPersonalActivity.class, null);
        }
        Activity main = home();
        main.findViewById(R.id.iv_person).performClick();
        return (IMJPersonalActivity) next();
    }

    /** the code the server last sent to phone ("86|13800000001") */
    public static String smsCode(StubServer server, String phone) {
        until(() -> server.store.first("sms", r -> phone.equals(Store.str(r, "phone"))) != null);
        return Store.str(server.store.first("sms", r -> phone.equals(Store.str(r, "phone"))), "code");
    }

    /**
     * On a screen with the SMS code form (login, account deletion): asks for a code for the
     * number in the phone field, passing the picture check, and types the code that came.
     */
    public static void enterSmsCode(Activity screen, StubServer server, String phone) {
        screen.findViewById(R.id.btn_getsmscode).performClick();
        ((EditText) screen.findViewById(R.id.et_smscheck)).setText(CodeUtils.getInstance().getCode());
        screen.findViewById(R.id.btn_submit).performClick();
        ((EditText) screen.findViewById(R.id.et_verify_code)).setText(smsCode(server, phone));
    }

    /** signs in as the user of number (a new one the first time) from the personal centre; returns the centre */
    public static IMJPersonalActivity signIn(IMJPersonalActivity centre, StubServer server, String number) {
        centre.findViewById(R.id.tv_login).performClick();
        return loginBySms(next(), server, number);
    }

    /** on the login screen: agreement ticked, number, code; returns the personal centre it goes back to */
    public static IMJPersonalActivity loginBySms(Activity login, StubServer server, String number) {
        ((CheckBox) login.findViewById(R.id.chk_agree_license)).setChecked(true);
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(number);
        enterSmsCode(login, server, "86|" + number);
        login.findViewById(R.id.btn_loginbysms).performClick();
        until(login::isFinishing);
        return (IMJPersonalActivity) next();
    }
}
