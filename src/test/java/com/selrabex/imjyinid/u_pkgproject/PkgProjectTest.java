package com.selrabex.imjyinid.u_pkgproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.more.More;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import imjserver.Call;
import imjserver.Store;
import imjserver.StubServer;

/** Integration projects from the More menu: made, listed, copied and deleted on the server. */
@RunWith(RobolectricTestRunner.class)
public class PkgProjectTest {

    private static List<JsonObject> projects(StubServer server, String name) {
        return server.store.find("pkgproject", r -> Store.str(r, "name").equals(name));
    }

    @Test
    public void makesProjectAndListsIt() {
        StubServer server = More.server();
        IMJPkgMainActivity list = (IMJPkgMainActivity) More.open(More.home(), "对接包管理");
        list.findViewById(R.id.iv_new).performClick();
        IMJPkgMainDetailActivity detail = (IMJPkgMainDetailActivity) More.follow();

        // saving without a name is refused
        detail.btnsave.performClick();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());

        detail.ed_pkgname.setText("仓库标签");
        detail.findViewById(R.id.ed_pkgprinters).performClick();
        ((android.widget.EditText) detail.findViewById(R.id.ed_pkgprinters)).setText("T20");
        detail.btnsave.performClick();
        More.until("the project is saved", () -> projects(server, "仓库标签").size() == 1);
        assertEquals("T20", Store.str(projects(server, "仓库标签").get(0), "printers"));

        list.findViewById(R.id.iv_refresh).performClick();
        ListView rows = list.findViewById(R.id.lv_project);
        More.until("the list shows it", () -> rows.getAdapter().getCount() == 1);
    }

    @Test
    public void copiesAndDeletesProject() {
        StubServer server = More.server();
        MainActivity home = More.home();
        server.store.insert("pkgproject", Call.obj("id", "p1", "version", "1", "name", "门店", "printers", "T20",
                "mark", "", "usergroups", "", "userid", AppIMJEditor.getInst().getEncryptUserId(), "addTime", Store.now(), "packed", "0"));
        IMJPkgMainActivity list = (IMJPkgMainActivity) More.open(home, "对接包管理");
        ListView rows = list.findViewById(R.id.lv_project);
        More.until("the list shows the project", () -> rows.getAdapter().getCount() == 1);

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.ll_btn_thing).performLongClick();
        More.tap(More.dialogView(), "复制项目");
        More.until("the copy is made", () -> projects(server, "门店").size() == 2);
        More.until("the list shows both", () -> rows.getAdapter().getCount() == 2);

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.ll_btn_thing).performLongClick();
        More.tap(More.dialogView(), "删除项目");
        More.tap(More.dialogView(), "确定");
        More.until("the project is deleted", () -> projects(server, "门店").size() == 1);
        assertTrue(server.store.first("pkgproject", r -> Store.str(r, "id").equals("p1")) == null);
    }
}
