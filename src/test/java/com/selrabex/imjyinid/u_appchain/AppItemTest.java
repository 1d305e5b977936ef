/*
 * Builds an app item end to end through the app-chain screens and checks what it shows and what
 * the stub server stores. The item helper chains the steps: a new chain and app, then an item
 * named by the caller and saved to the server. It then opens the item's setting page, where the
 * first home label is picked and two table columns are added, and ends on the view page. One case
 * checks the label file named on the server and the two columns shown. The other feeds a
 * spreadsheet twice as the data source and checks the row count after each pick.
 */
package com.selrabex.imjyinid.u_appchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import imjserver.Store;
import imjserver.StubServer;

/**
 * An app's item: a label from the home screen's labels plus a data table of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AppItemTest {
    @After
    public void tearDown() {
        ChainFlow.close();
    }

    /**
     * Returns the first appchainitem record whose name matches; item waits until this is non-null
     * as the sign that the save reached the server.
     */
    static JsonObject serverItem(String name) {
        return StubServer.shared().store.first("appchainitem", r -> name.equals(Store.str(r, "name")));
    }

    /** a new app's item, given the first home label and two columns, on its record page */
    static Activity item(String name) {
        Activity apps = AppChainTest.apps("仓库链");
        apps.findViewById(R.id.iv_newer).performClick();
        Activity app = ChainFlow.next();
        ((TextView) app.findViewById(R.id.ed_projectname)).setText("货架");
        app.findViewById(R.id.btn_save).performClick();
        TextView appId = app.findViewById(R.id.ed_projectid);
        assertTrue(ChainFlow.until(() -> !"999999".equals(appId.getText().toString()), 5000));
        app.findViewById(R.id.fab).performClick();
        Activity items = ChainFlow.next();
        items.findViewById(R.id.iv_newer).performClick();
        Activity item = ChainFlow.next();
        ChainFlow.page(item).findViewById(R.id.iv_itemname).performClick();
        // The name is typed into the input that the item-name control opens.
        ChainFlow.type(name);
        ChainFlow.page(item).findViewById(R.id.btn_save).performClick();
        assertTrue(ChainFlow.until(() -> serverItem(name) != null, 5000));

        item.findViewById(R.id.ll_upchain).performClick();
        items = ChainFlow.next();
        // The item is reopened from the list row that carries its name before its settings are
        // edited.
        ChainFlow.row(items.findViewById(R.id.project_list), name).performClick();
        items.findViewById(R.id.btngo).performClick();
        item = ChainFlow.next();
        ChainFlow.page(item).findViewById(R.id.btn_gosetting).performClick();
        AppFlow.idle(100);
        View setting = ChainFlow.page(item);
        setting.findViewById(R.id.ib_labelsel).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_myfiles)).performItemClick(null, 0, 0);
        setting.findViewById(R.id.iv_dbconfig).performClick();
        Dialog table = ShadowDialog.getLatestDialog();
        // remove with no column picked removes nothing
        table.findViewById(R.id.btnRemove).performClick();
        // Two adds give the two columns that the body is later checked for.
        table.findViewById(R.id.btnAdd).performClick();
        table.findViewById(R.id.btnAdd).performClick();
        table.findViewById(R.id.btnConfirm).performClick();
        setting.findViewById(R.id.btn_save).performClick();
        AppFlow.screenshot(item, "appchain-item-setting");
        setting.findViewById(R.id.btn_goview).performClick();
        Activity shown = item;
        // The view page is ready only once it holds a tv_pos view, which both tests read.
        assertTrue(ChainFlow.until(() -> ChainFlow.page(shown) != null && ChainFlow.page(shown).findViewById(R.id.tv_pos) != null, 5000));
        return item;
    }

    @Test
    public void itemGetsALabelAndADataTable() {
        Activity item = item("A区标签");
        // The server record's others field must name an .xlsd file, the label picked in item.
        assertTrue(Store.str(serverItem("A区标签"), "others").contains(".xlsd"));
        View browser = ChainFlow.page(item);
        // Two children in the body match the two columns added in item.
        assertEquals(2, ((ViewGroup) browser.findViewById(R.id.mhsbody)).getChildCount());
        assertEquals("1[0]/0", ((TextView) browser.findViewById(R.id.tv_pos)).getText().toString());
        AppFlow.screenshot(item, "appchain-item");
    }

    /** a sheet picked as the item's data source fills its table once; picked again, its rows follow them */
    @Test
    public void pickedDataSourceRowsAreStoredOnce() {
        Activity item = item("D区标签");
        File goods = new File(Environment.getExternalStorageDirectory(), "goods.xls");
        UserAppDataMngTest.sheet(goods);
        Intent picked = new Intent().putExtra("uri", goods.getPath());
        // The first pick must leave the position text ending in /2 and the second in /4, so the
        // rows of the second pick are stored after the first's.
        for (String count : new String[]{"/2", "/4"}) {
            ChainFlow.page(item).findViewById(R.id.btn_gosetting).performClick();
            AppFlow.idle(100);
            for (Fragment f : ((FragmentActivity) item).getSupportFragmentManager().getFragments()) {
                // Calls the setting fragment's result handler directly with request code 77 and
                // the file path in the uri extra, as a file picker would answer.
                if (f instanceof AppItemDetailFragmentSetting) f.onActivityResult(77, Activity.RESULT_OK, picked);
            }
            ChainFlow.page(item).findViewById(R.id.btn_goview).performClick();
            // Gives the view page time to rebuild before its position text is read.
            AppFlow.idle(100);
            String pos = ((TextView) ChainFlow.page(item).findViewById(R.id.tv_pos)).getText().toString();
            assertTrue(pos, pos.endsWith(count));
        }
    }
}
