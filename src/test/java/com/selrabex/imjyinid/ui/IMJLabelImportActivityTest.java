package com.selrabex.imjyinid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.selrabex.imjlib.imjprintsdk.entity.ElementText;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.DataFlow;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.database.IMJModelLabelFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Picking a .xlsd label file with the file dialog, for the editor to load it (its request 191). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class IMJLabelImportActivityTest {

    @Test
    public void aLabelFilePickedInTheFileDialogOpensInTheEditor() {
        LabelEditActivity editor = DataFlow.newLabel(DataFlow.host());
        LabelModel label = new LabelModel("Bin", 40, 30);
        label.addFrontList(ElementText.newText(label, "Bin 12", 2f, 2f));
        IMJModelLabelFile.saveModelToUid(label, AppIMJEditor.getInst().getUid(), "Bin", 0);

        editor.startActivityForResult(new Intent(editor, IMJLabelImportActivity.class), 191);
        IMJLabelImportActivity pick = (IMJLabelImportActivity) AppFlow.follow();
        pick.findViewById(R.id.button_openfile).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ListView files = findList(dlg.getWindow().getDecorView());
        for (int i = 0; i < files.getCount(); i++) {
            if ("Bin.xlsd".equals(((Map<?, ?>) files.getItemAtPosition(i)).get("name"))) {
                files.performItemClick(null, i, i);
                break;
            }
        }
        assertTrue(pick.isFinishing());
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        AppFlow.idle(100);
        assertEquals("Bin 12", editor.m_labelview.m_lb.Elements.get(0).content);
    }

    private static ListView findList(android.view.View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
