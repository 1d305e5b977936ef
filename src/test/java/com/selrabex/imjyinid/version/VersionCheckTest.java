package com.selrabex.imjyinid.version;

import static com.selrabex.imjyinid.cloud.CloudServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import imjserver.Call;
import imjserver.Store;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest
{
    /** two seconds after the home screen opens, a newer release on the server is offered, downloaded and handed to the installer */
    @Test
    public void offersAndDownloadsANewerRelease() throws Exception
    {
        Store store = CloudServer.server().store;
        byte[] apk = "a newer release".getBytes(StandardCharsets.UTF_8);
        store.insert("release", Call.obj("apkid", "yinid", "version", "99.0", "name", "99.0", "size", "1",
                "msg", "新功能", "file", store.putFile("yinid-99.0.apk", apk)));
        MainActivity home = CloudServer.home();
        AppFlow.idle(2000);
        await("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        await("installer", () -> (install[0] = AppFlow.nextIntent()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        File file = new File(home.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "appupdate.apk");
        assertEquals(file.getAbsolutePath(), install[0].getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        store.delete("release", r -> true);
    }
}
