package com.selrabex.imjyinid.datasrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrabex.imjlib.bean.DataRow;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** The data source screen: its files, the table of the chosen one, deleting it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class IMJDatasourceLabelActvityTest {

    @Test
    public void anXmlDataFileIsShownAsATableAndCanBeDeleted() throws Exception {
        LabelEditActivity editor = DataSourceBatchPrintTest.newLabel();
        File xml = new File(IMJConfig.getDataPath(""), "staff.xml");
        try (FileOutputStream out = new FileOutputStream(xml)) {
            out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data>"
                    + "<Print><name>Li Lei</name><room>A-101</room></Print>"
                    + "<Print><name>Han Meimei</name><room>B-202</room></Print></Data>").getBytes(StandardCharsets.UTF_8));
        }

        IMJDatasourceLabelActvity ds = DataSourceBatchPrintTest.openDataSource(editor, "staff.xml");
        ListView rows = ds.findViewById(R.id.datasource_list);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("B-202", ((DataRow) rows.getAdapter().getItem(1)).get(1));
        LinearLayout header = ds.findViewById(R.id.datasource_header).findViewById(R.id.mhsbody);
        assertEquals("room", ((TextView) header.getChildAt(1)).getText().toString());
        AppFlow.screenshot(ds, "datasource_xml");

        ds.findViewById(R.id.iv_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(100);
        assertFalse(xml.exists());
        assertTrue(ds.isFinishing());
        assertEquals("", shadowOf(ds).getResultIntent().getStringExtra("uri"));
    }
}
