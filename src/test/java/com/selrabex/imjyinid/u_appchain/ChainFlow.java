package com.selrabex.imjyinid.u_appchain;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.LauncherActivity;
import com.selrabex.imjyinid.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import imjserver.StubServer;

/**
 * The app chain as a user reaches it: the app started from the launcher in advanced mode (the
 * "mode" extra), storage allowed when asked, the agreement accepted, then the home screen's
 * app-chain button.
 */
final class ChainFlow {
    private ChainFlow() {
    }

    static Activity home() {
        screens.clear();
        StubServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        // the device knows the app's package (all-files access is looked up by it)
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("mode", "new");
        AppFlow.launch(LauncherActivity.class, start);
        AppFlow.follow().findViewById(R.id.btn_agree).performClick();
        Activity main = AppFlow.follow();
        AppFlow.idle(1000);
        return main;
    }

    /** the first app-chain screen, opened from the home screen */
    static Activity chain() {
        home().findViewById(R.id.iv_chain).performClick();
        return next();
    }

    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    /** the next screen the app started, once the server's answers have come */
    @SuppressWarnings("unchecked")
    static Activity next() {
        Intent intent = AppFlow.nextIntent();
        if (intent == null) return null;
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            c.windowFocusChanged(true);
            screens.put(c.get(), c);
            until(() -> false, 600);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the screens left open are closed, as when the app's process ends (the app keeps some state in statics) */
    static void close() {
        for (ActivityController<?> c : screens.values()) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        screens.clear();
        AppFlow.closeAll();
    }

    /** back on host from the screen it started for a result, as Android returns: paused, result, resumed */
    static void back(Activity host, Activity from) {
        ActivityController<?> c = screens.get(host);
        c.pause();
        shadowOf(host).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        c.resume();
        until(() -> false, 300);
    }

    /** in the file picker host opened: the entry whose name ends so, or the open folder for null */
    static void pick(Activity host, String end) {
        Activity picker = next();
        if (end == null) {
            picker.findViewById(R.id.btn_file_picker_dir).performClick();
        } else {
            ListView files = picker.findViewById(R.id.lv_file_picker);
            for (int i = 0; i < files.getCount(); i++) {
                if (files.getItemAtPosition(i).toString().endsWith(end)) files.performItemClick(null, i, i);
            }
        }
        back(host, picker);
    }

    /** runs the main looper (server answers arrive on worker threads) until done holds, at most ms */
    static boolean until(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            AppFlow.idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** the newest dialog's text input, typed and confirmed */
    static void type(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.text_content)).setText(text);
        d.findViewById(R.id.iv_confirm).performClick();
    }

    /** the page (fragment) the screen shows */
    static View page(Activity a) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return f.getView();
        }
        return null;
    }

    /** the shown row of the list that holds the text */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return list.getChildAt(i);
        }
        return null;
    }
}
