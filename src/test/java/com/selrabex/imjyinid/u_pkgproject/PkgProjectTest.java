/*
 * Drives the integration-project screens reached from the More menu and checks their effects both
 * on screen and in the rows of the StubServer store. The static helpers build on each other: shown
 * reads the names in the list adapter, list opens the list and waits for a name, menu long-presses
 * that row and taps an item, and edit follows the edit item to the project screen. Most tests seed
 * rows with seedProject, act through the UI, then poll with More.until because saves, loads and
 * downloads answer asynchronously. The store serves every test of the class, and tearDown closes
 * the app flows after each test.
 */
package com.selrabex.imjyinid.u_pkgproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.View;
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
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.more.More;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
        // Names come in adapter order, so an index here is a row position for menu; copies and
        // versions share a project's name, so callers count repeats instead of relying on
        // contains.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            names.add(((BeanPkgProject) rows.getAdapter().getItem(i)).name);
        return names;
    }

    /** long-presses the project's row and taps the menu item */
    static void menu(ListView rows, String name, String item) {
        // A fresh row view is built with a null convertView and its ll_btn_thing child is
        // long-pressed; indexOf picks the first row with the name, so with duplicates the first
        // one is acted on, and the name must already be listed or the position is -1.
        rows.getAdapter().getView(shown(rows).indexOf(name), null, rows).findViewById(R.id.ll_btn_thing).performLongClick();
        // The item is tapped by its text inside the dialog More reports as shown.
        More.tap(More.dialogView(), item);
    }

    /** the project list from the More menu, once it shows the project */
    static IMJPkgMainActivity list(MainActivity home, String name) {
        // Frames are paused before the list opens; later prompts are then answered by an
        // asynchronous tap, and the package-building test restarts frames itself.
        More.pauseFrames();
        IMJPkgMainActivity list = (IMJPkgMainActivity) More.open(home, "对接包管理");
        ListView rows = list.findViewById(R.id.lv_project);
        // The list loads its rows from the server after opening, so the name is polled for before
        // any row is touched.
        More.until("the list shows " + name, () -> shown(rows).contains(name));
        return list;
    }

    /** the project's screen, as the list's menu opens it */
    static IMJPkgMainDetailActivity edit(MainActivity home, String name) {
        menu(list(home, name).findViewById(R.id.lv_project), name, "编辑项目");
        // More.follow returns the activity the menu item started, cast to the project screen.
        return (IMJPkgMainDetailActivity) More.follow();
    }

    @After
    public void tearDown() {
        // Each test opens its home and screens anew, so whatever AppFlow tracks is closed between
        // tests.
        AppFlow.closeAll();
    }

    private static List<JsonObject> projects(StubServer server, String name) {
        // Matches by name only, so a project with two versions, or a project and its copy, counts
        // as 2.
        return server.store.find("pkgproject", r -> Store.str(r, "name").equals(name));
    }

    @Test
    public void makesProjectAndListsIt() {
        StubServer server = More.server();
        MainActivity home = More.home();
        More.pauseFrames();
        // The list is opened directly rather than through list, since no project is expected in it
        // yet.
        IMJPkgMainActivity list = (IMJPkgMainActivity) More.open(home, "对接包管理");
        list.findViewById(R.id.iv_new).performClick();
        IMJPkgMainDetailActivity detail = (IMJPkgMainDetailActivity) More.follow();

        // saving without a name is refused
        detail.btnsave.performClick();
        // The refusal is checked by the exact text of the latest toast.
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());

        detail.ed_pkgname.setText("仓库标签");
        detail.findViewById(R.id.ed_pkgprinters).performClick();
        ((android.widget.EditText) detail.findViewById(R.id.ed_pkgprinters)).setText("T20");
        detail.btnsave.performClick();
        // Saving is asynchronous: the store is polled until exactly one row has the name, then its
        // printers field is read.
        More.until("the project is saved", () -> projects(server, "仓库标签").size() == 1);
        assertEquals("T20", Store.str(projects(server, "仓库标签").get(0), "printers"));

        // The list does not show the new project on its own; its refresh button reloads it before
        // the wait.
        list.findViewById(R.id.iv_refresh).performClick();
        ListView rows = list.findViewById(R.id.lv_project);
        More.until("the list shows it", () -> shown(rows).contains("仓库标签"));
    }

    @Test
    public void copiesAndDeletesProject() {
        StubServer server = More.server();
        MainActivity home = More.home();
        // Same fields as the project row seedProject writes, but with no entity, condition or
        // template.
        server.store.insert("pkgproject", Call.obj("id", "p1", "version", "1", "name", "门店", "printers", "T20",
                "mark", "", "usergroups", "", "userid", AppIMJEditor.getInst().getEncryptUserId(), "addTime", Store.now(), "packed", "0"));
        // the store serves every test of the class: the other tests' projects may be listed too
        ListView rows = list(home, "门店").findViewById(R.id.lv_project);

        menu(rows, "门店", "复制项目");
        // A copy keeps the name, so success is two store rows named alike and two such rows
        // listed.
        More.until("the copy is made", () -> projects(server, "门店").size() == 2);
        More.until("the list shows both", () -> shown(rows).stream().filter("门店"::equals).count() == 2);

        // The delete acts on the first listed row of that name and must be confirmed; one of the
        // two store rows remains.
        menu(rows, "门店", "删除项目");
        More.tap(More.dialogView(), "确定");
        More.until("the project is deleted", () -> projects(server, "门店").size() == 1);
    }

    @Test
    public void deletesProjectFromItsScreen() throws Exception {
        StubServer server = More.server();
        String pid = seedProject(server, "旧项目", "0");
        IMJPkgMainDetailActivity detail = edit(More.home(), "旧项目");
        // frames are paused for the list: the prompt is answered by an asynchronous tap, as More does
        More.tapOnOwnThread(detail.btndelete);
        More.answerPrompt(true);
        // Both the store and the screen must agree: no row with the name left and the detail
        // screen finishing.
        More.until("the project is deleted", () -> projects(server, "旧项目").isEmpty() && detail.isFinishing());
        // Deleting the project also removes its entities, here the one seedProject wrote with
        // pkgid equal to pid.
        assertTrue(server.store.find("pkgentity", r -> Store.str(r, "pkgid").equals(pid)).isEmpty());
    }

    /** with the network gone, a refresh of the project list leaves it without rows */
    @Test
    public void listShowsNoRowsWhenItsRefreshFails() throws Exception {
        seedProject(More.server(), "离线项目", "0");
        IMJPkgMainActivity list = list(More.home(), "离线项目");
        ListView rows = list.findViewById(R.id.lv_project);
        // Rows are awaited first so the later count of 0 shows the refresh emptied a filled list.
        More.until("the rows show", () -> rows.getCount() > 0);
        // With no active network info, ConnectivityManager reports no connection to the list's
        // refresh.
        shadowOf(list.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        list.findViewById(R.id.iv_refresh).performClick();
        AppFlow.idle(0);                                    // before the next frame: the list is told at once
        assertEquals(0, rows.getCount());
    }

    /** the row of this version of the project in the store, or null */
    private static JsonObject version(StubServer server, String pid, String version) {
        // Versions share the project id, so both id and version are matched; for example
        // seedProject's version "1" and the inserted "7" both have id pid.
        return server.store.first("pkgproject", r -> Store.str(r, "id").equals(pid) && Store.str(r, "version").equals(version));
    }

    /** taps an item of the swipe menu of the project's row of this version */
    private static void swipeMenu(ListView rows, String version, String item) {
        // Scans rows from position 0 until one has the version; the version must be listed, as
        // nothing bounds the scan.
        int i = 0;
        while (!((BeanPkgProject) rows.getAdapter().getItem(i)).version.equals(version))
            i++;
        ((View) More.find(rows.getAdapter().getView(i, null, rows), item).getParent()).performClick();
    }

    @Test
    public void addsEditsAndDeletesVersion() throws Exception {
        StubServer server = More.server();
        MainActivity home = More.home();
        String pid = seedProject(server, "版本项目", "0");
        IMJPkgMainActivity list = list(home, "版本项目");
        ListView rows = list.findViewById(R.id.lv_project);
        menu(rows, "版本项目", "新增项目版本");
        IMJPkgVersionNewActivity add = (IMJPkgVersionNewActivity) More.follow();
        add.btn_save_projectversion.performClick();
        // An empty version number is refused before any request, shown by the toast.
        assertEquals("请输入版本号", ShadowToast.getTextOfLatestToast());
        add.et_projectversion_name.setText("2");
        add.btn_save_projectversion.performClick();
        More.until("version 2 is saved", () -> version(server, pid, "2") != null);
        // the new version brings the entities of the last one
        assertEquals(2, server.store.find("pkgentity", r -> Store.str(r, "pkgid").equals(pid)).size());

        list.findViewById(R.id.iv_refresh).performClick();
        // Both versions carry the project's name, so two rows of that name mean version 2 is
        // listed.
        More.until("the list shows both versions", () -> shown(rows).stream().filter("版本项目"::equals).count() == 2);
        swipeMenu(rows, "2", "进入版本列表");
        IMJPkgVersionEditActivity edit = (IMJPkgVersionEditActivity) More.follow();
        edit.et_edit_projectversion_mark.setText("夏季");
        edit.btn_save_edit_projectversion.performClick();
        More.until("the mark is saved", () -> "夏季".equals(Store.str(version(server, pid, "2"), "mark")));

        // The version screen is opened again from the swipe menu, this time to delete.
        swipeMenu(rows, "2", "进入版本列表");
        ((IMJPkgVersionEditActivity) More.follow()).btn_delete_edit_projectversion.performClick();
        More.until("version 2 is deleted", () -> version(server, pid, "2") == null);
        // Deleting version 2 leaves version 1 in the store.
        assertTrue(version(server, pid, "1") != null);
    }

    /** a version whose number was edited on its screen is still the one its delete removes */
    @Test
    public void deletesOpenedVersionAfterItsNumberIsEdited() throws Exception {
        StubServer server = More.server();
        String pid = seedProject(server, "改号项目", "0");
        // A second version "7" of the same project id, so the list has a row whose number can be
        // edited.
        server.store.insert("pkgproject", Call.obj("id", pid, "version", "7", "name", "改号项目", "printers", "T20",
                "mark", "", "usergroups", "", "userid", AppIMJEditor.getInst().getEncryptUserId(), "addTime", Store.now(), "packed", "0"));
        ListView rows = list(More.home(), "改号项目").findViewById(R.id.lv_project);
        swipeMenu(rows, "7", "进入版本列表");
        IMJPkgVersionEditActivity edit = (IMJPkgVersionEditActivity) More.follow();
        // The number field is changed to "8" before deleting, so the delete must still target the
        // opened "7".
        edit.et_edit_projectversion_name.setText("8");
        edit.btn_delete_edit_projectversion.performClick();
        // Read from resources so the comparison matches the app's own text.
        String fail = RuntimeEnvironment.getApplication().getString(R.string.delete_fail);
        // The wait ends on either answer, finishing or the failure toast, since the assertion
        // below checks the store.
        More.until("the delete is answered", () -> edit.isFinishing() || ShadowToast.showedToast(fail));
        // Only the store decides the outcome: the row for version "7" must be gone.
        assertTrue(version(server, pid, "7") == null);
    }

    /**
     * A version number the project has is refused and the next one saved, then its mark edited;
     * each save's answer ends on its request's thread, instead of staying in a message loop there.
     */
    @Test
    public void versionSavesEndOnTheirThreads() throws Exception {
        StubServer server = More.server();
        String pid = seedProject(server, "线程项目", "0");
        IMJPkgMainActivity list = list(More.home(), "线程项目");
        ListView rows = list.findViewById(R.id.lv_project);
        menu(rows, "线程项目", "新增项目版本");
        IMJPkgVersionNewActivity add = (IMJPkgVersionNewActivity) More.follow();
        // Version "1" already exists from seedProject, so this save is expected to be refused with
        // the toast below.
        add.et_projectversion_name.setText("1");
        add.btn_save_projectversion.performClick();
        More.until("the taken number is refused", () -> "保存失败 请重试！！".equals(ShadowToast.getTextOfLatestToast()));
        add.et_projectversion_name.setText("3");
        add.btn_save_projectversion.performClick();
        More.until("version 3 is saved", () -> version(server, pid, "3") != null && add.isFinishing());

        list.findViewById(R.id.iv_refresh).performClick();
        More.until("the list shows version 3", () -> shown(rows).stream().filter("线程项目"::equals).count() == 2);
        swipeMenu(rows, "3", "进入版本列表");
        IMJPkgVersionEditActivity edit = (IMJPkgVersionEditActivity) More.follow();
        edit.et_edit_projectversion_mark.setText("秋季");
        edit.btn_save_edit_projectversion.performClick();
        More.until("the mark is saved", () -> "秋季".equals(Store.str(version(server, pid, "3"), "mark")) && edit.isFinishing());
        // AppFlow is polled for answers of the two version screens until none reports one still
        // running.
        More.until("no answer stays on its thread", () -> !AppFlow.inAnswer(IMJPkgVersionNewActivity.class, IMJPkgVersionEditActivity.class));
    }

    /** a project of the signed-out user with one entity (condition CodeType=2001) and its label */
    static String seedProject(StubServer server, String name, String packed) throws Exception {
        Store st = server.store;
        String user = AppIMJEditor.getInst().getEncryptUserId();
        // The id follows from the name's hash, so the same name always gives the same id; for
        // example "a".hashCode() is 97, giving "p97".
        String pid = "p" + Math.abs(name.hashCode());
        st.insert("pkgproject", Call.obj("id", pid, "version", "1", "name", name, "printers", "T20",
                "mark", "", "usergroups", "", "userid", user, "addTime", Store.now(), "packed", packed));
        // Entity, condition and model ids prefix pid with "e", "c" and "m", so tests can predict
        // names such as the template file m plus pid plus ".xml".
        st.insert("pkgentity", Call.obj("entityid", "e" + pid, "pkgid", pid, "version", "1", "entityname", "货架",
                "platform", "1", "status", 0, "flag", 0, "createTime", Store.now(), "updTime", Store.now(), "userid", user));
        // The single condition's value 2001 becomes the one button the use screen shows in
        // buildsPackageAndPrintsFromIt.
        st.insert("pkgcondition", Call.obj("id", "c" + pid, "entityid", "e" + pid, "key1", "CodeType", "value1", "2001", "key2", "", "value2", ""));
        // The template XML is read from the app's assets as UTF-8.
        String xml = new String(RuntimeEnvironment.getApplication().getAssets().open("p12345/label/goods.xml").readAllBytes(), StandardCharsets.UTF_8);
        // The xlsd body is the entity name, the size, the XML and two line endings, in that order.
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
        IMJPkgMainDetailActivity detail = edit(home, "货架标签");
        // The entity list loads asynchronously; one row means the seeded entity arrived.
        More.until("the entity shows", () -> detail.lv_entities.getAdapter().getCount() == 1);

        // frames are paused for the list: the prompt is answered by an asynchronous tap, as More does
        More.tapOnOwnThread(detail.btnbuild);
        More.answerPrompt(true);
        File pkg = new File(IMJConfig.getPkgPath());
        // The template is named after the model id, and waiting for nonzero length avoids reading
        // a file still empty.
        More.until("the template is downloaded", () -> new File(pkg, "m" + pid + ".xml").length() > 0);
        assertTrue(new File(pkg, "imjlabeltype.json").exists());
        // the package keeps the project's description written before the type list
        assertTrue(new File(pkg, "pkgdescription.json").exists());
        // the last template downloaded, the app says the package is built (asked on the download's thread)
        Dialog[] done = {null};
        // Each poll rescans shown dialogs and keeps one that is showing and has the completion
        // text.
        More.until("the package is built", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && More.find(d.getWindow().getDecorView(), "已完成对接包构造！") != null)
                    done[0] = d;
            return done[0] != null;
        });
        // The dialog was shown from the download's thread, so its OK button is clicked on that
        // dialog's own looper.
        More.onLooperOf(done[0], done[0].findViewById(com.selrabex.imjlib.R.id.tv_ok)::performClick);
        More.until("the prompt closes", () -> !done[0].isShowing());

        // the print preview is shown on a thread of its own, whose dialog needs frames; the list's
        // busy spinner restarts itself for ever, which with frames running would keep the test
        // host's looper busy: it is stopped first
        Object animations = ReflectionHelpers.callStaticMethod(Class.forName("android.animation.AnimationHandler"), "getInstance");
        // A copy of the handler's callback list is iterated, so changes cancel makes to the live
        // list do not affect the loop; listeners are removed first so none restarts its animator.
        for (Object a : new ArrayList<>((List<?>) ReflectionHelpers.getField(animations, "mAnimationCallbacks")))
            if (a instanceof ObjectAnimator) {
                ((ObjectAnimator) a).removeAllListeners();
                ((ObjectAnimator) a).cancel();
            }
        // Frames run again from here, as the preview dialog needs them.
        ShadowChoreographer.setPaused(false);
        // The printer link is closed in the finally block even when an assertion fails.
        BluetoothPrinterLink link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        try {
            IMJPkgUseActivity use = (IMJPkgUseActivity) More.open(home, "对接包使用");
            use.findViewById(R.id.tv_current).performClick();
            LinearLayout btns = use.findViewById(R.id.ll_btns);
            // One button per condition value of the current package.
            assertEquals(1, btns.getChildCount());
            assertEquals("2001", ((Button) btns.getChildAt(0)).getText().toString());
            // The preview user is set up before the click so it catches the preview the button
            // starts.
            PreviewUser user = PreviewUser.printOnce(link.printer, 1);
            btns.getChildAt(0).performClick();
            // Waits up to 30000 ms for the preview user's thread to end.
            assertTrue(PreviewUser.until(() -> !user.isAlive(), 30000));
            assertEquals(1, user.previewPages);
            // One preview page and one printed page for the one label.
            assertEquals(1, link.printer.pages().size());
        } finally {
            link.close();
        }
    }

    @Test
    public void downloadsThePackageOfTheChosenProject() throws Exception {
        StubServer server = More.server();
        MainActivity home = More.home();
        // Seeded as already packed, so the download needs no packing step first.
        String pid = seedProject(server, "仓储包", "1");
        menu(list(home, "仓储包").findViewById(R.id.lv_project), "仓储包", "下载对接包并设为当前");
        String done = RuntimeEnvironment.getApplication().getString(R.string.DownloadFinish);
        More.until("the package is downloaded", () -> ShadowToast.showedToast(done));
        // The package is saved as TestPack.zip under the user's data path and must hold the seeded
        // template.
        try (ZipFile z = new ZipFile(new File(IMJConfig.getDataPath(AppIMJEditor.getInst().getUid()), "TestPack.zip"))) {
            assertTrue(z.getEntry("m" + pid + ".xml") != null);
        }
    }

    @Test
    public void packsProjectThenDownloadsItsPackageAndMakesItCurrent() throws Exception {
        StubServer server = More.server();
        MainActivity home = More.home();
        seedProject(server, "门店包", "0");
        IMJPkgMainActivity list = list(home, "门店包");
        ListView rows = list.findViewById(R.id.lv_project);
        // not packed yet: the app says there is no package
        menu(rows, "门店包", "下载对接包并设为当前");
        // Unpacked projects have no package, and the download item reports that by toast.
        More.until("no package yet", () -> ShadowToast.showedToast("暂无对接包生成！！！"));
        menu(rows, "门店包", "生成项目的对接包");
        // Packing is done by the server, seen as the store row's packed field turning "1".
        More.until("the server packs it", () -> "1".equals(Store.str(projects(server, "门店包").get(0), "packed")));
        menu(rows, "门店包", "下载对接包并设为当前");
        TextView current = list.findViewById(R.id.tv_curpkgname);
        // Making the package current shows the project's name in the list's current-package label.
        More.until("it is the current package", () -> current.getText().toString().equals("门店包"));
        File zip = new File(IMJConfig.getDataPath(AppIMJEditor.getInst().getUid()), "TestPack.zip");
        // The zip is opened only once it has content, as the download may still be writing when
        // the label changes.
        More.until("the package is downloaded", () -> zip.length() > 0);
        try (ZipFile z = new ZipFile(zip)) {
            assertTrue(z.getEntry("imjlabeltype.json") != null);
        }
    }
}
