/*
 * Checks the cloud template screen from home against the seeded server data: the category tree,
 * the template list, search, template details, and starting a new label from a template. A second
 * test calls IMJEditNewLabel.doEditNew directly with a template that has no size. The
 * package-level helpers names and position read list adapters, and CloudCategoryTest also uses
 * names.
 */
package com.selrabex.imjyinid.cloud;

import static com.selrabex.imjyinid.cloud.CloudServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.ui.LabelEditActivity;
import com.selrabex.imjyinid.widget.CTreeNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class IMJCloudFileActivityTest
{
    @After
    public void close()
    {
        AppFlow.closeAll();
    }

    /**
     * From home: the cloud button shows the server's category tree and the templates of the first
     * category; picking another category and searching change the list; a template's details
     * show what the server has and "new from template" opens the editor on the downloaded file.
     */
    @Test
    public void browseTemplatesAndStartALabelFromOne() throws Exception
    {
        MainActivity home = CloudServer.home();
        home.findViewById(R.id.iv_cloud).performClick();
        // AppFlow.follow hands back the activity that the home screen's click started.
        IMJCloudFileActivity cloud = (IMJCloudFileActivity) AppFlow.follow();
        ListView tree = cloud.findViewById(R.id.treelist);
        ListView labels = cloud.findViewById(R.id.lv_labels);
        // names joins labels with commas, so equality with a single name means the list holds
        // exactly that one template.
        await("first category's templates", () -> names(labels).equals("快递面单"));

        // position finds the tree row by node name, and the same index is passed as both position
        // and id.
        int price = position(tree, "价签");
        tree.performItemClick(null, price, price);
        await("price tag templates", () -> names(labels).equals("商品价签"));

        ((EditText) cloud.findViewById(R.id.tv_search)).setText("面单");
        cloud.findViewById(R.id.iv_search).performClick();
        await("search result", () -> names(labels).equals("快递面单"));
        // The counter line reports the size of the search result, one template here.
        assertEquals("Templates: 1", ((TextView) cloud.findViewById(R.id.tv_statics)).getText().toString());

        View item = labels.getAdapter().getView(0, null, labels);
        item.findViewById(R.id.ll_gridview_item).performClick();
        // Idling lets the click's posted work run before the started details screen is followed.
        AppFlow.idle(0);
        IMJCloudModelDetailsShowActivity details = (IMJCloudModelDetailsShowActivity) AppFlow.follow();
        TextView name = details.findViewById(R.id.tv_show_tag_details_name);
        // The details are filled in only after the server answers, so the name is awaited before
        // its value is checked.
        await("template details", () -> name.getText().length() > 0);
        assertEquals("快递面单", name.getText().toString());
        assertEquals("60x40", ((TextView) details.findViewById(R.id.tv_show_tag_details_size)).getText().toString());

        details.findViewById(R.id.btn_newedit).performClick();
        // A one-element array lets the lambda keep the intent it polled for.
        Intent[] editor = new Intent[1];
        await("editor started", () -> (editor[0] = AppFlow.nextIntent()) != null);
        assertEquals(LabelEditActivity.class.getName(), editor[0].getComponent().getClassName());
        assertEquals("newcopy", editor[0].getStringExtra("action"));
        // The file handed to the editor must match the seed template byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/imjserver/seed/express.xml").toPath()),
                Files.readAllBytes(new File(editor[0].getStringExtra("xmlpath")).toPath()));
    }

    /** a template whose size is empty opens the editor at the editor's default size */
    @Test
    public void aTemplateWithoutASizeOpensTheEditor()
    {
        MainActivity home = CloudServer.home();
        BeanModel template = new BeanModel();
        template.setLabelName("空白");
        IMJEditNewLabel.doEditNew(home, template, null, 2, 5, 3, 1);
        LabelEditActivity editor = (LabelEditActivity) AppFlow.follow();
        // Width is a float, so it is compared with a 0.01 tolerance.
        assertEquals(60f, editor.m_labelview.m_lb.Width, 0.01f);
    }

    /**
     * Joins the label name of every adapter item with commas, for example items A and B give
     * "A,B". It returns an empty string when the list has no adapter or no items, and every item
     * must be a BeanModel.
     */
    static String names(ListView list)
    {
        StringBuilder sb = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
        {
            sb.append(i > 0 ? "," : "").append(((BeanModel) adapter.getItem(i)).getLabelName());
        }
        return sb.toString();
    }

    /**
     * Returns the index of the first CTreeNode whose name equals name. It throws AssertionError
     * when none matches, so a missing category fails the test at once.
     */
    static int position(ListView tree, String name)
    {
        for (int i = 0; i < tree.getAdapter().getCount(); i++)
        {
            if (name.equals(((CTreeNode) tree.getAdapter().getItem(i)).getName()))
            {
                return i;
            }
        }
        throw new AssertionError("no tree node " + name);
    }
}
