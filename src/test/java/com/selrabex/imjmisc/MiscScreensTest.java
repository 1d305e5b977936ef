package com.selrabex.imjmisc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrabex.imjlib.imjprintpresent.IMJResult;
import com.selrabex.imjlib.imjprintpresent.PreviewUser;
import com.selrabex.imjlib.imjprintpresent.PrinterInstance;
import com.selrabex.imjmisc.userdb.asqlitemanager.aSQLiteManager;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.more.More;
import com.selrabex.standin.printer.BluetoothPrinterLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The More menu's bitmap print (43) and database manager (60). */
@RunWith(RobolectricTestRunner.class)
public class MiscScreensTest {
    private BluetoothPrinterLink link;

    /**
     * The print preview ends its message loop by an exception; on a device a message sent later to
     * that loop's handler is dropped, which Robolectric does only when told.
     */
    @Before
    public void setUp() {
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
    }

    @After
    public void tearDown() {
        ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
        AppFlow.closeAll();
        if (link != null)
            link.close();
    }

    @Test(timeout = 90000)
    public void bitmapPrintScalesThePictureToTheLabelAfterThePreview() {
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        MiscPrintBitmapActivity screen = (MiscPrintBitmapActivity) More.open(More.home(), "同步图片对接");
        EditText width = screen.findViewById(R.id.ed_width);
        // no width yet: the screen asks for the label size and prints nothing
        width.setText("");
        screen.findViewById(R.id.btn_print_preview).performClick();
        assertEquals("Enter the label size", ShadowToast.getTextOfLatestToast());

        width.setText("60");
        PreviewUser user = PreviewUser.printOnce(link.printer, 1);
        screen.findViewById(R.id.btn_print_preview).performClick();
        assertTrue(PreviewUser.until(() -> !user.isAlive(), 30000));
        assertEquals(1, user.previewPages);
        // 60 x 30 mm at 8 dots a millimetre
        Bitmap page = link.printer.pages().get(0).bitmap;
        assertEquals(480, page.getWidth(), 8);
        // the picture, not a blank page: its frame and text are black
        assertTrue(dark(page) > page.getWidth() * 4);
    }

    /** a T10 printer's page in 0.01 mm holds the picture as a T20's does */
    @Test(timeout = 90000)
    public void bitmapPrintFillsAT10Page() {
        link = BluetoothPrinterLink.install("T10-STANDIN", "00:11:22:33:44:55");
        MiscPrintBitmapActivity screen = (MiscPrintBitmapActivity) More.open(More.home(), "同步图片对接");
        PreviewUser user = PreviewUser.printOnce(link.printer, 1);
        screen.findViewById(R.id.btn_print_preview).performClick();
        assertTrue(PreviewUser.until(() -> !user.isAlive(), 30000));
        Bitmap page = link.printer.pages().get(0).bitmap;
        assertTrue(dark(page) > page.getWidth() * 4);
    }

    /** a printer out of paper stops a print without preview, and its dialog goes with it */
    @Test(timeout = 90000)
    public void directPrintOutOfPaperClosesItsDialog() {
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        link.printer.status = 1;    // no paper
        MiscPrintBitmapActivity screen = (MiscPrintBitmapActivity) More.open(More.home(), "同步图片对接");
        screen.findViewById(R.id.btn_print_direct).performClick();
        // the screen tells the result once the print has ended
        assertTrue(PreviewUser.until(() -> IMJResult.FAIL.toString().equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertTrue(link.printer.pages().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the print lets go of its link a second after it ends, before the next test connects
        PreviewUser.until(() -> PrinterInstance.getInstance() == null, 5000);
    }

    private static int dark(Bitmap page) {
        int[] px = new int[page.getWidth() * page.getHeight()];
        page.getPixels(px, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        int dark = 0;
        for (int p : px)
            if (Color.red(p) < 128)
                dark++;
        return dark;
    }

    @Test
    public void databaseManagerRunsStatementsOnTheChosenDatabase() {
        aSQLiteManager mng = (aSQLiteManager) More.open(More.home(), "数据库导入");
        EditText sql = mng.findViewById(R.id.ed_sql);
        TextView result = mng.findViewById(R.id.tv_result);
        sql.setText("CREATE TABLE goods (code TEXT, name TEXT)");
        // no database chosen yet
        mng.findViewById(R.id.btn_run).performClick();
        assertEquals("Choose a database first", ShadowToast.getTextOfLatestToast());

        ListView list = mng.findViewById(R.id.lv_items);
        int db = -1;
        for (int i = 0; i < list.getCount(); i++)
            if ("km_kmprinter.db".equals(list.getItemAtPosition(i)))
                db = i;
        list.performItemClick(null, db, db);
        mng.findViewById(R.id.btn_run).performClick();
        sql.setText("INSERT INTO goods VALUES ('G-01', '苹果')");
        mng.findViewById(R.id.btn_run).performClick();
        assertEquals("Done", result.getText().toString());
        sql.setText("INSERT INTO nosuch VALUES (1)");
        mng.findViewById(R.id.btn_run).performClick();
        assertTrue(result.getText().toString().contains("no such table"));

        // the table is listed: a tap shows its rows
        int goods = -1;
        for (int i = 0; i < list.getCount(); i++)
            if ("goods".equals(list.getItemAtPosition(i)))
                goods = i;
        list.performItemClick(null, goods, goods);
        assertEquals("code | name\nG-01 | 苹果\nRows: 1", result.getText().toString());

        SQLiteDatabase file = SQLiteDatabase.openDatabase(new File(IMJConfig.getDatabasePath(), "km_kmprinter.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = file.rawQuery("SELECT name FROM goods WHERE code = ?", new String[]{"G-01"});
        assertTrue(c.moveToFirst());
        assertEquals("苹果", c.getString(0));
        c.close();
        file.close();
    }

    @Test
    public void databaseManagerLeavesAFileThatIsNoDatabaseAsItWas() throws Exception {
        android.app.Activity home = More.home();
        File notes = new File(IMJConfig.getDatabasePath(), "notes.db");
        java.nio.file.Files.write(notes.toPath(), "shelf notes, not a database".getBytes());
        aSQLiteManager mng = (aSQLiteManager) More.open(home, "数据库导入");
        ListView list = mng.findViewById(R.id.lv_items);
        int pos = -1;
        for (int i = 0; i < list.getCount(); i++)
            if ("notes.db".equals(list.getItemAtPosition(i)))
                pos = i;
        list.performItemClick(null, pos, pos);
        // the databases are listed again, and the file is kept as it was
        assertEquals(IMJConfig.getDatabasePath(), ((TextView) mng.findViewById(R.id.tv_path)).getText().toString());
        assertEquals("shelf notes, not a database", new String(java.nio.file.Files.readAllBytes(notes.toPath())));
    }
}
