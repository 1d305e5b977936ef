package com.selrabex.imjyinid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The label editor's jobs, from the main screen's buttons as a new user meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelEditorTest {

    @Test
    public void newLabelOpensEditor() {
        MainActivity main = AppFlow.launch(MainActivity.class, null);
        main.findViewById(R.id.iv_newer).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        dlg.findViewById(R.id.ll_confirm).performClick();
        Activity next = AppFlow.follow();
        assertTrue(next instanceof LabelEditActivity);
        LabelEditActivity editor = (LabelEditActivity) next;
        assertEquals(80f, editor.m_labelview.m_lb.Width, 0.01f);
        assertEquals(50f, editor.m_labelview.m_lb.Height, 0.01f);
        AppFlow.screenshot(editor, "editor_new");
    }
}
