/*
 * Exercises the built-in photo-record app, opened from the first cell of the chain screen's app
 * grid: its books and the records saved into them. The book helpers add a book through the edit
 * screen, or rename the first book by long-pressing it and answering no to deletion. The photo
 * cases set ScanCamera.INPUT_PROPERTY to an image file or a code before the camera opens. They
 * then walk through the camera and the two crop screens and check the record's fields. The print
 * case connects the print helper to a Bluetooth printer link it installs and waits for one printed
 * page. tearDown closes the printer connection and the link when a case leaves them open.
 */
package com.selrabex.imjyinid.u_appchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.scan.camera.ScanCamera;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;
import com.selrabex.imjyinid.u_appchain.bean.BeanEmbedBook;
import com.selrabex.imjyinid.u_appchain.camera.CameraActivity;
import com.selrabex.imjyinid.u_appchain.camera.PictureCropActivity;
import com.selrabex.standin.printer.BluetoothPrinterLink;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/**
 * The built-in instant-photo app: books, and records photographed, cropped, saved into a book and
 * printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPldTest {
    /**
     * Set only by the printing case; tearDown closes it when it is not null.
     */
    private BluetoothPrinterLink link;

    @After
    public void tearDown() {
        ChainFlow.close();
        // The print processor is reached through a static getter, so an open connection would
        // outlive this test instance unless it is closed here.
        if (IMJEditorPrintHelper.getPrintProc().isConnected()) IMJEditorPrintHelper.getPrintProc().closePrinter();
        if (link != null) link.close();
    }

    /** the built-in app, from the chain screen's app grid */
    private static Activity pld() {
        Activity chain = ChainFlow.chain();
        ((GridView) chain.findViewById(R.id.gv_myapp)).getChildAt(0).performClick();
        AppFlow.idle(100);
        return ChainFlow.next();
    }

    /** a book named so, added from the book list */
    private static void addBook(Activity pld, String name) {
        pld.findViewById(R.id.iv_addcategory).performClick();
        Activity edit = ChainFlow.next();
        ((EditText) edit.findViewById(R.id.et_bname)).setText(name);
        edit.findViewById(R.id.btn_confirm).performClick();
        // Returns from the edit screen to the book list before the caller reads the grid.
        ChainFlow.back(pld, edit);
    }

    /** the first book renamed so: a long press, "no" to deleting it, then its edit screen */
    private static void renameFirstBook(Activity pld, GridView books, String name) {
        // Calls the grid's long-press listener directly for position 0; the dialog it shows offers
        // deletion, and answering no opens the edit screen instead.
        books.getOnItemLongClickListener().onItemLongClick(books, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_no).performClick();
        Activity edit = ChainFlow.next();
        ((EditText) edit.findViewById(R.id.et_bname)).setText(name);
        edit.findViewById(R.id.btn_confirm).performClick();
        ChainFlow.back(pld, edit);
    }

    private static String bookName(GridView books, int i) {
        // Grid items are BeanEmbedBook objects; i is the adapter position.
        return ((BeanEmbedBook) books.getItemAtPosition(i)).bname;
    }

    @Test
    public void booksAreAddedRenamedAndDeleted() throws Exception {
        Activity pld = pld();
        assertTrue(pld instanceof AppPldMainActivity);
        GridView books = pld.findViewById(R.id.gv_book_list);
        pld.findViewById(R.id.iv_addcategory).performClick();
        Activity edit = ChainFlow.next();
        // Confirming with an empty name must raise the toast asking for complete information and
        // keep the edit screen open.
        edit.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入完整的信息！！", ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
        ((EditText) edit.findViewById(R.id.et_bname)).setText("工具");
        edit.findViewById(R.id.btn_confirm).performClick();
        ChainFlow.back(pld, edit);
        assertEquals("工具", bookName(books, 0));
        // The new book sits at position 0 with the 总计 entry after it, so one added book gives a
        // grid of two.
        assertEquals("总计", bookName(books, 1));

        renameFirstBook(pld, books, "量具");
        assertEquals("量具", bookName(books, 0));

        books.getOnItemLongClickListener().onItemLongClick(books, null, 0, 0);
        // Deleting needs yes in the book dialog and then OK in the confirmation; one entry stays
        // in the grid.
        AppFlow.clickAndAnswer(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_yes), R.id.tv_ok);
        assertEquals(1, books.getCount());
    }

    @Test
    public void photoRecordIsTakenCroppedSavedAndPrinted() throws Exception {
        // the camera sees a red square with a white bar
        Bitmap frame = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        // A red 120x90 frame with a single white pixel at its centre (60,45), so the preview can
        // be checked by colour.
        frame.eraseColor(Color.RED);
        frame.setPixel(60, 45, Color.WHITE);
        File framePng = File.createTempFile("frame", ".png");
        IMJBitmap.saveBitmap(frame, framePng.getPath());
        // The camera reads the frame from the path in this system property, so it is set before
        // the app opens.
        System.setProperty(ScanCamera.INPUT_PROPERTY, framePng.getPath());
        Activity pld = pld();
        // Installs a printer link under this name and address; the print helper then opens that
        // same device over SPP.
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        IMJEditorPrintHelper.getPrintProc().openPrinter(new PrinterDevice("T20-STANDIN", "00:11:22:33:44:55", AddressType.SPP));
        addBook(pld, "工具");

        pld.findViewById(R.id.iv_camera).performClick();
        Activity camera = ChainFlow.next();
        assertTrue(camera instanceof CameraActivity);
        ImageView preview = camera.findViewById(R.id.iv_preview);
        // The preview's top-left pixel must be red, the colour of the frame.
        assertEquals(Color.RED, ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(0, 0));
        camera.findViewById(R.id.iv_shutter).performClick();
        Activity crop = ChainFlow.next();
        assertTrue(crop instanceof PictureCropActivity);
        // The crop screen opens a further crop screen, whose confirm control is found by its 裁剪
        // text rather than by an id.
        Activity ucrop = ChainFlow.next();
        ArrayList<View> ok = new ArrayList<>();
        ucrop.getWindow().getDecorView().findViewsWithText(ok, "裁剪", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        // Goes back from the inner crop screen to the outer one, after which the record editor
        // comes next.
        ChainFlow.back(crop, ucrop);
        Activity record = ChainFlow.next();
        assertTrue(record instanceof AppPldRecordEditActivity);

        // a record is not printed without its name
        record.findViewById(R.id.iv_print).performClick();
        assertEquals("请添加物品名称！！", ShadowToast.getTextOfLatestToast());
        ((TextView) record.findViewById(R.id.et_qname)).setText("扳手");
        record.findViewById(R.id.ll_btn_notes).performClick();
        ((TextView) record.findViewById(R.id.et_img_edit_add_text)).setText("手柄有裂纹");
        record.findViewById(R.id.iv_show_error_text_determine).performClick();
        // a new photo keeps the name and notes typed so far
        record.findViewById(R.id.ll_btn_camera).performClick();
        // The second photo goes through the same camera and crop screens as the first.
        ChainFlow.next().findViewById(R.id.iv_shutter).performClick();
        crop = ChainFlow.next();
        ucrop = ChainFlow.next();
        ok.clear();
        ucrop.getWindow().getDecorView().findViewsWithText(ok, "裁剪", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        ChainFlow.back(crop, ucrop);
        record = ChainFlow.next();
        // Only the notes are checked on the returned screen; the name is checked on the reopened
        // record further down.
        assertEquals("手柄有裂纹", ((TextView) record.findViewById(R.id.et_img_edit_add_text)).getText().toString());
        record.findViewById(R.id.ll_btn_save).performClick();
        // Saving shows a dialog whose confirm control completes the save.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_error_book_determine).performClick();
        AppFlow.screenshot(record, "appchain-pld-record");
        record.findViewById(R.id.iv_print).performClick();
        // Printing finishes later; the wait allows up to 15000 ms for the link's printer to hold
        // exactly one page.
        assertTrue(ChainFlow.until(() -> link.printer.pages().size() == 1, 15000));

        ((GridView) pld.findViewById(R.id.gv_book_list)).performItemClick(null, 0, 0);
        Activity list = ChainFlow.next();
        AppFlow.screenshot(list, "appchain-pld-list");
        GridView records = list.findViewById(R.id.gv_error_text_list);
        // Exactly one record in the book, although two photos were taken for it.
        assertEquals(1, records.getCount());
        records.performItemClick(null, 0, 0);
        Activity again = ChainFlow.next();
        // The reopened record must show both the name and the notes typed before saving.
        assertEquals("扳手", ((TextView) again.findViewById(R.id.et_qname)).getText().toString());
        assertEquals("手柄有裂纹", ((TextView) again.findViewById(R.id.et_img_edit_add_text)).getText().toString());
    }

    /** the text typed under the notes tab stays when that tab is tapped again */
    @Test
    public void notesTextStaysWhenItsTabIsTappedAgain() throws Exception {
        Activity pld = pld();
        addBook(pld, "工具");
        ((GridView) pld.findViewById(R.id.gv_book_list)).performItemClick(null, 0, 0);
        ChainFlow.next().findViewById(R.id.ll_add_question).performClick();
        Activity record = ChainFlow.next();
        record.findViewById(R.id.btn_page_notes).performClick();
        ((TextView) record.findViewById(R.id.et_text_picture)).setText("扳手 17mm");
        // The second tap on the same tab must leave et_text_picture as typed.
        record.findViewById(R.id.btn_page_notes).performClick();
        assertEquals("扳手 17mm", ((TextView) record.findViewById(R.id.et_text_picture)).getText().toString());
    }

    /** a record added from a book's list shows in that list on return */
    @Test
    public void recordAddedFromABooksListShowsThereOnReturn() throws Exception {
        Activity pld = pld();
        addBook(pld, "工具");
        ((GridView) pld.findViewById(R.id.gv_book_list)).performItemClick(null, 0, 0);
        Activity list = ChainFlow.next();
        GridView records = list.findViewById(R.id.gv_error_text_list);
        int shown = records.getCount();     // the book may keep records of other cases
        list.findViewById(R.id.ll_add_question).performClick();
        // Pausing and resuming the list by hand gives the list its onResume, which must show the
        // new record.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);      // behind the record's screen
        Activity record = ChainFlow.next();
        ((TextView) record.findViewById(R.id.et_qname)).setText("扳手");
        record.findViewById(R.id.ll_btn_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_error_book_determine).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);     // and back
        // The count must grow by exactly one from the number read before the record was added.
        assertEquals(shown + 1, records.getCount());
    }

    /** a book's style stays when the book is renamed */
    @Test
    public void bookKeepsItsStyleWhenRenamed() throws Exception {
        Activity pld = pld();
        GridView books = pld.findViewById(R.id.gv_book_list);
        pld.findViewById(R.id.iv_addcategory).performClick();
        Activity edit = ChainFlow.next();
        ((EditText) edit.findViewById(R.id.et_bname)).setText("工具");
        ((EditText) edit.findViewById(R.id.et_bstyle)).setText("红色");
        edit.findViewById(R.id.btn_confirm).performClick();
        ChainFlow.back(pld, edit);

        renameFirstBook(pld, books, "量具");
        assertEquals("量具", bookName(books, 0));
        // The rename must change bname and leave bstyle as set when the book was added.
        assertEquals("红色", ((BeanEmbedBook) books.getItemAtPosition(0)).bstyle);
        // the book goes again: the other cases start with no book
        books.getOnItemLongClickListener().onItemLongClick(books, null, 0, 0);
        AppFlow.clickAndAnswer(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_yes), R.id.tv_ok);
        assertEquals(1, books.getCount());
    }

    /** the photo is what the camera sees when the shutter is pressed */
    @Test
    public void photoIsTakenAtTheShutter() throws Exception {
        // the camera sees a code as it opens, then a blue card
        System.setProperty(ScanCamera.INPUT_PROPERTY, "A-1");
        Activity pld = pld();
        pld.findViewById(R.id.iv_camera).performClick();
        Activity camera = ChainFlow.next();
        Bitmap frame = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        File framePng = File.createTempFile("frame", ".png");
        IMJBitmap.saveBitmap(frame, framePng.getPath());
        // Swapped in after the camera is open, so only a picture taken at the shutter can be blue.
        System.setProperty(ScanCamera.INPUT_PROPERTY, framePng.getPath());
        camera.findViewById(R.id.iv_shutter).performClick();
        // The intent the shutter starts carries the saved photo's file path in its path extra.
        Intent crop = AppFlow.nextIntent();
        int pixel = BitmapFactory.decodeFile(crop.getStringExtra("path")).getPixel(60, 45);
        // Range checks on the centre pixel (60,45) rather than exact colour equality: strongly
        // blue and only weakly red.
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
    }
}
