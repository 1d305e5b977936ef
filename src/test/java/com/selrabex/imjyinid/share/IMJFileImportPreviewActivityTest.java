/*
 * Opens the import preview screen along the paths that lead to it. These are a file shared by
 * ACTION_SEND through a FileProvider or a test content provider, a file opened by ACTION_VIEW, and
 * a file picked on the device from a label element's content import. Shared files are copied into
 * the user's data folder and recorded by ImportFile, while picked files go back to the label
 * editor as element text or as an image. The two nested providers each fill only one cursor
 * column, so the screen has to work from a path alone or from a display name alone.
 */
package com.selrabex.imjyinid.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.selrabex.imjlib.bean.BeanExcel;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.DataFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class IMJFileImportPreviewActivityTest {

    @After
    public void close() {
        AppFlow.closeAll();
    }

    @Test
    public void aSpreadsheetSharedToTheAppIsPreviewedAndImportedAsDataFile() throws Exception {
        // Storage access is granted first so the preview can read the files.
        DataFlow.grantStorage();
        Application app = RuntimeEnvironment.getApplication();
        File xls = new File(app.getFilesDir(), "wechat/goods.xls");
        DataFlow.sheet(new HSSFWorkbook(), xls, new String[][]{{"name", "code"}, {"Apple", "A1"}, {"Pear", "P2"}});
        // The URI uses the app's FileProvider authority and a path under its files dir.
        Uri uri = FileProvider.getUriForFile(app, "com.selrabex.imjyinid.FileProvider", xls);
        Intent send = new Intent(Intent.ACTION_SEND).setClass(app, IMJFileImportPreviewActivity.class)
                .putExtra(Intent.EXTRA_STREAM, uri).setType("application/vnd.ms-excel");

        IMJFileImportPreviewActivity preview = AppFlow.launch(IMJFileImportPreviewActivity.class, send);

        GridView grid = preview.findViewById(R.id.grid);
        // The grid has one column more than the sheet, with the sheet's first column in grid
        // column 1. Three rows give 3 × 3 = 9 items, and item 4 is row 1, column 1, which holds
        // Apple.
        assertEquals(3, grid.getNumColumns());
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals("Apple", ((BeanExcel.BeanExcelCell) grid.getAdapter().getItem(4)).value);

        AppFlow.screenshot(preview, "import_sheet_preview");
        preview.findViewById(R.id.btn_import).performClick();

        // The import copies the file into the current user's data folder under its own name and
        // records that path.
        File imported = new File(IMJConfig.getDataPath(AppIMJEditor.getInst().getUid()), "goods.xls");
        assertTrue(imported.exists());
        assertEquals(imported.getPath(), ImportFile.getImportFile());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aFileGoneBeforeTheImportIsNotImported() throws Exception {
        DataFlow.grantStorage();
        Application app = RuntimeEnvironment.getApplication();
        File xls = DataFlow.sheet(new HSSFWorkbook(), new File(Environment.getExternalStorageDirectory(), "Download/stock.xls"),
                new String[][]{{"name", "code"}, {"Apple", "A1"}});
        // ACTION_VIEW with a file URI, the way a file manager opens a file.
        Intent open = new Intent(Intent.ACTION_VIEW).setClass(app, IMJFileImportPreviewActivity.class).setData(Uri.fromFile(xls));
        IMJFileImportPreviewActivity preview = AppFlow.launch(IMJFileImportPreviewActivity.class, open);
        // Clearing the list here means that any import file recorded afterwards could only come
        // from the tap below.
        ImportFile.clearList();

        // the file manager it was opened from deleted it while the preview was shown
        assertTrue(xls.delete());
        preview.findViewById(R.id.btn_import).performClick();

        assertNull(ImportFile.getImportFile());
        // The failed import leaves the screen open.
        assertFalse(preview.isFinishing());
    }

    /** a file manager's files, shared by content URI: a real path but no display name */
    public static class NamelessFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++)
                if (MediaStore.MediaColumns.DATA.equals(projection[i])) row[i] = new File(Environment.getExternalStorageDirectory(), uri.getPath()).getPath();
            c.addRow(row);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aSharedFileWithoutExtensionOrDisplayNameIsImportedUnderItsOwnName() throws Exception {
        DataFlow.grantStorage();
        Application app = RuntimeEnvironment.getApplication();
        // The file sits at the path that NamelessFiles maps the URI below to.
        File stock = new File(Environment.getExternalStorageDirectory(), "Download/stock");
        stock.getParentFile().mkdirs();
        java.nio.file.Files.write(stock.toPath(), "A1,Apple".getBytes("UTF-8"));
        // Registers the provider under the authority that the shared URI names.
        Robolectric.buildContentProvider(NamelessFiles.class).create("com.files.nameless");
        Intent send = new Intent(Intent.ACTION_SEND).setClass(app, IMJFileImportPreviewActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.files.nameless/Download/stock"));
        IMJFileImportPreviewActivity preview = AppFlow.launch(IMJFileImportPreviewActivity.class, send);

        preview.findViewById(R.id.btn_import).performClick();

        File imported = new File(IMJConfig.getDataPath(AppIMJEditor.getInst().getUid()), "stock");
        // With no display name and no extension, the copy takes the last segment of the path as
        // its name.
        assertEquals("A1,Apple", new String(java.nio.file.Files.readAllBytes(imported.toPath()), "UTF-8"));
        assertEquals(imported.getPath(), ImportFile.getImportFile());
    }

    /** a mail app's attachments, shared by content URI: no path, and a name too long for a file here */
    public static class LongNamedAttachments extends NamelessFiles {
        static final String NAME = "二〇二四年第三季度华东区各门店商品入库出库及库存盘点明细汇总表".repeat(3) + ".xls";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Fills only DISPLAY_NAME, so the screen gets no path and must read the content
            // through openFile.
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++)
                if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) row[i] = NAME;
            c.addRow(row);
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Serves the file found under the app's files dir at the URI's path, so /mail/1.xls
            // maps to the file the test writes.
            return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Test
    public void aSharedSpreadsheetWithALongNameIsPreviewed() throws Exception {
        DataFlow.grantStorage();
        Application app = RuntimeEnvironment.getApplication();
        DataFlow.sheet(new HSSFWorkbook(), new File(app.getFilesDir(), "mail/1.xls"), new String[][]{{"name", "code"}, {"Apple", "A1"}});
        Robolectric.buildContentProvider(LongNamedAttachments.class).create("com.mail.attachments");
        Intent send = new Intent(Intent.ACTION_SEND).setClass(app, IMJFileImportPreviewActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mail.attachments/mail/1.xls"));
        IMJFileImportPreviewActivity preview = AppFlow.launch(IMJFileImportPreviewActivity.class, send);

        GridView grid = preview.findViewById(R.id.grid);
        // Two sheet rows times three grid columns give 6 items, with Apple again at item 4.
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("Apple", ((BeanExcel.BeanExcelCell) grid.getAdapter().getItem(4)).value);
    }

    /** a new label with a text being edited, whose content import opens the preview of file picked on the device */
    private static IMJFileImportPreviewActivity importFromDevice(LabelEditActivity editor, File file) {
        editor.findViewById(R.id.ll_inserttools).findViewWithTag("1").performClick();      // a text
        AppFlow.idle(100);
        // The new text is the label's only element, so it sits at index 0.
        ElementBase text = editor.m_labelview.m_lb.Elements.get(0);
        // Deselecting first lets the tap below select the element.
        editor.m_labelview.m_lb.UnSelectAll();
        float x = (text.RectLeft() + text.RectRight()) / 2, y = (text.RectTop() + text.RectBottom()) / 2;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the element's centre form a tap on it.
        editor.m_labelview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        editor.m_labelview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppFlow.idle(100);
        editor.findViewById(R.id.tv_content).performClick();                                   // edit its content
        editor.findViewById(R.id.ll_input_import).performClick();                              // and import it
        ShadowDialog.getLatestDialog().findViewById(R.id.ib_local).performClick();
        IMJFileImportPreviewActivity preview = (IMJFileImportPreviewActivity) AppFlow.follow();
        // The preview itself starts a chooser for a file. The test answers that request with the
        // file's URI as if the user had picked it.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(preview).peekNextStartedActivityForResult().intent.getAction());
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        return preview;
    }

    @Test
    public void cellsPickedInASpreadsheetBecomeTheTextOfAnElement() throws Exception {
        LabelEditActivity editor = DataFlow.newLabel(DataFlow.startApp());
        File xls = DataFlow.sheet(new HSSFWorkbook(), new File(Environment.getExternalStorageDirectory(), "Download/fruit2.xls"),
                new String[][]{{"name", "code"}, {"Apple", "A1"}, {"Pear", "P2"}});
        IMJFileImportPreviewActivity preview = importFromDevice(editor, xls);

        GridView grid = preview.findViewById(R.id.grid);
        // Item 7 is row 2, column 1, since 2 × 3 + 1 = 7, and that cell is Pear.
        grid.getAdapter().getView(7, null, grid).findViewById(R.id.ll_griditem).performClick();   // "Pear"
        AppFlow.idle(100);
        // The picked cell's value is added to the result text, followed by a line break.
        assertEquals("Pear\n", ((TextView) preview.findViewById(R.id.editresult)).getText().toString());
        // ll_returntext sends the result text back to the editor's selected element.
        preview.findViewById(R.id.ll_returntext).performClick();
        AppFlow.idle(100);

        assertTrue(editor.m_labelview.m_lb.Elements.get(0).content.contains("Pear"));
    }

    @Test
    public void aRowAfterABlankRowOfASpreadsheetIsShownAndPicked() throws Exception {
        LabelEditActivity editor = DataFlow.newLabel(DataFlow.startApp());
        HSSFWorkbook book = new HSSFWorkbook();
        Sheet sheet = book.createSheet();
        String[][] rows = {{"name", "code"}, {"Apple", "A1"}, null, {"Pear", "P2"}};    // sheet row 2 is blank
        for (int r = 0; r < rows.length; r++) {
            // A sheet row is created at its first cell. A null entry creates no row, which leaves
            // sheet row 2 absent.
            for (int c = 0; rows[r] != null && c < rows[r].length; c++) {
                (c == 0 ? sheet.createRow(r) : sheet.getRow(r)).createCell(c).setCellValue(rows[r][c]);
            }
        }
        File xls = new File(Environment.getExternalStorageDirectory(), "Download/fruit3.xls");
        xls.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(xls)) {
            book.write(out);
        }
        IMJFileImportPreviewActivity preview = importFromDevice(editor, xls);

        GridView grid = preview.findViewById(R.id.grid);
        // The blank row still takes a grid row, giving 4 × 3 = 12 items. Pear, at row 3, column 1,
        // is item 3 × 3 + 1 = 10.
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals("Pear", ((BeanExcel.BeanExcelCell) grid.getAdapter().getItem(10)).value);
        grid.getAdapter().getView(10, null, grid).findViewById(R.id.ll_griditem).performClick();
        AppFlow.idle(100);
        assertEquals("Pear\n", ((TextView) preview.findViewById(R.id.editresult)).getText().toString());
    }

    @Test
    public void aTextFileFromTheDeviceBecomesTheTextOfAnElement() throws Exception {
        LabelEditActivity editor = DataFlow.newLabel(DataFlow.startApp());
        File txt = new File(Environment.getExternalStorageDirectory(), "Download/note.txt");
        txt.getParentFile().mkdirs();
        java.nio.file.Files.write(txt.toPath(), "Keep dry".getBytes("UTF-8"));
        IMJFileImportPreviewActivity preview = importFromDevice(editor, txt);
        // For a text file, the return button shows without any cell being picked.
        assertTrue(preview.findViewById(R.id.ll_returntext).isShown());
        preview.findViewById(R.id.ll_returntext).performClick();
        AppFlow.idle(100);

        assertTrue(editor.m_labelview.m_lb.Elements.get(0).content.contains("Keep dry"));
    }

    @Test
    public void aPictureFromTheDeviceBecomesAnImageElement() throws Exception {
        LabelEditActivity editor = DataFlow.newLabel(DataFlow.startApp());
        File png = new File(Environment.getExternalStorageDirectory(), "DCIM/logo.png");
        png.getParentFile().mkdirs();
        // A solid red PNG of 40 by 20 pixels serves as the picked picture.
        Bitmap bmp = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IMJFileImportPreviewActivity preview = importFromDevice(editor, png);
        preview.findViewById(R.id.ll_returntext).performClick();
        AppFlow.idle(100);

        // The image is added after the text element made by importFromDevice, so it sits at index
        // 1.
        ElementBase image = editor.m_labelview.m_lb.Elements.get(1);
        assertEquals(ElementBase.ELEMENTTYPE.IMAGE, image.type);
    }
}
