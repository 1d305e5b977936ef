package com.selrabex.imjyinid.core;

import static com.selrabex.imjyinid.cloud.CloudServer.await;
import static org.junit.Assert.assertTrue;

import com.selrabex.imjyinid.cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

import imjserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CustomCrashHandlerTest
{
    /** a crash reaches the handler the app installs; its report, with the stack trace, is kept by the server before the app exits */
    @Test
    @SuppressWarnings("removal")
    public void uploadsTheReportOfACrash()
    {
        CloudServer.home();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // the app ends itself with System.exit after the report; the test JVM must go on
        System.setSecurityManager(new SecurityManager()
        {
            @Override
            public void checkPermission(Permission perm)
            {
            }

            @Override
            public void checkExit(int status)
            {
                throw new SecurityException("exit " + status);
            }
        });
        boolean exited = false;
        try
        {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash 4711"));
        } catch (SecurityException e)
        {
            exited = true;
        } finally
        {
            System.setSecurityManager(null);
        }
        assertTrue(exited);
        Store store = CloudServer.server().store;
        await("crash report", () -> !store.find("crash", r -> Store.str(r, "msg").contains("crash 4711")).isEmpty());
        String msg = Store.str(store.find("crash", r -> Store.str(r, "msg").contains("crash 4711")).get(0), "msg");
        assertTrue(msg.contains("CRASH!!!") && msg.contains("IllegalStateException") && msg.contains("CustomCrashHandlerTest"));
    }
}
