// Stand-in for the app's servers (see StubServer): the wooden-pole checker paths - registering a
// pole's code, looking it up, and its photo.
package imjserver;

import com.google.gson.JsonObject;

/**
 * Table "checker" (code, uid, userid, location, registerTime, photo): one row a registered pole
 * code. Register answers code "OK", or msg "编码已登记" when the code is there already; a photo
 * needs a registered code.
 */
public class MiscArea implements Area {
    static final String CHECKER = "checker";

    @Override
    public void register(StubServer s) {
        s.on("/checker/get", this::get);
        s.on("/checker/register", this::register);
        s.on("/checker/upldPhoto", this::upldPhoto);
    }

    private static JsonObject pole(Call c) {
        String code = c.param("code", "");
        return c.server.store.first(CHECKER, r -> Store.str(r, "code").equals(code));
    }

    private void get(Call c) throws Exception {
        JsonObject row = pole(c);
        if (row == null) {
            c.fail("编码未登记");
            return;
        }
        JsonObject o = Call.obj("code", "OK", "msg", "已登记 " + Store.str(row, "registerTime"));
        o.add("data", Call.obj("code", Store.str(row, "code"), "location", Store.str(row, "location"),
                "photo", Store.str(row, "photo")));
        c.json(o);
    }

    private void register(Call c) throws Exception {
        String code = c.param("code", "").trim();
        if (code.isEmpty()) {
            c.fail("编码为空");
            return;
        }
        synchronized (c.server.store) {
            if (pole(c) != null) {
                c.json(Call.obj("code", "FAIL", "msg", "编码已登记"));
                return;
            }
            c.server.store.insert(CHECKER, Call.obj("code", code, "uid", c.param("uid", ""), "userid", c.param("userid", ""),
                    "location", c.param("location", ""), "registerTime", Store.now(), "photo", ""));
        }
        c.json(Call.obj("code", "OK", "msg", "登记成功"));
    }

    private void upldPhoto(Call c) throws Exception {
        Call.Part part = c.file("file");
        JsonObject row = pole(c);
        if (row == null || part == null || part.data.length == 0) {
            c.fail(row == null ? "编码未登记" : "没有照片");
            return;
        }
        String url = c.server.fileUrl(c.server.store.putFile(Store.str(row, "code") + ".png", part.data));
        row.addProperty("photo", url);
        c.json(Call.obj("code", "OK", "msg", "上传成功", "photo", url));
    }
}
