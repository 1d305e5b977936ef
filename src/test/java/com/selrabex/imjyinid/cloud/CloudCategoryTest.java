package com.selrabex.imjyinid.cloud;

import static com.selrabex.imjyinid.cloud.CloudServer.await;
import static com.selrabex.imjyinid.cloud.CloudServer.dialog;
import static com.selrabex.imjyinid.cloud.CloudServer.modal;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import imjserver.Call;
import imjserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CloudCategoryTest
{
    /**
     * A signed-in brand user adds a category (an empty name is refused), renames it, moves a
     * template into it and removes another; each dialog's answer is what the server keeps.
     */
    @Test
    public void addRenameMoveAndRemoveCategories()
    {
        Store store = CloudServer.server().store;
        store.insert("model", Call.obj("id", "CATTEST000000001", "zone", IMJConfig.zone, "category", "测试/旧", "name", "待移动",
                "size", "30x20", "file", "", "img", ""));
        CloudServer.home().findViewById(R.id.iv_cloud).performClick();
        CloudServer.signIn("200002", "u200002key");
        IMJCloudFileActivity cloud = (IMJCloudFileActivity) AppFlow.follow();

        modal(() -> DialogLabelModelTypeAdd.show(cloud, IMJConfig.zone), () -> answer("", null, R.id.btnok));
        await("refusal", () -> "分类名不能为空".equals(ShadowToast.getTextOfLatestToast()));

        modal(() -> DialogLabelModelTypeAdd.show(cloud, IMJConfig.zone), () -> answer("测试/饮料", null, R.id.btnok));
        await("added", () -> category(store, "测试/饮料"));
        modal(() -> DialogLabelModelTypeAdd.show(cloud, IMJConfig.zone), () -> answer("测试/空", null, R.id.btnok));
        await("added", () -> category(store, "测试/空"));

        modal(() -> DialogLabelModelTypeRename.show(cloud, 0), () -> answer("测试/饮料", "测试/果汁", R.id.btnok));
        await("renamed", () -> category(store, "测试/果汁") && !category(store, "测试/饮料"));

        modal(() -> DialogLabelModelRenameType.show(cloud, "CATTEST000000001"), () -> answer("", "测试/果汁", R.id.btnok));
        await("moved", () -> "测试/果汁".equals(Store.str(store.first("model", r -> "CATTEST000000001".equals(Store.str(r, "id"))), "category")));

        modal(() -> DialogLabelModelTypeRemove.show(cloud, 0), () -> answer("测试/空", null, R.id.btnok));
        await("removed", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(category(store, "测试/空"));
        assertTrue(category(store, "测试/果汁"));
    }

    /** types into the dialog's fields (editText, then editID or editNew) and taps a button */
    private static void answer(String first, String second, int button)
    {
        EditText edit = dialog().findViewById(R.id.editText);
        edit.setText(first);
        EditText other = dialog().findViewById(second == null ? R.id.editID : R.id.editNew);
        if (second != null)
        {
            other.setText(second);
        }
        dialog().findViewById(button).performClick();
    }

    private static boolean category(Store store, String path)
    {
        return store.first("category", r -> path.equals(Store.str(r, "path"))) != null;
    }
}
