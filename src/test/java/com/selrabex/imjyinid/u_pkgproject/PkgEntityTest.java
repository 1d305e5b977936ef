/*
 * Exercises a packaging project's entity, model and document screens against a StubServer seeded
 * through PkgProjectTest.seedProject, then reads its store to see what the app wrote. Each test
 * opens the project from the home screen, follows each screen the app starts with More.follow, and
 * polls with More.until until asynchronous requests show in store rows or in views. xlsd builds
 * label files in the line layout the app reads. addModel and pick chain the steps that register a
 * local label, start a new model's screen and add a file from the chooser.
 */
package com.selrabex.imjyinid.u_pkgproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.database.IMJModelLabelDBSqlite;
import com.selrabex.imjyinid.more.More;
import com.selrabex.imjyinid.u_pkgproject.bean.BeanPkgFile;
import com.selrabex.imjyinid.u_pkgproject.bean.BeanPkgModel;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import imjserver.Call;
import imjserver.Store;
import imjserver.StubServer;

/** A project's entities with their conditions and label preview, its models and its documents. */
@RunWith(RobolectricTestRunner.class)
public class PkgEntityTest {

    @After
    public void tearDown() {
        // Screens opened by one test are closed after it, so the next test starts from its own
        // home screen.
        AppFlow.closeAll();
    }

    /** a label file as the app keeps it: name, size, template XML and a preview PNG in base64 */
    static byte[] xlsd(String name) throws Exception {
        // The preview is a 40×30 bitmap filled blue; its width of 40 is what
        // makesEntityWithConditionsAndPreviewsItsLabel waits for in the shown preview.
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The template XML comes from the app's assets; its newlines are removed below so it fits
        // on one line of the file.
        String xml = new String(RuntimeEnvironment.getApplication().getAssets().open("p12345/label/goods.xml").readAllBytes(), StandardCharsets.UTF_8);
        // The lines are the name, the fixed size 50x30, the XML and the PNG in base64 without
        // wrapping, each ended by a newline; so xlsd(name) begins with name, a newline, then
        // 50x30.
        return (name + "\n50x30\n" + xml.replace("\n", "") + "\n" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\n")
                .getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Two entities come to a shown project, the second without its update time: back on the
     * project's screen, the answer the app could not read leaves its list as it was.
     */
    @Test
    public void entityListDrawsAfterAnAnswerWithAnIncompleteEntity() throws Exception {
        StubServer server = More.server();
        // The seeded project has one entity, which shows as the single row before the two new ones
        // are added.
        String pid = PkgProjectTest.seedProject(server, "缺项项目", "0");
        IMJPkgMainDetailActivity detail = PkgProjectTest.edit(More.home(), "缺项项目");
        ListView rows = detail.lv_entities;
        More.until("the entity shows", () -> rows.getCount() == 1);
        String user = AppIMJEditor.getInst().getEncryptUserId();
        // A complete entity and then one without updTime are added behind the screen already
        // shown.
        server.store.insert("pkgentity", Call.obj("entityid", "t" + pid, "pkgid", pid, "version", "1", "entityname", "托盘",
                "platform", "1", "status", 0, "flag", 0, "createTime", Store.now(), "updTime", Store.now(), "userid", user));
        server.store.insert("pkgentity", Call.obj("entityid", "u" + pid, "pkgid", pid, "version", "1", "entityname", "箱子",
                "platform", "1", "status", 0, "flag", 0, "createTime", Store.now(), "userid", user));
        // The pause and resume are what the test relies on to make the screen ask for its entities
        // again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(detail);      // away and back
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
        // Forty rounds of 50 ms idle and 25 ms sleep give the background answers about 40 × 75 =
        // 3000 ms to arrive and be handled.
        for (int i = 0; i < 40; i++) {                                                  // the answers come
            AppFlow.idle(50);
            Thread.sleep(25);
        }
        // Measuring and laying out at 480×800 makes the list build its children from the adapter
        // as a frame would; one child means the list still holds only the seeded entity.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);                                                    // the next frame
        assertEquals(1, rows.getChildCount());
    }

    @Test
    public void makesEntityWithConditionsAndPreviewsItsLabel() throws Exception {
        StubServer server = More.server();
        MainActivity home = More.home();
        String pid = PkgProjectTest.seedProject(server, "实体项目", "0");
        // The seeded model row is removed and stored again with a label file made by xlsd, so the
        // preview below has a label to build from.
        JsonObject model = server.store.first("pkgmodel", r -> Store.str(r, "pkgid").equals(pid));
        server.store.delete("pkgmodel", r -> Store.str(r, "pkgid").equals(pid));
        model.addProperty("file", server.store.putFile("shelf.xlsd", xlsd("货架")));
        server.store.insert("pkgmodel", model);
        IMJPkgMainDetailActivity detail = PkgProjectTest.edit(home, "实体项目");

        detail.iv_new_entity.performClick();
        IMJPkgEntity_NewActivity add = (IMJPkgEntity_NewActivity) More.follow();
        ((EditText) add.findViewById(R.id.et_entity_name)).setText("托盘");
        // Saving an entity with no condition is refused with a toast.
        add.findViewById(R.id.btn_saveentity).performClick();
        assertEquals("实体条件至少有一个", ShadowToast.getTextOfLatestToast());
        add.et_condition_value_one.setText("3001");
        // The first condition's value is saved before the entity; the stored condition gets
        // CodeType as its first key.
        add.btn_save_conditions.performClick();
        add.findViewById(R.id.btn_saveentity).performClick();
        More.until("the entity is saved", () -> server.store.first("pkgentity", r -> Store.str(r, "entityname").equals("托盘")) != null);
        // The new entity's generated id is what links it to its condition row.
        String eid = Store.str(server.store.first("pkgentity", r -> Store.str(r, "entityname").equals("托盘")), "entityid");
        JsonObject cond = server.store.first("pkgcondition", r -> Store.str(r, "entityid").equals(eid));
        assertEquals("CodeType", Store.str(cond, "key1"));
        assertEquals("3001", Store.str(cond, "value1"));

        // the seeded entity: a second condition, then the label the server builds for it
        ListView entities = detail.lv_entities;
        // Row 0 is the seeded entity, whose id is e plus pid, as the condition count below relies
        // on.
        More.until("the entity shows", () -> entities.getAdapter().getCount() == 1);
        entities.getAdapter().getView(0, null, entities).findViewById(R.id.btn_condition).performClick();
        IMJPkgEntity_EditActivity edit = (IMJPkgEntity_EditActivity) More.follow();
        edit.findViewById(R.id.btn_add_condition).performClick();
        ((EditText) edit.findViewById(R.id.et_edit_label_one)).setText("Sno");
        ((EditText) edit.findViewById(R.id.et_projectlabel_one)).setText("7");
        edit.findViewById(R.id.btn_save_condition).performClick();
        // The seeded entity already had one condition, so a count of two means the added one was
        // saved.
        More.until("the condition is saved", () -> server.store.find("pkgcondition", r -> Store.str(r, "entityid").equals("e" + pid)).size() == 2);

        edit.findViewById(R.id.btn_preview).performClick();
        ImageView preview = edit.findViewById(R.id.iv_preview);
        // The preview is the 40-pixel-wide bitmap from the label file stored with the model.
        More.until("the preview shows", () -> preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 40);
    }

    @Test
    public void addsLocalTemplateAsModelAndOpensItInEditor() throws Exception {
        StubServer server = More.server();
        MainActivity home = More.home();
        String pid = PkgProjectTest.seedProject(server, "模板项目", "0");
        IMJPkgEntity_EditActivity entity = addModel(home, "模板项目", "tpl-tray", "托盘模板");
        // addModel leaves the app starting the new model's screen, which More.follow picks up.
        IMJPkgModelEdit_Activity model = (IMJPkgModelEdit_Activity) More.follow();
        // Two models for the seeded entity: the seeded one (m plus pid) and the new one.
        More.until("the model is made", () -> server.store.find("pkgmodel", r -> Store.str(r, "entityid").equals("e" + pid)).size() == 2);
        // Reads the new model's row afresh on each call, leaving out the seeded model.
        java.util.function.Supplier<JsonObject> row = () -> server.store.first("pkgmodel",
                r -> Store.str(r, "entityid").equals("e" + pid) && !Store.str(r, "modelid").equals("m" + pid));
        model.findViewById(R.id.btn_save).performClick();
        assertEquals("请填写保存模板信息", ShadowToast.getTextOfLatestToast());
        ((EditText) model.findViewById(R.id.et_name)).setText("托盘标签");
        // A save with no name was refused with a toast just above; with a name, the row's
        // modelname changes.
        model.findViewById(R.id.btn_save).performClick();
        More.until("the name is saved", () -> Store.str(row.get(), "modelname").equals("托盘标签"));

        // the label file: one of the labels the app installed on its first start
        model.findViewById(R.id.btn_select).performClick();
        // Picking a label the app installed uploads it as the model's file; the stored size 40|30
        // comes from that file, not from the 50x30 in xlsd.
        IMJPkgFile_AddActivity files = pick("Price tag.xlsd");
        More.until("the template is uploaded", () -> !Store.str(row.get(), "file").isEmpty());
        More.until("the chooser closes", files::isFinishing);
        assertEquals("40|30", Store.str(row.get(), "modelsize"));

        model.findViewById(R.id.btn_edit).performClick();
        // A one-element array lets the lambda hand back the intent it polled for.
        Intent[] next = {null};
        More.until("the editor is asked for", () -> (next[0] = AppFlow.nextIntent()) != null);
        assertEquals(LabelEditActivity.class.getName(), next[0].getComponent().getClassName());
        // The editor receives the downloaded file's path under xpath; the file's first lines are
        // the label name and the size 40|30, then the XML.
        File downloaded = new File(next[0].getStringExtra("xpath"));
        assertTrue(new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8).startsWith("Price tag\n40|30\n<?xml"));

        // the entity's models, refreshed: one is downloaded among the user's labels and its details shown
        shadowOf(entity).clickMenuItem(R.id.action_settings);
        // After the menu tap, the app is idled for 3100 ms before the models list is read.
        AppFlow.idle(3100);
        ListView models = entity.findViewById(R.id.lv_models);
        More.until("the models show", () -> models.getAdapter().getCount() == 2);
        int m = 0;
        // Finds the new model's position by name, because the test does not fix the list's order.
        while (!((BeanPkgModel) models.getAdapter().getItem(m)).name.equals("托盘标签"))
            m++;
        // Downloading saves the label under its name in the user's label folder and asks for the
        // details screen.
        models.getAdapter().getView(m, null, models).findViewById(R.id.btn_dnld).performClick();
        More.until("the details are asked for", () -> (next[0] = AppFlow.nextIntent()) != null);
        assertTrue(new File(IMJConfig.getLabelPath(AppIMJEditor.getInst().getUid()), "托盘标签.xlsd").length() > 0);
        // The details screen is built from the intent that was asked for.
        IMJPkgModelInfoActivity info = Robolectric.buildActivity(IMJPkgModelInfoActivity.class, next[0]).setup().get();
        assertEquals("托盘标签", info.tv_show_template_labelname.getText().toString());
        assertEquals("8F3A61C2D4E5F6A7", info.lbid);
        // Its image is wider than 40 pixels, so it is not the bitmap that xlsd writes.
        assertTrue(((BitmapDrawable) info.iv_show_template.getDrawable()).getBitmap().getWidth() > 40);
    }

    @Test
    public void addsFileToModelsPrinterDependency() throws Exception {
        StubServer server = More.server();
        MainActivity home = More.home();
        PkgProjectTest.seedProject(server, "依赖项目", "0");
        // The entity screen that addModel returns is not needed here; the model screen it leads to
        // is followed instead.
        addModel(home, "依赖项目", "tpl-c600", "C600标签");
        IMJPkgModelEdit_Activity model = (IMJPkgModelEdit_Activity) More.follow();
        // The new model's id is read from the screen's m_modelid field and used to find its rows.
        More.until("the model is made", () -> server.store.first("pkgmodel", r -> Store.str(r, "modelid").equals(model.m_modelid)) != null);

        // a new printer dependency of the model, its label one of the user's templates
        model.findViewById(R.id.btn_add).performClick();
        IMJPkgModelRelyonActivity relyon = (IMJPkgModelRelyonActivity) More.follow();
        relyon.findViewById(R.id.iv_addpath).performClick();
        // The chooser lists the local file under its label name from the model database, not under
        // its name on disk, tpl-c600.xlsd.
        IMJPkgFile_AddActivity files = pick("C600标签.xlsd");
        More.until("the chooser closes", files::isFinishing);
        JsonObject item = server.store.first("pkgmodelitem", r -> Store.str(r, "modelid").equals(model.m_modelid));
        assertNotNull(item);
        // The dependency row's itemid matches the id the screen shows, and its file begins with
        // the label's name line.
        assertEquals(((android.widget.TextView) relyon.findViewById(R.id.tv_itemid)).getText().toString(), Store.str(item, "itemid"));
        assertTrue(new String(server.store.read(Store.str(item, "file")), StandardCharsets.UTF_8).startsWith("C600标签\n"));
        // the model's own label is left as it was
        assertEquals("", Store.str(server.store.first("pkgmodel", r -> Store.str(r, "modelid").equals(model.m_modelid)), "file"));
    }

    @Test
    public void renamesAndDeletesEntity() throws Exception {
        StubServer server = More.server();
        MainActivity home = More.home();
        String pid = PkgProjectTest.seedProject(server, "改名项目", "0");
        IMJPkgMainDetailActivity detail = PkgProjectTest.edit(home, "改名项目");
        More.until("the entity shows", () -> detail.lv_entities.getAdapter().getCount() == 1);
        detail.lv_entities.getAdapter().getView(0, null, detail.lv_entities).findViewById(R.id.btn_condition).performClick();
        IMJPkgEntity_EditActivity edit = (IMJPkgEntity_EditActivity) More.follow();
        // Reads the seeded entity's row afresh on each call; it is null once the entity is
        // deleted.
        java.util.function.Supplier<JsonObject> entity = () -> server.store.first("pkgentity", r -> Store.str(r, "entityid").equals("e" + pid));

        ((EditText) edit.findViewById(R.id.et_entity_name)).setText("料架");
        edit.findViewById(R.id.btn_save_entity).performClick();
        More.until("the name is saved", () -> Store.str(entity.get(), "entityname").equals("料架"));

        // frames are paused for the project list: the prompt is answered by an asynchronous tap
        More.tapOnOwnThread(edit.findViewById(R.id.btn_delete_entity));
        // Confirms the delete prompt that the tap on its own thread raised.
        More.answerPrompt(true);
        More.until("the entity is deleted", () -> entity.get() == null && edit.isFinishing());
        // Deleting the entity also removed its condition rows.
        assertTrue(server.store.find("pkgcondition", r -> Store.str(r, "entityid").equals("e" + pid)).isEmpty());
    }

    @Test
    public void keepsEntityTypeWhenItsNameIsSaved() throws Exception {
        StubServer server = More.server();
        MainActivity home = More.home();
        String pid = PkgProjectTest.seedProject(server, "电脑项目", "0");
        JsonObject entity = server.store.first("pkgentity", r -> Store.str(r, "entityid").equals("e" + pid));
        // The stored entity is given type 0 before the screen loads it.
        entity.addProperty("platform", "0");
        IMJPkgMainDetailActivity detail = PkgProjectTest.edit(home, "电脑项目");
        More.until("the entity shows", () -> detail.lv_entities.getAdapter().getCount() == 1);
        detail.lv_entities.getAdapter().getView(0, null, detail.lv_entities).findViewById(R.id.btn_condition).performClick();
        IMJPkgEntity_EditActivity edit = (IMJPkgEntity_EditActivity) More.follow();
        ((EditText) edit.findViewById(R.id.et_entity_name)).setText("电脑架");
        edit.findViewById(R.id.btn_save_entity).performClick();
        // Polls the same row object, which the save request changes in place; platform must still
        // read 0 afterwards.
        More.until("the name is saved", () -> Store.str(entity, "entityname").equals("电脑架"));
        assertEquals("0", Store.str(entity, "platform"));
    }

    @Test
    public void uploadsDocumentAndListsIt() throws Exception {
        StubServer server = More.server();
        MainActivity home = More.home();
        String pid = PkgProjectTest.seedProject(server, "文档项目", "0");
        // The document is written into the user's data folder, which the file chooser lists.
        File data = new File(IMJConfig.getDataPath(AppIMJEditor.getInst().getUid()));
        data.mkdirs();
        Files.write(new File(data, "说明.txt").toPath(), "先扫码再打印".getBytes(StandardCharsets.UTF_8));
        IMJPkgMainDetailActivity detail = PkgProjectTest.edit(home, "文档项目");

        detail.iv_enter_doc.performClick();
        IMJPkgDocument_ListActivity docs = (IMJPkgDocument_ListActivity) More.follow();
        docs.findViewById(R.id.iv_add_new_prooject_file).performClick();
        IMJPkgFile_AddActivity files = (IMJPkgFile_AddActivity) More.follow();
        ListView lv = files.findViewById(R.id.lv_show_add_project_file);
        int i = 0;
        // Finds the document by its file name among the other local files the chooser lists.
        while (!((BeanPkgFile) lv.getAdapter().getItem(i)).fileName.equals("说明.txt"))
            i++;
        lv.getAdapter().getView(i, null, lv).findViewById(R.id.btn_addmodel).performClick();
        // Adding the file uploads it as a document of this project; its stored content is then
        // compared with the text written.
        More.until("the document is kept", () -> server.store.first("pkgdoc", r -> Store.str(r, "pkgid").equals(pid)) != null);
        assertEquals("先扫码再打印", new String(server.store.read(Store.str(server.store.first("pkgdoc", r -> Store.str(r, "pkgid").equals(pid)), "file")), StandardCharsets.UTF_8));

        shadowOf(docs).clickMenuItem(R.id.action_settings);
        // The menu tap refreshes the documents; the app is idled 3100 ms before the list is waited
        // on.
        ListView shown = docs.findViewById(R.id.lv_show_project_file);
        AppFlow.idle(3100);
        More.until("the list shows it", () -> shown.getAdapter().getCount() == 1);
        // More.find looks for the file name among the row's views.
        assertNotNull(More.find(shown.getAdapter().getView(0, null, shown), "说明.txt"));
    }

    /**
     * the user's template label is among the local files; from the home screen the project's first
     * entity gets a new model, whose screen the app then starts; returns the entity's screen
     */
    private static IMJPkgEntity_EditActivity addModel(MainActivity home, String project, String modelId, String label) throws Exception {
        // The label file is written to the app's files folder as modelId.xlsd, then registered in
        // the model database with the label name, the size 50x30 and its path.
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), modelId + ".xlsd");
        Files.write(local.toPath(), xlsd(label));
        IMJModelLabelDBSqlite.DBSaveModelInfo("common", modelId, label, "50x30", 0, 0, local.getAbsolutePath(), "md5", "", 0);
        IMJPkgMainDetailActivity detail = PkgProjectTest.edit(home, project);
        More.until("the entity shows", () -> detail.lv_entities.getAdapter().getCount() == 1);
        // Opens the first entity's screen, then its models tab and the add button, which starts
        // the new model's screen for the caller to follow.
        detail.lv_entities.getAdapter().getView(0, null, detail.lv_entities).findViewById(R.id.btn_condition).performClick();
        IMJPkgEntity_EditActivity entity = (IMJPkgEntity_EditActivity) More.follow();
        entity.findViewById(R.id.btn_models).performClick();
        entity.findViewById(R.id.tv_addmodel).performClick();
        return entity;
    }

    /** in the file chooser the app started, adds the local file shown under name */
    private static IMJPkgFile_AddActivity pick(String name) {
        IMJPkgFile_AddActivity files = (IMJPkgFile_AddActivity) More.follow();
        ListView lv = files.findViewById(R.id.lv_show_add_project_file);
        int i = 0;
        // Matches showFileName, the name the chooser displays, rather than the file's own name.
        while (!((BeanPkgFile) lv.getAdapter().getItem(i)).showFileName.equals(name))
            i++;
        // The row's add button hands the file to the screen that opened the chooser; callers then
        // wait for the chooser to finish.
        lv.getAdapter().getView(i, null, lv).findViewById(R.id.btn_addmodel).performClick();
        return files;
    }
}
