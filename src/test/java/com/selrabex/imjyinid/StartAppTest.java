package com.selrabex.imjyinid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.selrabex.imjyinid.guide.CheckPrototypeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start as Android runs it: the launcher, the first-run agreement, the home screen, and
 * a second start that goes straight home. Each screen is written to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartAppTest
{
    private static Intent launcherIntent()
    {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** the user allows storage when the app asks, as the app needs it for its labels */
    static void grantStorage()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("external");
    }

    @After
    public void close()
    {
        AppFlow.closeAll();
    }

    @Test
    public void firstRunAcceptsTheAgreementThenLandsOnHome()
    {
        grantStorage();
        Activity launcher = AppFlow.launch(LauncherActivity.class, launcherIntent());
        AppFlow.screenshot(launcher, "01-launcher");
        Activity agreement = AppFlow.follow();
        assertTrue(agreement instanceof CheckPrototypeActivity);
        assertTrue(launcher.isFinishing());
        AppFlow.screenshot(agreement, "02-agreement");

        agreement.findViewById(R.id.btn_agree).performClick();
        Activity main = AppFlow.follow();
        assertTrue(main instanceof MainActivity);
        AppFlow.idle(3000);
        AppFlow.screenshot(main, "03-main");

        Activity again = AppFlow.launch(LauncherActivity.class, launcherIntent());
        AppFlow.idle(1500);
        assertEquals(MainActivity.class.getName(), AppFlow.nextIntent().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void declineLeavesTheAppWithoutHome()
    {
        AppFlow.launch(LauncherActivity.class, launcherIntent());
        Activity agreement = AppFlow.follow();
        agreement.findViewById(R.id.btn_disagree).performClick();
        assertTrue(agreement.isFinishing());
        assertEquals(null, AppFlow.nextIntent());
    }
}
