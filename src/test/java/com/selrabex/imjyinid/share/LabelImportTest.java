package com.selrabex.imjyinid.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.selrabex.imjlib.imjprintsdk.entity.ElementText;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.DataFlow;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.database.IMJModelLabelDBSqlite;
import com.selrabex.imjyinid.database.IMJModelLabelFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** A label file opened with the app (ACTION_VIEW, as QQ does) becomes a new label on the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LabelImportTest {

    @Test
    public void aLabelFileOpenedWithTheAppIsSavedAsANewLabel() throws Exception {
        MainActivity main = DataFlow.startApp();
        Application app = RuntimeEnvironment.getApplication();
        LabelModel label = new LabelModel("Tag", 40, 30);
        label.addFrontList(ElementText.newText(label, "Shelf 7", 2f, 2f));
        File dir = new File(app.getFilesDir(), "qq");
        File xlsd = new File(IMJModelLabelFile.saveModelToFile(label, dir.getPath() + "/", "ShelfTag", 0));
        Uri uri = FileProvider.getUriForFile(app, "com.selrabex.imjyinid.FileProvider", xlsd);

        Intent view = new Intent(Intent.ACTION_VIEW).setClass(app, IMJFileImportPreviewActivity.class).setData(uri);
        IMJFileImportPreviewActivity preview = AppFlow.launch(IMJFileImportPreviewActivity.class, view);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ll_returnfile).getVisibility());
        AppFlow.screenshot(preview, "import_label_preview");
        preview.findViewById(R.id.ll_returnfile).performClick();
        AppFlow.idle(500);

        BeanModel saved = IMJModelLabelDBSqlite.GetModelInfoByName("ShelfTag");
        assertNotNull(saved);
        LabelModel reopened = com.selrabex.imjlib.imjprintsdk.entity.LabelXml.loadLabelFromFile(saved.localPath);
        assertEquals("Shelf 7", reopened.Elements.get(0).content);
        assertTrue(preview.isFinishing());
    }
}
