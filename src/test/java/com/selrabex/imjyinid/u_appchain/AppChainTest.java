/*
 * Drives the app-chain screens under Robolectric by clicking their views, then checks the local
 * database and a stub server's store. The first case creates a chain, switches the list to private
 * chains, opens the single row and deletes it. The second creates an app inside a fresh chain,
 * exports it to a local file, deletes it and imports that file back. Each step's following screen
 * is taken from ChainFlow.next. ChainFlow.until waits on a condition for up to the given
 * milliseconds and its result is asserted, so server writes that land later are awaited rather
 * than read at once.
 */
package com.selrabex.imjyinid.u_appchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import imjserver.Store;
import imjserver.StubServer;

/**
 * App chains, their apps and the apps' items, made the way a new user does from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppChainTest {
    @After
    public void tearDown() {
        // Runs after each test to close what ChainFlow opened.
        ChainFlow.close();
    }

    private static int count(String sql, String arg) {
        // try-with-resources closes the cursor even if getCount throws; arg is bound to the single
        // placeholder in sql.
        try (Cursor c = IMJSQLite.getMDB().rawQuery(sql, new String[]{arg})) {
            return c.getCount();
        }
    }

    @Test
    public void chainsAreMadeSwitchedAndDeleted() {
        Activity list = ChainFlow.chain();
        assertTrue(list instanceof AppChainMainActivity);
        // go with no chain picked stays here
        list.findViewById(R.id.btngo).performClick();
        // A null next intent shows that the click started no screen.
        assertNull(AppFlow.nextIntent());

        list.findViewById(R.id.tv_newgroup).performClick();
        Activity chain = ChainFlow.next();
        assertTrue(chain instanceof AppChainInfoActivity);
        ((EditText) chain.findViewById(R.id.ed_projectgroupname)).setText("仓库链");
        chain.findViewById(R.id.btn_save).performClick();
        // Exactly one row proves the save wrote the chain once.
        assertEquals(1, count("select * from tblprojectgroup where groupname=?", "仓库链"));
        AppFlow.screenshot(chain, "appchain-chain");

        chain.findViewById(R.id.btn_cancel).performClick();
        list = ChainFlow.next();
        list.findViewById(R.id.tv_share).performClick();
        // With the shared tab chosen the personal panel is hidden; the private tab is picked next
        // so the user's own chain is listed.
        assertEquals(View.GONE, list.findViewById(R.id.ll_personal).getVisibility());
        list.findViewById(R.id.tv_private).performClick();
        list.findViewById(R.id.iv_refresh).performClick();
        RecyclerView rows = list.findViewById(R.id.project_list);
        // The list fills later, so the check waits up to 5000 ms for one adapter item and one
        // laid-out child; the child must exist before row 0's view holder is clicked below.
        assertTrue(ChainFlow.until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1, 5000));
        AppFlow.screenshot(list, "appchain-list");
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewById(R.id.btngo).performClick();
        chain = ChainFlow.next();
        chain.findViewById(R.id.btn_delete).performClick();
        list = ChainFlow.next();
        // After the delete the returned list must hold no rows.
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.project_list)).getAdapter().getItemCount());
    }

    /** a new chain's app list */
    static Activity apps(String chainName) {
        ChainFlow.chain().findViewById(R.id.tv_newgroup).performClick();
        Activity chain = ChainFlow.next();
        ((EditText) chain.findViewById(R.id.ed_projectgroupname)).setText(chainName);
        chain.findViewById(R.id.btn_save).performClick();
        // Saving and then clicking the floating button opens the new chain's app list, which is
        // what the helper returns.
        chain.findViewById(R.id.fab).performClick();
        return ChainFlow.next();
    }

    private static List<JsonObject> apps(StubServer server, String name) {
        // Filters the stub store's appchainapp records by their name field; an empty list means
        // the server holds no app with that name.
        return server.store.find("appchainapp", r -> name.equals(Store.str(r, "name")));
    }

    @Test
    public void appIsMadeExportedDeletedAndImportedBack() throws Exception {
        StubServer server = StubServer.shared();
        // Uses the static helper above, so this case builds its own chain first.
        Activity apps = apps("仓库链");
        assertTrue(apps instanceof AppInfoAlistActivity);
        // go with no app picked stays here
        apps.findViewById(R.id.btngo).performClick();
        assertNull(AppFlow.nextIntent());
        apps.findViewById(R.id.iv_newer).performClick();
        Activity app = ChainFlow.next();
        assertTrue(app instanceof AppInfoDetailActivity);
        ((TextView) app.findViewById(R.id.ed_projectname)).setText("货架");
        app.findViewById(R.id.btn_save).performClick();
        TextView id = app.findViewById(R.id.ed_projectid);
        // The id field changing from 999999 is taken as the sign that the server has answered the
        // save.
        assertTrue(ChainFlow.until(() -> !"999999".equals(id.getText().toString()), 5000));
        assertEquals(1, apps(server, "货架").size());
        AppFlow.screenshot(app, "appchain-app");

        app.findViewById(R.id.btn_export).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ib_local).performClick();
        ChainFlow.pick(app, null);
        // Deleting asks for confirmation; the OK answer is clicked and the app list comes back.
        AppFlow.clickAndAnswer(app.findViewById(R.id.btn_delete), R.id.tv_ok);
        apps = ChainFlow.next();
        // The server record goes away only later, hence the wait rather than an immediate check.
        assertTrue(ChainFlow.until(() -> apps(server, "货架").isEmpty(), 5000));

        apps.findViewById(R.id.iv_newer).performClick();
        app = ChainFlow.next();
        app.findViewById(R.id.btn_import).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ib_local).performClick();
        // The import picks the file by the .dtt suffix; the export above went through the same
        // picker.
        ChainFlow.pick(app, ".dtt");
        // The import is done once the server again holds exactly one app with that name.
        assertTrue(ChainFlow.until(() -> apps(server, "货架").size() == 1, 5000));
    }
}
