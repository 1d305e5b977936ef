package com.selrabex.imjyinid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Drives the app the way Android does: an activity is created, started, resumed and focused, and
 * what it starts is followed the same way. Screens can be written as PNGs under target/screens.
 */
public final class AppFlow
{
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    private AppFlow()
    {
    }

    /** destroys every activity launched here, as Android does when they close; call it after each test */
    public static void closeAll()
    {
        idle(0);
        for (int i = launched.size() - 1; i >= 0; i--)
        {
            ActivityController<?> c = launched.get(i);
            if (!c.get().isDestroyed())
            {
                c.pause().stop().destroy();
            }
        }
        launched.clear();
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent)
    {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        launched.add(controller);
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

    /** the app's SingleClickListener takes one click a second, by the wall clock */
    private static final long CLICK_GAP = 1100;

    /** clicks the view a second after the last click, as a user does */
    public static void click(View view)
    {
        try
        {
            Thread.sleep(CLICK_GAP);
        } catch (InterruptedException e)
        {
            throw new IllegalStateException(e);
        }
        view.performClick();
        idle(100);
    }

    /**
     * Clicks the view and answers the yes/no question it asks with the given button. The app waits
     * for the answer in a nested message loop, which the test host's main looper can't run; so the
     * click runs on a thread of its own with a looper, as the app's DialogPrompt allows.
     */
    public static void clickAndAnswer(View view, int buttonId) throws InterruptedException
    {
        clickAndAnswer(view, prompt -> prompt.findViewById(buttonId).performClick());
    }

    /** the same, where answer fills in the prompt and taps its button */
    public static void clickAndAnswer(View view, Consumer<Dialog> answer) throws InterruptedException
    {
        Thread.sleep(CLICK_GAP);
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true); // the answer leaves the loop by an exception
        Looper[] looper = new Looper[1];
        Thread t = new Thread(() -> {
            Looper.prepare();
            looper[0] = Looper.myLooper();
            view.performClick();
        });
        Dialog before = ShadowDialog.getLatestDialog();
        t.start();
        for (int i = 0; i < 200 && (looper[0] == null || ShadowDialog.getLatestDialog() == before); i++)
        {
            Thread.sleep(50);
        }
        Dialog prompt = ShadowDialog.getLatestDialog();
        // asynchronous: a layout the prompt's window still waits for (frames paused) doesn't hold the tap back
        Handler.createAsync(looper[0]).post(() -> answer.accept(prompt));
        t.join(10000);
        ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
        idle(100);
    }

    /**
     * whether a thread is still in an answer's callback of one of the screens (onResponse of a class
     * of the screen), as one that stays in a message loop there is
     */
    public static boolean inAnswer(Class<?>... screens)
    {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
        {
            for (StackTraceElement frame : stack)
            {
                for (Class<?> screen : screens)
                {
                    if (frame.getClassName().startsWith(screen.getName() + "$") && frame.getMethodName().equals("onResponse"))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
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
