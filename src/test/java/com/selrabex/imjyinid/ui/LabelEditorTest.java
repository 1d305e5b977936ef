/*
 * Walks the label editor through a user's tasks under Robolectric: a new label, inserting and
 * editing elements, undo and redo, grouping, tables, serial numbers, data binding, pictures,
 * scanning, and saving and reopening. Static helpers hold the shared steps. newLabel reaches the
 * editor from the home screen; insert and top tap tools by their numeric tags; tap and touch send
 * touches to an element's centre. answer and result run a screen started for a result and hand its
 * result back; shot and decode check what is drawn. Tests that set IMJConfig.bNEWVERSION rely on
 * tearDown clearing it.
 */
package com.selrabex.imjyinid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.dialog.DialogNewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The label editor's jobs, as a new user meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelEditorTest {

    /**
     * Closes the screens and resets bNEWVERSION, a static flag several tests set to true, so that
     * it cannot carry into later tests.
     */
    @After
    public void tearDown() {
        AppFlow.closeAll();
        com.selrabex.imjyinid.IMJConfig.bNEWVERSION = false;
    }

    /** a new 80 x 50 label, made from the home screen's "new" button and the new-label dialog */
    static LabelEditActivity newLabel() {
        // the user has let the app use storage and the camera
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The four permissions are granted before any screen starts.
        org.robolectric.Shadows.shadowOf(app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA");
        // a device has a package for the app's uid and a shared storage volume
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
        // An external directory named sdcard is registered before the home screen launches.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        // MainActivity is launched with no intent, and the dialog steps are left to
        // newLabel(Activity).
        return newLabel(AppFlow.launch(com.selrabex.imjyinid.MainActivity.class, null));
    }

    /** a new label made from that home screen's "new" button */
    static LabelEditActivity newLabel(Activity main) {
        // The new button must open a DialogNewModel, which is checked before its confirm is
        // clicked. The label then gets the size the dialog offers, which is 80 x 50 according to
        // newLabelOpensEditor.
        main.findViewById(R.id.iv_newer).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg instanceof DialogNewModel);
        dlg.findViewById(R.id.ll_confirm).performClick();
        // AppFlow.follow returns the screen that the confirm started; any screen other than
        // LabelEditActivity fails the test.
        Activity next = AppFlow.follow();
        assertTrue(next instanceof LabelEditActivity);
        return (LabelEditActivity) next;
    }

    /** taps the insert tool with that number */
    static void insert(LabelEditActivity editor, int tool) {
        // Tools are found by a tag holding the tool number as a string, e.g. tool 5 by the tag
        // "5". A missing tag gives null, and the click then throws a NullPointerException.
        View v = editor.findViewById(R.id.ll_inserttools).findViewWithTag(String.valueOf(tool));
        v.performClick();
        // Every tool tap is followed by AppFlow.idle(100) before the next step.
        AppFlow.idle(100);
    }

    /** taps the top tool with that number */
    static void top(LabelEditActivity editor, int tool) {
        // Works like insert, but looks the tag up in the top tool header.
        editor.findViewById(R.id.toolheader).findViewWithTag(String.valueOf(tool)).performClick();
        AppFlow.idle(100);
    }

    /** a finger tap on the element, on the label view, a quarter millimetre up and left of its centre */
    static void tap(LabelEditActivity editor, ElementBase e) {
        // tap is touch followed by AppFlow.idle(100). typeTheText calls touch twice with no idle
        // in between, to make a double tap.
        touch(editor, e);
        AppFlow.idle(100);
    }

    static void touch(LabelEditActivity editor, ElementBase e) {
        // ff is 0.5 mm in pixels. Taking ff/2 off both coordinates of the rectangle's centre moves
        // the touch a quarter millimetre up and to the left, e.g. a centre of (200, 120) with ff 4
        // gives (198, 118).
        float ff = com.selrabex.imjlib.imjcommon.utils.UnitConvert.MM2Px(0.5f);
        float x = (e.RectLeft() + e.RectRight()) / 2 - ff / 2, y = (e.RectTop() + e.RectBottom()) / 2 - ff / 2;
        long t = android.os.SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, make a tap with no movement.
        editor.m_labelview.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        editor.m_labelview.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** the text of the code drawn in the bitmap */
    static String decode(android.graphics.Bitmap code) throws Exception {
        // on paper: white behind the code and a margin round it
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(code.getWidth() + 40, code.getHeight() + 40,
                android.graphics.Bitmap.Config.ARGB_8888);
        // The code is drawn on a white bitmap 40 px larger each way, at (20, 20), which leaves a
        // 20 px white border; e.g. a 100 x 50 code sits in a 140 x 90 bitmap.
        android.graphics.Canvas c = new android.graphics.Canvas(bmp);
        c.drawColor(android.graphics.Color.WHITE);
        c.drawBitmap(code, 20, 20, null);
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        // The pixels are read row by row, with stride w, into one int array, the layout
        // RGBLuminanceSource takes.
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        java.util.Map<com.google.zxing.DecodeHintType, Object> hints = new java.util.EnumMap<>(com.google.zxing.DecodeHintType.class);
        // TRY_HARDER asks ZXing to search harder. MultiFormatReader tries every format it knows,
        // so one helper reads both 1D and QR codes. decode throws NotFoundException if no code is
        // found.
        hints.put(com.google.zxing.DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return new com.google.zxing.MultiFormatReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(w, h, px))), hints).getText();
    }

    /** runs the screen the editor started for a result and hands the result back */
    static Activity answer(LabelEditActivity editor) {
        // Takes the next intent the editor started for a result. If none was started, started is
        // null and the next line throws.
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                org.robolectric.Shadows.shadowOf(editor).getNextStartedActivityForResult();
        Activity screen = null;
        // An intent with no component launches nothing, and null is returned.
        if (started.intent.getComponent() != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
                screen = AppFlow.launch(cls, started.intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return screen;
    }

    /** hands the finished screen's result back to the editor */
    static void result(LabelEditActivity editor, Activity screen) {
        org.robolectric.shadows.ShadowActivity sa = org.robolectric.Shadows.shadowOf(screen);
        // receiveResult looks the request up by the intent passed. The screen must therefore run
        // with the intent the editor started, which answer does, for the editor's request code to
        // come back with the screen's result code and data.
        org.robolectric.Shadows.shadowOf(editor).receiveResult(screen.getIntent(), sa.getResultCode(), sa.getResultIntent());
        AppFlow.idle(100);
    }

    /** the editor as a PNG, with the label the editor paints on its drawing surface (a view snapshot leaves a surface out) */
    static void shot(LabelEditActivity editor, String name) {
        // AppFlow.screenshot writes the window as a PNG. The file is decoded into a mutable
        // ARGB_8888 copy so that the label can be drawn over it.
        java.io.File f = AppFlow.screenshot(editor, name);
        android.graphics.Bitmap screen = android.graphics.BitmapFactory.decodeFile(f.getPath())
                .copy(android.graphics.Bitmap.Config.ARGB_8888, true);
        com.selrabex.imjyinid.ui.editattrs.LabelEditView view = editor.m_labelview;
        int[] at = new int[2];
        // Drawing is clipped to the label view's visible rectangle and moved to the view's
        // position in the window, so the label lands where the view is.
        view.getLocationInWindow(at);
        android.graphics.Canvas c = new android.graphics.Canvas(screen);
        android.graphics.Rect seen = new android.graphics.Rect();
        view.getGlobalVisibleRect(seen);
        c.clipRect(seen);
        c.translate(at[0], at[1]);
        c.drawColor(android.graphics.Color.parseColor("#DFE4EC"));
        // xx turns label-image pixels at PageDpi into screen pixels at the view's scale: xx =
        // scale * mdensityDpi / PageDpi, e.g. scale 2, density 160 and PageDpi 320 give 1.
        float xx = view.m_lb.scale * com.selrabex.imjlib.imjcommon.utils.UnitConvert.mdensityDpi / view.m_lb.PageDpi;
        // save and restore limit the scale to the label bitmap; the selection outlines below are
        // drawn without it.
        c.save();
        c.scale(xx, xx);
        c.drawBitmap(view.currentLabelImage, 0, 0, new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG));   // filtered, as the editor scales it
        c.restore();
        android.graphics.Paint red = new android.graphics.Paint();
        red.setColor(android.graphics.Color.RED);
        red.setStyle(android.graphics.Paint.Style.STROKE);
        for (ElementBase e : view.m_lb.Elements) {
            // Each selected element gets a red outline 2 px outside its rectangle.
            if (e.isSelected) {
                c.drawRect(e.RectLeft() - 2, e.RectTop() - 2, e.RectRight() + 2, e.RectBottom() + 2, red);
            }
        }
        // The PNG is written back to the path that screenshot returned; a write failure becomes an
        // IllegalStateException.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            screen.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lists each element's type in the label's element order, so an assertion on its toString also
     * checks the order of insertion.
     */
    static List<ElementBase.ELEMENTTYPE> types(LabelEditActivity editor) {
        List<ElementBase.ELEMENTTYPE> list = new ArrayList<>();
        for (ElementBase e : editor.m_labelview.m_lb.Elements) {
            list.add(e.type);
        }
        return list;
    }

    @Test
    public void newLabelOpensEditor() {
        // as a new user: the launcher, the agreement, the home screen, then "new"
        LabelEditActivity editor = newLabel(com.selrabex.imjyinid.DataFlow.startApp());
        // An untouched confirm in the new-label dialog gives an 80 x 50 mm label.
        assertEquals(80f, editor.m_labelview.m_lb.Width, 0.01f);
        assertEquals(50f, editor.m_labelview.m_lb.Height, 0.01f);
        shot(editor, "editor_new");
    }

    @Test
    public void insertToolsAddElements() {
        LabelEditActivity editor = newLabel();
        // Eight tools give eight elements, in the order the expected list shows; tool 14 gives the
        // second TEXT, at index 6, whose data type must be DATETIME.
        for (int tool : new int[]{1, 2, 3, 5, 6, 8, 14, 17}) {
            insert(editor, tool);
        }
        assertEquals("[TEXT, TABLE, LINE, BARCODE1D, BARCODE2D, SHAPE, TEXT, RING]", types(editor).toString());
        assertEquals(com.selrabex.imjlib.imjprintsdk.entity.DATATYPE.DATETIME, editor.m_labelview.m_lb.Elements.get(6).dataType);
        shot(editor, "editor_elements");
    }

    @Test
    public void elementProperties() {
        LabelEditActivity editor = newLabel();
        insert(editor, 1);
        insert(editor, 5);
        List<ElementBase> els = editor.m_labelview.m_lb.Elements;
        ElementBase text = els.get(0);
        // Selection is cleared first, so the assertion shows that the tap itself selected the
        // text.
        editor.m_labelview.m_lb.UnSelectAll();
        tap(editor, text);
        assertTrue(text.isSelected);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_attrs).getVisibility());
        shot(editor, "editor_text_attrs");

        // Tool 9 turns the selected element a quarter turn, to 90.
        top(editor, 9);                       // rotate
        assertEquals(90, text.Rotation);
        top(editor, 10);                      // undo gives back the unturned text
        // The element is read from the list again after the undo, since the restored text may be a
        // different object from the one held before.
        text = editor.m_labelview.m_lb.Elements.get(0);
        assertEquals(0, text.Rotation);
        top(editor, 11);                      // redo
        // After redo, only a non-zero rotation is checked.
        assertTrue(editor.m_labelview.m_lb.Elements.get(0).Rotation != 0);

        editor.m_labelview.m_lb.UnSelectAll();
        // The element read from the list now is the one tapped, so that it becomes the selection.
        tap(editor, editor.m_labelview.m_lb.Elements.get(0));
        top(editor, 13);                      // copy
        // The two inserted elements plus the copy make three, and the copy is expected last, at
        // index 2.
        assertEquals(3, editor.m_labelview.m_lb.Elements.size());
        top(editor, 14);                      // lock the copy
        ElementBase copy = editor.m_labelview.m_lb.Elements.get(2);
        // Tool 14 is expected to lock the copy.
        assertTrue(copy.isLock);
        int turned = copy.Rotation;
        // Tool 9 must leave a locked element's rotation as it was, whatever that value is.
        top(editor, 9);                       // a locked element is not turned
        assertEquals(turned, copy.Rotation);
    }

    @Test
    public void redoAfterANewEditKeepsTheNewEdit() {
        LabelEditActivity editor = newLabel();
        insert(editor, 1);
        top(editor, 9);                       // rotate
        top(editor, 10);                      // undo
        insert(editor, 5);                    // a new edit after the undo
        // Two elements must remain, so the redo did not take back the insert made after the undo.
        top(editor, 11);                      // redo: nothing is left to redo
        assertEquals(2, editor.m_labelview.m_lb.Elements.size());
    }

    @Test
    public void backOnTheShapeTypeListKeepsTheShape() throws InterruptedException {
        LabelEditActivity editor = newLabel();
        insert(editor, 8);
        com.selrabex.imjlib.imjprintsdk.entity.ElementShape shape =
                (com.selrabex.imjlib.imjprintsdk.entity.ElementShape) editor.m_labelview.m_lb.Elements.get(0);
        // shapeType is set directly to 2, so that any change made by the back press would show.
        shape.shapeType = 2;
        editor.m_labelview.m_lb.UnSelectAll();
        tap(editor, shape);
        // A one-slot array lets the lambda record the thread it ran on.
        Thread[] picker = {null};
        // clickAndAnswer clicks the shape-type row and runs the lambda with the list it gets, and
        // the lambda presses back.
        AppFlow.clickAndAnswer(editor.findViewById(R.id.ll_shapetype), list -> {
            picker[0] = Thread.currentThread();
            list.onBackPressed();
        });
        // The thread that ran the lambda must have finished by the time clickAndAnswer returns.
        assertTrue(!picker[0].isAlive());   // the list returned
        // Backing out of the list must leave shapeType at 2.
        assertEquals(2, shape.shapeType);
    }

    @Test
    public void moveResizeTypeThePositionAndGroup() {
        // The flag is set before the editor opens, and tearDown clears it.
        com.selrabex.imjyinid.IMJConfig.bNEWVERSION = true;
        LabelEditActivity editor = newLabel();
        editor.findViewById(R.id.more).performClick();          // put "group" in the top bar ("adjust" is there already)
        Activity tools = answer(editor);
        // In the tool manager each tool row in u2 is a ViewGroup whose child 1 is clicked to add
        // the tool; here that is the row tagged 18.
        View group = tools.findViewById(R.id.u2).findViewWithTag("18");
        ((android.view.ViewGroup) group).getChildAt(1).performClick();
        tools.findViewById(R.id.btn_confirm).performClick();
        result(editor, tools);

        insert(editor, 1);
        insert(editor, 8);
        List<ElementBase> els = editor.m_labelview.m_lb.Elements;
        ElementBase text = els.get(0), shape = els.get(1);
        editor.m_labelview.m_lb.UnSelectAll();
        tap(editor, shape);
        assertTrue(shape.isSelected);

        // dragged 5 mm right with a finger
        float left = shape.ElementLeft;
        // The drag starts where touch would tap: ff/2 up and to the left of the shape's centre.
        float ff = com.selrabex.imjlib.imjcommon.utils.UnitConvert.MM2Px(0.5f);
        float x = (shape.RectLeft() + shape.RectRight()) / 2 - ff / 2, y = (shape.RectTop() + shape.RectBottom()) / 2 - ff / 2;
        // dx is 5 mm in view pixels at the label's current scale, so the drag is 5 mm at any zoom.
        float dx = editor.m_labelview.m_lb.MM2ViewPX(5f);
        long t = android.os.SystemClock.uptimeMillis();
        editor.m_labelview.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Two moves, to half and then the full distance, 100 ms apart, end with an up at the end
        // point; the shape must move 5 mm, within 0.2 mm.
        editor.m_labelview.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        editor.m_labelview.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_MOVE, x + dx, y, 0));
        editor.m_labelview.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
        AppFlow.idle(100);
        assertEquals(left + 5f, shape.ElementLeft, 0.2f);

        // the adjust panel: a step right, wider
        top(editor, 15);
        left = shape.ElementLeft;
        float width = shape.ElementWidth;
        editor.findViewById(R.id.move_right).performClick();
        editor.findViewById(R.id.sizeup_horz).performClick();
        // One move-right click must add 0.5 mm to ElementLeft; the size-up click only has to make
        // the shape wider.
        assertEquals(left + 0.5f, shape.ElementLeft, 0.01f);
        assertTrue(shape.ElementWidth > width);

        // the position typed into the element's properties
        editor.m_labelview.m_lb.UnSelectAll();
        tap(editor, shape);
        // The second tap is made while the shape is selected from the first.
        tap(editor, shape);                                     // a second tap opens its properties
        // The element is read from the list again, at index 1, and that is the object the typed
        // position is checked on.
        ElementBase current = editor.m_labelview.m_lb.Elements.get(1);
        android.view.ViewGroup qvleft = editor.findViewById(R.id.qvleft);
        // The first visible TextView in qvleft that is not a Button is clicked. Buttons are
        // skipped because Button extends TextView.
        for (int i = 0; i < qvleft.getChildCount(); i++) {
            View c = qvleft.getChildAt(i);
            if (c instanceof android.widget.TextView && !(c instanceof android.widget.Button) && c.getVisibility() == View.VISIBLE) {
                c.performClick();
                break;
            }
        }
        AppFlow.idle(100);
        Dialog number = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) number.findViewById(R.id.qv_et_change_qty)).setText("12.5");
        // Typing 12.5 and confirming must set ElementLeft to 12.5 mm.
        number.findViewById(R.id.qv_ok).performClick();
        AppFlow.idle(100);
        assertEquals(12.5f, current.ElementLeft, 0.01f);

        // text and shape grouped into one element, then ungrouped
        editor.m_labelview.m_lb.UnSelectAll();
        // Tool 12 turns on multi-select, so the two taps add to the selection.
        top(editor, 12);                                        // multi-select
        tap(editor, text);
        tap(editor, current);
        // Tool 18 groups the selection; the composite must be the last element, holding both
        // members.
        top(editor, 18);
        assertEquals(ElementBase.ELEMENTTYPE.COMPOSITE, types(editor).get(types(editor).size() - 1));
        // els is the list read before the drag, so this check relies on the label still holding
        // the same list object.
        assertEquals(2, ((com.selrabex.imjlib.imjprintsdk.entity.ElementComposite) els.get(els.size() - 1)).members.size());
        shot(editor, "editor_group");
        // Every element is unselected and only the composite is selected, so that tool 18 acts on
        // the group alone and takes it apart.
        for (ElementBase e : els) {
            e.unSelect();
        }
        els.get(els.size() - 1).setSelected();
        top(editor, 18);
        // The type list is the failure message, so it shows what remained if a composite is still
        // there.
        assertTrue(types(editor).toString(), !types(editor).contains(ElementBase.ELEMENTTYPE.COMPOSITE));
    }

    @Test
    public void tableCellsTyped() {
        LabelEditActivity editor = newLabel();
        insert(editor, 2);
        com.selrabex.imjlib.imjprintsdk.entity.ElementTable table =
                (com.selrabex.imjlib.imjprintsdk.entity.ElementTable) editor.m_labelview.m_lb.Elements.get(0);
        editor.m_labelview.m_lb.UnSelectAll();
        // The table must reach four rows once one row is appended after the picked cell.
        tap(editor, table);                                          // a tap picks a cell
        editor.findViewById(R.id.cell_appendrow).performClick();   // a row after it
        assertEquals(4, table.rowcount);
        shot(editor, "table_rows");
        // ib_parent moves from the cell to the whole table, whose content page lists the cells.
        editor.findViewById(R.id.ib_parent).performClick();        // the whole table
        AppFlow.idle(100);
        editor.findViewById(R.id.pg_tvcontent).performClick();     // the cells, by name
        Dialog cells = ShadowDialog.getLatestDialog();
        AppFlow.idle(100);
        android.widget.ListView rows = cells.findViewById(R.id.listvw);
        // The cell dialog must list 12 rows; at one row per cell and 4 rows, that is 3 columns.
        assertEquals(12, rows.getAdapter().getCount());
        rows.getChildAt(0).findViewById(R.id.tv_value).performClick();
        Dialog typing = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) typing.findViewById(R.id.text_content)).setText("Apple");
        typing.findViewById(R.id.iv_confirm).performClick();
        AppFlow.idle(100);
        cells.findViewById(R.id.btnConfirm).performClick();
        AppFlow.idle(100);
        // Cell (0, 0) is expected to hold the text typed into the first listed row.
        assertEquals("Apple", table.CellContent(table.cells.getCellAt(0, 0)));

        // the Apple cell tapped: its own panel works on the table it is in
        com.selrabex.imjlib.bean.TableCellBody apple = table.cells.getCellAt(0, 0);
        float ff = com.selrabex.imjlib.imjcommon.utils.UnitConvert.MM2Px(0.5f);
        // The tap lands in the middle of the cell: the table's left, plus the cell's offset, plus
        // half its width, less ff/2 as in touch.
        float x = table.RectLeft() + table.CellPosX(apple) + table.CellWidth(apple) / 2f - ff / 2;
        float y = table.RectTop() + table.CellPosY(apple) + table.CellHeight(apple) / 2f - ff / 2;
        editor.m_labelview.m_lb.UnSelectAll();
        long t = android.os.SystemClock.uptimeMillis();
        editor.m_labelview.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        editor.m_labelview.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppFlow.idle(100);
        // m_cureditattr.m_ele is the element the open panel edits; Apple there shows that the
        // cell's own panel opened.
        assertEquals("Apple", editor.m_cureditattr.m_ele.content);
        editor.findViewById(R.id.cell_appendrow).performClick();
        // The append from the cell panel must add a fifth row.
        assertEquals(5, table.rowcount);
        shot(editor, "editor_table");
    }

    /** back to the home screen, and the label with that name opened from its list */
    static LabelEditActivity reopen(LabelEditActivity editor, String label) {
        // goback returns to the home screen, whose label list is polled below until it shows the
        // name.
        editor.findViewById(R.id.goback).performClick();
        Activity home = AppFlow.follow();
        androidx.recyclerview.widget.RecyclerView labels = home.findViewById(R.id.recycler_view);
        View item = null;
        // Up to 50 passes of AppFlow.idle(100) wait for a row whose name contains the label. If
        // none appears, item stays null and the click throws. contains, not equals, is used, and
        // the last matching row wins.
        for (int i = 0; i < 50 && item == null; i++) {
            AppFlow.idle(100);
            for (int c = 0; c < labels.getChildCount(); c++) {
                android.widget.TextView name = labels.getChildAt(c).findViewById(R.id.tv_gridview_name);
                if (name.getText().toString().contains(label)) {
                    item = labels.getChildAt(c);
                }
            }
        }
        item.performClick();
        return (LabelEditActivity) AppFlow.follow();
    }

    /** the insert panel's "more": these tools put in the panel */
    static void addInsertTools(LabelEditActivity editor, int... tools) {
        // Tool 99 opens the tool manager, which answer then runs.
        insert(editor, 99);
        Activity manager = answer(editor);
        for (int tool : tools) {
            View v = manager.findViewById(R.id.u2).findViewWithTag(String.valueOf(tool));
            ((android.view.ViewGroup) v).getChildAt(1).performClick();   // its "+"
        }
        manager.findViewById(R.id.btn_confirm).performClick();
        result(editor, manager);
    }

    @Test
    public void timetableKeepsItsCellsWhenReopened() {
        com.selrabex.imjyinid.IMJConfig.bNEWVERSION = true;
        LabelEditActivity editor = newLabel();
        // Tool 22 is added through the manager before it is inserted.
        addInsertTools(editor, 22);
        insert(editor, 22);
        com.selrabex.imjlib.imjprintsdk.entity.ElementTable table =
                (com.selrabex.imjlib.imjprintsdk.entity.ElementTable) editor.m_labelview.m_lb.Elements.get(0);
        assertEquals("星期一", table.CellContent(table.cells.getCellAt(1, 0)));
        // The label is saved before reopen, so that the reopened table comes from the stored
        // label.
        editor.findViewById(R.id.iv_save).performClick();
        AppFlow.idle(100);

        // Label_1 is the name the first new label gets, as saveAndReopen also checks.
        LabelEditActivity reopened = reopen(editor, "Label_1");
        table = (com.selrabex.imjlib.imjprintsdk.entity.ElementTable) reopened.m_labelview.m_lb.Elements.get(0);
        // The reopened table must keep its 8 rows and the text of the cells at (1, 0) and (0, 7).
        assertEquals(8, table.rowcount);
        assertEquals("星期一", table.CellContent(table.cells.getCellAt(1, 0)));
        assertEquals("第七节", table.CellContent(table.cells.getCellAt(0, 7)));
        // the Monday cell tapped: a column after it, from its own panel
        com.selrabex.imjlib.bean.TableCellBody monday = table.cells.getCellAt(1, 0);
        float ff = com.selrabex.imjlib.imjcommon.utils.UnitConvert.MM2Px(0.5f);
        float x = table.RectLeft() + table.CellPosX(monday) + table.CellWidth(monday) / 2f - ff / 2;
        float y = table.RectTop() + table.CellPosY(monday) + table.CellHeight(monday) / 2f - ff / 2;
        long t = android.os.SystemClock.uptimeMillis();
        reopened.m_labelview.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        reopened.m_labelview.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppFlow.idle(100);
        assertEquals("星期一", reopened.m_cureditattr.m_ele.content);
        reopened.findViewById(R.id.cell_appendcol).performClick();
        // One column appended after the tapped cell must give 7 columns.
        assertEquals(7, table.colcount);
        shot(reopened, "editor_timetable");
    }

    @Test
    public void saveAndReopen() {
        LabelEditActivity editor = newLabel();
        for (int tool : new int[]{1, 2, 3, 5, 6, 8, 17}) {
            insert(editor, tool);
        }
        List<ElementBase.ELEMENTTYPE> before = types(editor);
        // The label's ModelId is read before saving and then used to find its database row.
        String id = editor.m_labelview.m_lb.ModelId;
        editor.findViewById(R.id.iv_save).performClick();
        AppFlow.idle(100);
        com.selrabex.imjyinid.bean.BeanModel row = com.selrabex.imjyinid.database.IMJModelLabelDBSqlite.GetModelInfoById(id);
        assertEquals("Label_1", row.labelName);
        // The row's path must end in .xlsd and name a file that exists.
        assertTrue(row.localPath.endsWith(".xlsd") && new java.io.File(row.localPath).isFile());

        LabelEditActivity reopened = reopen(editor, "Label_1");
        // The reopened label must list the same types, in the same order, as before saving.
        assertEquals(before, types(reopened));
        assertEquals(80f, reopened.m_labelview.m_lb.Width, 0.01f);
    }

    @Test
    public void barcodesAreDrawn() throws Exception {
        LabelEditActivity editor = newLabel();
        insert(editor, 5);
        insert(editor, 6);
        List<ElementBase> els = editor.m_labelview.m_lb.Elements;
        // Each barcode's normalBmp must decode to its value in IMJConfig: the 1D code at index 0
        // and the QR code at index 1.
        assertEquals(com.selrabex.imjyinid.IMJConfig.barcod1d_value, decode(els.get(0).normalBmp));
        assertEquals(com.selrabex.imjyinid.IMJConfig.barcode2d_value, decode(els.get(1).normalBmp));
    }

    @Test
    public void scanIntoLabel() throws Exception {
        LabelEditActivity editor = newLabel();
        // The scanner screen gets SCAN-42 through ScanCamera.INPUT_PROPERTY. The property is
        // cleared in finally, so that a failure cannot leave it set.
        System.setProperty(com.selrabex.imjlib.scan.camera.ScanCamera.INPUT_PROPERTY, "SCAN-42");
        try {
            insert(editor, 11);
            Activity scanner = answer(editor);
            // After AppFlow.idle(600) the scanner must be finishing without any input from the
            // test.
            AppFlow.idle(600);
            assertTrue(scanner.isFinishing());
            result(editor, scanner);
        } finally {
            System.clearProperty(com.selrabex.imjlib.scan.camera.ScanCamera.INPUT_PROPERTY);
        }
        // the editor asks what to make of the code: a QR code
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AppFlow.idle(100);
        // Item 2 of the choice list must make the new label's first element a BARCODE2D.
        ElementBase e = editor.m_labelview.m_lb.Elements.get(0);
        assertEquals(ElementBase.ELEMENTTYPE.BARCODE2D, e.type);
        assertEquals("SCAN-42", decode(e.normalBmp));

        editor.m_labelview.m_lb.UnSelectAll();                     // its content scanned anew from its panel
        tap(editor, e);
        // A different value, SCAN-43, lets the checks below tell the rescan from the first scan.
        System.setProperty(com.selrabex.imjlib.scan.camera.ScanCamera.INPUT_PROPERTY, "SCAN-43");
        try {
            editor.findViewById(R.id.ib_scan).performClick();
            Activity scanner = answer(editor);
            AppFlow.idle(600);
            result(editor, scanner);
        } finally {
            System.clearProperty(com.selrabex.imjlib.scan.camera.ScanCamera.INPUT_PROPERTY);
        }
        assertEquals("SCAN-43", e.content);
        // decode reads normalBmp, so this checks the redrawn picture and not only the content
        // field.
        assertEquals("SCAN-43", decode(e.normalBmp));           // and the label shows it at once
    }

    @Test
    public void pictureCropAndEdit() throws Exception {
        LabelEditActivity editor = newLabel();
        // the gallery hands back a 200 x 100 picture
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(200, 100, android.graphics.Bitmap.Config.ARGB_8888);
        // A solid red 200 x 100 picture is saved as a PNG in the cache folder and returned as a
        // file URI to the ACTION_PICK request.
        new android.graphics.Canvas(photo).drawColor(android.graphics.Color.RED);
        java.io.File f = new java.io.File(editor.getCacheDir(), "photo.png");
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) {
            photo.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
        }
        // Tool 4 must start an ACTION_PICK for a result, which is checked before it is answered.
        insert(editor, 4);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick =
                org.robolectric.Shadows.shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        org.robolectric.Shadows.shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(f)));
        AppFlow.idle(100);
        com.selrabex.imjlib.imjprintsdk.entity.ElementImage image =
                (com.selrabex.imjlib.imjprintsdk.entity.ElementImage) editor.m_labelview.m_lb.Elements.get(0);
        // The size after import is what the crop and rotate checks compare against, whatever
        // scaling the import applied.
        int w = image.image.getWidth(), h = image.image.getHeight();

        editor.m_labelview.m_lb.UnSelectAll();
        tap(editor, image);
        // img_format opens the picture's format page, which holds the crop and edit buttons used
        // next.
        editor.findViewById(R.id.img_format).performClick();
        editor.findViewById(R.id.ib_crop).performClick();
        Activity crop = answer(editor);
        AppFlow.screenshot(crop, "image_crop");
        View window = crop.findViewById(R.id.cropImageView);
        // drags the right edge of the crop window to the middle of the picture
        float right = com.selrabex.imjlib.imjimagecrop.edge.Edge.RIGHT.getCoordinate();
        float midY = (com.selrabex.imjlib.imjimagecrop.edge.Edge.TOP.getCoordinate()
                + com.selrabex.imjlib.imjimagecrop.edge.Edge.BOTTOM.getCoordinate()) / 2;
        // middle is halfway between the left and right edges. Dragging the right edge there halves
        // the crop, so a w-wide picture becomes about w/2 wide, within 2 px, with the same height.
        float middle = (com.selrabex.imjlib.imjimagecrop.edge.Edge.LEFT.getCoordinate() + right) / 2;
        long t = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, right, midY, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, middle, midY, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, middle, midY, 0));
        crop.findViewById(R.id.tv_image_confirm).performClick();
        result(editor, crop);
        assertEquals(w / 2, image.image.getWidth(), 2);
        assertEquals(h, image.image.getHeight(), 2);

        // Rotate right swaps the cropped picture's sides: width h and height about w/2.
        editor.findViewById(R.id.ib_edit).performClick();
        Activity edit = answer(editor);
        edit.findViewById(R.id.tv_rotate_right).performClick();
        edit.findViewById(R.id.tv_image_confirm).performClick();
        result(editor, edit);
        assertEquals(h, image.image.getWidth(), 2);
        assertEquals(w / 2, image.image.getHeight(), 2);
    }

    /** a picture element from the gallery, whose panel's camera button is tapped: the camera the editor starts */
    static Intent camera(LabelEditActivity editor) throws Exception {
        com.selrabex.imjyinid.DataFlow.grantStorage();     // and the FileProvider finds this test's folders
        java.io.File f = new java.io.File(editor.getCacheDir(), "gallery.png");
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) {
            android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
        }
        insert(editor, 4);
        // The gallery pick is answered with a 100 x 100 PNG, so that there is a picture element to
        // tap.
        org.robolectric.Shadows.shadowOf(editor).receiveResult(org.robolectric.Shadows.shadowOf(editor).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(f)));
        AppFlow.idle(100);
        editor.m_labelview.m_lb.UnSelectAll();
        tap(editor, editor.m_labelview.m_lb.Elements.get(0));
        editor.findViewById(R.id.img_format).performClick();
        // The camera button must start an ACTION_IMAGE_CAPTURE for a result, and its intent is
        // returned so that the tests can act as the camera.
        editor.findViewById(R.id.ib_camera).performClick();
        AppFlow.idle(100);
        Intent camera = org.robolectric.Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        return camera;
    }

    @Test
    public void theCameraMayWriteThePhotoWhereTheEditorReadsIt() throws Exception {
        LabelEditActivity editor = newLabel();
        Intent camera = camera(editor);
        // EXTRA_OUTPUT is where the photo goes; it must be a content URI, and the intent must
        // grant write permission.
        android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());       // Android 7 and later refuse to hand a file: URI to another app
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // Bytes written through the content resolver must land in the file at
        // IMJConfig.getTempPhoto.
        try (java.io.OutputStream o = editor.getContentResolver().openOutputStream(out)) {
            o.write("photo".getBytes("UTF-8"));
        }
        assertEquals("photo", new String(java.nio.file.Files.readAllBytes(
                new java.io.File(com.selrabex.imjyinid.IMJConfig.getTempPhoto()).toPath()), "UTF-8"));
    }

    @Test
    public void aPhotoFromTheCameraIsCroppedIntoThePicture() throws Exception {
        LabelEditActivity editor = newLabel();
        Intent camera = camera(editor);
        android.content.ContentResolver files = editor.getContentResolver();
        // A 400 x 400 JPEG is written to the output URI. The result then carries only RESULT_OK
        // and an empty intent, since the photo is already at the URI.
        try (java.io.OutputStream o = files.openOutputStream(camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
        }
        org.robolectric.Shadows.shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent());
        AppFlow.idle(100);

        // the crop app reads the photo and writes its 600 x 300 crop, both through URIs it was granted
        Intent crop = org.robolectric.Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
        // The editor answers the photo with a crop intent: its data is the photo, and EXTRA_OUTPUT
        // is where the crop must be written.
        android.net.Uri out = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("content", crop.getData().getScheme());      // Android 7 and later refuse to hand a file: URI to another app
        assertEquals("content", out.getScheme());
        // The output URI is also in the ClipData, and FLAG_GRANT_WRITE_URI_PERMISSION applies to
        // ClipData URIs as well as to the data URI.
        assertEquals(out, crop.getClipData().getItemAt(0).getUri());
        assertTrue((crop.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // Reading the input URI must give back the 400-pixel-wide photo.
        assertEquals(400, android.graphics.BitmapFactory.decodeStream(files.openInputStream(crop.getData())).getWidth());
        try (java.io.OutputStream o = files.openOutputStream(out)) {
            android.graphics.Bitmap.createBitmap(600, 300, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
        }
        com.selrabex.imjlib.imjprintsdk.entity.ElementImage image =
                (com.selrabex.imjlib.imjprintsdk.entity.ElementImage) editor.m_labelview.m_lb.Elements.get(0);
        // The current bitmap is kept, so that the check below can show the picture was replaced.
        android.graphics.Bitmap before = image.image;
        org.robolectric.Shadows.shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent());
        AppFlow.idle(100);

        assertTrue(image.image != before);
        // The 600 x 300 crop has an aspect ratio of 2. The picture must now be about twice as wide
        // as it is high, within 0.05, however it was scaled.
        assertEquals(2f, (float) image.image.getWidth() / image.image.getHeight(), 0.05f);
    }

    @Test
    public void customiseToolbarAndNewVersionTools() {
        com.selrabex.imjyinid.IMJConfig.bNEWVERSION = true;   // as the launcher sets it for the new version
        LabelEditActivity editor = newLabel();
        insert(editor, 99);
        Activity tools = answer(editor);
        assertTrue(tools instanceof com.selrabex.imjyinid.ui.edittools.ManagerTools);
        // Each tool row in u2 is added by a click on its child 1.
        for (int tool : new int[]{15, 16, 21, 22, 41, 42}) {
            View v = tools.findViewById(R.id.u2).findViewWithTag(String.valueOf(tool));
            ((android.view.ViewGroup) v).getChildAt(1).performClick();   // its "+"
        }
        View text = tools.findViewById(R.id.u1).findViewWithTag("1");     // the text tool taken out with its "-"
        ((android.view.ViewGroup) text).getChildAt(1).performClick();
        AppFlow.idle(100);
        AppFlow.screenshot(tools, "manager_tools");
        tools.findViewById(R.id.btn_confirm).performClick();
        result(editor, tools);
        // After confirm, no view tagged 1 may remain in the insert panel.
        assertTrue(editor.findViewById(R.id.ll_inserttools).findViewWithTag("1") == null);
        // Tool 16 is left out of this loop because it opens the brush screen, which is handled
        // below.
        for (int tool : new int[]{15, 21, 22, 41, 42}) {
            insert(editor, tool);
        }
        List<ElementBase.ELEMENTTYPE> t = types(editor);
        // Only the SHAPE count and the presence of the other four types are checked, not the order
        // of the elements.
        assertEquals(4, java.util.Collections.frequency(t, ElementBase.ELEMENTTYPE.SHAPE));   // the test grid's squares
        assertTrue(t.toString(), t.contains(ElementBase.ELEMENTTYPE.OBJECT) && t.contains(ElementBase.ELEMENTTYPE.TABLE)
                && t.contains(ElementBase.ELEMENTTYPE.PARAMETER) && t.contains(ElementBase.ELEMENTTYPE.HOT));
        android.widget.Button variables = editor.findViewById(R.id.btnParameter);  // the variables button counts them
        assertEquals("变量1", variables.getText().toString());

        // hand drawing
        insert(editor, 16);
        // One stroke from (20, 20) through (120, 80) to (200, 40) is drawn on the pad before
        // confirm.
        Activity brush = answer(editor);
        View pad = brush.findViewById(R.id.brushView);
        long tm = android.os.SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(tm, tm, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(tm, tm + 100, android.view.MotionEvent.ACTION_MOVE, 120, 80, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(tm, tm + 200, android.view.MotionEvent.ACTION_UP, 200, 40, 0));
        brush.findViewById(R.id.tv_image_confirm).performClick();
        result(editor, brush);
        // The drawing is expected to be the label's last element.
        List<ElementBase> els = editor.m_labelview.m_lb.Elements;
        com.selrabex.imjlib.imjprintsdk.entity.ElementFreeDraw drawn =
                (com.selrabex.imjlib.imjprintsdk.entity.ElementFreeDraw) els.get(els.size() - 1);

        // drawn on again from its panel: a stroke across the pad makes the drawing wider
        int width = drawn.image.getWidth();
        editor.m_labelview.m_lb.UnSelectAll();
        tap(editor, drawn);
        // pg_tvcontent opens the brush screen again, on the drawing that already exists.
        editor.findViewById(R.id.pg_tvcontent).performClick();
        brush = answer(editor);
        pad = brush.findViewById(R.id.brushView);
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(tm, tm, android.view.MotionEvent.ACTION_DOWN, 5, 10, 0));
        // A stroke from x 5 to the pad's width less 5 spans almost the whole pad, so the drawing's
        // bitmap must become wider.
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(tm, tm + 100, android.view.MotionEvent.ACTION_UP, pad.getWidth() - 5, 10, 0));
        brush.findViewById(R.id.tv_image_confirm).performClick();
        result(editor, brush);
        assertTrue(drawn.image.getWidth() > width);

        // a step wider on the adjust panel: its 4 view pixels, in millimetres
        top(editor, 15);
        float mm = drawn.ElementWidth;
        editor.findViewById(R.id.sizeup_horz).performClick();
        // One size-up step must add 4 view pixels, converted to mm by the element's own ViewPx2MM.
        // In sizeArrowsOfTheElementsPanel the shape's step is checked as 0.5 mm instead.
        assertEquals(mm + drawn.ViewPx2MM(4), drawn.ElementWidth, 0.01f);
    }

    @Test
    public void serialNumbers() {
        LabelEditActivity editor = newLabel();
        insert(editor, 12);
        Dialog dlg = ShadowDialog.getLatestDialog();
        // Confirming before any series exists must show the toast and leave the dialog open.
        dlg.findViewById(R.id.tv_confirm).performClick();             // no series yet: none is chosen
        AppFlow.idle(100);
        assertEquals("Choose a serial number first", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(dlg.isShowing());
        dlg.findViewById(R.id.tvAddS).performClick();                 // a new series S1
        android.view.ViewGroup texts = dlg.findViewById(R.id.qvTextNum);
        texts.getChildAt(texts.getChildCount() - 1).performClick();    // one text element
        dlg.findViewById(R.id.tv_confirm).performClick();
        AppFlow.idle(100);
        ElementBase e = editor.m_labelview.m_lb.Elements.get(0);
        // The new text must bind to S1 and start at 0001.
        assertEquals("[S1]", e.binding.toString());
        assertEquals("0001", e.data);
        // The editor's series strip must hold one item.
        assertEquals(1, editor.seriesHorAdapter.getItemCount());

        editor.findViewById(R.id.iv_printer).performClick();          // before printing, start at 0002
        // The print preview is run for a result, and its serial dialog changes the starting value.
        Activity preview = answer(editor);
        preview.findViewById(R.id.iv_serialmodify).performClick();
        Dialog modify = ShadowDialog.getLatestDialog();
        AppFlow.idle(100);
        android.widget.ListView series = modify.findViewById(R.id.lv_serial);
        // The first series row is picked, then the last child of qv_serialpos is clicked to raise
        // the position by one, so the text must read 0002 after back.
        series.performItemClick(series.getChildAt(0), 0, 0);
        android.view.ViewGroup pos = modify.findViewById(R.id.qv_serialpos);
        pos.getChildAt(pos.getChildCount() - 1).performClick();
        modify.findViewById(R.id.btnback).performClick();
        AppFlow.idle(100);
        assertEquals("0002", editor.m_labelview.m_lb.Elements.get(0).data);
    }

    /** a new label with one text element from the serial dialog, after the given number of new series */
    private static LabelEditActivity serialText(int series) {
        LabelEditActivity editor = newLabel();
        insert(editor, 12);
        Dialog dlg = ShadowDialog.getLatestDialog();
        // Each tvAddS click adds one series, so an argument of 2 gives S1 and S2.
        for (int i = 0; i < series; i++)
            dlg.findViewById(R.id.tvAddS).performClick();
        oneText(dlg);
        return editor;
    }

    /** one text element chosen in the serial dialog, and confirmed */
    private static void oneText(Dialog dlg) {
        android.view.ViewGroup texts = dlg.findViewById(R.id.qvTextNum);
        // The last child of qvTextNum is clicked, as in serialNumbers, before confirm.
        texts.getChildAt(texts.getChildCount() - 1).performClick();
        dlg.findViewById(R.id.tv_confirm).performClick();
        AppFlow.idle(100);
    }

    @Test
    public void newElementsOfTheCheckedSerialBindToIt() {
        LabelEditActivity editor = serialText(2);                     // series S1 and S2

        // S2 picked in the editor's series strip, then its "new element" button: one more text
        androidx.recyclerview.widget.RecyclerView strip = editor.findViewById(R.id.rvSeries);
        // Each position is scrolled to and laid out before its view holder is read, since
        // findViewHolderForAdapterPosition returns null for a row that is not laid out. The row
        // named S2 is clicked.
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            strip.scrollToPosition(i);
            AppFlow.idle(100);
            View row = strip.findViewHolderForAdapterPosition(i).itemView;
            if ("S2".equals(((android.widget.TextView) row.findViewById(R.id.tvSerialName)).getText().toString()))
                row.performClick();
        }
        AppFlow.idle(100);
        editor.findViewById(R.id.tvCreateElement).performClick();
        AppFlow.idle(100);
        // tvCreateElement opens the serial dialog again, and oneText completes it.
        oneText(ShadowDialog.getLatestDialog());
        List<ElementBase> els = editor.m_labelview.m_lb.Elements;
        assertEquals(2, els.size());
        // The newest element, the last in the list, must bind to S2, the series picked in the
        // strip.
        assertEquals("[S2]", els.get(els.size() - 1).binding.toString());
    }

    @Test
    public void serialPositionChangedBeforePickingARowIsKept() {
        LabelEditActivity editor = serialText(1);

        // the preview's serial dialog opens on the label's only series: its position raised at once
        editor.findViewById(R.id.iv_printer).performClick();
        Activity preview = answer(editor);
        preview.findViewById(R.id.iv_serialmodify).performClick();
        Dialog modify = ShadowDialog.getLatestDialog();
        AppFlow.idle(100);
        android.view.ViewGroup pos = modify.findViewById(R.id.qv_serialpos);
        // Unlike serialNumbers, no series row is picked before the position is raised, and the
        // change must still reach the label's only series.
        pos.getChildAt(pos.getChildCount() - 1).performClick();
        modify.findViewById(R.id.btnback).performClick();
        AppFlow.idle(100);
        assertEquals("0002", editor.m_labelview.m_lb.Elements.get(0).data);
    }

    @Test
    public void anEmptySerialStepKeepsTheStep() {
        LabelEditActivity editor = serialText(1);                     // a new series S1
        androidx.recyclerview.widget.RecyclerView series = editor.findViewById(R.id.rvSeries);
        // The strip's first child is S1's row; clicking it shows its step field.
        series.getChildAt(0).performClick();                          // its editor row
        ((android.widget.EditText) editor.findViewById(R.id.editSerialStep)).setText("");
        // With the step field emptied, clicking iv_attr must leave the series' m_step at 1.
        editor.findViewById(R.id.iv_attr).performClick();             // leaving the series takes the row
        AppFlow.idle(100);
        assertEquals(1, editor.m_labelview.m_lb.serialSet.toList().get(0).m_step);
    }

    @Test
    public void labelPropertiesAndRfidField() {
        LabelEditActivity editor = newLabel();
        editor.findViewById(R.id.iv_attr).performClick();
        AppFlow.idle(100);
        android.view.ViewGroup width = editor.findViewById(R.id.editLabelWidth);
        // The last child of editLabelWidth adds one millimetre: 80 becomes 81.
        width.getChildAt(width.getChildCount() - 1).performClick();          // one mm wider
        assertEquals(81f, editor.m_labelview.m_lb.Width, 0.01f);
        // Switching RFID on must set RfidUse, add an element that findRFID finds, and show
        // btnRfid.
        editor.findViewById(R.id.rfiduse_switch).performClick();               // the label writes a tag
        AppFlow.idle(100);
        assertTrue(editor.m_labelview.m_lb.RfidUse);
        assertEquals(ElementBase.ELEMENTTYPE.RFID, editor.m_labelview.m_lb.findRFID().type);
        View rfid = editor.findViewById(R.id.btnRfid);
        assertEquals(View.VISIBLE, rfid.getVisibility());
        rfid.performClick();                                                    // its field's panel
        AppFlow.idle(100);
        assertTrue(editor.m_labelview.m_lb.findRFID().isSelected);
        // The check passes when either rfidtype or rfidpswd is visible. If rfidtype is visible the
        // expected value is compared with itself; otherwise rfidpswd's visibility must be VISIBLE.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rfidtype).getVisibility() == View.VISIBLE
                ? View.VISIBLE : editor.findViewById(R.id.rfidpswd).getVisibility());
        shot(editor, "editor_label_attrs");
    }

    @Test
    public void halfCircleAndTailedOvalLabelsShowTheirShape() {
        LabelEditActivity editor = newLabel();
        for (int style : new int[]{3, 4}) {
            // Styles 3 and 4 are built at 40 x 30 with the other arguments unchanged. The centre
            // pixel must be opaque 0xffeeeeee, not transparent.
            android.graphics.Bitmap shape = editor.m_labelview.m_lb.buildLabelStyleBitmap(40, 30, style, 2, 0, 5, 5);
            assertEquals(0xffeeeeee, shape.getPixel(shape.getWidth() / 2, shape.getHeight() / 2));
        }
    }

    @Test
    public void shortenTheLabelsName() {
        LabelEditActivity editor = newLabel();
        editor.findViewById(R.id.iv_attr).performClick();
        AppFlow.idle(100);
        // A long name is typed first and then the one-letter name A; each must be stored exactly
        // as typed.
        String longName = "Shelf labels for the storeroom on the second floor, aisle seven, top row";
        for (String name : new String[]{longName, "A"}) {                       // a name over two lines, then a short one
            editor.findViewById(R.id.editLabelName).performClick();
            Dialog edit = ShadowDialog.getLatestDialog();
            AppFlow.idle(100);
            ((android.widget.EditText) edit.findViewById(R.id.text_content)).setText(name);
            AppFlow.idle(100);
            edit.findViewById(R.id.iv_confirm).performClick();
            assertEquals(name, editor.m_labelview.m_lb.LabelName);
        }
    }

    @Test
    public void anObjectIsPutInAtItsSizeInMm() {
        LabelEditActivity editor = newLabel();
        // newElement with 0 must give a 20 x 5 mm element centred across the 80 mm label, so its
        // left is (80 - 20) / 2 = 30.
        ElementBase obj = com.selrabex.imjlib.imjprintsdk.entity.ElementObject.newElement(editor.m_labelview.m_lb, 0);
        assertEquals(20f, obj.ElementWidth, 0.01f);
        assertEquals(5f, obj.ElementHeight, 0.01f);
        assertEquals(30f, obj.ElementLeft, 0.01f);   // in the middle of the 80 mm label
    }

    @Test
    public void multiSelectAlignListFontAndSwitch() {
        LabelEditActivity editor = newLabel();
        editor.findViewById(R.id.more).performClick();  // put the element list, align and switch in the top bar
        Activity tools = answer(editor);
        // Tags 1 and 8, and btnSwitch's id as a string, are added to the top bar; top() later
        // finds them by the same strings.
        for (int tool : new int[]{1, 8, R.id.btnSwitch}) {
            View v = tools.findViewById(R.id.u2).findViewWithTag(String.valueOf(tool));
            ((android.view.ViewGroup) v).getChildAt(1).performClick();
        }
        tools.findViewById(R.id.btn_confirm).performClick();
        result(editor, tools);

        insert(editor, 1);
        insert(editor, 6);
        List<ElementBase> els = editor.m_labelview.m_lb.Elements;
        ElementBase text = els.get(0), qr = els.get(1);
        editor.m_labelview.m_lb.UnSelectAll();
        top(editor, 12);                                        // multi-select
        tap(editor, text);
        tap(editor, qr);
        assertTrue(text.isSelected && qr.isSelected);
        // In aligntool, tag 1 is clicked, then item 1 of the alert dialog; the text's left must
        // then equal the QR code's left.
        top(editor, 8);                                         // align left, to the QR code
        editor.findViewById(R.id.aligntool).findViewWithTag("1").performClick();
        AppFlow.idle(100);
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppFlow.idle(100);
        assertEquals(qr.ElementLeft, text.ElementLeft, 0.01f);
        // Tool 12 is tapped again to leave multi-select.
        top(editor, 12);                                        // back to single selection

        top(editor, 1);                                         // the element list: pick the text
        ((android.widget.RadioGroup) editor.findViewById(R.id.radioGroup2)).check(0);
        AppFlow.idle(100);
        assertTrue(text.isSelected);
        assertTrue(!qr.isSelected);
        // Tool 7 opens the font page, where ll_bold must set fontBold to 1.
        top(editor, 7);                                         // font: bold
        editor.findViewById(R.id.ll_bold).performClick();
        assertEquals(1, ((com.selrabex.imjlib.imjprintsdk.entity.ElementFont) text).fontBold);
        editor.findViewById(R.id.ib_fontchg).performClick();   // another font from the list
        Dialog fonts = ShadowDialog.getLatestDialog();
        AppFlow.idle(100);
        android.widget.ListView fl = fonts.findViewById(R.id.lv_list);
        int serif = -1;
        // The font list is scanned for SERIF, and the last match is kept. serif stays -1 if no row
        // has that name.
        for (int i = 0; i < fl.getAdapter().getCount(); i++) {
            if ("SERIF".equals(((java.util.Map<?, ?>) fl.getAdapter().getItem(i)).get("name"))) {
                serif = i;
            }
        }
        // The clicked child is the SERIF row's index less the first visible position, because
        // ListView children cover only the visible rows.
        fl.performItemClick(fl.getChildAt(serif - fl.getFirstVisiblePosition()), serif, serif);
        assertEquals("SERIF", ((com.selrabex.imjlib.imjprintsdk.entity.ElementFont) text).familyName);

        top(editor, R.id.btnSwitch);                            // the text becomes a QR code
        Dialog dlg = ShadowDialog.getLatestDialog();
        // tvQrcode and confirm turn the selected text into a BARCODE2D, so both elements end up as
        // QR codes.
        dlg.findViewById(R.id.tvQrcode).performClick();
        dlg.findViewById(R.id.tv_confirm).performClick();
        AppFlow.idle(100);
        assertEquals("[BARCODE2D, BARCODE2D]", types(editor).toString());
    }

    /** the element's size page: a tap or a held arrow makes it wider or narrower, as the arrow says */
    @Test
    public void sizeArrowsOfTheElementsPanel() {
        LabelEditActivity editor = newLabel();
        insert(editor, 8);
        ElementBase shape = editor.m_labelview.m_lb.Elements.get(0);
        editor.m_labelview.m_lb.UnSelectAll();
        tap(editor, shape);
        View attrs = editor.findViewById(R.id.ll_attrs);
        attrs.findViewById(R.id.img_possize).performClick();
        float width = shape.ElementWidth;
        // A single click through AppFlow.click must add 0.5 mm.
        AppFlow.click(attrs.findViewById(R.id.sizeup_horz));
        assertEquals(width + 0.5f, shape.ElementWidth, 0.01f);
        for (int id : new int[]{R.id.sizeup_horz, R.id.sizedn_horz}) {
            View arrow = attrs.findViewById(id);
            width = shape.ElementWidth;
            // A long click starts the held arrow; after AppFlow.idle(120), an ACTION_UP is sent to
            // the arrow. The width must then have moved the way the arrow points: up for
            // sizeup_horz, down for sizedn_horz.
            arrow.performLongClick();                                          // held for a moment
            AppFlow.idle(120);
            long t = android.os.SystemClock.uptimeMillis();
            arrow.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
            assertTrue(String.valueOf(shape.ElementWidth), id == R.id.sizeup_horz ? shape.ElementWidth > width : shape.ElementWidth < width);
        }
    }

    @Test
    public void aFormulaOnADateTakesTheDate() {
        LabelEditActivity editor = newLabel();
        insert(editor, 14);
        ElementBase date = editor.m_labelview.m_lb.Elements.get(0);
        // A first eval_edit(null, 0) fills data with the plain date, which the formula later
        // wraps.
        date.eval_edit(null, 0);
        String day = date.data;
        date.formulaall = true;                 // a label's formula on the date: "Made {{self}}"
        date.formula = "Made {{self}}";
        // With formulaall set, {{self}} must be replaced by the date's own value, giving Made plus
        // that date.
        date.eval_edit(null, 0);
        assertEquals("Made " + day, date.data);
    }

    @Test
    public void bindElementData() {
        LabelEditActivity editor = newLabel();
        insert(editor, 1);
        ElementBase text = editor.m_labelview.m_lb.Elements.get(0);
        editor.m_labelview.m_lb.UnSelectAll();
        tap(editor, text);
        android.view.ViewGroup types = editor.findViewById(R.id.mcdatatype);
        // Child 2 of mcdatatype must set the data type to DATASOURCE.
        types.getChildAt(2).performClick();                                   // data from a source
        assertEquals(com.selrabex.imjlib.imjprintsdk.entity.DATATYPE.DATASOURCE, text.dataType);
        editor.findViewById(R.id.ib_fieldname).performClick();
        Dialog bind = ShadowDialog.getLatestDialog();
        AppFlow.idle(100);
        android.widget.ListView fields = bind.findViewById(R.id.listview);
        // Row 0 is the CODE field; clicking it must change its img to pcircle_teal.
        fields.getChildAt(0).performClick();                                   // the CODE field, marked
        assertEquals(R.drawable.pcircle_teal, ((java.util.Map<?, ?>) fields.getItemAtPosition(0)).get("img"));
        bind.findViewById(R.id.btnok).performClick();
        assertEquals("[CODE]", text.binding.toString());
        editor.findViewById(R.id.ib_fieldname).performClick();                 // opened again: still marked
        bind = ShadowDialog.getLatestDialog();
        AppFlow.idle(100);
        fields = bind.findViewById(R.id.listview);
        assertEquals(R.drawable.pcircle_teal, ((java.util.Map<?, ?>) fields.getItemAtPosition(0)).get("img"));
        bind.findViewById(R.id.btnok).performClick();

        editor.findViewById(R.id.imgBtnDataDefine).performClick();            // data settings, seven tabs
        Activity define = answer(editor);
        com.google.android.material.tabs.TabLayout tabs = define.findViewById(R.id.tabLayout);
        assertEquals(7, tabs.getTabCount());
        // The first child of ll_list holds the field rows; clicking child 1 adds TEXT1 after CODE.
        android.view.ViewGroup columns = (android.view.ViewGroup) ((android.view.ViewGroup) define.findViewById(R.id.ll_list)).getChildAt(0);
        columns.getChildAt(1).performClick();                                  // the data source tab: TEXT1 too
        assertEquals("[CODE, TEXT1]", text.binding.toString());
        // Tab 3 is selected before confirm, and the data type must become DATETIME.
        tabs.getTabAt(3).select();                                             // date and time
        AppFlow.idle(100);
        AppFlow.screenshot(define, "data_define");
        define.findViewById(R.id.btnConfirm).performClick();
        result(editor, define);
        assertEquals(com.selrabex.imjlib.imjprintsdk.entity.DATATYPE.DATETIME, text.dataType);
    }

    /** the data settings save the tab they are left on: the serial tab makes a serial, an empty key number is 0 */
    @Test
    public void dataSettingsSaveTheTabLeftOpen() {
        LabelEditActivity editor = newLabel();
        insert(editor, 1);
        ElementBase text = editor.m_labelview.m_lb.Elements.get(0);
        editor.m_labelview.m_lb.UnSelectAll();
        tap(editor, text);
        ((android.view.ViewGroup) editor.findViewById(R.id.mcdatatype)).getChildAt(2).performClick();   // data from a source
        editor.findViewById(R.id.imgBtnDataDefine).performClick();
        Activity define = answer(editor);
        com.google.android.material.tabs.TabLayout tabs = define.findViewById(R.id.tabLayout);
        // The tab selected on opening must be the one whose text is the string checked, which is
        // the data-source tab picked just before.
        assertEquals("数据源", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        // The serial tab is found by its text rather than by its index, then selected.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("序列号".equals(tabs.getTabAt(i).getText().toString())) tabs.getTabAt(i).select();
        }
        AppFlow.idle(100);
        define.findViewById(R.id.btnConfirm).performClick();
        result(editor, define);
        // Confirming on the serial tab must set the data type to SERIAL.
        assertEquals(com.selrabex.imjlib.imjprintsdk.entity.DATATYPE.SERIAL, text.dataType);

        // keyAttr is set directly to 7, so that clearing it in the settings can be seen.
        text.keyAttr = 7;                                                      // a key number set before
        ((android.view.ViewGroup) editor.findViewById(R.id.mcdatatype)).getChildAt(2).performClick();
        editor.findViewById(R.id.imgBtnDataDefine).performClick();
        define = answer(editor);
        tabs = define.findViewById(R.id.tabLayout);
        // Tab 6 holds the key field. An empty field must save 0, even though the screen is left
        // with goback rather than confirm.
        tabs.getTabAt(6).select();                                             // the key: its number cleared
        AppFlow.idle(100);
        ((android.widget.EditText) define.findViewById(R.id.editKeyAttr)).setText("");
        define.findViewById(R.id.goback).performClick();
        result(editor, define);
        assertEquals(0, text.keyAttr);
    }

    @Test
    public void renameTheLabelsDataField() {
        LabelEditActivity editor = newLabel();
        editor.findViewById(R.id.iv_attr).performClick();
        AppFlow.idle(100);
        editor.findViewById(R.id.tv_colnames).performClick();                 // the label's fields: PIC
        Dialog define = ShadowDialog.getLatestDialog();
        AppFlow.idle(100);
        // The first child of ll_list is the field list; its row 0 is picked before the edit button
        // is clicked.
        android.widget.ListView rows = (android.widget.ListView) ((android.view.ViewGroup) define.findViewById(R.id.ll_list)).getChildAt(0);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        define.findViewById(R.id.btnedit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) edit.findViewById(R.id.text_content)).setText("NAME");
        edit.findViewById(R.id.iv_confirm).performClick();
        define.findViewById(R.id.btnok).performClick();
        // datafieldName must now hold only NAME.
        assertEquals("[NAME]", editor.m_labelview.m_lb.datafieldName.toString());
    }

    @Test
    public void pickTheFieldsOfTheLabelsDataFile() throws Exception {
        LabelEditActivity editor = newLabel();
        insert(editor, 1);                                     // without a data file there are no fields to pick
        editor.m_labelview.m_lb.UnSelectAll();
        tap(editor, editor.m_labelview.m_lb.Elements.get(0));
        editor.findViewById(R.id.tv_colnames).performClick();
        // Without a data file, tv_colnames must start nothing, so nextIntent returns null.
        assertEquals(null, AppFlow.nextIntent());
        java.io.File xml = new java.io.File(com.selrabex.imjyinid.IMJConfig.getDataPath(""), "staff.xml");
        // An XML file holding one Print record, with name and room, is written to the data path.
        java.nio.file.Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data>"
                + "<Print><name>Li Lei</name><room>A-101</room></Print></Data>").getBytes("UTF-8"));
        // Tool 98 opens the data source screen, which is taken with AppFlow.follow rather than
        // answer.
        insert(editor, 98);                                    // the label's data file: a text of its "name"
        Activity ds = AppFlow.follow();
        android.widget.ExpandableListView files = ds.findViewById(R.id.expandableListView);
        // The children of group 0 are the listed files; the row named staff.xml is clicked at its
        // flat list position.
        for (int i = 0; i < files.getExpandableListAdapter().getChildrenCount(0); i++) {
            View row = files.getExpandableListAdapter().getChildView(0, i, false, null, files);
            if ("staff.xml".equals(((android.widget.TextView) row.findViewById(R.id.textView1)).getText().toString())) {
                files.performItemClick(row, files.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(0, i)), i);
            }
        }
        AppFlow.idle(100);
        // The checkbox tagged name makes a text bound to name, which lands at index 1, after the
        // first text.
        ds.findViewById(R.id.datasource_cktext).findViewWithTag("name").performClick();
        ds.findViewById(R.id.iv_confirm).performClick();
        result(editor, ds);
        ElementBase text = editor.m_labelview.m_lb.Elements.get(1);
        editor.m_labelview.m_lb.UnSelectAll();
        tap(editor, text);

        editor.findViewById(R.id.tv_colnames).performClick();  // the fields of the data file
        Activity pick = answer(editor);
        android.widget.ListView fields = (android.widget.ListView) ((android.view.ViewGroup) pick.findViewById(R.id.bodylayout)).getChildAt(0);
        // Child 1 of the field list adds room to the binding, giving [name, room].
        fields.getChildAt(1).performClick();                   // room too
        AppFlow.screenshot(pick, "datasource_fields");
        pick.findViewById(R.id.goback).performClick();
        result(editor, pick);
        assertEquals("[name, room]", text.binding.toString());
    }

    @Test
    public void logoFromIconLibrary() {
        // StubServer.shared is called before the editor opens.
        imjserver.StubServer.shared();
        LabelEditActivity editor = newLabel();
        insert(editor, 9);
        Activity icons = answer(editor);
        android.widget.ListView list = icons.findViewById(R.id.lv_content_show);
        com.selrabex.imjyinid.cloud.CloudServer.await("the icons", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // the pictures come down after the list; picking the sub-category again shows them
        java.io.File cache = new java.io.File(com.selrabex.imjyinid.IMJConfig.getCachePath());
        // Waits until three .svg files are in the cache folder.
        com.selrabex.imjyinid.cloud.CloudServer.await("the pictures", () -> {
            String[] f = cache.list((d, n) -> n.endsWith(".svg"));
            return f != null && f.length == 3;
        });
        android.widget.ListView sons = icons.findViewById(R.id.lv_title_show);
        // The first item is kept from before the reload, so the reloaded list can be told apart by
        // object identity.
        Object before = list.getAdapter().getItem(0);
        sons.performItemClick(sons.getChildAt(0), 0, 0);
        // the user taps the first icon once the reloaded list shows it (again if it was still drawing);
        // the reply empties and refills the list on its own thread
        com.selrabex.imjyinid.cloud.CloudServer.await("an icon taken", () -> {
            AppFlow.idle(200);
            try {
                Object first = list.getAdapter().getItem(0);
                // The list is not ready while its first item is still the old object, fewer than
                // three rows are laid out, or the item's img is null. An IndexOutOfBoundsException
                // during the refill also counts as not ready.
                if (first == before || list.getChildCount() < 3 || ((java.util.Map<?, ?>) first).get("img") == null) {
                    return false;
                }
            } catch (IndexOutOfBoundsException reloading) {
                return false;
            }
            // The click is repeated on each poll until the result intent carries a non-empty bmp.
            list.getChildAt(0).findViewById(R.id.ll_item).performClick();
            Intent taken = org.robolectric.Shadows.shadowOf(icons).getResultIntent();
            return taken != null && !taken.getStringExtra("bmp").isEmpty();
        });
        AppFlow.screenshot(icons, "icon_select");
        result(editor, icons);
        com.selrabex.imjlib.imjprintsdk.entity.ElementImage logo =
                (com.selrabex.imjlib.imjprintsdk.entity.ElementImage) editor.m_labelview.m_lb.Elements.get(0);
        // The picture element must have imageType 1 and a bitmap wider than zero.
        assertEquals(1, logo.imageType);
        assertTrue(logo.image.getWidth() > 0);
    }

    @Test
    public void everyElementOpensItsPanel() {
        com.selrabex.imjyinid.IMJConfig.bNEWVERSION = true;
        LabelEditActivity editor = newLabel();
        for (int tool : new int[]{1, 2, 3, 5, 6, 8, 14, 17}) {
            insert(editor, tool);
        }
        // a tap reaches the topmost element, so they are taken from the top and then deleted
        List<ElementBase> els = editor.m_labelview.m_lb.Elements;
        // The last element is taken each time, so the tap lands on the topmost one; each pass
        // deletes one element, and the loop ends when the list is empty.
        while (!els.isEmpty()) {
            ElementBase e = els.get(els.size() - 1);
            editor.m_labelview.m_lb.UnSelectAll();
            tap(editor, e);
            // A TABLE need not be selected after the tap; every other type must be.
            assertTrue(e.type.toString(), e.isSelected || e.type == ElementBase.ELEMENTTYPE.TABLE);
            android.view.ViewGroup attrs = editor.findViewById(R.id.ll_attrs);
            // For every element type, ll_attrs must hold exactly one child.
            assertEquals(e.type.toString(), 1, attrs.getChildCount());
            for (int page : new int[]{R.id.img_attrs, R.id.img_possize, R.id.img_format}) {
                View b = attrs.findViewById(page);
                // Pages that a type lacks are skipped.
                if (b != null) {
                    b.performClick();
                }
            }
            // setSelected makes sure that tool 2, delete, acts on this element, including a table.
            e.setSelected();
            top(editor, 2);                                   // delete
            // The list is read again after every delete.
            els = editor.m_labelview.m_lb.Elements;
        }
    }

    @Test
    public void saveAs() {
        LabelEditActivity editor = newLabel();
        insert(editor, 1);
        top(editor, 4);                                       // save as
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dlg.findViewById(R.id.editLabelName)).setText("Shelf");
        dlg.findViewById(R.id.tv_ok).performClick();
        AppFlow.idle(100);
        // Save as with the name Shelf must add a database row found by that name, whose file loads
        // back with a TEXT first.
        com.selrabex.imjyinid.bean.BeanModel row = com.selrabex.imjyinid.database.IMJModelLabelDBSqlite.GetModelInfoByName("Shelf");
        assertTrue(row.localPath, new java.io.File(row.localPath).isFile());
        assertEquals("Shelf", editor.m_labelview.m_lb.LabelName);
        com.selrabex.imjlib.imjprintsdk.entity.LabelModel back = com.selrabex.imjlib.imjprintsdk.entity.LabelXml.loadLabelFromFile(row.localPath);
        assertEquals(ElementBase.ELEMENTTYPE.TEXT, back.Elements.get(0).type);

        // Each format is saved as Shelf plus the radio button's id, which keeps the names apart.
        // The XML file must load as a label and the PNG must decode as a bitmap.
        for (int style : new int[]{R.id.rdXML, R.id.rdPNG}) {   // the label as plain XML, then as a picture
            top(editor, 4);
            dlg = ShadowDialog.getLatestDialog();
            ((android.widget.EditText) dlg.findViewById(R.id.editLabelName)).setText("Shelf" + style);
            ((android.widget.RadioGroup) dlg.findViewById(R.id.rgpFileStyle)).check(style);
            dlg.findViewById(R.id.tv_ok).performClick();
            AppFlow.idle(100);
            String path = com.selrabex.imjyinid.database.IMJModelLabelDBSqlite.GetModelInfoByName("Shelf" + style).localPath;
            assertTrue(path, style == R.id.rdXML
                    ? com.selrabex.imjlib.imjprintsdk.entity.LabelXml.loadLabelFromFile(path).Elements.get(0).type == ElementBase.ELEMENTTYPE.TEXT
                    : android.graphics.BitmapFactory.decodeFile(path).getWidth() > 0);
        }
    }

    @Test
    public void aNameWithAQuoteIsListedAsTyped() {
        LabelEditActivity editor = newLabel();
        insert(editor, 1);
        top(editor, 4);                                       // save as
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dlg.findViewById(R.id.editLabelName)).setText("Jo's shelf");
        dlg.findViewById(R.id.tv_ok).performClick();
        AppFlow.idle(100);
        // The name with an apostrophe must be saved, found in the home list by contains, and
        // reopened with the same name.
        assertEquals("Jo's shelf", reopen(editor, "Jo's shelf").m_labelview.m_lb.LabelName);
    }

    @Test
    public void typeTheText() {
        LabelEditActivity editor = newLabel();
        insert(editor, 1);
        ElementBase text = editor.m_labelview.m_lb.Elements.get(0);
        editor.m_labelview.m_lb.UnSelectAll();
        touch(editor, text);                                  // a double tap opens the input
        touch(editor, text);
        AppFlow.idle(100);
        Dialog input = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) input.findViewById(R.id.text_content)).setText("Hello label");
        input.findViewById(R.id.iv_confirm).performClick();
        // Both content and data must hold the typed text.
        assertEquals("Hello label", text.content);
        assertEquals("Hello label", text.data);
    }

    /** the label content screen shows the first stored label, the Shipping sample, with its own text */
    @Test
    public void theContentScreenShowsTheLabelsText() {
        Activity home = com.selrabex.imjyinid.DataFlow.startApp();
        // The content screen is started from the home screen and taken with follow; the first
        // child of lblview must be an EditText.
        home.startActivity(new Intent(home, IMJEditorContentActivity.class));
        android.view.ViewGroup lbl = AppFlow.follow().findViewById(R.id.lblview);
        assertEquals("To: Warehouse 3", ((android.widget.EditText) lbl.getChildAt(0)).getText().toString());
    }

    /** a text turned to 90° on its position page and turned once more with the align tools lies at 180° */
    @Test
    public void aTextTurnedOnItsPanelTurnsOnFromThere() {
        LabelEditActivity editor = newLabel();
        editor.findViewById(R.id.more).performClick();          // put align in the top bar
        Activity tools = answer(editor);
        ((android.view.ViewGroup) tools.findViewById(R.id.u2).findViewWithTag("8")).getChildAt(1).performClick();
        tools.findViewById(R.id.btn_confirm).performClick();
        result(editor, tools);
        insert(editor, 1);
        ElementBase text = editor.m_labelview.m_lb.Elements.get(0);
        editor.m_labelview.m_lb.UnSelectAll();
        tap(editor, text);
        View attrs = editor.findViewById(R.id.ll_attrs);
        attrs.findViewById(R.id.img_possize).performClick();
        ((android.view.ViewGroup) attrs.findViewById(R.id.mcRotation)).getChildAt(1).performClick();   // 90°
        // Tool 8 opens the align tools, where tag 10 turns the text one more quarter turn, from 90
        // to 180.
        top(editor, 8);
        editor.findViewById(R.id.aligntool).findViewWithTag("10").performClick();   // turn
        AppFlow.idle(100);
        assertEquals(180, editor.m_labelview.m_lb.Elements.get(0).Rotation);
    }
}
