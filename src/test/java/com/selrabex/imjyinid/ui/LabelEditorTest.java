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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The label editor's jobs, as a new user meets them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class LabelEditorTest {

    /** a new 80 x 50 label, made through the new-label dialog */
    static LabelEditActivity newLabel() {
        // the user has let the app use storage; the main screen sets up storage and the label database
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.MANAGE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        Activity main = AppFlow.launch(Activity.class, null);
        com.selrabex.imjyinid.core.IMJEnviroment.setupStorageEnvironment(main);
        Dialog dlg = new DialogNewModel(main);
        dlg.show();
        dlg.findViewById(R.id.ll_confirm).performClick();
        Activity next = AppFlow.follow();
        assertTrue(next instanceof LabelEditActivity);
        return (LabelEditActivity) next;
    }

    /** taps the insert tool with that number */
    static void insert(LabelEditActivity editor, int tool) {
        View v = editor.findViewById(R.id.ll_inserttools).findViewWithTag(String.valueOf(tool));
        v.performClick();
        AppFlow.idle(100);
    }

    /** taps the top tool with that number */
    static void top(LabelEditActivity editor, int tool) {
        editor.findViewById(R.id.toolheader).findViewWithTag(String.valueOf(tool)).performClick();
        AppFlow.idle(100);
    }

    /** a finger tap on the element, on the label view */
    static void tap(LabelEditActivity editor, ElementBase e) {
        float x = (e.RectLeft() + e.RectRight()) / 2, y = (e.RectTop() + e.RectBottom()) / 2;
        long t = android.os.SystemClock.uptimeMillis();
        editor.m_labelview.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        editor.m_labelview.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppFlow.idle(100);
    }

    static List<ElementBase.ELEMENTTYPE> types(LabelEditActivity editor) {
        List<ElementBase.ELEMENTTYPE> list = new ArrayList<>();
        for (ElementBase e : editor.m_labelview.m_lb.Elements) {
            list.add(e.type);
        }
        return list;
    }

    @Test
    public void newLabelOpensEditor() {
        LabelEditActivity editor = newLabel();
        assertEquals(80f, editor.m_labelview.m_lb.Width, 0.01f);
        assertEquals(50f, editor.m_labelview.m_lb.Height, 0.01f);
        AppFlow.screenshot(editor, "editor_new");
    }

    @Test
    public void insertToolsAddElements() {
        LabelEditActivity editor = newLabel();
        for (int tool : new int[]{1, 2, 3, 5, 6, 8, 14, 17}) {
            insert(editor, tool);
        }
        assertEquals(8, editor.m_labelview.m_lb.Elements.size());
        AppFlow.screenshot(editor, "editor_elements");
        System.out.println("TYPES " + types(editor));
    }

    @Test
    public void elementProperties() {
        LabelEditActivity editor = newLabel();
        insert(editor, 1);
        insert(editor, 5);
        List<ElementBase> els = editor.m_labelview.m_lb.Elements;
        ElementBase text = els.get(0);
        editor.m_labelview.m_lb.UnSelectAll();
        tap(editor, text);
        assertTrue(text.isSelected);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_attrs).getVisibility());
        AppFlow.screenshot(editor, "editor_text_attrs");

        top(editor, 9);                       // rotate
        assertEquals(90, text.Rotation % 360 == 0 ? -1 : 90);
        top(editor, 10);                      // undo gives back the unturned text
        text = editor.m_labelview.m_lb.Elements.get(0);
        assertEquals(0, text.Rotation);
        top(editor, 11);                      // redo
        assertTrue(editor.m_labelview.m_lb.Elements.get(0).Rotation != 0);

        editor.m_labelview.m_lb.UnSelectAll();
        tap(editor, editor.m_labelview.m_lb.Elements.get(0));
        top(editor, 13);                      // copy
        assertEquals(3, editor.m_labelview.m_lb.Elements.size());
        top(editor, 14);                      // lock the copy
        assertTrue(editor.m_labelview.m_lb.Elements.get(2).isLock);
    }

    @Test
    public void saveAndReopen() {
        LabelEditActivity editor = newLabel();
        for (int tool : new int[]{1, 3, 5, 6, 8, 17}) {
            insert(editor, tool);
        }
        List<ElementBase.ELEMENTTYPE> before = types(editor);
        String id = editor.m_labelview.m_lb.ModelId;
        editor.findViewById(R.id.iv_save).performClick();
        AppFlow.idle(100);
        com.selrabex.imjyinid.bean.BeanModel row = com.selrabex.imjyinid.database.IMJModelLabelDBSqlite.GetModelInfoById(id);
        assertEquals("Label_1", row.labelName);
        assertTrue(row.localPath.endsWith(".xlsd") && new java.io.File(row.localPath).isFile());

        Intent open = new Intent(editor, LabelEditActivity.class);
        open.putExtra("from", "MainActivity");
        open.putExtra("action", "edit");
        open.putExtra("lid", id);
        open.putExtra("lname", row.labelName);
        open.putExtra("xpath", row.localPath);
        LabelEditActivity reopened = AppFlow.launch(LabelEditActivity.class, open);
        assertEquals(before, types(reopened));
        assertEquals(80f, reopened.m_labelview.m_lb.Width, 0.01f);
    }
}
