package com.selrabex.imjyinid.more;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import imjserver.StubServer;

/**
 * The way to the More menu's integrations: the home screen in advanced mode (the settings switch
 * the personal centre offers), the More button and an entry by its label; a wait that runs the
 * main looper while the app's threads and the server stand-in work.
 */
public final class More {
    private More() {
    }

    public static StubServer server() {
        return StubServer.shared();
    }

    /** the home screen with storage allowed and advanced mode switched on */
    public static MainActivity home() {
        server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        Application app = RuntimeEnvironment.getApplication();
        // the shared storage the all-files access is asked for
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage", Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        IMJConfig.bNEWVERSION = true;
        ShadowChoreographer.setPaused(false);
        return AppFlow.launch(MainActivity.class, new Intent());
    }

    /**
     * From here frames come only as the clock moves, so a screen's endless busy animation (the
     * package list's) leaves the looper idle; a dialog shown on another thread then gets no frame.
     */
    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** taps More and the entry with this label; returns the screen it opened, or null */
    public static Activity open(Activity main, String label) {
        // the app takes one click a second (wall clock): a second More needs the pause
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        main.findViewById(R.id.iv_more).performClick();
        AppFlow.idle(0);
        GridView grid = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.gridView) != null)
                grid = d.findViewById(R.id.gridView);
        if (grid == null)
        {
            StringBuilder sb = new StringBuilder();
            for (Dialog d : ShadowDialog.getShownDialogs()) sb.append(d.getClass()).append(d.isShowing()).append(texts(d.getWindow().getDecorView())).append(';');
            throw new AssertionError("no More menu; dialogs " + sb + " next " + AppFlow.nextIntent());
        }
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("text"))) {
                grid.performItemClick(null, i, i);
                AppFlow.idle(0);
                return follow();
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** starts the next screen the app asked for, as Android does, and returns it (null: none) */
    @SuppressWarnings("unchecked")
    public static Activity follow() {
        Intent intent = AppFlow.nextIntent();
        if (intent == null || intent.getComponent() == null)
            return null;
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            AppFlow.idle(50);
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** taps the view of a dialog (or screen) that shows this text */
    public static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null)
            throw new AssertionError("nothing shows " + text);
        v.performClick();
    }

    public static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    public static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Taps v on a thread of its own. A screen that asks with DialogPrompt waits for the answer in a
     * nested message loop, which Robolectric ends only off its main thread.
     */
    public static void tapOnOwnThread(View v) {
        new Thread(() -> {
            Looper.prepare();
            v.performClick();
        }, "tap").start();
    }

    /** answers the DialogPrompt on screen: OK, or cancel */
    public static void answerPrompt(boolean ok) {
        View[] button = {null};
        until("a question", () -> {
            // a copy: the tap's own thread may show a dialog meanwhile
            for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
                View b = d.isShowing() ? d.findViewById(ok ? com.selrabex.imjlib.R.id.tv_ok : com.selrabex.imjlib.R.id.tv_cancel) : null;
                if (b != null && b.getVisibility() == View.VISIBLE) {
                    button[0] = b;
                    return true;
                }
            }
            return false;
        });
        Dialog[] owner = {null};
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs()))
            if (d.isShowing() && d.findViewById(button[0].getId()) == button[0])
                owner[0] = d;
        onLooperOf(owner[0], button[0]::performClick);
        until("the question closes", () -> !owner[0].isShowing());
    }

    /** runs r on the thread that shows the dialog, as a tap on it does */
    public static void onLooperOf(Dialog dialog, Runnable r) {
        Handler handler = ReflectionHelpers.getField(dialog, "mHandler");
        // asynchronous, as input is: the dialog's first layout waits for a frame
        Handler.createAsync(handler.getLooper()).post(r);
    }

    /** runs the main looper until cond holds; fails after 60 s */
    public static void until(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 60000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            AppFlow.idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        AppFlow.idle(0);
    }
}
