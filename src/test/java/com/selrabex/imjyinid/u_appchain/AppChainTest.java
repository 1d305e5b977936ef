package com.selrabex.imjyinid.u_appchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEnviroment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import imjserver.StubServer;

/**
 * Chains, their apps and the apps' items, made the way a new user does from the chain list.
 */
@RunWith(RobolectricTestRunner.class)
public class AppChainTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.shared();
        IMJConfig.HttpServer = server.url();
    }

    static Activity follow() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** lets the main looper run, also what the server's answers posted */
    static void idle() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void newChainWithAppAndItem() {
        Activity list = Robolectric.buildActivity(AppChainMainActivity.class).setup().get();
        // what the main screen does at its start: storage and the label database
        IMJEnviroment.setupStorageEnvironment(list);
        list.findViewById(R.id.tv_newgroup).performClick();
        Activity chain = follow();
        assertTrue(chain instanceof AppChainInfoActivity);
        ((EditText) chain.findViewById(R.id.ed_projectgroupname)).setText("仓库");
        chain.findViewById(R.id.btn_save).performClick();
        try (Cursor c = IMJSQLite.getMDB().rawQuery("select groupname from tblprojectgroup", null)) {
            assertTrue(c.moveToNext());
            assertEquals("仓库", c.getString(0));
        }

        chain.findViewById(R.id.fab).performClick();
        Activity apps = follow();
        assertTrue(apps instanceof AppInfoAlistActivity);
        apps.findViewById(R.id.iv_newer).performClick();
        Activity app = follow();
        assertTrue(app instanceof AppInfoDetailActivity);
        ((TextView) app.findViewById(R.id.ed_projectname)).setText("货架");
        app.findViewById(R.id.btn_save).performClick();
        idle();
        List<com.google.gson.JsonObject> rows = server.store.find("appchainapp", r -> "货架".equals(r.get("name").getAsString()));
        assertEquals(1, rows.size());

        app.findViewById(R.id.fab).performClick();
        Activity items = follow();
        assertTrue(items instanceof AppItemAlistActivity);
        items.findViewById(R.id.iv_newer).performClick();
        Activity item = follow();
        assertTrue(item instanceof AppItemDetailActivity);
        ((TextView) item.findViewById(R.id.tv_itemname)).setText("标签");
        item.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals(1, server.store.find("appchainitem", r -> "标签".equals(r.get("name").getAsString())
                && r.get("appid").getAsString().equals(rows.get(0).get("id").getAsString())).size());
    }
}
