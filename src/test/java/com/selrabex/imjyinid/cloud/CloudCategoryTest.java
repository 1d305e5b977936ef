/*
 * Drives category management on the cloud template screen against the StubServer and checks each
 * change in the server's Store, not only in the UI. The test seeds one template row, signs in, and
 * switches on advanced mode from the personal centre's settings. It then works the add, rename,
 * move and remove tools. Each tool's dialog is answered by a Consumer built by typing, and each
 * server change is awaited by polling the Store through category or a lookup by id.
 */
package com.selrabex.imjyinid.cloud;

import static com.selrabex.imjyinid.cloud.CloudServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.personal.Account;
import com.selrabex.imjyinid.personal.IMJPersonalActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import imjserver.Call;
import imjserver.Store;
import imjserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CloudCategoryTest
{
    @After
    public void close()
    {
        Account.closeAll();
    }

    /**
     * The seed's brand user (company 9999) signs in, turns on advanced mode and, with the cloud
     * screen's tools, adds a category (an empty name is refused), renames it, moves a template
     * into it and removes another; the server keeps each change. An ordinary user then sees none
     * of the tools.
     */
    @Test
    public void brandUserManagesCategories() throws Exception
    {
        StubServer server = Account.server();
        Store store = server.store;
        Activity main = Account.home();
        // The row gets a fixed id so the move step can find it in the Store again. Its starting
        // category is none of the ones the test creates, so a changed category field proves the
        // move.
        store.insert("model", Call.obj("id", "CATTEST000000001", "zone", IMJConfig.zone, "category", "测试/旧", "name", "待移动",
                "size", "30x20", "file", "", "img", ""));
        IMJPersonalActivity centre = Account.signIn((IMJPersonalActivity) Account.tapHome(main, R.id.iv_person), server, "13999999999");
        // Advanced mode is switched on in settings before the cloud screen is opened, and the
        // bottom tools are then expected to be visible.
        centre.findViewById(R.id.tv_config).performClick();
        Account.next().findViewById(R.id.chkusenotestfunc).performClick();
        IMJCloudFileActivity cloud = (IMJCloudFileActivity) Account.tapHome(main, R.id.iv_cloud);
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.ll_bottomtools).getVisibility());

        // An empty first field must be refused. The await polls the latest toast text because
        // nothing reaches the Store.
        AppFlow.clickAndAnswer(cloud.findViewById(R.id.btnTypeAdd), typing("", null));
        await("refusal", () -> "分类名不能为空".equals(ShadowToast.getTextOfLatestToast()));

        AppFlow.clickAndAnswer(cloud.findViewById(R.id.btnTypeAdd), typing("测试/饮料", null));
        await("added", () -> category(store, "测试/饮料"));
        // This second category exists only to be removed later, so the remove step never touches
        // the category the template moves into.
        AppFlow.clickAndAnswer(cloud.findViewById(R.id.btnTypeAdd), typing("测试/空", null));
        await("added", () -> category(store, "测试/空"));

        // Rename takes the old path in editText and the new one in editNew. The check needs both
        // the new row present and the old row gone.
        AppFlow.clickAndAnswer(cloud.findViewById(R.id.btnTypeRename), typing("测试/饮料", "测试/果汁"));
        await("renamed", () -> category(store, "测试/果汁") && !category(store, "测试/饮料"));

        ((EditText) cloud.findViewById(R.id.tv_search)).setText("待移动");
        // Searching for the seeded template's name narrows the list to that single row, so row 0
        // is the template to move.
        cloud.findViewById(R.id.iv_search).performClick();
        ListView labels = cloud.findViewById(R.id.lv_labels);
        await("the template found", () -> IMJCloudFileActivityTest.names(labels).equals("待移动"));
        // getView builds a row for position 0 straight from the adapter, and its move icon is
        // clicked there.
        View move = labels.getAdapter().getView(0, null, labels).findViewById(R.id.iv_move);
        assertEquals(View.VISIBLE, move.getVisibility());
        // Move leaves editText empty and takes the target category in editNew.
        AppFlow.clickAndAnswer(move, typing("", "测试/果汁"));
        // Success is read from the template's own row: its category field must now hold the
        // renamed path.
        await("moved", () -> "测试/果汁".equals(Store.str(store.first("model", r -> "CATTEST000000001".equals(Store.str(r, "id"))), "category")));

        AppFlow.clickAndAnswer(cloud.findViewById(R.id.btnTypeRemove), typing("测试/空", null));
        // The remove step waits for its success toast, then checks that only the empty category is
        // gone from the Store.
        await("removed", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(category(store, "测试/空"));
        assertTrue(category(store, "测试/果汁"));

        // another user signs in on the phone: no tools
        Account.addUser(centre, server, "13900000021");
        IMJCloudFileActivity other = (IMJCloudFileActivity) Account.tapHome(main, R.id.iv_cloud);
        ListView list = other.findViewById(R.id.lv_labels);
        // Waiting for at least one row makes sure the adapter is filled before row 0 is built.
        await("templates", () -> list.getCount() > 0);
        assertEquals(View.GONE, other.findViewById(R.id.ll_bottomtools).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_move).getVisibility());
    }

    /** types into the dialog's fields (editText, and editNew unless null) and taps OK */
    private static Consumer<Dialog> typing(String first, String second)
    {
        // Builds the answer that AppFlow.clickAndAnswer applies to the dialog: it fills the fields
        // and taps btnok, so each call submits the prompt.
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
        // True when any category row's path equals the given path exactly. Store.first yields null
        // when no row matches.
        return store.first("category", r -> path.equals(Store.str(r, "path"))) != null;
    }
}
