/*
 * Tests the local label file screen, reached from the home screen's local button. open starts the
 * app and returns the file screen once it has had time to load. row maps a list position to the
 * SwipeMenuLayout on screen. swipeOpen sends a leftward touch drag that opens a row's menu. The
 * tests cover info, share, select-all and delete on the common list, and labels found in a
 * KMPrintApp folder. They also cover imports from a URL that StubServer serves, moving and liking
 * labels as a signed-in user, and downloading cloud-only private labels, then clearing the cloud.
 * Network results are awaited with DataFlow.until, bounded by timeouts.
 */
package com.selrabex.imjyinid.personal.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baoyz.swipemenulistview.SwipeMenuLayout;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selrabex.imjlib.bean.BeanExcel;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.DataFlow;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.database.IMJModelLabelDBSqlite;
import com.selrabex.imjyinid.database.IMJModelLabelFile;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.share.IMJFileImportPreviewActivity;
import com.selrabex.imjlib.imjprintsdk.entity.ElementText;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjlib.imjprintsdk.entity.LabelXml;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import imjserver.Call;
import imjserver.Store;
import imjserver.StubServer;

/** Local label files (personal/file), reached from the home screen's local button. */
@RunWith(RobolectricTestRunner.class)
public class IMJLocalFileActivityTest {

    @After
    public void close() {
        // Runs after every test, whether it passed or failed.
        AppFlow.closeAll();
    }

    /**
     * The 500 ms of idle lets the list fill before callers read listCommon.
     */
    static IMJLocalFileActivity open() {
        MainActivity main = DataFlow.startApp();
        main.findViewById(R.id.iv_local).performClick();
        IMJLocalFileActivity files = (IMJLocalFileActivity) AppFlow.follow();
        AppFlow.idle(500);
        return files;
    }

    /**
     * getChildAt counts only the views currently on screen, so the list position is shifted by the
     * first visible position; a position off screen gives no row.
     */
    static SwipeMenuLayout row(IMJLocalFileActivity files, int position) {
        SwipeMenuListView list = files.findViewById(R.id.lv_myfiles_swipe);
        return (SwipeMenuLayout) list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** a finger swipe to the left over the row, which opens its menu */
    static void swipeOpen(IMJLocalFileActivity files, int position) {
        SwipeMenuListView list = files.findViewById(R.id.lv_myfiles_swipe);
        View row = row(files, position);
        // The touch starts 20 px in from the list's right edge, halfway down the row.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of 60 px each, 20 ms apart, carry x from width - 80 to width - 320; the
        // release at 120 ms is at the same x, a 300 px drag that the list reads as a horizontal
        // swipe.
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - 60 * i, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 300, y, 0));
        // Lets the main looper run the work the swipe queued before callers check whether the row
        // is open.
        AppFlow.idle(100);
    }

    @Test
    public void commonLabelsAreListedWithTheirInfoAndOneIsShared() {
        IMJLocalFileActivity files = open();
        int n = files.listCommon.size();
        // Fails unless the app already has common labels at start; the later tests also assume at
        // least one, or two where a second row is used.
        assertTrue(n > 0);
        AppFlow.screenshot(files, "localfile_common");

        swipeOpen(files, 0);
        assertTrue(row(files, 0).isOpen());
        // Menu children are used by index: 0 opens the info dialog, 2 deletes and 3 moves the
        // label to private.
        row(files, 0).getMenuView().getChildAt(0).performClick();     // info
        TextView name = ShadowDialog.getLatestDialog().findViewById(R.id.tv_label_name);
        assertEquals(files.listCommon.get(0).getLabelName(), name.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // ll_all toggles: this click selects every label, and the second click below clears them
        // again.
        files.findViewById(R.id.ll_all).performClick();                // select all
        assertTrue(files.listCommon.stream().allMatch(m -> m.selected));
        files.findViewById(R.id.iv_share).performClick();
        // With more than one label selected, sharing stops at this toast.
        assertEquals("同时只能分享一个文件", ShadowToast.getTextOfLatestToast());

        files.findViewById(R.id.ll_all).performClick();                // none, then the first one
        row(files, 0).getContentView().findViewById(R.id.iv_check).performClick();
        files.findViewById(R.id.iv_share).performClick();
        // Sharing a single label starts a chooser that wraps an ACTION_SEND intent. Its stream is
        // a content URI from the app's FileProvider authority, whose path ends in the label file's
        // name.
        Intent chooser = shadowOf(files).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.selrabex.imjyinid.FileProvider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(new File(files.listCommon.get(0).getFilePath()).getName()));
    }

    @Test
    public void aCommonLabelIsDeletedAndAnOldAppsLabelsComeInWhenReinstalled() throws Exception {
        IMJLocalFileActivity files = open();
        int n = files.listCommon.size();
        BeanModel first = files.listCommon.get(0);
        row(files, 0).getContentView().findViewById(R.id.iv_check).performClick();
        AppFlow.clickAndAnswer(files.findViewById(R.id.iv_delete), R.id.tv_ok);
        assertEquals(n - 1, files.listCommon.size());
        // Deleting removes both the database entry, so the lookup by model id returns null, and
        // the label file on disk.
        assertEquals(null, IMJModelLabelDBSqlite.getModelFileInfoById(first.getModelId(), null));
        assertFalse(new File(first.getFilePath()).exists());

        LabelModel old = new LabelModel("Shelf", 40, 30);        // left by the app's older version
        old.ModelId = "OLDSHELF00000001";
        // A label is saved straight into the KMPrintApp folder on external storage. btn_reorder
        // then brings it into the common list, moved under getLabelPath("") with the same file
        // name, so the old file no longer exists.
        File oldFile = new File(IMJModelLabelFile.saveModelToFile(old,
                Environment.getExternalStorageDirectory() + "/KMPrintApp/", "shelf", 0));
        files.findViewById(R.id.btn_reorder).performClick();
        BeanModel in = files.listCommon.stream().filter(m -> "OLDSHELF00000001".equals(m.getModelId())).findFirst().get();
        assertEquals(new File(IMJConfig.getLabelPath(""), oldFile.getName()).getPath(), in.getFilePath());
        assertFalse(oldFile.exists());
    }

    @Test
    public void aLabelKeptAtTheDeletePromptStaysWhenAnotherIsDeletedFromItsMenu() throws Exception {
        IMJLocalFileActivity files = open();
        BeanModel kept = files.listCommon.get(0);
        BeanModel deleted = files.listCommon.get(1);
        // Row 1's menu is opened first so its delete action is ready. Row 0 is checked, the delete
        // prompt is cancelled, and row 0's check is clicked a second time. The menu delete must
        // then remove only its own row, leaving row 0's entry and file in place.
        swipeOpen(files, 1);
        View check = row(files, 0).getContentView().findViewById(R.id.iv_check);
        check.performClick();
        AppFlow.clickAndAnswer(files.findViewById(R.id.iv_delete), R.id.tv_cancel);       // not deleted
        check.performClick();
        AppFlow.clickAndAnswer(row(files, 1).getMenuView().getChildAt(2), R.id.tv_ok);     // delete
        assertFalse(files.listCommon.contains(deleted));
        assertTrue(files.listCommon.contains(kept));
        assertTrue(new File(kept.getFilePath()).exists());
    }

    @Test
    public void aLabelFileFromAUrlIsImportedAsANewLabel() throws Exception {
        IMJLocalFileActivity files = open();
        LabelModel label = new LabelModel("Crate", 40, 30);
        label.addFrontList(ElementText.newText(label, "Crate 9", 2f, 2f));
        // The label is written to the temp path, uploaded to the server's file store, and the
        // local copy deleted, so the import can only come from the URL.
        File tmp = new File(IMJModelLabelFile.saveModelToFile(label, IMJConfig.getTempPath(), "crate", 0));
        StubServer server = StubServer.shared();
        String url = server.fileUrl(server.store.putFile("crate.xlsd", Files.readAllBytes(tmp.toPath())));
        tmp.delete();

        files.findViewById(R.id.iv_import).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.editUrl)).setText(url);
        dlg.findViewById(R.id.ib_url).performClick();
        Intent next = null;
        // Polls for up to 60000 ms, idling 50 ms and sleeping 20 ms per round, until the download
        // starts an activity.
        for (long end = System.currentTimeMillis() + 60000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            AppFlow.idle(50);
            next = AppFlow.nextIntent();
        }
        // Robolectric only records the started intent, so the preview is launched by hand with
        // that intent.
        IMJFileImportPreviewActivity preview = AppFlow.launch(IMJFileImportPreviewActivity.class, next);
        preview.findViewById(R.id.ll_returnfile).performClick();
        AppFlow.idle(500);

        // The imported label's id and name were not fixed, so it is found by loading each listed
        // label's file and matching the text of its first element.
        List<BeanModel> labels = IMJModelLabelDBSqlite.getLabelList(100, new java.util.ArrayList<>(), "", "", 0);
        assertTrue(labels.stream().anyMatch(m -> "Crate 9".equals(LabelXml.loadLabelFromFile(m.localPath).Elements.get(0).content)));
    }

    @Test
    public void aSpreadsheetFromAnAddressWithoutAnExtensionIsPreviewed() throws Exception {
        IMJLocalFileActivity files = open();
        // The sheet holds a header row and one data row and is stored under the name "stock", with
        // no extension, so the address gives no hint of the file type.
        File xls = DataFlow.sheet(new HSSFWorkbook(), new File(IMJConfig.getTempPath(), "stock.xls"),
                new String[][]{{"name", "code"}, {"Apple", "A1"}});
        StubServer server = StubServer.shared();
        String url = server.fileUrl(server.store.putFile("stock", Files.readAllBytes(xls.toPath())));
        xls.delete();

        files.findViewById(R.id.iv_import).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.editUrl)).setText(url);
        dlg.findViewById(R.id.ib_url).performClick();
        Intent[] next = new Intent[1];
        assertTrue(DataFlow.until(() -> (next[0] = AppFlow.nextIntent()) != null, 60000));
        IMJFileImportPreviewActivity preview = AppFlow.launch(IMJFileImportPreviewActivity.class, next[0]);
        GridView grid = preview.findViewById(R.id.grid);
        // The grid's adapter is flat, cell after cell; the test expects the first data value,
        // "Apple", at index 4.
        assertEquals("Apple", ((BeanExcel.BeanExcelCell) grid.getAdapter().getItem(4)).value);
    }

    @Test
    public void aCommonLabelMovedToPrivateIsUploadedAndLiked() throws Exception {
        StubServer server = StubServer.shared();
        MainActivity main = DataFlow.startApp();
        // The sign-in user id "400001" names the folder for private labels, and the key
        // "u400001key" appears as userId in the server's file and favourite rows.
        DataFlow.signIn("400001", "u400001key");
        main.findViewById(R.id.iv_local).performClick();
        IMJLocalFileActivity files = (IMJLocalFileActivity) AppFlow.follow();
        AppFlow.idle(500);
        String id = files.listCommon.get(0).getModelId();

        swipeOpen(files, 0);
        // Menu child 3 moves the label to private once the prompt is confirmed. It is then
        // uploaded with fileId equal to the model id, and it joins listPerson with a path under
        // the user id's labels folder.
        AppFlow.clickAndAnswer(row(files, 0).getMenuView().getChildAt(3), R.id.tv_ok);     // move
        assertTrue(DataFlow.until(() -> server.store.first("file", f -> id.equals(Store.str(f, "fileId"))) != null, 60000));
        assertEquals("u400001key", Store.str(server.store.first("file", f -> id.equals(Store.str(f, "fileId"))), "userId"));
        assertTrue(DataFlow.until(() -> files.listPerson.stream().anyMatch(m -> id.equals(m.getModelId())), 60000));
        BeanModel moved = files.listPerson.stream().filter(m -> id.equals(m.getModelId())).findFirst().get();
        assertTrue(new File(moved.getFilePath()).exists());
        assertTrue(moved.getFilePath().contains("/400001/labels/"));

        // Selection is set directly on the bean rather than through its check view before the like
        // button is pressed.
        moved.selected = true;
        files.findViewById(R.id.iv_love).performClick();
        assertTrue(DataFlow.until(() -> server.store.first("favourite", f -> "u400001key".equals(Store.str(f, "userId"))) != null, 60000));
    }

    @Test
    public void aCommonLabelPickedIsLiked() throws Exception {
        StubServer server = StubServer.shared();
        MainActivity main = DataFlow.startApp();
        DataFlow.signIn("400003", "u400003key");
        main.findViewById(R.id.iv_local).performClick();
        IMJLocalFileActivity files = (IMJLocalFileActivity) AppFlow.follow();
        AppFlow.idle(500);
        String name = files.listCommon.get(0).getLabelName();

        // Liking a label picked from the common list stores a favourite row whose fileName is that
        // label's name.
        row(files, 0).getContentView().findViewById(R.id.iv_check).performClick();
        files.findViewById(R.id.iv_love).performClick();
        assertTrue(DataFlow.until(() -> server.store.first("favourite", f -> "u400003key".equals(Store.str(f, "userId"))
                && name.equals(Store.str(f, "fileName"))) != null, 60000));
    }

    @Test
    public void aPrivateLabelOnlyInTheCloudIsDownloadedAndTheCloudCanBeCleared() throws Exception {
        StubServer server = StubServer.shared();
        LabelModel label = new LabelModel("Box", 40, 30);
        label.addFrontList(ElementText.newText(label, "Box 3", 2f, 2f));
        label.ModelId = "CLOUDBOX00000001";
        MainActivity main = DataFlow.startApp();
        File tmp = new File(IMJModelLabelFile.saveModelToFile(label, IMJConfig.getTempPath(), "box", 0));
        // Only the server holds this label: its file row points through key to the uploaded bytes,
        // and the temp file on disk is left outside the label folders.
        server.store.insert("file", Call.obj("userId", "u400002key", "fileId", "CLOUDBOX00000001", "fileName", "Box",
                "updTime", Store.now(), "md5", "", "key", server.store.putFile("box.xlsd", Files.readAllBytes(tmp.toPath())), "flag", "1"));
        DataFlow.signIn("400002", "u400002key");

        main.findViewById(R.id.iv_local).performClick();
        // The intent is kept so the same one can open the screen twice.
        Intent open = AppFlow.nextIntent();
        IMJLocalFileActivity files = AppFlow.launch(IMJLocalFileActivity.class, open);
        MagicIndicator tabs = files.findViewById(R.id.magic_indicator1);
        ((View) ((CommonNavigator) tabs.getNavigator()).getPagerTitleView(1)).performClick();   // private
        // Pause and stop are called by hand after finish, so the first screen has been fully left
        // before the same intent opens a second one.
        files.finish();                                                                     // leave it
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(files);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(files);
        AppFlow.idle(100);
        IMJLocalFileActivity again = AppFlow.launch(IMJLocalFileActivity.class, open);     // and opened again
        // the private page asks the cloud for its list and downloads at once what is only there
        assertTrue(DataFlow.until(() -> again.listPerson.stream().anyMatch(m -> "CLOUDBOX00000001".equals(m.getModelId())
                && m.getFlag() == BeanModel.FILE_SYNCED), 20000));
        // The downloaded entry is looked up by model id and user id "400002"; its file's first
        // element must hold the label's text.
        assertEquals("Box 3", LabelXml.loadLabelFromFile(
                IMJModelLabelDBSqlite.getModelFileInfoById("CLOUDBOX00000001", "400002").getFilePath()).Elements.get(0).content);
        AppFlow.screenshot(again, "localfile_private");

        // Clearing is confirmed through the dialog's positive button; every file row with this
        // user's key must then be gone, and the screen must finish within 5000 ms.
        again.findViewById(R.id.btn_cloudclear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_positive).performClick();
        assertTrue(DataFlow.until(() -> server.store.find("file", f -> "u400002key".equals(Store.str(f, "userId"))).isEmpty(), 60000));
        assertTrue(DataFlow.until(again::isFinishing, 5000));
    }
}
