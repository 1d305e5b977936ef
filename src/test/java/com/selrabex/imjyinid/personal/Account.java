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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import imjserver.Store;
import imjserver.StubServer;

/**
 * What the account and mall tests share: the server stand-in, the way from the app's start to the
 * personal centre, and a sign-in by SMS code as a user does it.
 */
public final class Account {
    private static final List<ActivityController<?>> launched = new ArrayList<>();
    private static StubServer ownServer;

    private Account() {
    }

    /** destroys the screens launched here, as Android does when they close; call it after each test */
    public static void closeAll() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            ActivityController<?> c = launched.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        launched.clear();
    }

    public static StubServer server() {
        // screens draw as the clock goes on, not for ever at one instant (the mall's loading
        // picture turns without end)
        ShadowChoreographer.setPaused(true);
        StubServer server;
        try {
            server = StubServer.shared();
        } catch (IllegalStateException e) {
            // the port is held by the server of another sandbox (test classes with other shadows)
            if (ownServer == null) {
                try {
                    ownServer = StubServer.start(0);
                } catch (IOException io) {
                    throw new IllegalStateException(io);
                }
            }
            server = ownServer;
        }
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
        launched.add(controller);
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

    /**
     * The home screen, reached from the launcher as a first-time user: storage allowed when the
     * app asks, the agreement accepted.
     */
    public static Activity home() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage", Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowEnvironment.addExternalDir("external");
        launch(LauncherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Activity agreement = next();
        agreement.findViewById(R.id.btn_agree).performClick();
        return next();
    }

    /** a tap on the home screen, whose buttons take one tap a second */
    public static Activity tapHome(Activity main, int id) {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        main.findViewById(id).performClick();
        return next();
    }

    /** the personal centre, opened from the home screen */
    public static IMJPersonalActivity personalCentre() {
        return (IMJPersonalActivity) tapHome(home(), R.id.iv_person);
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
