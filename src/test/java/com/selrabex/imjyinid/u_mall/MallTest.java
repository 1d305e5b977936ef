/*
 * Drives the mall's screens against a StubServer whose store each test both seeds and inspects.
 * Tests sign in through Account helpers, reach each new activity with Account.next, and wait with
 * Account.until before asserting on views or on store rows. Shared helpers open the mall in
 * advanced mode, build list rows straight from adapters, add a default address, and point the
 * app's static HTTP base address at a closed port for a while. Several checks re-read a row object
 * fetched earlier, so they rely on the app's requests changing those JsonObjects in place.
 */
package com.selrabex.imjyinid.u_mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.personal.Account;
import com.selrabex.imjyinid.personal.FeedBackActivity;
import com.selrabex.imjyinid.personal.IMJPersonalActivity;
import com.selrabex.imjyinid.personal.login.LoginRegisterActivity;
import com.selrabex.imjyinid.personal.login.UnRegisterActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import imjserver.Call;
import imjserver.Store;
import imjserver.StubServer;

/**
 * The mall against the server stand-in: products, a product's page, an order with a new address
 * and its cancellation, the order list, the address book, and the goods for a cloud template.
 */
@RunWith(RobolectricTestRunner.class)
public class MallTest {
    /**
     * Account.closeAll runs after every test, whatever its outcome, and pairs with the server
     * taken in setUp.
     */
    @After
    public void close() {
        Account.closeAll();
    }

    /**
     * The current test's server; its store holds the receiver, order and feedback rows that the
     * tests insert and check.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Taken before each test body, so each body can seed and read this store.
        server = Account.server();
    }

    /** the mall, opened from the home screen once advanced mode is on in the personal centre's settings */
    private Activity_Mall mall(Activity main, IMJPersonalActivity centre) {
        // The settings screen is opened from the personal centre, where the checkbox tap sets
        // advanced mode; the assert confirms the static flag ended true before the mall is opened.
        centre.findViewById(R.id.tv_config).performClick();
        Account.next().findViewById(R.id.chkusenotestfunc).performClick();
        assertTrue(IMJConfig.bNEWVERSION);
        // The mall icon on the home screen is tapped only once advanced mode is on.
        Activity_Mall mall = (Activity_Mall) Account.tapHome(main, R.id.iv_mall);
        GridView grid = mall.findViewById(R.id.gv_show_mall);
        // Products arrive asynchronously, so callers would otherwise index into an empty adapter.
        Account.until(() -> grid.getCount() > 0);
        return mall;
    }

    /**
     * Builds a fresh row view from the adapter, with no view to recycle, so a row can be clicked
     * or read even though the list has never been laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The view under id must be a TextView; a view of any other type throws ClassCastException
     * here.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void browseAndSearch() {
        Activity main = Account.home();
        Activity_Mall mall = mall(main, (IMJPersonalActivity) Account.tapHome(main, R.id.iv_person));
        GridView grid = mall.findViewById(R.id.gv_show_mall);
        // The grid holds the four products the server lists, and the loading panel is hidden once
        // they have arrived.
        assertEquals(4, grid.getCount());
        assertEquals(View.GONE, mall.findViewById(R.id.ll_show_loading).getVisibility());

        ((EditText) mall.findViewById(R.id.et_mall_look_up)).setText("打印机");
        // Search opens its own screen, whose result list also fills asynchronously, hence the wait
        // before counting.
        mall.findViewById(R.id.tv_search).performClick();
        SearchForActivity found = (SearchForActivity) Account.next();
        ListView list = found.findViewById(R.id.lv_searchfor_content_show);
        Account.until(() -> list.getCount() > 0);
        // The query matches two products; tapping the first opens its product page, whose name is
        // filled only after loading.
        assertEquals(2, list.getCount());
        row(list, 0).findViewById(R.id.ll_gridview_item).performClick();
        Activity product = Account.next();
        Account.until(() -> text(product, R.id.tv_show_productName).length() > 0);
        assertEquals("T10 标签打印机", text(product, R.id.tv_show_productName));
        // The product page reached this way hides its paper-or-printers section.
        assertEquals(View.GONE, product.findViewById(R.id.ll_show_paper_or_printers).getVisibility());
    }

    @Test
    public void orderWithANewAddressThenCancelIt() {
        Activity main = Account.home();
        IMJPersonalActivity centre = Account.signIn((IMJPersonalActivity) Account.tapHome(main, R.id.iv_person), server, "13200000009");
        // The encrypted user id of the account just signed in; order rows carry it, and it is used
        // below to find this user's order.
        String userId = AppIMJEditor.getInst().getEncryptUserId();
        GridView grid = mall(main, centre).findViewById(R.id.gv_show_mall);
        // The first product's page; its width field fills after loading, so the wait on it shows
        // the page has its data.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ll_gridview_mall_item).performClick();
        Activity product = Account.next();
        Account.until(() -> text(product, R.id.tv_show_width).length() > 0);
        assertEquals("40", text(product, R.id.tv_show_width));
        product.findViewById(R.id.btn__shopping_mall).performClick();

        Activity confirm = Account.next();
        // Placing the order before an address is chosen is refused with a toast, so the test must
        // first make an address.
        confirm.findViewById(R.id.ll_place_order).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        // The address made from here is stored as the default, with the region string that the
        // picker dialog composes.
        confirm.findViewById(R.id.ll_add_new_address).performClick();
        Activity addresses = newAddress(Account.next(), "赵六", "13200000009");
        assertNotNull(server.store.first("receiver", r -> "赵六".equals(Store.str(r, "receiverName"))
                && "北京市北京市西城区".equals(Store.str(r, "address")) && "1".equals(Store.str(r, "isDefault"))));

        ListView list = addresses.findViewById(R.id.lv_show_address);
        Account.until(() -> list.getCount() > 0);
        // Choosing the address from the book opens a new confirm screen that shows it.
        row(list, 0).findViewById(R.id.ll_getAddress).performClick();
        confirm = Account.next();
        assertEquals("赵六", text(confirm, R.id.tv_confirm_address_name));
        // The plus button raises the quantity to 2, so the total shown is 2 × 19.90 = 39.8, the
        // same payMoney that the order row is checked for below.
        confirm.findViewById(R.id.ll_plus_confirm).performClick();
        assertEquals("39.8", text(confirm, R.id.tv_total_price));
        confirm.findViewById(R.id.ll_place_order).performClick();
        // The order is written by an asynchronous request; it is found by user id because it is
        // this user's only order.
        Account.until(() -> server.store.first("order", o -> userId.equals(Store.str(o, "userId"))) != null);
        JsonObject order = server.store.first("order", o -> userId.equals(Store.str(o, "userId")));
        assertEquals("2", Store.str(order, "number"));
        assertEquals("39.8", Store.str(order, "payMoney"));

        Activity details = Account.next();
        Account.until(() -> text(details, R.id.tv_get_order_receiverName).length() > 0);
        // The details screen shows 19.90, half of the stored 39.8 for two items, which is the
        // price of one.
        assertEquals("19.90", text(details, R.id.tv_get_order_money));
        details.findViewById(R.id.btn_cancellation_of_order).performClick();
        // Cancelling asks for confirmation first; the positive button of the latest dialog gives
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_positive).performClick();
        Account.until(details::isFinishing);
        // The row object read before the cancel now holds state -2, because the cancel request
        // changed it in place.
        assertEquals("-2", Store.str(order, "state"));

        // and the order is in the user's list, closed
        centre.findViewById(R.id.tv_myorder).performClick();
        // The list fills asynchronously; it holds one row because this user has only the cancelled
        // order.
        ListView orders = Account.next().findViewById(R.id.lv_show_orderlist);
        Account.until(() -> orders.getCount() == 1);
        assertEquals("交易关闭", ((TextView) row(orders, 0).findViewById(R.id.tv_show_order_state)).getText().toString());
    }

    /** on the address book: a new default address in 北京市北京市西城区; returns the address book it reopens */
    private static Activity newAddress(Activity addresses, String name, String phone) {
        addresses.findViewById(R.id.btn_add_new_address).performClick();
        Activity edit = Account.next();
        ((EditText) edit.findViewById(R.id.et_consignee_name)).setText(name);
        ((EditText) edit.findViewById(R.id.et_consignee_phone)).setText(phone);
        edit.findViewById(R.id.tv_selection_of_provinces).performClick();
        // The region dialog's third column, tagged options3, is moved to index 1 before OK
        // (button1) confirms it; that choice yields the district that callers check in the stored
        // address.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) picker.findViewWithTag("options3")).setValue(1);
        picker.findViewById(android.R.id.button1).performClick();
        ((EditText) edit.findViewById(R.id.et_detailed_address)).setText("长安街 1 号");
        ((Switch) edit.findViewById(R.id.switch_address_istrue)).setChecked(true);
        // The switch set just above makes the saved address the default.
        edit.findViewById(R.id.btn_save_address).performClick();
        // The edit screen finishes only after the save's answer has come; the address book it
        // reopens is then the next activity, returned to the caller.
        Account.until(edit::isFinishing);
        return Account.next();
    }

    /** steps taken with the network down (the server a closed port of this machine): the user is told toast */
    private static void networkDown(Runnable steps, String toast) throws IOException {
        // The base address is kept so the finally block can restore it; IMJConfig.HttpServer is
        // static and would otherwise send later tests to the dead port.
        String up = IMJConfig.HttpServer;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            IMJConfig.HttpServer = "http://" + closed.getInetAddress().getHostAddress() + ":" + closed.getLocalPort();
        }
        try {
            steps.run();
            // Waits for the exact toast text; the assert after the wait makes a mismatch fail with
            // both texts shown.
            Account.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        } finally {
            IMJConfig.HttpServer = up;
        }
    }

    @Test
    public void newAddressWithTheNetworkDown() throws IOException {
        Account.signIn(Account.personalCentre(), server, "13200000016");
        // The address book is launched directly, with no intent extras, after the sign-in.
        Activity addresses = Account.launch(AddressManagementActivity.class, null);
        networkDown(() -> {
            addresses.findViewById(R.id.btn_add_new_address).performClick();
            Activity edit = Account.next();
            ((EditText) edit.findViewById(R.id.et_consignee_name)).setText("卫十");
            ((EditText) edit.findViewById(R.id.et_consignee_phone)).setText("13200000016");
            edit.findViewById(R.id.tv_selection_of_provinces).performClick();
            // The region dialog is confirmed at its initial choice.
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.button1).performClick();
            ((EditText) edit.findViewById(R.id.et_detailed_address)).setText("长安街 2 号");
            edit.findViewById(R.id.btn_save_address).performClick();
        }, "请稍后重试！！");
    }

    /** the user's address 陈十 stored on the server, opened for editing from the address book */
    private Activity editAddress(String number) {
        Account.signIn(Account.personalCentre(), server, number);
        // The address goes straight into the store, marked as not default, under the encrypted id
        // of the user just signed in, so the book has to fetch it from the server.
        server.store.insert("receiver", Call.obj("userId", AppIMJEditor.getInst().getEncryptUserId(), "receiverName", "陈十",
                "phone", number, "address", "上海市上海市徐汇区", "addressExpand", "漕溪路 3 号", "isDefault", "0"));
        ListView list = Account.launch(AddressManagementActivity.class, null).findViewById(R.id.lv_show_address);
        // Exactly one row is expected, since this user has no other address.
        Account.until(() -> list.getCount() == 1);
        row(list, 0).findViewById(R.id.ll_edit_address).performClick();
        return Account.next();
    }

    @Test
    public void editAddressWithTheNetworkDown() throws IOException {
        Activity edit = editAddress("13200000017");
        networkDown(() -> edit.findViewById(R.id.btn_save_address).performClick(), "请稍后重试！！");
    }

    @Test
    public void deleteAddressWithTheNetworkDown() throws IOException {
        Activity edit = editAddress("13200000018");
        // A failed delete is reported with a different toast from a failed save, one without the
        // trailing marks, which is why each case passes its own text.
        networkDown(() -> edit.findViewById(R.id.btn_delete_address).performClick(), "请稍后重试");
    }

    /**
     * The order answers stay in a message loop on their request's thread:
     * after three addresses added, two edited and three orders, the mall and feedback still answer.
     */
    @Test
    public void manyActionsInOneRun() {
        Activity main = Account.home();
        IMJPersonalActivity centre = Account.signIn((IMJPersonalActivity) Account.tapHome(main, R.id.iv_person), server, "13200000012");
        String userId = AppIMJEditor.getInst().getEncryptUserId();
        Activity_Mall mall = mall(main, centre);
        GridView grid = mall.findViewById(R.id.gv_show_mall);
        // The second product this time; its page stays open and its buy button is used again for
        // the three orders below.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.ll_gridview_mall_item).performClick();
        Activity product = Account.next();
        Account.until(() -> text(product, R.id.tv_show_width).length() > 0);
        product.findViewById(R.id.btn__shopping_mall).performClick();
        // The confirm screen is used only to reach the address book; each newAddress call returns
        // the reopened book, which the next call is given.
        Account.next().findViewById(R.id.ll_add_new_address).performClick();
        Activity addresses = Account.next();
        for (String name : new String[]{"周一", "吴二", "郑三"}) addresses = newAddress(addresses, name, "13200000012");
        // Rows 0 and 1 get the detailed addresses 复兴路 0 号 and 复兴路 1 号, while row 2 keeps its own,
        // so the store holds exactly two rows with that prefix.
        for (int i = 0; i < 2; i++) {
            ListView list = addresses.findViewById(R.id.lv_show_address);
            // Each round waits for all three rows, because the book is a new activity after every
            // save.
            Account.until(() -> list.getCount() == 3);
            row(list, i).findViewById(R.id.ll_edit_address).performClick();
            Activity edit = Account.next();
            ((EditText) edit.findViewById(R.id.et_detailed_address)).setText("复兴路 " + i + " 号");
            edit.findViewById(R.id.btn_save_address).performClick();
            Account.until(edit::isFinishing);
            addresses = Account.next();
        }
        assertEquals(2, server.store.find("receiver", r -> Store.str(r, "addressExpand").startsWith("复兴路")).size());
        // Three orders from the same product page: an address now exists, so each confirm screen
        // places its order at once, and the details show 29.90 for one item.
        for (int i = 0; i < 3; i++) {
            product.findViewById(R.id.btn__shopping_mall).performClick();
            Account.next().findViewById(R.id.ll_place_order).performClick();
            Activity details = Account.next();
            Account.until(() -> text(details, R.id.tv_get_order_money).length() > 0);
            assertEquals("29.90", text(details, R.id.tv_get_order_money));
        }

        centre.findViewById(R.id.tv_myorder).performClick();
        ListView orders = Account.next().findViewById(R.id.lv_show_orderlist);
        Account.until(() -> orders.getCount() == 3);
        // The order list and the store agree on three orders for this user.
        assertEquals(3, server.store.find("order", o -> userId.equals(Store.str(o, "userId"))).size());
        ((EditText) mall.findViewById(R.id.et_mall_look_up)).setText("纸");
        // Search and then feedback run after the orders, to check that those screens still get
        // their answers.
        mall.findViewById(R.id.tv_search).performClick();
        ListView found = Account.next().findViewById(R.id.lv_searchfor_content_show);
        Account.until(() -> found.getCount() == 2);
        centre.findViewById(R.id.tv_feedback).performClick();
        Activity feedback = Account.next();
        ((EditText) feedback.findViewById(R.id.et_get_feed)).setText("下单很顺利");
        ((EditText) feedback.findViewById(R.id.et_get_email)).setText("13200000012");
        // The screen finishes only after a successful answer, and then the success toast is the
        // latest one.
        feedback.findViewById(R.id.btn_feedback).performClick();
        Account.until(feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The answers to the sign-in code, a new address, feedback and the code to delete the account
     * each end on their request's thread, instead of staying in a message loop there.
     */
    @Test
    public void answersEndOnTheirThreads() {
        // The screens whose answers AppFlow.inAnswer checks at the end; the steps below go through
        // each of them: sign-in, new address, feedback and account removal.
        Class<?>[] screens = {LoginRegisterActivity.class, AddBNewAddressActivity.class, FeedBackActivity.class, UnRegisterActivity.class};
        IMJPersonalActivity centre = Account.signIn(Account.personalCentre(), server, "13200000014");
        newAddress(Account.launch(AddressManagementActivity.class, null), "冯九", "13200000014");
        centre.findViewById(R.id.tv_feedback).performClick();
        Activity feedback = Account.next();
        ((EditText) feedback.findViewById(R.id.et_get_feed)).setText("地址好填");
        ((EditText) feedback.findViewById(R.id.et_get_email)).setText("13200000014");
        feedback.findViewById(R.id.btn_feedback).performClick();
        Account.until(feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        centre.findViewById(R.id.tv_userinfo).performClick();
        Account.next().findViewById(R.id.btn_remove).performClick();
        Activity unregister = Account.next();
        // The removal screen needs an SMS code from the server; the number is passed in the
        // prefix|number form that the helper takes.
        Account.enterSmsCode(unregister, server, "86|13200000014");
        unregister.findViewById(R.id.btnunregister).performClick();
        Account.until(unregister::isFinishing);

        // Waits until none of the listed screens still has an answer running; the assertFalse then
        // gives a failure its message.
        Account.until(() -> !AppFlow.inAnswer(screens));
        assertFalse("an answer stays on its thread", AppFlow.inAnswer(screens));
    }

    /** feedback with an email to answer to: the server gets the email with the advice */
    @Test
    public void feedbackCarriesTheContact() {
        IMJPersonalActivity centre = Account.signIn(Account.personalCentre(), server, "13200000015");
        centre.findViewById(R.id.tv_feedback).performClick();
        Activity feedback = Account.next();
        ((EditText) feedback.findViewById(R.id.et_get_feed)).setText("纸张偏薄");
        ((EditText) feedback.findViewById(R.id.et_get_email)).setText("zhao@example.com");
        feedback.findViewById(R.id.btn_feedback).performClick();
        Account.until(feedback::isFinishing);
        // The feedback row is found by its advice text; the email typed into the second field is
        // stored as contact.
        JsonObject sent = server.store.first("feedback", f -> "纸张偏薄".equals(Store.str(f, "advice")));
        assertNotNull(sent);
        assertEquals("zhao@example.com", Store.str(sent, "contact"));
    }

    @Test
    public void myOrders() {
        IMJPersonalActivity centre = Account.signIn(Account.personalCentre(), server, "13100000010");
        String userId = AppIMJEditor.getInst().getEncryptUserId();
        // Both rows share one time: createTime comes from the store and milliSecond from the
        // test's clock.
        long now = System.currentTimeMillis();
        server.store.insert("order", Call.obj("orderId", "1001", "userId", userId, "productId", "201", "number", "1",
                "payMoney", "399.00", "state", "-1", "createTime", Store.now(), "milliSecond", now));
        server.store.insert("order", Call.obj("orderId", "1002", "userId", userId, "productId", "101", "number", "3",
                "payMoney", "59.70", "state", "2", "createTime", Store.now(), "milliSecond", now));
        centre.findViewById(R.id.tv_myorder).performClick();
        Activity orders = Account.next();
        ListView list = orders.findViewById(R.id.lv_show_orderlist);
        Account.until(() -> list.getCount() == 2);
        // Row 0 is order 1002: the pending tab below shows 1001 with the pending label, so the
        // completed label here belongs to the order with state 2.
        assertEquals("已完成", ((TextView) row(list, 0).findViewById(R.id.tv_show_order_state)).getText().toString());

        // The pending-payment tab narrows the same list to the order with state -1.
        orders.findViewById(R.id.tv_show_pending_payment).performClick();
        Account.until(() -> list.getCount() == 1);
        View pending = row(list, 0);
        assertEquals("1001", ((TextView) pending.findViewById(R.id.tv_show_order_orderId)).getText().toString());
        assertEquals("待付款", ((TextView) pending.findViewById(R.id.tv_show_order_state)).getText().toString());
        // A pending row shows its shopping-time section.
        assertEquals(View.VISIBLE, pending.findViewById(R.id.ll_show_shopping_time).getVisibility());
    }

    @Test
    public void editAndDeleteAnAddress() {
        Account.signIn(Account.personalCentre(), server, "13000000011");
        String userId = AppIMJEditor.getInst().getEncryptUserId();
        // The row is the default address (isDefault 1) and is kept as a reference; the app's later
        // save is seen through this same object.
        JsonObject address = server.store.insert("receiver", Call.obj("userId", userId, "receiverName", "钱七", "phone", "13000000011",
                "address", "上海市上海市徐汇区", "addressExpand", "漕溪路 2 号", "isDefault", "1"));
        Activity addresses = Account.launch(AddressManagementActivity.class, null);
        ListView list = addresses.findViewById(R.id.lv_show_address);
        Account.until(() -> list.getCount() == 1);
        // Loading the book writes the default address's receiver name into the adress preferences.
        assertEquals("钱七", addresses.getSharedPreferences("adress", Context.MODE_PRIVATE).getString("receiverName", ""));

        row(list, 0).findViewById(R.id.ll_edit_address).performClick();
        Activity edit = Account.next();
        ((EditText) edit.findViewById(R.id.et_consignee_name)).setText("孙八");
        edit.findViewById(R.id.btn_save_address).performClick();
        // Waits on the stored row itself until the edit request has changed it in place.
        Account.until(() -> "孙八".equals(Store.str(address, "receiverName")));
        assertEquals("孙八", Store.str(address, "receiverName"));

        ListView again = Account.next().findViewById(R.id.lv_show_address);
        Account.until(() -> again.getCount() == 1);
        row(again, 0).findViewById(R.id.ll_edit_address).performClick();
        // Deleting from the reopened book's edit screen; the wait on the store comes first, so the
        // empty book below reflects the removal.
        Account.next().findViewById(R.id.btn_delete_address).performClick();
        Account.until(() -> server.store.rows("receiver").stream().noneMatch(r -> userId.equals(Store.str(r, "userId"))));
        Activity empty = Account.next();
        Account.until(() -> empty.findViewById(R.id.tv_show_no_address).getVisibility() == View.VISIBLE);
        // Once the only address is gone, the preference reads as empty.
        assertEquals("", empty.getSharedPreferences("adress", Context.MODE_PRIVATE).getString("receiverName", ""));
    }

    @Test
    public void printersForATemplate() {
        // what a cloud template's page sends with its "buy printers" button: the printers it names
        Intent intent = new Intent().putExtra("ids", "2").putExtra("content", "T10");
        // With these extras, the purchase screen lists a single product and takes the printers
        // title.
        PurchasePaperOrEquipmenActivity buy = Account.launch(PurchasePaperOrEquipmenActivity.class, intent);
        GridView grid = buy.findViewById(R.id.gv_show_mall);
        Account.until(() -> grid.getCount() > 0);
        assertEquals(1, grid.getCount());
        assertEquals("T10 标签打印机", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_mall_name)).getText().toString());
        assertEquals(buy.getString(R.string.buyingPrinters), text(buy, R.id.title));
    }
}
