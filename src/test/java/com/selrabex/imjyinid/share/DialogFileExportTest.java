/*
 * Builds a new app inside a new chain group from the home screen, then uses that app's export
 * dialog in two ways. The first shares the exported file, checked through the chooser intent and
 * the FileProvider URI it carries. The second fetches a sheet from a URL without an extension,
 * checked by the preview screen it leads to. Both tests start the shared stub server before the
 * app.
 */
package com.selrabex.imjyinid.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.DataFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;

import imjserver.StubServer;

/** A file exported and shared: an app of an app chain, through the export dialog and the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class DialogFileExportTest {

    @After
    public void close() {
        AppFlow.closeAll();
    }

    /** a new app's screen, in a new chain group, from the home screen */
    private static Activity newApp() {
        Activity home = DataFlow.startApp();
        IMJConfig.bNEWVERSION = true;                       // advanced mode, as the settings turn it on
        // Each tap opens the next screen, which AppFlow.follow returns. The path runs through the
        // chain list, a new group that is named and saved, the add button, and then a new app.
        home.findViewById(R.id.iv_chain).performClick();
        AppFlow.follow().findViewById(R.id.tv_newgroup).performClick();
        Activity chain = AppFlow.follow();
        ((TextView) chain.findViewById(R.id.ed_projectgroupname)).setText("Stores");
        chain.findViewById(R.id.btn_save).performClick();
        chain.findViewById(R.id.fab).performClick();
        AppFlow.follow().findViewById(R.id.iv_newer).performClick();
        return AppFlow.follow();
    }

    @Test
    public void anExportedAppIsSharedThroughTheFileProvider() throws Exception {
        StubServer.shared();
        Activity app = newApp();
        ((TextView) app.findViewById(R.id.ed_projectname)).setText("Shelves");

        app.findViewById(R.id.btn_export).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ib_qq).performClick();
        // The share button starts a chooser, and the actual SEND intent travels in its
        // EXTRA_INTENT.
        Intent send = AppFlow.nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.selrabex.imjyinid.FileProvider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(".dtt"));
        // Reads the shared file back through the content resolver. Its first four bytes, read as a
        // big-endian int, must equal 991010.
        try (DataInputStream in = new DataInputStream(app.getContentResolver().openInputStream(uri))) {
            assertEquals(991010, in.readInt());
        }
    }

    @Test
    public void aSheetFromAnAddressWithoutAnExtensionIsDownloadedForThePreview() throws Exception {
        StubServer server = StubServer.shared();
        Activity app = newApp();
        // Writes the two rows as an .xls file in the temp folder and returns that file.
        File xls = DataFlow.sheet(new HSSFWorkbook(), new File(IMJConfig.getTempPath(), "stock.xls"),
                new String[][]{{"name", "code"}, {"Apple", "A1"}});
        // The server stores the bytes under the key stock and serves them from the URL that is
        // typed into the dialog.
        String url = server.fileUrl(server.store.putFile("stock", Files.readAllBytes(xls.toPath())));

        app.findViewById(R.id.btn_export).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.editUrl)).setText(url);
        dlg.findViewById(R.id.ib_url).performClick();
        Intent[] next = new Intent[1];
        // The download runs off the main thread. The lambda stores each started intent in the
        // array, so the value that ends the wait is kept.
        assertTrue(DataFlow.until(() -> (next[0] = AppFlow.nextIntent()) != null, 60000));
        assertEquals(IMJFileImportPreviewActivity.class.getName(), next[0].getComponent().getClassName());
        // The data extra names the local copy that was downloaded, and it must match the sheet
        // byte for byte.
        assertArrayEquals(Files.readAllBytes(xls.toPath()), Files.readAllBytes(new File(next[0].getStringExtra("data")).toPath()));
    }
}
