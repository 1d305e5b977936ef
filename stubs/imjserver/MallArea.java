// Stand-in for the app's servers (see StubServer): the mall - products with their pictures,
// orders, and the users' shipping addresses. No payment exists in the app, so an order stays
// "待付款" (-1) until it is closed.
package imjserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Tables: "product" (productId, productName, productSize - "0" for a printer -, mark "1" paper or
 * "2" printer, prices, paper size and material, fitPrinters, expressFee, picture keys), "order"
 * (orderId, userId, productId, number, money, receiver, state: -2 closed, -1 waiting for payment,
 * 0 to ship, 1 to receive, 2 done) and "receiver" (id, userId, receiverName, phone, address,
 * addressExpand, isDefault "1" for at most one per user).
 */
public class MallArea implements Area {

    /** productId, name, size, price, original price, mark, width, height, material, tail direction, tail length, quantity, printers, express fee, colour */
    private static final String[][] PRODUCTS = {
            {"101", "热敏标签纸 40x30mm", "40x30", "19.90", "25.00", "1", "40", "30", "热敏纸", "上", "5", "300", "T10,D20", "6", "F2C14E"},
            {"102", "透明平膜纸 50x25mm", "50x25", "29.90", "35.00", "1", "50", "25", "PET", "左", "8", "200", "T10,T20", "6", "5FAD56"},
            {"201", "T10 标签打印机", "0", "399.00", "459.00", "2", "", "", "", "", "", "1", "", "0", "4D9DE0"},
            {"202", "D20 标签打印机", "0", "299.00", "329.00", "2", "", "", "", "", "", "1", "", "0", "E15554"}};

    @Override
    public void register(StubServer s) {
        s.on("/product/list", this::list);
        s.on("/product/info", this::info);
        s.on("/product/infoImg", this::infoImg);
        s.on("/product/buyPage", this::buyPage);
        s.on("/templete/searchOnApp", this::searchTemplates);
        s.on("/createOrder", this::createOrder);
        s.on("/getAllOrders", this::allOrders);
        s.on("/getOrderDetails", this::orderDetails);
        s.on("/closeOrder", this::closeOrder);
        s.on("/addReceiver", this::addReceiver);
        s.on("/editReceiver", this::editReceiver);
        s.on("/deleteReceiver", this::deleteReceiver);
        s.on("/getAllReceivers", this::allReceivers);
        seedProducts(s.store);
    }

    private void seedProducts(Store st) {
        try {
            for (String[] p : PRODUCTS) {
                int rgb = Integer.parseInt(p[14], 16);
                JsonObject row = Call.obj("productId", p[0], "productName", p[1], "productSize", p[2], "discountPrice", p[3],
                        "originalPrice", p[4], "mark", p[5], "width", p[6], "height", p[7], "material", p[8], "tailDirection", p[9],
                        "tailLength", p[10], "quantity", p[11], "fitPrinters", p[12], "expressFee", p[13]);
                row.addProperty("img", st.putFile(p[0] + ".png", png(120, 120, rgb)));
                row.addProperty("banner1", st.putFile(p[0] + "_1.png", png(320, 200, rgb)));
                row.addProperty("banner2", st.putFile(p[0] + "_2.png", png(320, 200, rgb ^ 0x303030)));
                st.insert("product", row);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** a solid picture of one colour with a darker frame */
    static byte[] png(int w, int h, int rgb) {
        int dark = (rgb >> 1) & 0x7F7F7F;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int c = x < 4 || y < 4 || x >= w - 4 || y >= h - 4 ? dark : rgb;
                raw.write(c >> 16);
                raw.write(c >> 8);
                raw.write(c);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private String base64(Call c, String key) throws IOException {
        byte[] data = key.isEmpty() ? null : c.server.store.read(key);
        return data == null ? "" : Base64.getEncoder().encodeToString(data);
    }

    private JsonObject product(Call c, String id) {
        return c.server.store.first("product", p -> id.equals(Store.str(p, "productId")));
    }

    // ---------------------------------------------------------------- products

    /**
     * All products, or those whose name holds productName, or those of a mark ("1" paper, "2"
     * printers) that suit content (a printer's name or a label's id) - all of that mark when none
     * does. Both "data" and "content" carry the list; status "0" says it is empty.
     */
    private void list(Call c) throws IOException {
        String name = c.param("productName", "").trim();
        String mark = c.param("mark", "");
        String content = c.param("content", "");
        JsonArray all = new JsonArray(), suited = new JsonArray();
        for (JsonObject p : c.server.store.rows("product")) {
            if ((!name.isEmpty() && !Store.str(p, "productName").contains(name)) || (!mark.isEmpty() && !mark.equals(Store.str(p, "mark")))) {
                continue;
            }
            JsonObject item = Call.obj("productId", Store.str(p, "productId"), "productName", Store.str(p, "productName"),
                    "productSize", Store.str(p, "productSize"), "price", Store.str(p, "discountPrice"), "mark", Store.str(p, "mark"),
                    "imgSmall", base64(c, Store.str(p, "img")));
            all.add(item);
            for (String word : content.split("[^A-Za-z0-9]+")) {
                if (!word.isEmpty() && (Store.str(p, "productName").contains(word) || Store.str(p, "fitPrinters").contains(word))) {
                    suited.add(item);
                    break;
                }
            }
        }
        JsonArray out = suited.size() > 0 ? suited : all;
        JsonObject o = Call.obj("code", "10000", "msg", out.size() == 0 ? "没有找到商品" : "成功", "status", out.size() == 0 ? "0" : "1");
        o.add("data", out);
        o.add("content", out);
        c.json(o);
    }

    private void info(Call c) throws IOException {
        JsonObject p = product(c, c.param("productId", ""));
        if (p == null) {
            c.status(404).fail("商品不存在");
            return;
        }
        JsonObject o = p.deepCopy();
        for (String key : new String[]{"img", "banner1", "banner2", "id"}) {
            o.remove(key);
        }
        c.json(o);
    }

    /** the product's banner: [{"str": address of a picture}, ...] */
    private void infoImg(Call c) throws IOException {
        JsonObject p = product(c, c.param("productId", ""));
        JsonArray out = new JsonArray();
        if (p != null) {
            for (String key : new String[]{"banner1", "banner2"}) {
                out.add(Call.obj("str", c.server.fileUrl(Store.str(p, key))));
            }
        }
        c.json(out);
    }

    private void buyPage(Call c) throws IOException {
        JsonObject p = product(c, c.param("productId", ""));
        c.json(Call.obj("img", p == null ? "" : base64(c, Store.str(p, "img"))));
    }

    /** the cloud templates whose name holds "name", with their preview as base64 */
    private void searchTemplates(Call c) throws IOException {
        String name = c.param("name", "").trim();
        JsonArray out = new JsonArray();
        for (JsonObject m : c.server.store.find("model", r -> !name.isEmpty() && Store.str(r, "name").contains(name))) {
            out.add(Call.obj("id", Store.str(m, "id"), "name", Store.str(m, "name"), "previewImg", base64(c, Store.str(m, "img"))));
        }
        JsonObject o = Call.obj("status", out.size() == 0 ? "0" : "1");
        o.add("content", out);
        c.json(o);
    }

    // ---------------------------------------------------------------- orders

    /** an order of number pieces for money, which the app works out; the answer's orderId is the new order's */
    private void createOrder(Call c) throws IOException {
        String userId = c.param("userId", "");
        JsonObject p = product(c, c.param("productId", ""));
        int number = c.intParam("number", 0);
        if (userId.isEmpty() || p == null || number <= 0 || c.param("receiverName", "").isEmpty()) {
            c.json(Call.obj("msg", userId.isEmpty() ? "请登录" : "订单无效"));
            return;
        }
        Store st = c.server.store;
        String orderId = String.format("%d%04d", System.currentTimeMillis() / 1000, st.next() % 10000);
        st.insert("order", Call.obj("orderId", orderId, "userId", userId, "productId", Store.str(p, "productId"), "mark", c.param("mark", ""),
                "number", String.valueOf(number), "payMoney", c.param("money", ""), "receiverName", c.param("receiverName", ""),
                "phone", c.param("phone", ""), "address", c.param("address", ""), "expressFee", c.param("expressFee", Store.str(p, "expressFee")),
                "state", "-1", "createTime", Store.now(), "milliSecond", System.currentTimeMillis()));
        c.json(Call.obj("orderId", orderId, "msg", "下单成功"));
    }

    private JsonObject order(Call c) {
        String userId = c.param("userId", ""), orderId = c.param("orderId", "");
        return c.server.store.first("order", o -> orderId.equals(Store.str(o, "orderId")) && userId.equals(Store.str(o, "userId")));
    }

    /** the user's orders, newest first, of one state when "state" is given */
    private void allOrders(Call c) throws IOException {
        String userId = c.param("userId", ""), state = c.param("state", "");
        JsonArray out = new JsonArray();
        for (JsonObject o : c.server.store.find("order", o -> userId.equals(Store.str(o, "userId")) && (state.isEmpty() || state.equals(Store.str(o, "state"))))) {
            JsonObject p = product(c, Store.str(o, "productId"));
            JsonObject item = Call.obj("orderId", Store.str(o, "orderId"), "state", Store.str(o, "state"), "number", Store.str(o, "number"),
                    "money", Store.str(o, "payMoney"), "createTime", Store.str(o, "createTime"), "milliSecond", o.get("milliSecond").getAsLong(),
                    "productName", p == null ? "" : Store.str(p, "productName"), "img", p == null ? "" : base64(c, Store.str(p, "img")));
            out.add(item);
        }
        JsonArray newest = new JsonArray();
        for (int i = out.size() - 1; i >= 0; i--) {
            newest.add(out.get(i));
        }
        c.json(newest);
    }

    private void orderDetails(Call c) throws IOException {
        JsonObject o = order(c);
        if (o == null) {
            c.status(404).fail("订单不存在");
            return;
        }
        JsonObject p = product(c, Store.str(o, "productId"));
        JsonObject d = Call.obj("orderId", Store.str(o, "orderId"), "state", Store.str(o, "state"), "number", Store.str(o, "number"),
                "payMoney", Store.str(o, "payMoney"), "createTime", Store.str(o, "createTime"), "mark", Store.str(o, "mark"),
                "receiverName", Store.str(o, "receiverName"), "phone", Store.str(o, "phone"), "address", Store.str(o, "address"),
                "expressFee", Store.str(o, "expressFee"));
        for (String key : new String[]{"productName", "width", "height", "material"}) {
            d.addProperty(key, p == null ? "" : Store.str(p, key));
        }
        d.addProperty("paperQuantity", p == null ? "" : Store.str(p, "quantity"));
        d.addProperty("img", p == null ? "" : base64(c, Store.str(p, "img")));
        c.json(d);
    }

    /** an order still waiting for payment or shipping is closed (-2): result "1", else "0" */
    private void closeOrder(Call c) throws IOException {
        JsonObject o = order(c);
        String state = o == null ? "" : Store.str(o, "state");
        if (!"-1".equals(state) && !"0".equals(state)) {
            c.json(Call.obj("result", "0", "msg", o == null ? "订单不存在" : "订单不能取消"));
            return;
        }
        o.addProperty("state", "-2");
        c.json(Call.obj("result", "1", "msg", "订单已取消"));
    }

    // ---------------------------------------------------------------- shipping addresses

    private JsonObject receiver(Call c) {
        String userId = c.param("userId", ""), id = c.param("receiverId", "");
        return c.server.store.first("receiver", r -> id.equals(Store.str(r, "id")) && userId.equals(Store.str(r, "userId")));
    }

    /** sets the fields a request carries; a new default address takes the others' place */
    private void fill(Call c, JsonObject r) {
        for (String key : new String[]{"receiverName", "phone", "address", "addressExpand"}) {
            r.addProperty(key, c.param(key, ""));
        }
        String isDefault = "1".equals(c.param("isDefault")) ? "1" : "0";
        if ("1".equals(isDefault)) {
            String userId = Store.str(r, "userId");
            for (JsonObject other : c.server.store.find("receiver", x -> userId.equals(Store.str(x, "userId")))) {
                other.addProperty("isDefault", "0");
            }
        }
        r.addProperty("isDefault", isDefault);
    }

    private void addReceiver(Call c) throws IOException {
        String userId = c.param("userId", "");
        if (userId.isEmpty() || c.param("receiverName", "").trim().isEmpty()) {
            c.json(Call.obj("status", "0", "msg", userId.isEmpty() ? "请登录" : "请填写收货人"));
            return;
        }
        JsonObject r = Call.obj("userId", userId);
        fill(c, r);
        c.server.store.insert("receiver", r);
        c.json(Call.obj("status", "1", "msg", "保存成功"));
    }

    private void editReceiver(Call c) throws IOException {
        JsonObject r = receiver(c);
        if (r == null) {
            c.json(Call.obj("status", "0", "msg", "地址不存在"));
            return;
        }
        fill(c, r);
        c.json(Call.obj("status", "1", "msg", "修改成功"));
    }

    private void deleteReceiver(Call c) throws IOException {
        JsonObject r = receiver(c);
        int n = r == null ? 0 : c.server.store.delete("receiver", x -> x == r);
        c.json(Call.obj("status", n > 0 ? "1" : "0", "msg", n > 0 ? "删除成功" : "地址不存在"));
    }

    private void allReceivers(Call c) throws IOException {
        String userId = c.param("userId", "");
        c.json(Call.arr(c.server.store.find("receiver", r -> !userId.isEmpty() && userId.equals(Store.str(r, "userId")))));
    }
}
