// Stand-in for the app's servers (see StubServer): the cloud paths - label templates and their
// categories, favourites and shares, the font library and the icon library.
package imjserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables: "model" (templates: id, zone, category "first/second/...", name, size, file, img,
 * preview, description, paper fields, code, parent), "category" (zone, path, tid), "favourite"
 * (a user's liked labels), "font", "iconcategory" (id, name, parent) and "icon". A template zone
 * is the brand zone the app asks for, "SHARE" for shared labels; seed templates of zone "*" belong
 * to every brand zone.
 */
public class CloudArea implements Area {
    static final String SHARE = "SHARE";

    @Override
    public void register(StubServer s) {
        s.on("/model/timestamp", this::timestamp);
        s.on("/model/listFirst", this::listFirst);
        s.on("/model/listSecond", this::listSecond);
        s.on("/model/listModel", this::listModel);
        s.on("/model/listType", this::listType);
        s.on("/model/searchOnApp2", this::search);
        s.on("/model/infoOnApp2", this::info);
        s.on("/templete/listinstance", this::listInstance);
        s.on("/templete/addcategory", this::addCategory);
        s.on("/templete/getcategory", this::removeCategory);
        s.on("/templete/renamecategory", this::renameCategory);
        s.on("/templete/renamemodelcategory", this::moveModel);
        s.on("/search", this::searchCode);
        s.on("/favourite/up", this::favouriteUp);
        s.on("/favourite/list", this::favouriteList);
        s.on("/favourite/down", this::favouriteDown);
        s.on("/favourite/delete", this::favouriteDel);
        s.on("/favourite/share", this::favouriteShare);
        s.on("/fonts/list", this::fontList);
        s.on("/fonts/down", this::fontDown);
        s.on("/icon/getCategoryTreeTop", this::iconTop);
        s.on("/icon/getSonCategory", this::iconSons);
        s.on("/icon/listIcon", this::iconList);
        try {
            seed(s);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void seed(StubServer s) throws IOException {
        Store st = s.store;
        for (JsonObject c : CommonArea.seedRows(s, "category")) {
            st.insert("category", Call.obj("zone", Store.str(c, "zone"), "path", Store.str(c, "path"),
                    "tid", c.has("tid") ? Store.str(c, "tid") : String.valueOf(st.next())));
        }
        for (JsonObject m : CommonArea.seedRows(s, "model")) {
            m.addProperty("file", CommonArea.seedFile(s, Store.str(m, "file")));
            m.addProperty("img", CommonArea.seedFile(s, Store.str(m, "img")));
            st.insert("model", m);
        }
        for (JsonObject f : CommonArea.seedRows(s, "font")) {
            f.addProperty("file", CommonArea.seedFile(s, Store.str(f, "file")));
            st.insert("font", f);
        }
        for (JsonObject c : CommonArea.seedRows(s, "iconcategory")) st.insert("iconcategory", c);
        for (JsonObject i : CommonArea.seedRows(s, "icon")) {
            i.addProperty("file", CommonArea.seedFile(s, Store.str(i, "file")));
            st.insert("icon", i);
        }
        CommonArea.touchAsset(st, "模板");
    }

    /** a new 16-character id, as the app's label ids */
    static String newId(Store st) {
        return new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + String.format("%04d", st.next() % 10000);
    }

    private static boolean inZone(JsonObject row, String zone) {
        String z = Store.str(row, "zone");
        return z.equals(zone) || ("*".equals(z) && !SHARE.equals(zone));
    }

    private static String[] segments(String path) {
        return path.split("/");
    }

    private static String clean(String path) {
        return path == null ? "" : path.trim().replaceAll("^/+|/+$", "");
    }

    /** every category path of a zone, those of its templates included, in the order first seen */
    private static List<String> paths(Store st, String zone) {
        List<String> out = new ArrayList<>();
        for (JsonObject c : st.find("category", r -> inZone(r, zone))) {
            if (!out.contains(Store.str(c, "path"))) out.add(Store.str(c, "path"));
        }
        for (JsonObject m : st.find("model", r -> inZone(r, zone))) {
            if (!out.contains(Store.str(m, "category"))) out.add(Store.str(m, "category"));
        }
        return out;
    }

    private static String fileUrl(Call c, JsonObject row, String field) {
        return c.server.fileUrl(Store.str(row, field));
    }

    private static boolean under(String path, String category) {
        return path.equals(category) || path.startsWith(category + "/");
    }

    // ---------------------------------------------------------------- templates and categories

    private void timestamp(Call c) throws IOException {
        JsonObject asset = c.server.store.first("asset", r -> "模板".equals(Store.str(r, "assetName")));
        c.ok(asset == null ? "0" : Store.str(asset, "lastupdateTime"));
    }

    private void listFirst(Call c) throws IOException {
        List<String> firsts = new ArrayList<>();
        for (String p : paths(c.server.store, c.param("zone", ""))) {
            String first = segments(p)[0];
            if (!first.isEmpty() && !firsts.contains(first)) firsts.add(first);
        }
        c.ok(Call.arr(firsts));
    }

    /** {first: [second, ...]} for the categories with two levels or more */
    private void listSecond(Call c) throws IOException {
        Map<String, List<String>> tree = new LinkedHashMap<>();
        for (String p : paths(c.server.store, c.param("zone", ""))) {
            String[] seg = segments(p);
            if (seg.length < 2) continue;
            List<String> seconds = tree.computeIfAbsent(seg[0], k -> new ArrayList<>());
            if (!seconds.contains(seg[1])) seconds.add(seg[1]);
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, List<String>> e : tree.entrySet()) out.add(e.getKey(), Call.arr(e.getValue()));
        c.ok(out);
    }

    private JsonObject listEntry(Call c, JsonObject m) {
        return Call.obj("id", Store.str(m, "id"), "name", Store.str(m, "name"), "size", Store.str(m, "size"),
                "img", fileUrl(c, m, "img"), "preview", fileUrl(c, m, "img"), "url", fileUrl(c, m, "file"),
                "description", Store.str(m, "description"));
    }

    /** the templates of categoryName "first_second" */
    private void listModel(Call c) throws IOException {
        String zone = c.param("zone", "");
        String name = c.param("categoryName", "");
        JsonArray out = new JsonArray();
        for (JsonObject m : c.server.store.find("model", r -> inZone(r, zone))) {
            String[] seg = segments(Store.str(m, "category"));
            if (seg.length > 1 && name.equals(seg[0] + "_" + seg[1])) out.add(listEntry(c, m));
        }
        c.ok(out);
    }

    /** the category with tid "category" and its direct sub-categories */
    private void listType(Call c) throws IOException {
        String zone = c.param("zone", "");
        String tid = c.param("category", "");
        Store st = c.server.store;
        JsonArray out = new JsonArray();
        for (JsonObject cat : st.find("category", r -> inZone(r, zone) && tid.equals(Store.str(r, "tid")))) {
            String path = Store.str(cat, "path");
            JsonArray child = new JsonArray();
            for (JsonObject sub : st.find("category", r -> inZone(r, zone))) {
                String p = Store.str(sub, "path");
                if (p.startsWith(path + "/") && p.indexOf('/', path.length() + 1) < 0) {
                    child.add(Call.obj("tid", Integer.parseInt(Store.str(sub, "tid")), "name", p.substring(path.length() + 1)));
                }
            }
            out.add(Call.obj("tid", Integer.parseInt(tid), "name", segments(path)[segments(path).length - 1], "child", child));
        }
        c.ok(out);
    }

    /** type 0 searches the names, 1 the ids and codes, any other both; an empty value is refused */
    private void search(Call c) throws IOException {
        String zone = c.param("zone", "");
        String value = c.param("value", "").trim();
        int type = c.intParam("type", 0);
        if (value.isEmpty()) {
            c.fail("请输入搜索内容");
            return;
        }
        JsonArray out = new JsonArray();
        for (JsonObject m : c.server.store.find("model", r -> inZone(r, zone))) {
            boolean byName = Store.str(m, "name").contains(value);
            boolean byCode = Store.str(m, "id").equals(value) || Store.str(m, "code").equals(value);
            if (type == 0 ? byName : type == 1 ? byCode : byName || byCode) {
                out.add(Call.obj("id", Store.str(m, "id"), "name", Store.str(m, "name"), "previewImg", fileUrl(c, m, "img")));
            }
        }
        c.ok(out);
    }

    private JsonObject model(Call c, String id) {
        return c.server.store.first("model", r -> id.equals(Store.str(r, "id")));
    }

    private void info(Call c) throws IOException {
        JsonObject m = model(c, c.param("templetId", ""));
        if (m == null) {
            c.fail("模板不存在");
            return;
        }
        c.json(Call.obj("code", "10000", "id", Store.str(m, "id"), "templetName", Store.str(m, "name"),
                "templetSize", Store.str(m, "size"), "templetPreviewImg", fileUrl(c, m, "img"), "url", fileUrl(c, m, "file"),
                "previewurl", fileUrl(c, m, "img"), "printers", Store.str(m, "printers"),
                "tailDirection", Store.str(m, "tailDirection"), "category", Store.str(m, "category"),
                "quantity", Store.str(m, "quantity"), "material", Store.str(m, "material"),
                "paperDirection", Store.str(m, "paperDirection"), "papertype", Store.str(m, "papertype"),
                "description", Store.str(m, "description"), "code", Store.str(m, "code")));
    }

    /** the labels made from template "parent" */
    private void listInstance(Call c) throws IOException {
        String parent = c.param("parent", "");
        JsonArray out = new JsonArray();
        for (JsonObject m : c.server.store.find("model", r -> !parent.isEmpty() && parent.equals(Store.str(r, "parent")))) {
            out.add(Call.obj("id", Store.str(m, "id"), "name", Store.str(m, "name"), "size", Store.str(m, "size"),
                    "description", Store.str(m, "description"), "previewImg", fileUrl(c, m, "img")));
        }
        c.ok(out);
    }

    private boolean needUser(Call c) throws IOException {
        if (c.param("userId", "").isEmpty()) {
            c.fail("请先登录");
            return true;
        }
        return false;
    }

    private void addCategory(Call c) throws IOException {
        if (needUser(c)) return;
        String zone = c.param("zone", "");
        String path = clean(c.param("category"));
        Store st = c.server.store;
        if (path.isEmpty() || path.contains("//")) {
            c.fail("分类名不能为空");
            return;
        }
        if (paths(st, zone).contains(path)) {
            c.fail("分类已存在");
            return;
        }
        String tid = c.param("categoryId", "");
        final String t = tid;
        if (!tid.matches("\\d+") || st.first("category", r -> t.equals(Store.str(r, "tid"))) != null) {
            tid = String.valueOf(st.next());
        }
        st.insert("category", Call.obj("zone", zone, "path", path, "tid", tid));
        CommonArea.touchAsset(st, "模板");
        c.json(Call.obj("code", "10000", "msg", "添加成功"));
    }

    /** removes a category and those under it, unless templates are filed there */
    private void removeCategory(Call c) throws IOException {
        if (needUser(c)) return;
        String zone = c.param("zone", "");
        String path = clean(c.param("category"));
        Store st = c.server.store;
        if (st.first("category", r -> inZone(r, zone) && under(Store.str(r, "path"), path)) == null) {
            c.fail("分类不存在");
            return;
        }
        if (st.first("model", r -> inZone(r, zone) && under(Store.str(r, "category"), path)) != null) {
            c.fail("分类下还有模板，不能删除");
            return;
        }
        st.delete("category", r -> inZone(r, zone) && under(Store.str(r, "path"), path));
        CommonArea.touchAsset(st, "模板");
        c.json(Call.obj("code", "10000", "msg", "删除成功"));
    }

    /** renames a category; the categories and templates under it move with it */
    private void renameCategory(Call c) throws IOException {
        if (needUser(c)) return;
        String zone = c.param("zone", "");
        String path = clean(c.param("category"));
        String to = clean(c.param("newname"));
        Store st = c.server.store;
        if (to.isEmpty()) {
            c.fail("分类名不能为空");
            return;
        }
        if (!paths(st, zone).contains(path)) {
            c.fail("分类不存在");
            return;
        }
        if (paths(st, zone).contains(to)) {
            c.fail("分类已存在");
            return;
        }
        for (JsonObject r : st.find("category", r -> inZone(r, zone) && under(Store.str(r, "path"), path))) {
            r.addProperty("path", to + Store.str(r, "path").substring(path.length()));
        }
        for (JsonObject m : st.find("model", r -> inZone(r, zone) && under(Store.str(r, "category"), path))) {
            m.addProperty("category", to + Store.str(m, "category").substring(path.length()));
        }
        CommonArea.touchAsset(st, "模板");
        c.json(Call.obj("code", "10000", "msg", "修改成功"));
    }

    /** files template modelid under another category */
    private void moveModel(Call c) throws IOException {
        if (needUser(c)) return;
        JsonObject m = model(c, c.param("modelid", ""));
        String to = clean(c.param("category"));
        if (m == null) {
            c.fail("模板不存在");
            return;
        }
        if (to.isEmpty()) {
            c.fail("分类名不能为空");
            return;
        }
        m.addProperty("category", to);
        CommonArea.touchAsset(c.server.store, "模板");
        c.json(Call.obj("code", "10000", "msg", "移动成功"));
    }

    /** a scanned template code: the templates with that id or code */
    private void searchCode(Call c) throws IOException {
        String code = c.param("code", "");
        JsonArray out = new JsonArray();
        for (JsonObject m : c.server.store.find("model", r -> code.equals(Store.str(r, "id")) || code.equals(Store.str(r, "code")))) {
            out.add(listEntry(c, m));
        }
        c.ok(out);
    }

    // ---------------------------------------------------------------- favourites and shares

    private List<JsonObject> favourites(Call c) {
        String user = c.param("userId", "");
        return c.server.store.find("favourite", r -> user.equals(Store.str(r, "userId")));
    }

    /** the label file and its fields; img is a base64 PNG */
    private void favouriteUp(Call c) throws IOException {
        if (needUser(c)) return;
        Call.Part part = c.file("file");
        if (part == null || part.data.length == 0) {
            c.fail("没有文件");
            return;
        }
        Store st = c.server.store;
        String id = newId(st);
        String img = "";
        if (!c.param("img", "").isEmpty()) {
            img = st.putFile(id + ".png", Base64.getMimeDecoder().decode(c.param("img")));
        }
        st.insert("favourite", Call.obj("userId", c.param("userId"), "fileId", id, "fileName", c.param("fileName", ""),
                "size", c.param("size", ""), "file", st.putFile(id + ".xlsd", part.data), "img", img,
                "md5", CommonArea.md5(part.data), "updTime", Store.now(), "shared", "0"));
        c.json(Call.obj("code", "10000", "status", "1", "msg", "收藏成功", "fileId", id));
    }

    private void favouriteList(Call c) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonObject f : favourites(c)) {
            out.add(Call.obj("fileId", Store.str(f, "fileId"), "fileName", Store.str(f, "fileName"), "size", Store.str(f, "size"),
                    "updTime", Store.str(f, "updTime"), "md5", Store.str(f, "md5"), "img", fileUrl(c, f, "img"),
                    "shared", Integer.parseInt(Store.str(f, "shared")), "flag", 1));
        }
        c.ok(out);
    }

    /** a favourite, shared label or template file by id */
    private void favouriteDown(Call c) throws IOException {
        String id = c.param("fileId", "");
        JsonObject row = c.server.store.first("favourite", r -> id.equals(Store.str(r, "fileId")));
        if (row == null) row = model(c, id);
        byte[] data = row == null ? null : c.server.store.read(Store.str(row, "file"));
        if (data == null) {
            c.status(404).fail("文件不存在");
        } else {
            c.bytes(data, "application/octet-stream");
        }
    }

    private void favouriteDel(Call c) throws IOException {
        String user = c.param("userId", "");
        String id = c.param("fileId", "");
        Store st = c.server.store;
        if (st.delete("favourite", r -> user.equals(Store.str(r, "userId")) && id.equals(Store.str(r, "fileId"))) == 0) {
            c.fail("文件不存在");
            return;
        }
        st.delete("model", r -> SHARE.equals(Store.str(r, "zone")) && id.equals(Store.str(r, "id")));
        c.ok("");
    }

    /** op "no" takes the label out of the shared zone; otherwise it is shared under category */
    private void favouriteShare(Call c) throws IOException {
        if (needUser(c)) return;
        String id = c.param("fileId", "");
        Store st = c.server.store;
        JsonObject fav = st.first("favourite", r -> id.equals(Store.str(r, "fileId")));
        JsonObject src = fav != null ? fav : model(c, id);
        if (src == null) {
            c.fail("文件不存在");
            return;
        }
        st.delete("model", r -> SHARE.equals(Store.str(r, "zone")) && id.equals(Store.str(r, "id")));
        boolean share = !"no".equals(c.param("op", "yes"));
        if (fav != null) fav.addProperty("shared", share ? "1" : "0");
        if (share) {
            String category = clean(c.param("category", ""));
            if (category.isEmpty()) category = "未分类";
            st.insert("model", Call.obj("id", id, "zone", SHARE, "category", category,
                    "name", src.has("fileName") ? Store.str(src, "fileName") : Store.str(src, "name"),
                    "size", Store.str(src, "size"), "file", Store.str(src, "file"), "img", Store.str(src, "img"),
                    "description", Store.str(src, "description"), "owner", c.param("userId")));
        }
        CommonArea.touchAsset(st, "模板");
        c.ok("");
    }

    // ---------------------------------------------------------------- fonts and icons

    /** a bare array of {id, name, url}; a font with a type is listed for that type only */
    private void fontList(Call c) throws IOException {
        String type = c.param("type", "");
        JsonArray out = new JsonArray();
        for (JsonObject f : c.server.store.find("font", r -> !r.has("type") || type.equals(Store.str(r, "type")))) {
            out.add(Call.obj("id", Store.str(f, "id"), "name", Store.str(f, "name"), "url", fileUrl(c, f, "file")));
        }
        c.json(out);
    }

    private void fontDown(Call c) throws IOException {
        String id = c.param("id", "");
        JsonObject f = c.server.store.first("font", r -> id.equals(Store.str(r, "id")));
        byte[] data = f == null ? null : c.server.store.read(Store.str(f, "file"));
        if (data == null) {
            c.status(404).fail("字体不存在");
        } else {
            c.bytes(data, "application/octet-stream");
        }
    }

    private JsonArray iconCategories(Call c, String parent) {
        JsonArray out = new JsonArray();
        for (JsonObject r : c.server.store.find("iconcategory", r -> parent.equals(Store.str(r, "parent")))) {
            out.add(Call.obj("id", Store.str(r, "id"), "name", Store.str(r, "name")));
        }
        return out;
    }

    private void iconTop(Call c) throws IOException {
        c.ok(iconCategories(c, ""));
    }

    private void iconSons(Call c) throws IOException {
        c.ok(iconCategories(c, c.param("category", "")));
    }

    /** 20 icons a page, pages counted from 1 */
    private void iconList(Call c) throws IOException {
        String category = c.param("category", "");
        int page = Math.max(1, c.intParam("page", 1));
        List<JsonObject> icons = c.server.store.find("icon", r -> category.equals(Store.str(r, "category")));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * 20; i < Math.min(icons.size(), page * 20); i++) {
            JsonObject r = icons.get(i);
            out.add(Call.obj("id", Store.str(r, "id"), "name", Store.str(r, "name"), "mark", Store.str(r, "mark"),
                    "preview", fileUrl(c, r, "file"), "url", fileUrl(c, r, "file")));
        }
        c.ok(out);
    }
}
