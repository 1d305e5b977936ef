// Stand-in for the app's servers (see StubServer): the account paths - SMS codes, sign-in by
// code, password or a bound third-party account, registration, the profile and its picture,
// daily sign-in, user groups, account deletion, feedback, and the agreement and help pages.
package imjserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

/**
 * Tables: "user" (uid, userId - the id the app keeps encrypted -, account, pswd, name, phone, cc
 * - the country code -, email, photo, score, token, compid - the user's company, "9999" a brand's
 * manager, "" none -, and the registration's fields; the seed's users first), "sms" (phone
 * as "cc|number", code), "third" (type "21" for QQ, "22" for the others, openid, uid), "signin"
 * (userId, last day, days in a row, days in all), "group" (groupid, groupname, groupowner,
 * status) with "member" (groupid, userId), and "feedback". No SMS is sent: the code is kept in
 * "sms" and printed on the server's output, where whoever plays the phone reads it.
 */
public class AccountArea implements Area {
    private final Random random = new Random();

    @Override
    public void register(StubServer s) {
        s.on("/user/sms", this::sms);
        s.on("/user/login", this::login);
        s.on("/user/unregister", this::unregister);
        s.on("/user/get", this::get);
        s.on("/user/save", this::save);
        s.on("/user/upImg", this::upImg);
        s.on("/user/signin", this::signin);
        s.on("/user/getsigninfo", this::signinInfo);
        s.on("/user/groupcreate", this::groupCreate);
        s.on("/user/grouplistbyuser", this::groupsOfUser);
        s.on("/user/grouplistexcludeuser", this::groupsWithoutUser);
        s.on("/user/addgroup", this::addGroup);
        s.on("/user/userlistbygid", this::membersOfGroup);
        s.on("/register", this::registerUser);
        s.on("/feedback", this::feedback);
        s.on("/html/*", this::page);
        s.on("/T10_Instructions", this::page);
        for (JsonObject u : CommonArea.seedRows(s, "user")) s.store.insert("user", u);
    }

    // ---------------------------------------------------------------- users

    /** the user as the app reads it after a sign-in or from /user/get */
    static JsonObject userData(JsonObject u) {
        return Call.obj("uid", Store.str(u, "uid"), "userId", Store.str(u, "userId"), "token", Store.str(u, "token"),
                "account", Store.str(u, "account"), "name", Store.str(u, "name"), "photo", Store.str(u, "photo"),
                "email", Store.str(u, "email"), "phone", Store.str(u, "phone"), "score", u.has("score") ? u.get("score").getAsInt() : 0,
                "compid", Store.str(u, "compid"),
                "phoneIsBinding", !Store.str(u, "phone").isEmpty());
    }

    /** the user of an id the app sends as userId (or userid) */
    static JsonObject user(Call c) {
        String id = c.param("userId", c.param("userid", ""));
        return id.isEmpty() ? null : c.server.store.first("user", u -> id.equals(Store.str(u, "userId")));
    }

    private JsonObject newUser(Store st, String account, String phone, String cc) {
        return st.insert("user", Call.obj("uid", String.valueOf(100000 + st.next()), "userId", UUID.randomUUID().toString().replace("-", ""),
                "account", account, "phone", phone, "cc", cc, "name", "", "email", "", "photo", "", "score", 0, "compid", ""));
    }

    /** a new token each sign-in */
    private JsonObject signedIn(JsonObject u) {
        u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        return u;
    }

    // ---------------------------------------------------------------- SMS codes

    /** phone is "cc|number" */
    private void sms(Call c) throws IOException {
        String phone = c.param("phone", "");
        if (!phone.matches("\\d+\\|\\d{5,15}")) {
            c.fail("手机号码不正确");
            return;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        c.server.store.delete("sms", r -> phone.equals(Store.str(r, "phone")));
        c.server.store.insert("sms", Call.obj("phone", phone, "code", code, "time", Store.now()));
        System.out.println("SMS to " + phone + ": " + code);
        c.json(Call.obj("code", "10000", "msg", "验证码已发送"));
    }

    /** true when code is the one last sent to phone ("cc|number"); it is then used up */
    private boolean takeCode(Call c, String phone, String code) {
        JsonObject r = c.server.store.first("sms", x -> phone.equals(Store.str(x, "phone")));
        if (r == null || code == null || !code.trim().equals(Store.str(r, "code"))) {
            return false;
        }
        c.server.store.delete("sms", x -> x == r);
        return true;
    }

    // ---------------------------------------------------------------- sign-in

    /**
     * type 1: account (or phone) and pswd; 2: u_phone ("cc|number") and u_code, a new number
     * becomes a new user; 11/12/13: a QQ/WeChat/Weibo account (openid), which answers
     * phoneIsBinding false until it is bound; 21/22: binds such an account to u_phone with u_code.
     */
    private void login(Call c) throws IOException {
        String type = c.param("type", "");
        Store st = c.server.store;
        JsonObject u;
        switch (type) {
            case "1": {
                String account = c.param("account", "");
                String pswd = c.param("pswd", "");
                u = st.first("user", x -> !account.isEmpty() && (account.equals(Store.str(x, "account")) || account.equals(Store.str(x, "phone")))
                        && !Store.str(x, "pswd").isEmpty() && pswd.equals(Store.str(x, "pswd")));
                if (u == null) {
                    c.fail("账号或密码错误");
                    return;
                }
                break;
            }
            case "2":
            case "21":
            case "22": {
                String phone = c.param("u_phone", "");
                if (!takeCode(c, phone, c.param("u_code"))) {
                    c.fail("验证码错误");
                    return;
                }
                String[] parts = phone.split("\\|", 2);
                u = st.first("user", x -> parts[1].equals(Store.str(x, "phone")) && parts[0].equals(Store.str(x, "cc")));
                if (u == null) {
                    u = newUser(st, parts[1], parts[1], parts[0]);
                }
                if (!"2".equals(type)) {
                    String openid = c.param("account", "");
                    if (openid.isEmpty()) {
                        c.fail("第三方账号无效");
                        return;
                    }
                    st.delete("third", x -> type.equals(Store.str(x, "type")) && openid.equals(Store.str(x, "openid")));
                    st.insert("third", Call.obj("type", type, "openid", openid, "uid", Store.str(u, "uid")));
                }
                break;
            }
            case "11":
            case "12":
            case "13": {
                String bindType = "11".equals(type) ? "21" : "22";
                String openid = c.param("account", "");
                JsonObject t = st.first("third", x -> bindType.equals(Store.str(x, "type")) && openid.equals(Store.str(x, "openid")));
                u = t == null ? null : st.first("user", x -> Store.str(t, "uid").equals(Store.str(x, "uid")));
                if (u == null) {
                    c.json(Call.obj("code", "10000", "msg", "请绑定手机号", "data", Call.obj("phoneIsBinding", false)));
                    return;
                }
                break;
            }
            default:
                c.fail("登录方式无效");
                return;
        }
        JsonObject data = userData(signedIn(u));
        c.json(Call.obj("code", "10000", "msg", "登录成功", "data", data));
    }

    /** userid, u_phone ("cc|number") and u_code: the user goes, with bindings and memberships */
    private void unregister(Call c) throws IOException {
        JsonObject u = user(c);
        String phone = c.param("u_phone", "");
        if (u == null || !phone.equals(Store.str(u, "cc") + "|" + Store.str(u, "phone"))) {
            c.fail("用户或手机号不符");
            return;
        }
        if (!takeCode(c, phone, c.param("u_code"))) {
            c.fail("验证码错误");
            return;
        }
        Store st = c.server.store;
        String uid = Store.str(u, "uid"), userId = Store.str(u, "userId");
        st.delete("user", x -> x == u);
        st.delete("third", x -> uid.equals(Store.str(x, "uid")));
        st.delete("member", x -> userId.equals(Store.str(x, "userId")));
        st.delete("signin", x -> userId.equals(Store.str(x, "userId")));
        c.json(Call.obj("code", "10000", "msg", "注销成功"));
    }

    /** uLogin, uPswd, uName, uPhone and the rest: "userid" is the new uid, "-1" when the account, phone or email is taken, "0" when one of the first four is missing */
    private void registerUser(Call c) throws IOException {
        String login = c.param("uLogin", "").trim(), pswd = c.param("uPswd", ""), phone = c.param("uPhone", "").trim();
        String email = c.param("email", "").trim();
        if (login.isEmpty() || pswd.isEmpty() || phone.isEmpty() || c.param("uName", "").trim().isEmpty()) {
            c.json(Call.obj("userid", "0"));
            return;
        }
        Store st = c.server.store;
        if (st.first("user", x -> login.equals(Store.str(x, "account")) || phone.equals(Store.str(x, "phone"))
                || (!email.isEmpty() && email.equals(Store.str(x, "email")))) != null) {
            c.json(Call.obj("userid", "-1"));
            return;
        }
        JsonObject u = newUser(st, login, phone, "86");
        u.addProperty("pswd", pswd);
        u.addProperty("name", c.param("uName", ""));
        u.addProperty("email", email);
        for (String k : new String[]{"gender", "birthday", "address", "bloodType", "constellatory"}) {
            u.addProperty(k, c.param(k, ""));
        }
        c.json(Call.obj("userid", Store.str(u, "uid")));
    }

    // ---------------------------------------------------------------- profile

    private void get(Call c) throws IOException {
        JsonObject u = user(c);
        if (u == null) {
            c.fail("用户不存在");
            return;
        }
        c.ok(userData(u));
    }

    /** uname, email and phone */
    private void save(Call c) throws IOException {
        JsonObject u = user(c);
        if (u == null) {
            c.fail("用户不存在");
            return;
        }
        u.addProperty("name", c.param("uname", ""));
        u.addProperty("email", c.param("email", ""));
        u.addProperty("phone", c.param("phone", ""));
        c.json(Call.obj("code", "10000", "msg", "保存成功"));
    }

    /** the picture in the part "file"; data is its address */
    private void upImg(Call c) throws IOException {
        JsonObject u = user(c);
        Call.Part part = c.file("file");
        if (u == null || part == null) {
            c.fail(u == null ? "用户不存在" : "没有图片");
            return;
        }
        String url = c.server.fileUrl(c.server.store.putFile(part.filename, part.data));
        u.addProperty("photo", url);
        c.ok(url);
    }

    // ---------------------------------------------------------------- daily sign-in

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /** once a day: adds "score" to the user's score; data is the new score */
    private void signin(Call c) throws IOException {
        JsonObject u = user(c);
        if (u == null) {
            c.fail("用户不存在");
            return;
        }
        Store st = c.server.store;
        String userId = Store.str(u, "userId");
        JsonObject s = st.first("signin", x -> userId.equals(Store.str(x, "userId")));
        if (s == null) {
            s = st.insert("signin", Call.obj("userId", userId, "day", "", "numday", 0, "totalday", 0, "signtime", ""));
        }
        long now = System.currentTimeMillis();
        String today = day(now);
        if (today.equals(Store.str(s, "day"))) {
            c.fail("今天已经签过到了");
            return;
        }
        boolean inRow = day(now - 24L * 3600 * 1000).equals(Store.str(s, "day"));
        s.addProperty("numday", inRow ? s.get("numday").getAsInt() + 1 : 1);
        s.addProperty("totalday", s.get("totalday").getAsInt() + 1);
        s.addProperty("day", today);
        s.addProperty("signtime", Store.now());
        int score = u.get("score").getAsInt() + c.intParam("score", 0);
        u.addProperty("score", score);
        c.json(Call.obj("code", "10000", "msg", "签到成功", "data", String.valueOf(score)));
    }

    /** signtime, numday (days in a row), totalday and totalscore, beside the code */
    private void signinInfo(Call c) throws IOException {
        JsonObject u = user(c);
        if (u == null) {
            c.fail("用户不存在");
            return;
        }
        String userId = Store.str(u, "userId");
        JsonObject s = c.server.store.first("signin", x -> userId.equals(Store.str(x, "userId")));
        c.json(Call.obj("code", "10000", "msg", "", "signtime", s == null ? "" : Store.str(s, "signtime"),
                "numday", s == null ? "0" : Store.str(s, "numday"), "totalday", s == null ? "0" : Store.str(s, "totalday"),
                "totalscore", u.get("score").getAsInt()));
    }

    // ---------------------------------------------------------------- groups

    private static JsonObject groupRow(JsonObject g) {
        return Call.obj("groupid", Store.str(g, "groupid"), "groupname", Store.str(g, "groupname"),
                "groupowner", Store.str(g, "groupowner"), "status", Integer.parseInt(Store.str(g, "status")));
    }

    private boolean isMember(Store st, String groupid, String userId) {
        return st.first("member", m -> groupid.equals(Store.str(m, "groupid")) && userId.equals(Store.str(m, "userId"))) != null;
    }

    /** a new group named groupname, owned by the user, who is its first member */
    private void groupCreate(Call c) throws IOException {
        JsonObject u = user(c);
        String name = c.param("groupname", "").trim();
        if (u == null || name.isEmpty()) {
            c.fail(u == null ? "用户不存在" : "请输入群名");
            return;
        }
        Store st = c.server.store;
        String owner = Store.str(u, "name").isEmpty() ? Store.str(u, "account") : Store.str(u, "name");
        String gid = String.valueOf(st.next());
        st.insert("group", Call.obj("groupid", gid, "groupname", name, "groupowner", owner, "status", "1"));
        st.insert("member", Call.obj("groupid", gid, "userId", Store.str(u, "userId")));
        c.ok(gid);
    }

    private void groups(Call c, boolean member) throws IOException {
        JsonObject u = user(c);
        if (u == null) {
            c.fail("用户不存在");
            return;
        }
        Store st = c.server.store;
        JsonArray out = new JsonArray();
        for (JsonObject g : st.rows("group")) {
            if (isMember(st, Store.str(g, "groupid"), Store.str(u, "userId")) == member) {
                out.add(groupRow(g));
            }
        }
        c.ok(out);
    }

    private void groupsOfUser(Call c) throws IOException {
        groups(c, true);
    }

    private void groupsWithoutUser(Call c) throws IOException {
        groups(c, false);
    }

    private void addGroup(Call c) throws IOException {
        JsonObject u = user(c);
        String gid = c.param("groupid", "");
        Store st = c.server.store;
        if (u == null || st.first("group", g -> gid.equals(Store.str(g, "groupid"))) == null) {
            c.fail(u == null ? "用户不存在" : "群不存在");
            return;
        }
        if (!isMember(st, gid, Store.str(u, "userId"))) {
            st.insert("member", Call.obj("groupid", gid, "userId", Store.str(u, "userId")));
        }
        c.ok(gid);
    }

    /** the members of gid: userid (the uid), name and userimg */
    private void membersOfGroup(Call c) throws IOException {
        String gid = c.param("gid", "");
        Store st = c.server.store;
        JsonArray out = new JsonArray();
        for (JsonObject m : st.find("member", x -> gid.equals(Store.str(x, "groupid")))) {
            JsonObject u = st.first("user", x -> Store.str(m, "userId").equals(Store.str(x, "userId")));
            if (u != null) {
                String name = Store.str(u, "name").isEmpty() ? Store.str(u, "account") : Store.str(u, "name");
                out.add(Call.obj("userid", Store.str(u, "uid"), "name", name, "userimg", Store.str(u, "photo")));
            }
        }
        c.ok(out);
    }

    // ---------------------------------------------------------------- feedback and pages

    /** status 1 kept, -2 without advice */
    private void feedback(Call c) throws IOException {
        String advice = c.param("advice", "").trim();
        if (advice.isEmpty()) {
            c.json(Call.obj("status", "-2", "msg", "请输入有效信息"));
            return;
        }
        c.server.store.insert("feedback", Call.obj("userId", c.param("userId", ""), "advice", advice, "contact", c.param("contact", ""), "time", Store.now()));
        c.json(Call.obj("status", "1", "msg", "反馈成功"));
    }

    private static final String[][] PAGES = {
            {"/html/YinIDPrivacyPolicy.html", "用户协议与隐私政策",
                    "本应用只在您登录、同步标签、反馈意见和下单时把您提供的手机号、账号信息、标签文件和收货地址发送到服务器，用于提供相应服务；"
                            + "不向第三方提供。您可以随时在个人中心修改资料或注销账号，注销后服务器上的账号信息随之删除。"},
            {"/T10_Instructions", "T10 硬件说明",
                    "1. 长按电源键开机，指示灯亮起。2. 打开纸仓，放入标签纸，出纸方向朝外，合上仓盖。"
                            + "3. 在首页点击打印机图标，搜索并连接蓝牙打印机。4. 选择标签，点击打印。"}};

    private void page(Call c) throws IOException {
        for (String[] p : PAGES) {
            if (p[0].equals(c.path)) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p[1] + "</title></head><body><h2>"
                        + p[1] + "</h2><p>" + p[2] + "</p></body></html>";
                c.bytes(html.getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
                return;
            }
        }
        c.status(404).fail("no page " + c.path);
    }
}
