// Stand-in for the app's servers (see StubServer): the app-chain paths - chains, the apps of a
// chain, the items of an app, and a chain's icon.
package imjserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Tables: "appchain" (id, userid, name, description, resources, others, img, type 1 = private),
 * "appchainapp" (id, chainid, userid, name, description, resources, others) and "appchainitem"
 * (id, appid, userid, name, description, data, others). Lists hold the rows of the asking user.
 * A save with isNew "true" adds a row under a new id; any other save changes the row of the id
 * it names, or adds one under that id.
 */
public class AppChainArea implements Area {
    static final String CHAIN = "appchain";
    static final String APP = "appchainapp";
    static final String ITEM = "appchainitem";

    @Override
    public void register(StubServer s) {
        s.on("/appchain/chain/list", this::chainList);
        s.on("/appchain/chain/detail", c -> detail(c, CHAIN, "id"));
        s.on("/appchain/chain/save", this::chainSave);
        s.on("/appchain/chain/delete", c -> delete(c, CHAIN, "chainId"));
        s.on("/appchain/app/list", c -> list(c, APP, "chainid"));
        s.on("/appchain/app/detail", c -> detail(c, APP, "id"));
        s.on("/appchain/app/save", this::appSave);
        s.on("/appchain/app/delete", this::appDelete);
        s.on("/appchain/item/list", c -> list(c, ITEM, "appid"));
        s.on("/appchain/item/detail", c -> detail(c, ITEM, "id"));
        s.on("/appchain/item/save", this::itemSave);
        s.on("/appchain/item/delete", c -> delete(c, ITEM, "Id"));
        s.on("/appchain/upimg", this::upImg);
    }

    private static String user(Call c) {
        return c.param("userId", "");
    }

    private static boolean mine(Call c, JsonObject row) {
        return Store.str(row, "userid").equals(user(c));
    }

    /** the row of the id, made when it is not there; a new id when isNew is "true" */
    private static JsonObject row(Call c, String table, String id) {
        Store st = c.server.store;
        boolean isNew = "true".equals(c.param("isNew"));
        JsonObject row = isNew ? null : st.first(table, r -> Store.str(r, "id").equals(id) && mine(c, r));
        if (row == null) {
            row = Call.obj("userid", user(c), "createTime", Store.now());
            if (!isNew && id != null && !id.isEmpty()) row.addProperty("id", id);
            st.insert(table, row);
        }
        row.addProperty("updateTime", Store.now());
        return row;
    }

    private static void put(JsonObject row, Call c, String name, String param) {
        String v = c.param(param);
        if (v != null) row.addProperty(name, v);
    }

    private void chainList(Call c) throws Exception {
        JsonArray out = new JsonArray();
        for (JsonObject r : c.server.store.find(CHAIN, r -> mine(c, r))) out.add(r);
        c.ok(out);
    }

    private void chainSave(Call c) throws Exception {
        JsonObject row;
        synchronized (c.server.store) {
            row = row(c, CHAIN, c.param("chainId"));
            put(row, c, "name", "name");
            put(row, c, "description", "description");
            put(row, c, "resources", "resources");
            put(row, c, "others", "Others");
            row.addProperty("type", 1);
        }
        c.json(Call.obj("code", "10000", "msg", "保存成功", "id", Store.str(row, "id")));
    }

    private void appSave(Call c) throws Exception {
        JsonObject row;
        synchronized (c.server.store) {
            row = row(c, APP, c.param("projectId"));
            put(row, c, "chainid", "chainID");
            put(row, c, "name", "name");
            put(row, c, "description", "description");
            put(row, c, "resources", "resources");
            put(row, c, "others", "others");
        }
        c.json(Call.obj("code", "10000", "msg", "保存成功", "projectId", Store.str(row, "id"),
                "createtime", Store.str(row, "createTime"), "updtime", Store.str(row, "updateTime")));
    }

    private void itemSave(Call c) throws Exception {
        JsonObject row;
        synchronized (c.server.store) {
            row = row(c, ITEM, c.param("id"));
            put(row, c, "appid", "projectID");
            put(row, c, "name", "name");
            put(row, c, "description", "description");
            put(row, c, "data", "data");
            put(row, c, "others", "others");
        }
        c.json(Call.obj("code", "10000", "msg", "保存成功", "id", Store.str(row, "id")));
    }

    /** the rows whose parent column holds the "id" parameter, as a bare array */
    private void list(Call c, String table, String parent) throws Exception {
        String id = c.param("id", "");
        JsonArray out = new JsonArray();
        for (JsonObject r : c.server.store.find(table, r -> mine(c, r) && Store.str(r, parent).equals(id))) out.add(r);
        c.json(out);
    }

    /** the row's fields at the top of the answer */
    private void detail(Call c, String table, String param) throws Exception {
        String id = c.param(param, "");
        JsonObject row = c.server.store.first(table, r -> mine(c, r) && Store.str(r, "id").equals(id));
        if (row == null) {
            c.fail("没有" + id);
            return;
        }
        JsonObject out = row.deepCopy();
        out.addProperty("code", "10000");
        c.json(out);
    }

    private void delete(Call c, String table, String param) throws Exception {
        String id = c.param(param, "");
        int n = c.server.store.delete(table, r -> mine(c, r) && Store.str(r, "id").equals(id));
        if (n == 0) {
            c.fail("没有" + id);
            return;
        }
        c.json(Call.obj("code", "10000", "msg", "已删除"));
    }

    private void appDelete(Call c) throws Exception {
        String id = c.param("projectId", "");
        delete(c, APP, "projectId");
        c.server.store.delete(ITEM, r -> mine(c, r) && Store.str(r, "appid").equals(id));
    }

    private void upImg(Call c) throws Exception {
        Call.Part file = c.file("file");
        String chain = c.param("groupid", "");
        List<JsonObject> rows = c.server.store.find(CHAIN, r -> mine(c, r) && Store.str(r, "id").equals(chain));
        if (file == null || rows.isEmpty()) {
            c.fail(file == null ? "没有图片" : "没有" + chain);
            return;
        }
        String url = c.server.fileUrl(c.server.store.putFile(file.filename, file.data));
        rows.get(0).addProperty("img", url);
        c.ok(url);
    }
}
