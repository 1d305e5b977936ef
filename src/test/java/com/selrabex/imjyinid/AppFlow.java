package com.selrabex.imjyinid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Drives the app the way Android does: an activity is created, started, resumed and focused, and
 * what it starts is followed the same way. Screens can be written as PNGs under target/screens.
 */
public final class AppFlow
{
    private AppFlow()
    {
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent)
    {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        if (!controller.get().isFinishing())
        {
            controller.windowFocusChanged(true);
        }
        idle(0);
        return controller.get();
    }

    /** the intent of the next activity the app started, or null */
    public static Intent nextIntent()
    {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** starts the next activity the app asked for and returns it, or null when there is none */
    @SuppressWarnings("unchecked")
    public static Activity follow()
    {
        Intent intent = nextIntent();
        if (intent == null || intent.getComponent() == null)
        {
            return null;
        }
        try
        {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(cls, intent);
        } catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** lets the main looper run what is due within ms */
    public static void idle(long ms)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static File screenshot(Activity activity, String name)
    {
        return screenshot(activity.getWindow().getDecorView().getRootView(), name);
    }

    /** the newest dialog on screen, as a PNG */
    public static File screenshotDialog(String name)
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : screenshot(dialog.getWindow().getDecorView().getRootView(), name);
    }

    public static File screenshot(View root, String name)
    {
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
