package com.selrabex.imjyinid.cloud;

import static com.selrabex.imjyinid.cloud.CloudServer.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import imjserver.Call;
import imjserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CloudCategoryTest
{
    @After
    public void close()
    {
        AppFlow.closeAll();
    }

    /**
     * A signed-in brand user adds a category (an empty name is refused), renames it, moves a
     * template into it and removes another; each dialog's answer is what the server keeps.
     */
    @Test
    public void addRenameMoveAndRemoveCategories() throws Exception
    {
        Store store = CloudServer.server().store;
        store.insert("model", Call.obj("id", "CATTEST000000001", "zone", IMJConfig.zone, "category", "测试/旧", "name", "待移动",
                "size", "30x20", "file", "", "img", ""));
        CloudServer.home().findViewById(R.id.iv_cloud).performClick();
        CloudServer.signIn("200002", "u200002key");
        IMJCloudFileActivity cloud = (IMJCloudFileActivity) AppFlow.follow();

        AppFlow.clickAndAnswer(cloud.findViewById(R.id.btnTypeAdd), typing("", null));
        await("refusal", () -> "分类名不能为空".equals(ShadowToast.getTextOfLatestToast()));

        AppFlow.clickAndAnswer(cloud.findViewById(R.id.btnTypeAdd), typing("测试/饮料", null));
        await("added", () -> category(store, "测试/饮料"));
        AppFlow.clickAndAnswer(cloud.findViewById(R.id.btnTypeAdd), typing("测试/空", null));
        await("added", () -> category(store, "测试/空"));

        AppFlow.clickAndAnswer(cloud.findViewById(R.id.btnTypeRename), typing("测试/饮料", "测试/果汁"));
        await("renamed", () -> category(store, "测试/果汁") && !category(store, "测试/饮料"));

        ((EditText) cloud.findViewById(R.id.tv_search)).setText("待移动");
        cloud.findViewById(R.id.iv_search).performClick();
        ListView labels = cloud.findViewById(R.id.lv_labels);
        await("the template found", () -> IMJCloudFileActivityTest.names(labels).equals("待移动"));
        AppFlow.clickAndAnswer(labels.getAdapter().getView(0, null, labels).findViewById(R.id.iv_move), typing("", "测试/果汁"));
        await("moved", () -> "测试/果汁".equals(Store.str(store.first("model", r -> "CATTEST000000001".equals(Store.str(r, "id"))), "category")));

        AppFlow.clickAndAnswer(cloud.findViewById(R.id.btnTypeRemove), typing("测试/空", null));
        await("removed", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(category(store, "测试/空"));
        assertTrue(category(store, "测试/果汁"));
    }

    /** types into the dialog's fields (editText, and editNew unless null) and taps OK */
    private static Consumer<Dialog> typing(String first, String second)
    {
        return prompt -> {
            ((EditText) prompt.findViewById(R.id.editText)).setText(first);
            if (second != null)
            {
                ((EditText) prompt.findViewById(R.id.editNew)).setText(second);
            }
            prompt.findViewById(R.id.btnok).performClick();
        };
    }

    private static boolean category(Store store, String path)
    {
        return store.first("category", r -> path.equals(Store.str(r, "path"))) != null;
    }
}
