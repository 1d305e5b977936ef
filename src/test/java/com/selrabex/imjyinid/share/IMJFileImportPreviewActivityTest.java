package com.selrabex.imjyinid.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import com.selrabex.imjlib.bean.BeanExcel;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.DataFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IMJFileImportPreviewActivityTest {

    @Test
    public void aSpreadsheetSharedToTheAppIsPreviewedAndImportedAsDataFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File xls = new File(app.getFilesDir(), "wechat/goods.xls");
        DataFlow.sheet(new HSSFWorkbook(), xls, new String[][]{{"name", "code"}, {"Apple", "A1"}, {"Pear", "P2"}});
        Uri uri = FileProvider.getUriForFile(app, "com.selrabex.imjyinid.FileProvider", xls);
        Intent send = new Intent(Intent.ACTION_SEND).setClass(app, IMJFileImportPreviewActivity.class)
                .putExtra(Intent.EXTRA_STREAM, uri).setType("application/vnd.ms-excel");

        IMJFileImportPreviewActivity preview = AppFlow.launch(IMJFileImportPreviewActivity.class, send);

        GridView grid = preview.findViewById(R.id.grid);
        assertEquals(3, grid.getNumColumns());
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals("Apple", ((BeanExcel.BeanExcelCell) grid.getAdapter().getItem(4)).value);

        preview.findViewById(R.id.btn_import).performClick();

        File imported = new File(IMJConfig.getDataPath(AppIMJEditor.getInst().getUid()), "goods.xls");
        assertTrue(imported.exists());
        assertEquals(imported.getPath(), ImportFile.getImportFile());
        assertTrue(preview.isFinishing());
    }
}
