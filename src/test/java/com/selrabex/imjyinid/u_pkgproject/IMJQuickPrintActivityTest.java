package com.selrabex.imjyinid.u_pkgproject;

import static com.selrabex.imjyinid.cloud.CloudServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.cloud.CloudServer;
import com.selrabex.imjyinid.more.DialogMainMoreFunction;
import com.selrabex.imjyinid.widget.CTreeNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class IMJQuickPrintActivityTest
{
    /** quick print (More 15) lists the server's quick categories and their templates; a tap fetches the template for printing */
    @Test
    public void fetchesATemplateOfAQuickCategory() throws Exception
    {
        DialogMainMoreFunction.goQuickPrint(CloudServer.home());
        IMJQuickPrintActivity quick = (IMJQuickPrintActivity) AppFlow.follow();
        ListView tree = quick.findViewById(R.id.treelist);
        ListView labels = quick.findViewById(R.id.lv_labels);
        await("templates", () -> labels.getAdapter().getCount() == 1);
        assertEquals("快捷打印", ((CTreeNode) tree.getAdapter().getItem(0)).getName());
        assertEquals("资产", ((CTreeNode) tree.getAdapter().getItem(1)).getName());
        BeanModel template = (BeanModel) labels.getAdapter().getItem(0);
        assertEquals("固定资产", template.getLabelName());

        labels.getAdapter().getView(0, null, labels).findViewById(R.id.ll_gridview_item).performClick();
        File file = new File(IMJConfig.getTempPath(), template.getModelId() + ".xlsd");
        byte[] seed = Files.readAllBytes(new File("stubs/imjserver/seed/asset.xlsd").toPath());
        await("template fetched", () -> file.length() == seed.length);
        assertArrayEquals(seed, Files.readAllBytes(file.toPath()));
    }
}
