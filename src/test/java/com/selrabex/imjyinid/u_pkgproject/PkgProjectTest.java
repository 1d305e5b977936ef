package com.selrabex.imjyinid.u_pkgproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrabex.imjlib.imjprintpresent.PreviewUser;
import com.selrabex.imjyinid.u_pkgproject.bean.BeanPkgProject;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.standin.printer.BluetoothPrinterLink;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import com.google.gson.JsonObject;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.more.More;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import imjserver.Call;
import imjserver.Store;
import imjserver.StubServer;

/** Integration projects from the More menu: made, listed, copied and deleted on the server. */
@RunWith(RobolectricTestRunner.class)
public class PkgProjectTest {

    /** the names the project list shows */
    static List<String> shown(ListView rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            names.add(((BeanPkgProject) rows.getAdapter().getItem(i)).name);
        return names;
    }

    private static List<JsonObject> projects(StubServer server, String name) {
        return server.store.find("pkgproject", r -> Store.str(r, "name").equals(name));
    }

    @Test
    public void makesProjectAndListsIt() {
        StubServer server = More.server();
        MainActivity home = More.home();
        More.pauseFrames();
        IMJPkgMainActivity list = (IMJPkgMainActivity) More.open(home, "对接包管理");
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
        More.until("the list shows it", () -> shown(rows).contains("仓库标签"));
    }

    @Test
    public void copiesAndDeletesProject() {
        StubServer server = More.server();
        MainActivity home = More.home();
        server.store.insert("pkgproject", Call.obj("id", "p1", "version", "1", "name", "门店", "printers", "T20",
                "mark", "", "usergroups", "", "userid", AppIMJEditor.getInst().getEncryptUserId(), "addTime", Store.now(), "packed", "0"));
        More.pauseFrames();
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
    }

    /** a project of the signed-out user with one entity (condition CodeType=2001) and its label */
    static String seedProject(StubServer server, String name, String packed) throws Exception {
        Store st = server.store;
        String user = AppIMJEditor.getInst().getEncryptUserId();
        String pid = "p" + Math.abs(name.hashCode());
        st.insert("pkgproject", Call.obj("id", pid, "version", "1", "name", name, "printers", "T20",
                "mark", "", "usergroups", "", "userid", user, "addTime", Store.now(), "packed", packed));
        st.insert("pkgentity", Call.obj("entityid", "e" + pid, "pkgid", pid, "version", "1", "entityname", "货架",
                "platform", "1", "status", 0, "flag", 0, "createTime", Store.now(), "updTime", Store.now(), "userid", user));
        st.insert("pkgcondition", Call.obj("id", "c" + pid, "entityid", "e" + pid, "key1", "CodeType", "value1", "2001", "key2", "", "value2", ""));
        String xml = new String(RuntimeEnvironment.getApplication().getAssets().open("p12345/label/goods.xml").readAllBytes(), StandardCharsets.UTF_8);
        String xlsd = "货架\n50x30\n" + xml + "\n\n";
        st.insert("pkgmodel", Call.obj("id", "m" + pid, "modelid", "m" + pid, "pkgid", pid, "entityid", "e" + pid, "modelname", "货架",
                "modelsize", "50x30", "seq", "1", "printTimes", 1, "path", "货架.xlsd",
                "file", st.putFile("m1.xlsd", xlsd.getBytes(StandardCharsets.UTF_8))));
        return pid;
    }

    @Test
    public void buildsPackageAndPrintsFromIt() throws Exception {
        StubServer server = More.server();
        MainActivity home = More.home();
        String pid = seedProject(server, "货架标签", "0");
        // the project as the list opens it (the list itself is tried above)
        IMJPkgMainDetailActivity detail = Robolectric.buildActivity(IMJPkgMainDetailActivity.class, new Intent()
                .putExtra("isNew", false).putExtra("pkgId", pid).putExtra("pkgName", "货架标签").putExtra("pkgVersion", "1")).setup().get();
        More.until("the entity shows", () -> detail.lv_entities.getAdapter().getCount() == 1);

        More.tapOnOwnThread(detail.btnbuild);
        More.answerPrompt(true);
        // the last template downloaded, the app says the package is built
        More.answerPrompt(true);
        File pkg = new File(IMJConfig.getPkgPath());
        assertTrue(new File(pkg, "imjlabeltype.json").exists());
        assertTrue(new File(pkg, "m" + pid + ".xml").length() > 0);

        BluetoothPrinterLink link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        try {
            IMJPkgUseActivity use = (IMJPkgUseActivity) More.open(home, "对接包使用");
            use.findViewById(R.id.tv_current).performClick();
            LinearLayout btns = use.findViewById(R.id.ll_btns);
            assertEquals(1, btns.getChildCount());
            assertEquals("2001", ((Button) btns.getChildAt(0)).getText().toString());
            PreviewUser user = PreviewUser.printOnce(link.printer, 1);
            btns.getChildAt(0).performClick();
            assertTrue(PreviewUser.until(() -> !user.isAlive(), 30000));
            assertEquals(1, link.printer.pages().size());
        } finally {
            link.close();
        }
    }

    @Test
    public void downloadsPackageOfProjectAndMakesItCurrent() throws Exception {
        StubServer server = More.server();
        MainActivity home = More.home();
        seedProject(server, "已打包", "1");
        More.pauseFrames();
        IMJPkgMainActivity list = (IMJPkgMainActivity) More.open(home, "对接包管理");
        ListView rows = list.findViewById(R.id.lv_project);
        More.until("the list shows the project", () -> shown(rows).contains("已打包"));
        rows.getAdapter().getView(shown(rows).indexOf("已打包"), null, rows).findViewById(R.id.ll_btn_thing).performLongClick();
        More.tap(More.dialogView(), "下载对接包并设为当前");
        TextView current = list.findViewById(R.id.tv_curpkgname);
        More.until("it is the current package", () -> current.getText().toString().equals("已打包"));
        File zip = new File(IMJConfig.getDataPath(AppIMJEditor.getInst().getUid()), "TestPack.zip");
        More.until("the package is downloaded", () -> zip.length() > 0);
        try (ZipFile z = new ZipFile(zip)) {
            assertTrue(z.getEntry("imjlabeltype.json") != null);
        }
    }
}
