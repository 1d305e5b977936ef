package com.selrabex.imjyinid.personal;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.DataFlow;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.personal.login.CodeUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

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

    private Account() {
    }

    /** destroys the screens opened so far, as Android does when they close; call it after each test */
    public static void closeAll() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            ActivityController<?> c = launched.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        launched.clear();
        AppFlow.closeAll();
    }

    public static StubServer server() {
        // screens draw as the clock goes on, not for ever at one instant (the mall's loading
        // picture turns without end)
        ShadowChoreographer.setPaused(true);
        return StubServer.shared();
    }

    /**
     * Lets the main looper run until test holds, while the server answers on other threads; gives
     * up after 60 s of wall time.
     */
    public static void until(BooleanSupplier test) {
        long end = System.currentTimeMillis() + 60000;
        while (!test.getAsBoolean() && System.currentTimeMillis() < end) {
            AppFlow.idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        AppFlow.idle(100);
    }

    /**
     * Starts a screen as Android does. Frames come only as the clock goes on (server()), so the
     * clock moves on to the first frame, which attaches the window, before the window takes the
     * focus (AppFlow.launch focuses it at once).
     */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        launched.add(controller);
        AppFlow.idle(50);
        if (!controller.get().isFinishing()) {
            controller.windowFocusChanged(true);
        }
        return controller.get();
    }

    /** the screen the app starts next (also from another thread, after an answer of the server) */
    @SuppressWarnings("unchecked")
    public static Activity next() {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = AppFlow.nextIntent()) != null);
        assertNotNull("no screen was started", started[0]);
        try {
            return launch((Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName()), started[0]);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The home screen, reached from the launcher as a first-time user: storage allowed when the
     * app asks, the agreement accepted.
     */
    public static Activity home() {
        // frames come freely until home is up: the start focuses each window at once (AppFlow.launch)
        ShadowChoreographer.setPaused(false);
        Activity main = DataFlow.startApp();
        ShadowChoreographer.setPaused(true);
        return main;
    }

    /** a tap on the home screen, whose buttons take one tap a second */
    public static Activity tapHome(Activity main, int id) {
        AppFlow.click(main.findViewById(id));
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

    /** switch user → add: the user allows the share permissions asked and signs in as number */
    public static IMJPersonalActivity addUser(IMJPersonalActivity centre, StubServer server, String number) {
        centre.findViewById(R.id.tv_switchuser).performClick();
        Activity users = next();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        users.findViewById(R.id.imgAdd).performClick();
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
