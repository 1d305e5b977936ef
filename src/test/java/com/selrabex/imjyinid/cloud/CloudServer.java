package com.selrabex.imjyinid.cloud;

import android.content.Intent;

import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.MainActivity;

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
        return AppFlow.launch(MainActivity.class, new Intent());
    }

    /** runs the main looper until cond holds; fails after 15 s */
    public static void await(String what, BooleanSupplier cond)
    {
        long end = System.currentTimeMillis() + 15000;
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
