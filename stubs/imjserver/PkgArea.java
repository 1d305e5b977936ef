// Stand-in for the app's servers (see StubServer): the integration-package paths - projects and
// their versions, entities with their conditions, models (label templates), documents, building a
// package and downloading it.
package imjserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Tables: "pkgproject" (one row a project version: id = pid, version, name, printers, mark,
 * usergroups, userid, addTime, packed), "pkgentity" (entityid, pkgid, version, entityname, platform,
 * status, flag, createTime, updTime, userid, usergroup), "pkgcondition" (id, entityid, key1, value1,
 * key2, value2), "pkgmodel" (modelid, pkgid, entityid, modelname, modelsize, seq, printTimes, path,
 * file), "pkgmodelitem" (itemid, modelid, labelid, printertype, path, file) and "pkgdoc" (id, pkgid,
 * version, name, upTime, userid, file). A model's file is the label the app uploaded (.xlsd: name,
 * size, template XML, base64 preview PNG, one a line); a package holds pkgdescription.json,
 * imjlabeltype.json (read by imjprintsdk.model.IMUsePkgInfo) and one template "modelid.xml" a model.
 * One project, 20160911134615 version 5, is there from the start: the package the app's fixed
 * download address names.
 */
public class PkgArea implements Area {
    static final String PROJECT = "pkgproject";
    static final String ENTITY = "pkgentity";
    static final String CONDITION = "pkgcondition";
    static final String MODEL = "pkgmodel";
    static final String ITEM = "pkgmodelitem";
    static final String DOC = "pkgdoc";

    @Override
    public void register(StubServer s) {
        s.on("/pkgproject/list", this::projectList);
        s.on("/pkgproject/get", this::projectGet);
        s.on("/pkgproject/save", this::projectSave);
        s.on("/pkgproject/copy", this::projectCopy);
        s.on("/pkgproject/delete", c -> projectDelete(c, false));
        s.on("/pkg/delete", c -> projectDelete(c, true));
        s.on("/pkg/getGenInfo", c -> c.ok(description(project(c, "pid"))));
        s.on("/pkg/gettypejson", c -> c.ok(typeJson(c.server.store, project(c, "pkgid"))));
        s.on("/pkg/getmodellist", this::modelIds);
        s.on("/pkg/dnld", this::template);
        s.on("/version/save", this::versionSave);
        s.on("/version/delete", this::versionDelete);
        s.on("/version/pack", this::pack);
        s.on("/version/QueryPack", this::queryPack);
        s.on("/version/downPackZip", this::packZip);
        s.on("/pkgentity/save", this::entitySave);
        s.on("/pkgentity/list", this::entityList);
        s.on("/pkgentity/conditions", this::conditions);
        s.on("/pkgentity/deleteCondition", this::conditionDelete);
        s.on("/pkgentity/delete", this::entityDelete);
        s.on("/pkgmodel/new", this::modelNew);
        s.on("/pkgmodel/save", this::modelSave);
        s.on("/pkgmodel/detail", this::modelDetail);
        s.on("/pkgmodel/list", this::modelList);
        s.on("/pkgmodel/up", this::modelUp);
        s.on("/pkgmodel/down", this::modelDown);
        s.on("/pkgmodel/delete", this::modelDelete);
        s.on("/pkguse/buildlabel", this::buildLabel);
        s.on("/pkgdoc/list", this::docList);
        s.on("/pkgdoc/up", this::docUp);
        s.on("/pkgdoc/down", this::docDown);
        s.on("/pkgdoc/delete", this::docDelete);
        seed(s.store);
    }

    private static void seed(Store st) {
        st.insert(PROJECT, Call.obj("id", "20160911134615", "version", "5", "name", "示例对接项目", "printers", "T20",
                "mark", "示例", "usergroups", "", "userid", "1111aaa", "addTime", Store.now(), "packed", "1"));
        st.insert(ENTITY, Call.obj("entityid", "e20160911134615", "pkgid", "20160911134615", "version", "5",
                "entityname", "货品", "platform", "1", "status", 0, "flag", 0, "createTime", Store.now(),
                "updTime", Store.now(), "userid", "1111aaa", "usergroup", ""));
        st.insert(CONDITION, Call.obj("id", "c20160911134615", "entityid", "e20160911134615", "key1", "CodeType",
                "value1", "1001", "key2", "", "value2", ""));
    }

    private static String str(JsonObject row, String name) {
        return Store.str(row, name);
    }

    private static String either(Call c, String a, String b) {
        String v = c.param(a);
        return v != null ? v : c.param(b, "");
    }

    private static JsonObject project(Call c, String pidParam) {
        String pid = c.param(pidParam, "");
        String version = c.param("version", "");
        return c.server.store.first(PROJECT, r -> str(r, "id").equals(pid) && str(r, "version").equals(version));
    }

    private static JsonArray rows(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    // ------------------------------------------------------------------ projects

    private void projectList(Call c) throws Exception {
        String user = c.param("userId", "");
        String group = c.param("userGroup", "");
        boolean all = group.isEmpty() || "全局".equals(group);
        c.ok(rows(c.server.store.find(PROJECT, r -> str(r, "userid").equals(user)
                && (all || ("," + str(r, "usergroups") + ",").contains("," + group + ",")))));
    }

    private void projectGet(Call c) throws Exception {
        JsonObject row = project(c, "pkgId");
        if (row == null) {
            c.fail("项目不存在");
            return;
        }
        c.ok(row);
    }

    private void projectSave(Call c) throws Exception {
        Store st = c.server.store;
        String name = c.param("projectName", "");
        if (name.trim().isEmpty()) {
            c.fail("项目名称不能为空");
            return;
        }
        String version = String.valueOf(Math.max(1, c.intParam("versionNum", 1)));
        JsonObject row;
        synchronized (st) {
            if ("true".equals(c.param("isNew"))) {
                row = st.insert(PROJECT, Call.obj("id", newPid(st), "userid", c.param("userId", ""),
                        "addTime", Store.now(), "packed", "0"));
            } else {
                String id = c.param("id", "");
                row = st.first(PROJECT, r -> str(r, "id").equals(id) && str(r, "version").equals(version));
                if (row == null) row = st.first(PROJECT, r -> str(r, "id").equals(id));
                if (row == null) {
                    c.fail("项目不存在");
                    return;
                }
            }
            row.addProperty("version", version);
            row.addProperty("name", name);
            row.addProperty("printers", c.param("printers", ""));
            row.addProperty("usergroups", c.param("usergroups", ""));
            row.addProperty("mark", c.param("mark", ""));
        }
        c.ok(Call.obj("id", str(row, "id")));
    }

    private static String newPid(Store st) {
        return new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + st.next();
    }

    /** a new project from a project version: the row and everything under it */
    private void projectCopy(Call c) throws Exception {
        Store st = c.server.store;
        String id = c.param("id", "");
        String version = c.param("versionNum", "");
        synchronized (st) {
            JsonObject src = st.first(PROJECT, r -> str(r, "id").equals(id) && str(r, "version").equals(version));
            if (src == null) {
                c.json(Call.obj("code", "FAIL", "status", "0", "msg", "项目不存在"));
                return;
            }
            String pid = newPid(st);
            JsonObject copy = src.deepCopy();
            copy.addProperty("id", pid);
            copy.addProperty("name", c.param("projectName", str(src, "name")));
            copy.addProperty("userid", c.param("userId", ""));
            copy.addProperty("addTime", Store.now());
            copy.addProperty("packed", "0");
            st.insert(PROJECT, copy);
            copyChildren(st, id, version, pid, version);
        }
        c.json(Call.obj("code", "10000", "status", "1", "msg", "复制成功"));
    }

    private static void copyChildren(Store st, String pid, String version, String toPid, String toVersion) {
        for (JsonObject e : st.find(ENTITY, r -> str(r, "pkgid").equals(pid) && str(r, "version").equals(version))) {
            String eid = "e" + st.next();
            JsonObject ec = e.deepCopy();
            ec.addProperty("entityid", eid);
            ec.addProperty("pkgid", toPid);
            ec.addProperty("version", toVersion);
            st.insert(ENTITY, ec);
            for (JsonObject cond : st.find(CONDITION, r -> str(r, "entityid").equals(str(e, "entityid")))) {
                JsonObject cc = cond.deepCopy();
                cc.addProperty("id", "c" + st.next());
                cc.addProperty("entityid", eid);
                st.insert(CONDITION, cc);
            }
            for (JsonObject m : st.find(MODEL, r -> str(r, "entityid").equals(str(e, "entityid")))) {
                String mid = "m" + st.next();
                for (JsonObject it : st.find(ITEM, r -> str(r, "modelid").equals(str(m, "modelid")))) {
                    JsonObject ic = it.deepCopy();
                    ic.addProperty("id", "i" + st.next());
                    ic.addProperty("modelid", mid);
                    st.insert(ITEM, ic);
                }
                JsonObject mc = m.deepCopy();
                mc.addProperty("id", mid);
                mc.addProperty("modelid", mid);
                mc.addProperty("pkgid", toPid);
                mc.addProperty("entityid", eid);
                st.insert(MODEL, mc);
            }
        }
        for (JsonObject d : st.find(DOC, r -> str(r, "pkgid").equals(pid) && str(r, "version").equals(version))) {
            JsonObject dc = d.deepCopy();
            dc.addProperty("id", "d" + st.next());
            dc.addProperty("pkgid", toPid);
            dc.addProperty("version", toVersion);
            st.insert(DOC, dc);
        }
    }

    /** a project version and everything under it; statusReply answers with status, else with code */
    private void projectDelete(Call c, boolean statusReply) throws Exception {
        Store st = c.server.store;
        String pid = c.param("pid", "");
        String version = c.param("version", "");
        int n;
        synchronized (st) {
            n = st.delete(PROJECT, r -> str(r, "id").equals(pid) && str(r, "version").equals(version));
            if (n > 0) deleteChildren(st, pid, version);
        }
        if (n == 0) {
            c.fail("项目不存在");
        } else if (statusReply) {
            c.json(Call.obj("code", "10000", "status", "1", "msg", "删除成功"));
        } else {
            c.ok("删除成功");
        }
    }

    private static void deleteChildren(Store st, String pid, String version) {
        for (JsonObject e : st.find(ENTITY, r -> str(r, "pkgid").equals(pid) && str(r, "version").equals(version))) {
            deleteEntity(st, str(e, "entityid"));
        }
        st.delete(DOC, r -> str(r, "pkgid").equals(pid) && str(r, "version").equals(version));
    }

    private static void deleteEntity(Store st, String eid) {
        st.delete(ENTITY, r -> str(r, "entityid").equals(eid));
        st.delete(CONDITION, r -> str(r, "entityid").equals(eid));
        for (JsonObject m : st.find(MODEL, r -> str(r, "entityid").equals(eid))) {
            st.delete(ITEM, r -> str(r, "modelid").equals(str(m, "modelid")));
        }
        st.delete(MODEL, r -> str(r, "entityid").equals(eid));
    }

    // ------------------------------------------------------------------ versions

    private void versionSave(Call c) throws Exception {
        Store st = c.server.store;
        String pid = c.param("pid", "");
        String version = c.param("version", "").trim();
        boolean done = false;
        synchronized (st) {
            JsonObject same = st.first(PROJECT, r -> str(r, "id").equals(pid) && str(r, "version").equals(version));
            if ("true".equals(c.param("isNew"))) {
                JsonObject last = null;
                for (JsonObject r : st.find(PROJECT, r -> str(r, "id").equals(pid))) last = r;
                if (same == null && last != null && !version.isEmpty()) {
                    JsonObject row = last.deepCopy();
                    row.addProperty("version", version);
                    row.addProperty("mark", c.param("mark", ""));
                    row.addProperty("addTime", Store.now());
                    row.addProperty("packed", "0");
                    st.insert(PROJECT, row);
                    copyChildren(st, pid, str(last, "version"), pid, version);
                    done = true;
                }
            } else if (same != null) {
                same.addProperty("mark", c.param("mark", ""));
                done = true;
            }
        }
        c.json(Call.obj("code", done ? "10000" : "FAIL", "status", done ? "1" : "0", "msg", done ? "保存成功" : "版本不存在或已存在"));
    }

    private void versionDelete(Call c) throws Exception {
        Store st = c.server.store;
        String pid = c.param("pid", "");
        String version = c.param("version", "");
        int n;
        synchronized (st) {
            n = st.delete(PROJECT, r -> str(r, "id").equals(pid) && str(r, "version").equals(version));
            if (n > 0) deleteChildren(st, pid, version);
        }
        c.json(Call.obj("code", n > 0 ? "10000" : "FAIL", "status", n > 0 ? "1" : "0"));
    }

    /** the stand-in builds a package at once, so a marked version can be downloaded right away */
    private void pack(Call c) throws Exception {
        JsonObject row = project(c, "pid");
        if (row != null) row.addProperty("packed", "1");
        c.json(Call.obj("status", row == null ? "0" : "1"));
    }

    private void queryPack(Call c) throws Exception {
        JsonObject row = project(c, "pid");
        c.json(Call.obj("status", row != null && "1".equals(str(row, "packed")) ? "1" : "0"));
    }

    private void packZip(Call c) throws Exception {
        JsonObject row = project(c, "pid");
        if (row == null) {
            c.status(404).fail("没有对接包");
            return;
        }
        Store st = c.server.store;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            entry(zip, "pkgdescription.json", description(row).getBytes(StandardCharsets.UTF_8));
            entry(zip, "imjlabeltype.json", typeJson(st, row).getBytes(StandardCharsets.UTF_8));
            for (JsonObject m : models(st, row)) {
                entry(zip, str(m, "modelid") + ".xml", templateOf(st, m));
            }
        }
        c.bytes(out.toByteArray(), "application/zip");
    }

    private static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    // ------------------------------------------------------------------ package build

    private static String description(JsonObject project) {
        if (project == null) return "{}";
        return Call.obj("pkgid", str(project, "id"), "name", str(project, "name"), "version", str(project, "version"),
                "printers", str(project, "printers"), "mark", str(project, "mark"), "buildTime", Store.now()).toString();
    }

    /** the models of a project version that have a label, in entity then seq order */
    private static List<JsonObject> models(Store st, JsonObject project) {
        List<JsonObject> out = new ArrayList<>();
        if (project == null) return out;
        for (JsonObject e : entities(st, project)) {
            List<JsonObject> ms = st.find(MODEL, r -> str(r, "entityid").equals(str(e, "entityid")) && !str(r, "file").isEmpty());
            ms.sort((a, b) -> Integer.compare(num(str(a, "seq")), num(str(b, "seq"))));
            out.addAll(ms);
        }
        return out;
    }

    private static List<JsonObject> entities(Store st, JsonObject project) {
        return st.find(ENTITY, r -> str(r, "pkgid").equals(str(project, "id")) && str(r, "version").equals(str(project, "version")));
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * imjlabeltype.json: each distinct condition row (key1=value1 [, key2=value2]) is a print type
     * named by its values; its entities are those that hold that row, each printing its models.
     */
    static String typeJson(Store st, JsonObject project) {
        Map<String, JsonObject> types = new LinkedHashMap<>();
        if (project != null) {
            for (JsonObject e : entities(st, project)) {
                JsonArray files = new JsonArray();
                for (JsonObject m : models(st, project)) {
                    if (str(m, "entityid").equals(str(e, "entityid"))) files.add(Call.obj("", str(m, "modelid") + ".xml"));
                }
                for (JsonObject cond : st.find(CONDITION, r -> str(r, "entityid").equals(str(e, "entityid")))) {
                    JsonArray conds = new JsonArray();
                    conds.add(Call.obj("name", str(cond, "key1"), "value", str(cond, "value1")));
                    String name = str(cond, "value1");
                    if (!str(cond, "key2").isEmpty()) {
                        conds.add(Call.obj("name", str(cond, "key2"), "value", str(cond, "value2")));
                        name += " " + str(cond, "value2");
                    }
                    String finalName = name;
                    JsonObject type = types.computeIfAbsent(conds.toString(),
                            k -> Call.obj("name", finalName, "condition", conds, "entities", new JsonArray()));
                    type.getAsJsonArray("entities").add(Call.obj("entityName", str(e, "entityname"), "models", files));
                }
            }
        }
        JsonArray list = new JsonArray();
        types.values().forEach(list::add);
        return Call.obj("types", list).toString();
    }

    private void modelIds(Call c) throws Exception {
        JsonArray ids = new JsonArray();
        for (JsonObject m : models(c.server.store, project(c, "pid"))) ids.add(str(m, "modelid"));
        c.ok(ids);
    }

    /** the label file's lines: name, size, template XML, preview PNG (base64) */
    private static String[] lines(Store st, JsonObject fileRow) throws IOException {
        byte[] data = st.read(str(fileRow, "file"));
        return data == null ? new String[0] : new String(data, StandardCharsets.UTF_8).split("\r?\n");
    }

    private static byte[] templateOf(Store st, JsonObject model) throws IOException {
        String[] l = lines(st, model);
        return (l.length > 2 ? l[2] : "").getBytes(StandardCharsets.UTF_8);
    }

    private static String previewOf(Store st, JsonObject row) throws IOException {
        String[] l = lines(st, row);
        return l.length > 3 ? l[3] : "";
    }

    private void template(Call c) throws Exception {
        String id = c.param("modelid", "");
        JsonObject m = c.server.store.first(MODEL, r -> str(r, "modelid").equals(id));
        if (m == null || str(m, "file").isEmpty()) {
            c.status(404).fail("模板不存在");
            return;
        }
        c.bytes(templateOf(c.server.store, m), "text/xml;charset=utf-8");
    }

    // ------------------------------------------------------------------ entities

    private void entitySave(Call c) throws Exception {
        Store st = c.server.store;
        String type = c.param("editType", "");
        synchronized (st) {
            if ("0".equals(type)) {
                String pid = c.param("pid", "");
                String version = c.param("version", "");
                if (st.first(PROJECT, r -> str(r, "id").equals(pid) && str(r, "version").equals(version)) == null) {
                    c.fail("项目不存在");
                    return;
                }
                String eid = "e" + st.next();
                st.insert(ENTITY, Call.obj("entityid", eid, "pkgid", pid, "version", version,
                        "entityname", c.param("entityname", ""), "platform", c.param("type", ""), "status", 0, "flag", 0,
                        "createTime", Store.now(), "updTime", Store.now(), "userid", c.param("userId", ""),
                        "usergroup", c.param("usergroup", "")));
                // "k1=v1@k2=v2||k1=v1@||": one condition row each, a pair each side of the "@"
                for (String cond : c.param("conditions", "").split("\\|\\|")) {
                    if (cond.trim().isEmpty()) continue;
                    String[] pair = cond.split("@", -1);
                    String[] one = pair[0].split("=", 2);
                    String[] two = pair.length > 1 && pair[1].contains("=") ? pair[1].split("=", 2) : new String[]{"", ""};
                    st.insert(CONDITION, Call.obj("id", "c" + st.next(), "entityid", eid, "key1", one[0],
                            "value1", one.length > 1 ? one[1] : "", "key2", two[0], "value2", two[1]));
                }
                c.ok(Call.obj("entityid", eid));
                return;
            }
            String eid = c.param("entityId", "");
            JsonObject e = st.first(ENTITY, r -> str(r, "entityid").equals(eid));
            if (e == null) {
                c.fail("实体不存在");
                return;
            }
            e.addProperty("updTime", Store.now());
            if ("1".equals(type)) {
                String id = c.param("id", "");
                JsonObject cond = st.first(CONDITION, r -> str(r, "id").equals(id) && str(r, "entityid").equals(eid));
                if (cond == null) cond = st.insert(CONDITION, Call.obj("id", id.isEmpty() ? "c" + st.next() : id, "entityid", eid));
                for (String k : new String[]{"key1", "value1", "key2", "value2"}) cond.addProperty(k, c.param(k, ""));
            } else {
                e.addProperty("entityname", c.param("entityname", str(e, "entityname")));
                e.addProperty("platform", c.param("type", str(e, "platform")));
            }
        }
        c.ok("保存成功");
    }

    private void entityList(Call c) throws Exception {
        String pid = c.param("pkgId", "");
        String version = c.param("version", "");
        c.ok(rows(c.server.store.find(ENTITY, r -> str(r, "pkgid").equals(pid) && str(r, "version").equals(version))));
    }

    private void conditions(Call c) throws Exception {
        String eid = c.param("entityId", "");
        c.ok(rows(c.server.store.find(CONDITION, r -> str(r, "entityid").equals(eid))));
    }

    private void conditionDelete(Call c) throws Exception {
        String eid = c.param("entityId", "");
        String id = c.param("id", "");
        if (c.server.store.delete(CONDITION, r -> str(r, "id").equals(id) && str(r, "entityid").equals(eid)) == 0) {
            c.fail("条件不存在");
            return;
        }
        c.ok("删除成功");
    }

    private void entityDelete(Call c) throws Exception {
        Store st = c.server.store;
        String eid = c.param("entityId", "");
        boolean found;
        synchronized (st) {
            found = st.first(ENTITY, r -> str(r, "entityid").equals(eid)) != null;
            if (found) deleteEntity(st, eid);
        }
        c.json(Call.obj("code", found ? "10000" : "FAIL", "status", found ? "1" : "0"));
    }

    // ------------------------------------------------------------------ models

    private static JsonObject model(Call c) {
        String id = either(c, "modelid", "modelId");
        return c.server.store.first(MODEL, r -> str(r, "modelid").equals(id));
    }

    private void modelNew(Call c) throws Exception {
        Store st = c.server.store;
        String eid = c.param("entityid", "");
        String mid = c.param("modelid", "");
        if (mid.isEmpty() || st.first(ENTITY, r -> str(r, "entityid").equals(eid)) == null) {
            c.fail("实体不存在");
            return;
        }
        synchronized (st) {
            int seq = st.find(MODEL, r -> str(r, "entityid").equals(eid)).size() + 1;
            st.insert(MODEL, Call.obj("id", mid, "modelid", mid, "pkgid", c.param("pkgid", ""), "entityid", eid,
                    "modelname", "", "modelsize", "", "seq", String.valueOf(seq), "printTimes", 1, "path", "", "file", ""));
        }
        c.ok(Call.obj("modelid", mid));
    }

    private void modelSave(Call c) throws Exception {
        JsonObject m = model(c);
        if (m == null) {
            c.fail("模板不存在");
            return;
        }
        m.addProperty("modelname", c.param("modelName", str(m, "modelname")));
        m.addProperty("printTimes", c.intParam("printtimes", 1));
        c.ok("保存成功");
    }

    private void modelDetail(Call c) throws Exception {
        Store st = c.server.store;
        JsonObject m = model(c);
        if (m == null) {
            c.fail("模板不存在");
            return;
        }
        JsonArray items = new JsonArray();
        for (JsonObject it : st.find(ITEM, r -> str(r, "modelid").equals(str(m, "modelid")))) {
            items.add(Call.obj("modelid", str(it, "modelid"), "itemid", str(it, "itemid"), "labelid", str(it, "labelid"),
                    "printertype", str(it, "printertype"), "path", str(it, "path"), "labelimage", previewOf(st, it)));
        }
        String img = previewOf(st, m);
        JsonObject data = Call.obj("modelid", str(m, "modelid"), "modelname", str(m, "modelname"), "path", str(m, "path"),
                "img", img, "modelsize", str(m, "modelsize"), "seq", str(m, "seq"), "printTimes", num(str(m, "printTimes")),
                "items", items);
        JsonArray conds = new JsonArray();
        for (JsonObject cond : st.find(CONDITION, r -> str(r, "entityid").equals(str(m, "entityid")))) {
            conds.add(Call.obj("modelId", str(m, "modelid"), "key1", str(cond, "key1"), "value1", str(cond, "value1"),
                    "key2", str(cond, "key2"), "value2", str(cond, "value2")));
        }
        // the model information screen reads these at the top, "0" marking what is missing
        JsonObject o = Call.obj("code", "10000", "msg", "成功", "status", "1", "img", img.isEmpty() ? "0" : img,
                "labelName", str(m, "modelname").isEmpty() ? "0" : str(m, "modelname"),
                "conditions", conds.size() == 0 ? "0" : conds.toString());
        o.add("data", data);
        c.json(o);
    }

    private void modelList(Call c) throws Exception {
        String eid = c.param("entityId", "");
        List<JsonObject> ms = c.server.store.find(MODEL, r -> str(r, "entityid").equals(eid));
        ms.sort((a, b) -> Integer.compare(num(str(a, "seq")), num(str(b, "seq"))));
        c.ok(rows(ms));
    }

    /**
     * A label for a model (or for one printer item of it). The details come as form fields
     * (filename, pkgid, modelid, itemid, userid) or in the upload name, "|"-joined:
     * "file|pkgid|modelid|itemid|userid", or "file|pkgid|entityid|userid" for a new model of an entity.
     */
    private void modelUp(Call c) throws Exception {
        Call.Part part = c.file("file");
        if (part == null || part.data.length == 0) {
            c.json(Call.obj("code", "FAIL", "status", "-1", "msg", "没有文件"));
            return;
        }
        Store st = c.server.store;
        String[] t = part.filename.split("\\|", -1);
        String filename = c.param("filename", t[0]);
        String modelid = c.param("modelid", t.length == 5 ? t[2] : "");
        String itemid = c.param("itemid", t.length == 5 ? t[3] : "");
        String key = st.putFile(filename, part.data);
        String[] l = new String(part.data, StandardCharsets.UTF_8).split("\r?\n");
        String name = l.length > 0 ? l[0] : filename;
        String size = l.length > 1 ? l[1] : "";
        synchronized (st) {
            JsonObject m = st.first(MODEL, r -> str(r, "modelid").equals(modelid));
            if (m == null && t.length == 4) {
                String mid = "m" + st.next();
                m = st.insert(MODEL, Call.obj("id", mid, "modelid", mid, "pkgid", t[1], "entityid", t[2],
                        "modelname", name, "seq", "1", "printTimes", 1));
            }
            if (m == null) {
                c.json(Call.obj("code", "FAIL", "status", "0", "msg", "模板不存在"));
                return;
            }
            if (itemid.isEmpty()) {
                m.addProperty("file", key);
                m.addProperty("path", filename);
                m.addProperty("modelsize", size);
                if (str(m, "modelname").isEmpty()) m.addProperty("modelname", name);
            } else {
                String mid = str(m, "modelid");
                JsonObject it = st.first(ITEM, r -> str(r, "modelid").equals(mid) && str(r, "itemid").equals(itemid));
                if (it == null) it = st.insert(ITEM, Call.obj("itemid", itemid, "modelid", mid, "labelid", name, "printertype", ""));
                it.addProperty("file", key);
                it.addProperty("path", filename);
            }
        }
        c.json(Call.obj("code", "10000", "status", "1", "msg", "上传成功"));
    }

    private void modelDown(Call c) throws Exception {
        JsonObject m = model(c);
        byte[] data = m == null ? null : c.server.store.read(str(m, "file"));
        if (data == null) {
            c.status(404).fail("模板不存在");
            return;
        }
        c.bytes(data, "application/octet-stream");
    }

    private void modelDelete(Call c) throws Exception {
        Store st = c.server.store;
        JsonObject m = model(c);
        if (m == null) {
            c.fail("模板不存在");
            return;
        }
        String mid = str(m, "modelid");
        st.delete(MODEL, r -> str(r, "modelid").equals(mid));
        st.delete(ITEM, r -> str(r, "modelid").equals(mid));
        c.ok("删除成功");
    }

    /** the stand-in renders nothing: a built label is shown by the previews its models carry */
    private void buildLabel(Call c) throws Exception {
        Store st = c.server.store;
        String eid = c.param("entityId", "");
        JsonArray pages = new JsonArray();
        for (JsonObject m : st.find(MODEL, r -> str(r, "entityid").equals(eid))) {
            String png = previewOf(st, m);
            if (!png.isEmpty()) pages.add(Call.obj("type", "bmp", "content", png));
        }
        c.ok(pages);
    }

    // ------------------------------------------------------------------ documents

    private void docList(Call c) throws Exception {
        String pid = c.param("pid", "");
        String version = c.param("version", "");
        JsonArray out = new JsonArray();
        for (JsonObject d : c.server.store.find(DOC, r -> str(r, "pkgid").equals(pid) && str(r, "version").equals(version))) {
            out.add(Call.obj("id", str(d, "id"), "name", str(d, "name"), "upTime", str(d, "upTime")));
        }
        c.json(Call.obj("code", "10000", "status", out.size() == 0 ? "0" : "1", "content", out.toString()));
    }

    /** the upload name is "file|pid|version|userid" */
    private void docUp(Call c) throws Exception {
        Call.Part part = c.file("file");
        String[] t = part == null ? new String[0] : part.filename.split("\\|", -1);
        if (t.length < 4 || t[0].isEmpty() || t[1].isEmpty() || "null".equals(t[1])) {
            c.json(Call.obj("status", "-3", "msg", "文件名参数异常"));
            return;
        }
        Store st = c.server.store;
        st.insert(DOC, Call.obj("id", "d" + st.next(), "pkgid", t[1], "version", t[2], "userid", t[3], "name", t[0],
                "upTime", Store.now(), "file", st.putFile(t[0], part.data)));
        c.json(Call.obj("status", "1", "msg", "上传成功"));
    }

    private void docDown(Call c) throws Exception {
        String id = c.param("id", "");
        JsonObject d = c.server.store.first(DOC, r -> str(r, "id").equals(id));
        byte[] data = d == null ? null : c.server.store.read(str(d, "file"));
        if (data == null) {
            c.status(404).fail("文档不存在");
            return;
        }
        c.bytes(data, "application/octet-stream");
    }

    private void docDelete(Call c) throws Exception {
        String id = c.param("id", "");
        int n = c.server.store.delete(DOC, r -> str(r, "id").equals(id));
        c.json(Call.obj("status", n > 0 ? "1" : "0"));
    }
}
