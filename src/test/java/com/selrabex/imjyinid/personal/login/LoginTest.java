/*
 * Drives the app's sign-in screens end to end under Robolectric, against a stub server whose store
 * the tests read back afterwards. Each test fills a screen's fields, clicks through and waits for
 * the screen to finish. It then checks the activity that follows, the app's signed-in state and
 * the records the server now holds. SMS codes are fetched from the server under a key made of the
 * country code, a bar and the number, so the key must match what the screen sends.
 */
package com.selrabex.imjyinid.personal.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.event.EventBindingThird;
import com.selrabex.imjyinid.personal.Account;
import com.selrabex.imjyinid.personal.IMJPersonalActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import imjserver.Call;
import imjserver.Store;
import imjserver.StubServer;

/**
 * Signing in from the personal centre: by SMS code, by password, with a phone of another country,
 * and by binding a third-party account to a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Runs after every test so that a sign-in from one test cannot leak into the next test's
     * isLogin checks.
     */
    @After
    public void close() {
        Account.closeAll();
    }

    private StubServer server;

    /**
     * A new stub server per test keeps store lookups such as first("user", ...) from finding
     * records made by other tests.
     */
    @Before
    public void setUp() {
        server = Account.server();
    }

    /**
     * The personal centre shows the user's display name in this view both before and after
     * sign-in, so the checks read it here.
     */
    private TextView userName(Activity centre) {
        return centre.findViewById(R.id.tv_user_name);
    }

    @Test
    public void smsCodeFromTheStart() throws InterruptedException {
        IMJPersonalActivity centre = Account.personalCentre();
        // The test relies on starting signed out, so that the login link leads to the sign-in
        // screen.
        assertFalse(AppIMJEditor.getInst().isLogin());
        centre.findViewById(R.id.tv_login).performClick();
        Activity login = Account.next();
        // the agreement is not ticked: the screen asks for it, and the user declines
        AppFlow.clickAndAnswer(login.findViewById(R.id.btn_loginbysms), R.id.tv_cancel);
        // The declined prompt must leave the box unticked; ticking it below is what lets the next
        // click go on.
        assertFalse(((CheckBox) login.findViewById(R.id.chk_agree_license)).isChecked());
        ((CheckBox) login.findViewById(R.id.chk_agree_license)).setChecked(true);
        // no number yet: the screen asks for one
        login.findViewById(R.id.btn_loginbysms).performClick();
        // With the box ticked but the phone empty, the screen stops at a toast asking for phone
        // and code.
        assertEquals("请输入手机号和验证码", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000001");
        // The code is read under "86|13800000001": the default country code joined to the number
        // with a bar.
        Account.enterSmsCode(login, server, "86|13800000001");
        login.findViewById(R.id.btn_loginbysms).performClick();
        // The sign-in screen is expected to finish only once the server has answered.
        Account.until(login::isFinishing);

        Activity back = Account.next();
        assertTrue(back instanceof IMJPersonalActivity);
        assertTrue(AppIMJEditor.getInst().isLogin());
        // The masked number keeps the first three and last four digits, so 13800000001 becomes
        // 138****0001.
        assertEquals("138****0001", userName(back).getText().toString());
        // Signing in by SMS with an unknown number is expected to leave a new user record holding
        // that phone.
        assertNotNull(server.store.first("user", u -> "13800000001".equals(Store.str(u, "phone"))));
    }

    @Test
    public void password() {
        // The user must exist before the screen opens. Its "account" and "pswd" are what the form
        // submits, and its "name" and "userId" are what the checks expect back.
        server.store.insert("user", Call.obj("uid", "900001", "userId", "u900001", "account", "wang", "pswd", "secret1",
                "phone", "13900000002", "cc", "86", "name", "王小明", "score", 12));
        IMJPersonalActivity centre = Account.personalCentre();
        centre.findViewById(R.id.tv_login).performClick();
        Activity login = Account.next();
        ((CheckBox) login.findViewById(R.id.chk_agree_license)).setChecked(true);
        // Switches the sign-in screen from the SMS form to the password form.
        login.findViewById(R.id.iv_change).performClick();
        ((EditText) login.findViewById(R.id.et_username)).setText("wang");
        ((EditText) login.findViewById(R.id.et_pswd)).setText("secret1");
        ((EditText) login.findViewById(R.id.et_pswdcheck)).setText(CodeUtils.getInstance().getCode());
        // The picture check above is passed by reading back the code the code generator currently
        // holds.
        login.findViewById(R.id.btn_loginbypswd).performClick();
        Account.until(login::isFinishing);

        Activity back = Account.next();
        assertEquals("王小明", userName(back).getText().toString());
        // The stored "userId" is expected here, not the "uid".
        assertEquals("u900001", AppIMJEditor.getInst().getEncryptUserId());
    }

    @Test
    public void phoneOfAnotherCountry() {
        IMJPersonalActivity centre = Account.personalCentre();
        centre.findViewById(R.id.tv_login).performClick();
        Activity login = Account.next();
        // Opens the country list. Choosing a row returns to a sign-in screen, which is held as
        // again.
        login.findViewById(R.id.tv_show_other_countries).performClick();
        Activity countries = Account.next();
        ListView list = countries.findViewById(R.id.lv_show_countries);
        list.performItemClick(null, 1, 1);   // 中国香港 +852
        Activity again = Account.next();
        // The chosen country's code replaces the default on the switch.
        assertEquals("+852", ((TextView) again.findViewById(R.id.tv_show_other_countries)).getText().toString());

        ((CheckBox) again.findViewById(R.id.chk_agree_license)).setChecked(true);
        ((EditText) again.findViewById(R.id.et_login_phone)).setText("91234567");
        // The key now starts with 852, so the code is looked up for the 852 number, not for a
        // mainland one.
        Account.enterSmsCode(again, server, "852|91234567");
        again.findViewById(R.id.btn_loginbysms).performClick();
        Account.until(again::isFinishing);
        // The server is expected to keep the country code and the bare number in separate fields.
        assertNotNull(server.store.first("user", u -> "852".equals(Store.str(u, "cc")) && "91234567".equals(Store.str(u, "phone"))));
    }

    @Test
    public void thirdPartyAccountBoundToAPhone() {
        // what the sign-in service hands over after the user allowed it in the QQ app
        EventBindingThird qq = new EventBindingThird();
        // The event carries type "11", while the stored binding below is matched on type "21".
        qq.setType("11");
        qq.setAccount("qq-openid-7");
        qq.setToken("qq-token");
        qq.setName("企鹅");
        // Posting it sticky before the bind screen is built lets the screen still receive it when
        // it subscribes during creation.
        EventBus.getDefault().postSticky(qq);
        LoginThirdBindActivity bind = Robolectric.buildActivity(LoginThirdBindActivity.class).setup().get();

        ((EditText) bind.findViewById(R.id.et_phone)).setText("13700000003");
        bind.findViewById(R.id.btn_getverifycode).performClick();
        ((EditText) bind.findViewById(R.id.et_verify_code)).setText(Account.smsCode(server, "86|13700000003"));
        bind.findViewById(R.id.btn_binding).performClick();
        Account.until(bind::isFinishing);

        assertTrue(Account.next() instanceof IMJPersonalActivity);
        assertTrue(AppIMJEditor.getInst().isLogin());
        // The display name comes from the third-party event.
        assertEquals("企鹅", AppIMJEditor.getInst().getUserInfo().getUName());
        // A "third" record is expected to tie the openid to the account.
        assertNotNull(server.store.first("third", t -> "qq-openid-7".equals(Store.str(t, "openid")) && "21".equals(Store.str(t, "type"))));
    }

    @Test
    public void thirdPartyAccountBoundToAPhoneOfAnotherCountry() {
        EventBindingThird qq = new EventBindingThird();
        qq.setType("11");
        qq.setAccount("qq-openid-8");
        qq.setToken("qq-token");
        qq.setName("海豚");
        EventBus.getDefault().postSticky(qq);
        LoginThirdBindActivity bind = Robolectric.buildActivity(LoginThirdBindActivity.class).setup().get();
        // This time the country list opens from the bind screen. Choosing a row brings back a bind
        // screen, so the cast below holds.
        bind.findViewById(R.id.tv_phone_countrycode).performClick();
        Activity countries = Account.next();
        ((ListView) countries.findViewById(R.id.lv_show_countries)).performItemClick(null, 1, 1);   // 中国香港 +852
        LoginThirdBindActivity again = (LoginThirdBindActivity) Account.next();
        assertEquals("+852", ((TextView) again.findViewById(R.id.tv_phone_countrycode)).getText().toString());

        ((EditText) again.findViewById(R.id.et_phone)).setText("91234567");
        again.findViewById(R.id.btn_getverifycode).performClick();
        ((EditText) again.findViewById(R.id.et_verify_code)).setText(Account.smsCode(server, "852|91234567"));
        again.findViewById(R.id.btn_binding).performClick();
        Account.until(again::isFinishing);

        assertEquals("海豚", AppIMJEditor.getInst().getUserInfo().getUName());
        assertNotNull(server.store.first("third", t -> "qq-openid-8".equals(Store.str(t, "openid")) && "21".equals(Store.str(t, "type"))));
    }
}
