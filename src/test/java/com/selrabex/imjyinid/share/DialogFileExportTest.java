package com.selrabex.imjyinid.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.DataFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;

import imjserver.StubServer;

/** A file exported and shared: an app of an app chain, through the export dialog and the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class DialogFileExportTest {

    @After
    public void close() {
        AppFlow.closeAll();
    }

    @Test
    public void anExportedAppIsSharedThroughTheFileProvider() throws Exception {
        StubServer.shared();
        Activity home = DataFlow.startApp();
        IMJConfig.bNEWVERSION = true;                       // advanced mode, as the settings turn it on
        home.findViewById(R.id.iv_chain).performClick();
        AppFlow.follow().findViewById(R.id.tv_newgroup).performClick();
        Activity chain = AppFlow.follow();
        ((TextView) chain.findViewById(R.id.ed_projectgroupname)).setText("Stores");
        chain.findViewById(R.id.btn_save).performClick();
        chain.findViewById(R.id.fab).performClick();
        AppFlow.follow().findViewById(R.id.iv_newer).performClick();
        Activity app = AppFlow.follow();
        ((TextView) app.findViewById(R.id.ed_projectname)).setText("Shelves");

        app.findViewById(R.id.btn_export).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ib_qq).performClick();
        Intent send = AppFlow.nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.selrabex.imjyinid.FileProvider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(".dtt"));
        try (DataInputStream in = new DataInputStream(app.getContentResolver().openInputStream(uri))) {
            assertEquals(991010, in.readInt());
        }
    }
}
