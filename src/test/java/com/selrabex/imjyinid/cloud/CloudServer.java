package com.selrabex.imjyinid.cloud;

import android.app.Application;
import android.content.Intent;

import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.bean.TUserInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

import imjserver.StubServer;

/**
 * The server stand-in of the test run (the address IMJConfig.HttpServer has, from imj.server), and
 * a wait that keeps the main looper running while the app's requests are answered.
 */
public final class CloudServer
{
    private CloudServer()
    {
    }

    public static StubServer server()
    {
        return StubServer.shared();
    }

    /** starts the app's home screen, which sets up storage, the database, fonts and sync */
    public static MainActivity home()
    {
        server();
        // the user has let the app use storage
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Shadows.shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        ShadowEnvironment.addExternalDir("sdcard");
        return AppFlow.launch(MainActivity.class, new Intent());
    }

    /** signs a user in the way the login screen does, in slot 0 */
    public static void signIn(String uid, String userId)
    {
        TUserInfo user = AppIMJEditor.getInst().getUserInfo();
        user.slotId = TUserInfo.findSlot(uid);
        user.used = true;
        user.setLoginType("2");
        user.setUid(uid);
        user.setEncryptUid(userId);
        AppIMJEditor.getInst().saveCurrentUserInfo();
    }

    /** runs the main looper until cond holds; fails after 60 s */
    public static void await(String what, BooleanSupplier cond)
    {
        long end = System.currentTimeMillis() + 60000;
        while (!cond.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what);
            }
            AppFlow.idle(50);
            try
            {
                Thread.sleep(20);
            } catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }
}
