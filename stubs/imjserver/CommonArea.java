// Stand-in for the app's servers (see StubServer): the common paths - stored files, app updates,
// crash reports, asset notices, banners, a user's label files and record sync.
package imjserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Tables: "release" (apkid, version, name, size, msg, file, force), "crash", "asset"
 * (assetName, lastupdateTime in milliseconds, the unit the app stamps its banner time in), "banner", "file" (a user's label files) and
 * "sync:<table>" (records of the record sync).
 */
public class CommonArea implements Area {

    @Override
    public void register(StubServer s) {
        s.on("/files/*", this::files);
        s.on("/update", this::update);
        s.on("/saveCrash", this::saveCrash);
        s.on("/asset/checkall", this::assetCheck);
        s.on("/banner/list", this::banners);
        s.on("/banner/page/*", this::bannerPage);
        s.on("/file/up", this::fileUp);
        s.on("/file/listNew", this::fileListNew);
        s.on("/file/list", this::fileList);
        s.on("/file/down", this::fileDown);
        s.on("/file/delete", this::fileDel);
        s.on("/file/reset", this::fileReset);
        s.on("/syncdata", this::syncData);
        seedBanners(s);
    }

    /** marks an asset kind ("广告", "模板", "字库", "徽标", "消息", "文件", "边框") as changed now */
    public static void touchAsset(Store store, String assetName) {
        store.delete("asset", r -> assetName.equals(Store.str(r, "assetName")));
        store.insert("asset", Call.obj("assetName", assetName, "lastupdateTime", System.currentTimeMillis()));
    }

    /** stores a seed file and returns its key, or "" when the seed has no such file */
    static String seedFile(StubServer s, String name) throws IOException {
        File f = name == null ? null : s.seedFile(name);
        return f == null ? "" : s.store.putFile(f.getName(), Files.readAllBytes(f.toPath()));
    }

    static JsonObject seed(StubServer s) {
        File f = s.seedFile("seed.json");
        if (f == null) return new JsonObject();
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<JsonObject> seedRows(StubServer s, String table) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement rows = seed(s).get(table);
        if (rows != null) {
            for (JsonElement e : rows.getAsJsonArray()) out.add(e.getAsJsonObject());
        }
        return out;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void files(Call c) throws IOException {
        byte[] data = c.server.store.read(c.path.substring("/files/".length()));
        if (data == null) {
            c.status(404).fail("no file");
        } else {
            c.bytes(data, "application/octet-stream");
        }
    }

    // ---------------------------------------------------------------- app update

    /**
     * isLatest: -1 no release of this apkid, 1 the caller has the newest, 0 a newer one is there,
     * 2 a newer one must be installed (its "force" is "1").
     */
    private void update(Call c) throws IOException {
        String apkid = c.param("apkid", "");
        String version = c.param("version", "");
        JsonObject latest = null;
        for (JsonObject r : c.server.store.find("release", r -> apkid.equals(Store.str(r, "apkid")))) {
            if (latest == null || compareVersions(Store.str(r, "version"), Store.str(latest, "version")) > 0) latest = r;
        }
        if (latest == null) {
            c.json(Call.obj("isLatest", -1, "msg", "没有此应用的版本"));
            return;
        }
        int isLatest = compareVersions(version, Store.str(latest, "version")) >= 0 ? 1
                : "1".equals(Store.str(latest, "force")) ? 2 : 0;
        c.json(Call.obj("isLatest", isLatest, "name", Store.str(latest, "name"), "size", Store.str(latest, "size"),
                "msg", Store.str(latest, "msg"), "url", c.server.fileUrl(Store.str(latest, "file"))));
    }

    /** compares dotted versions number by number: "1.10" is above "1.9" */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parseLong(x[i]) : 0;
            long q = i < y.length ? parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- crash reports, assets, banners

    private void saveCrash(Call c) throws IOException {
        String msg = c.param("msg", "");
        if (msg.isEmpty()) {
            c.fail("没有内容");
            return;
        }
        c.server.store.insert("crash", Call.obj("pkg", c.param("pkg", ""), "msg", msg, "time", Store.now()));
        c.ok("");
    }

    private void assetCheck(Call c) throws IOException {
        c.ok(Call.arr(c.server.store.rows("asset")));
    }

    private void seedBanners(StubServer s) {
        try {
            for (JsonObject b : seedRows(s, "banner")) {
                String key = seedFile(s, Store.str(b, "file"));
                s.store.insert("banner", Call.obj("imgId", Store.str(b, "imgId"), "title", Store.str(b, "title"),
                        "refUrl", Store.str(b, "refUrl"), "file", key, "md5", key.isEmpty() ? "" : md5(s.store.read(key))));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        touchAsset(s.store, "广告");
    }

    /** a bare array of banners (imgId, title, imgUrl, refUrl, md5 of the image); a refUrl path is on this server */
    private void banners(Call c) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonObject b : c.server.store.rows("banner")) {
            String ref = Store.str(b, "refUrl");
            out.add(Call.obj("imgId", Store.str(b, "imgId"), "title", Store.str(b, "title"), "refUrl", ref.startsWith("/") ? c.server.url() + ref : ref,
                    "imgUrl", c.server.fileUrl(Store.str(b, "file")), "md5", Store.str(b, "md5")));
        }
        c.json(out);
    }

    /** the page a banner opens: its title and image */
    private void bannerPage(Call c) throws IOException {
        String id = c.path.substring("/banner/page/".length());
        JsonObject b = c.server.store.first("banner", r -> id.equals(Store.str(r, "imgId")));
        if (b == null) {
            c.status(404).fail("no banner");
            return;
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + Store.str(b, "title") + "</title></head><body><h2>"
                + Store.str(b, "title") + "</h2><img src=\"" + c.server.fileUrl(Store.str(b, "file")) + "\" width=\"100%\"></body></html>";
        c.bytes(html.getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
    }

    // ---------------------------------------------------------------- a user's label files

    /** the row as the app's BeanModel(JSONObject) reads it */
    private static JsonObject fileEntry(JsonObject f) {
        return Call.obj("fileId", Store.str(f, "fileId"), "fileName", Store.str(f, "fileName"), "updTime", Store.str(f, "updTime"),
                "md5", Store.str(f, "md5"), "img", Store.str(f, "img"), "shared", 0, "flag", Integer.parseInt(Store.str(f, "flag")));
    }

    /**
     * The file part's name is "user|modelid|labelname"; the parameters say the same. The answer's
     * fileId is the model id, or "-3" without a user.
     */
    private void fileUp(Call c) throws IOException {
        Call.Part part = c.file("file");
        String user = c.param("userid", "");
        String modelid = c.param("modelid", "");
        String name = c.param("labelname", "");
        if (part != null && part.filename.contains("|")) {
            String[] keys = part.filename.split("\\|", 3);
            user = keys[0];
            modelid = keys[1];
            if (keys.length > 2) name = URLDecoder.decode(keys[2], StandardCharsets.UTF_8);
        }
        if (user.isEmpty() || modelid.isEmpty()) {
            c.json(Call.obj("fileId", "-3", "status", "-3", "msg", "用户无效"));
            return;
        }
        if (part == null) {
            c.json(Call.obj("fileId", "-1", "status", "-1", "msg", "没有文件"));
            return;
        }
        final String u = user, id = modelid;
        Store st = c.server.store;
        st.delete("file", f -> u.equals(Store.str(f, "userId")) && id.equals(Store.str(f, "fileId")));
        st.insert("file", Call.obj("userId", user, "fileId", modelid, "fileName", name, "updTime", Store.now(),
                "md5", md5(part.data), "key", st.putFile(modelid + ".xlsd", part.data), "flag", "1", "spotId", c.param("spotid", "")));
        touchAsset(st, "文件");
        c.json(Call.obj("code", "10000", "status", "1", "fileId", modelid));
    }

    private List<JsonObject> userFiles(Call c) {
        String user = c.param("userId", "");
        return c.server.store.find("file", f -> user.equals(Store.str(f, "userId")));
    }

    /** files changed after "date" (all when it is empty), deleted ones with flag 0 */
    private void fileListNew(Call c) throws IOException {
        String date = c.param("date", "");
        JsonArray out = new JsonArray();
        for (JsonObject f : userFiles(c)) {
            if (date.isEmpty() || Store.str(f, "updTime").compareTo(date) > 0) out.add(fileEntry(f));
        }
        c.ok(out);
    }

    private void fileList(Call c) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonObject f : userFiles(c)) out.add(fileEntry(f));
        c.ok(out);
    }

    private void fileDown(Call c) throws IOException {
        String id = c.param("fileId", "");
        for (JsonObject f : userFiles(c)) {
            if (id.equals(Store.str(f, "fileId")) && "1".equals(Store.str(f, "flag"))) {
                c.bytes(c.server.store.read(Store.str(f, "key")), "application/octet-stream");
                return;
            }
        }
        c.status(404).fail("文件不存在");
    }

    /** fileId is one id or a JSON array of ids; the files stay listed with flag 0 */
    private void fileDel(Call c) throws IOException {
        String ids = c.param("fileId", "");
        List<String> list = new ArrayList<>();
        if (ids.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(ids).getAsJsonArray()) list.add(e.getAsString());
        } else {
            list.add(ids);
        }
        int n = 0;
        for (JsonObject f : userFiles(c)) {
            if (list.contains(Store.str(f, "fileId"))) {
                f.addProperty("flag", "0");
                f.addProperty("updTime", Store.now());
                n++;
            }
        }
        if (n == 0) {
            c.fail("文件不存在");
        } else {
            c.ok(String.valueOf(n));
        }
    }

    private void fileReset(Call c) throws IOException {
        String user = c.param("userId", "");
        if (user.isEmpty()) {
            c.fail("用户无效");
            return;
        }
        int n = c.server.store.delete("file", f -> user.equals(Store.str(f, "userId")));
        c.ok(String.valueOf(n));
    }

    // ---------------------------------------------------------------- record sync

    /**
     * a=upld stores the rows of j (code 0, one result per row); a=query counts the rows after the
     * one named by s (code 1, or 4 with self=1); a=dnld sends up to limit of them as the base64
     * of the gzip of a JSON array of {n, i, t, v} (code 2, or 3 with self=1). With self=1 only
     * the rows of user u count, otherwise the rows of the other users and those of the server
     * itself (no user), such as messages to everyone.
     */
    private void syncData(Call c) throws IOException {
        String table = c.param("n", "");
        String user = c.param("u", "");
        boolean self = "1".equals(c.param("self"));
        Store st = c.server.store;
        switch (c.param("a", "")) {
            case "upld": {
                JsonObject j = JsonParser.parseString(c.param("j", "{}")).getAsJsonObject();
                JsonArray results = new JsonArray();
                for (JsonElement e : j.getAsJsonArray("vs")) {
                    JsonObject v = e.getAsJsonObject();
                    String uuid = v.has("uuid") ? v.get("uuid").getAsString() : String.valueOf(st.next());
                    v.addProperty("uuid", uuid);
                    st.insert("sync:" + table, Call.obj("u", user, "i", uuid, "t", Store.now(), "v", v));
                    results.add(Call.obj("uuid", uuid, "nuuid", uuid, "r", "1", "msg", ""));
                }
                c.json(Call.obj("code", "0", "data", results));
                break;
            }
            case "query":
                c.json(Call.obj("code", self ? "4" : "1", "num", after(c, st, table, user, self).size()));
                break;
            case "dnld": {
                List<JsonObject> rows = after(c, st, table, user, self);
                int limit = c.intParam("limit", 2000);
                JsonArray out = new JsonArray();
                for (JsonObject r : rows.subList(0, Math.min(limit, rows.size()))) {
                    out.add(Call.obj("n", table, "i", Store.str(r, "i"), "t", Store.str(r, "t"), "v", r.get("v")));
                }
                c.json(Call.obj("code", self ? "3" : "2", "num", out.size(), "zip", gzip(out.toString())));
                break;
            }
            default:
                c.fail("未知操作");
        }
    }

    private static List<JsonObject> after(Call c, Store st, String table, String user, boolean self) {
        List<JsonObject> rows = st.find("sync:" + table, r -> self ? user.equals(Store.str(r, "u"))
                : Store.str(r, "u").isEmpty() || !user.equals(Store.str(r, "u")));
        String last = c.param("s", "0");
        for (int i = 0; i < rows.size(); i++) {
            if (last.equals(Store.str(rows.get(i), "i"))) return rows.subList(i + 1, rows.size());
        }
        return rows;
    }

    static String gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
