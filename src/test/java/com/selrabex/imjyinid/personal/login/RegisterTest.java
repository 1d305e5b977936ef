/*
 * Registers accounts through the personal centre's register screen and checks the user record that
 * the stub server stores. The address and birthday come from picker dialogs, and the gender comes
 * from a spinner position. A confirm dialog must be accepted before the screen finishes. One
 * further test checks that the account field drops Chinese characters as they are typed.
 */
package com.selrabex.imjyinid.personal.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.personal.Account;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import imjserver.Store;
import imjserver.StubServer;

/**
 * A new account registered from the personal centre, with a region and a birthday from the
 * pickers; the server keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @After
    public void close() {
        Account.closeAll();
    }


    /** picks the given positions in the picker dialog on screen and confirms */
    private static void pick(int... positions) {
        // The picker is taken as the newest dialog, so pick must run right after the click that
        // opens it.
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        // The wheels carry the tags "options1", "options2" and so on, so position i goes to the
        // wheel tagged i + 1.
        for (int i = 0; i < positions.length; i++) {
            ((NumberPicker) root.findViewWithTag("options" + (i + 1))).setValue(positions[i]);
        }
        // button1 is the dialog's positive button, which applies the picked values.
        root.findViewById(android.R.id.button1).performClick();
    }

    @Test
    public void newAccount() {
        StubServer server = Account.server();
        Account.personalCentre().findViewById(R.id.tv_register).performClick();
        RegisterActivity reg = (RegisterActivity) Account.next();
        ((EditText) reg.findViewById(R.id.et_register_uLogin)).setText("lisi");
        ((EditText) reg.findViewById(R.id.et_register_uPswd)).setText("pw1234");
        ((EditText) reg.findViewById(R.id.et_register_uName)).setText("李四");
        ((EditText) reg.findViewById(R.id.et_register_uPhone)).setText("13600000004");
        ((EditText) reg.findViewById(R.id.et_register_email)).setText("lisi@example.com");
        ((Spinner) reg.findViewById(R.id.spinner_editlabbel_gender)).setSelection(1);
        reg.findViewById(R.id.tv_selection_of_address).performClick();
        // Province 0, city 0 and district 2 are stored joined without separators, as the address
        // check below shows.
        pick(0, 0, 2);
        reg.findViewById(R.id.tv_selection_of_birthday).performClick();
        // Positions count from zero, so month 2 is March and day 24 is the 25th, and year position
        // 15 is expected to give 1990: 1990-3-25.
        pick(15, 2, 24);
        // The star sign follows the picked day: 25 March falls under Aries.
        assertEquals("白羊座", ((TextView) reg.findViewById(R.id.tv_show_ofmonth_day)).getText().toString());

        reg.findViewById(R.id.btn_register).performClick();
        // Registering asks for confirmation in a custom dialog, and only its positive button lets
        // the form go on.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_positive).performClick();
        Account.until(reg::isFinishing);

        JsonObject user = server.store.first("user", u -> "lisi".equals(Store.str(u, "account")));
        assertNotNull(user);
        assertEquals("北京市北京市朝阳区", Store.str(user, "address"));
        assertEquals("1990-3-25", Store.str(user, "birthday"));
        // The spinner position, 1, is stored as the gender value.
        assertEquals("1", Store.str(user, "gender"));
    }

    /** no birthday picked: the account keeps none, not the prompt shown in its place */
    @Test
    public void noBirthdayPickedKeepsNone() {
        StubServer server = Account.server();
        Account.personalCentre().findViewById(R.id.tv_register).performClick();
        RegisterActivity reg = (RegisterActivity) Account.next();
        ((EditText) reg.findViewById(R.id.et_register_uLogin)).setText("wangwu");
        ((EditText) reg.findViewById(R.id.et_register_uPswd)).setText("pw1234");
        ((EditText) reg.findViewById(R.id.et_register_uName)).setText("王五");
        ((EditText) reg.findViewById(R.id.et_register_uPhone)).setText("13600000005");
        // Email, gender, address and birthday are left untouched here, and registration is still
        // expected to finish.
        reg.findViewById(R.id.btn_register).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_positive).performClick();
        Account.until(reg::isFinishing);

        JsonObject user = server.store.first("user", u -> "wangwu".equals(Store.str(u, "account")));
        assertNotNull(user);
        assertEquals("", Store.str(user, "birthday"));
    }

    @Test
    public void chineseTypedIntoTheAccountIsTakenOut() {
        // Only the stub server is set up; this test never submits the form.
        Account.server();
        Account.personalCentre().findViewById(R.id.tv_register).performClick();
        RegisterActivity reg = (RegisterActivity) Account.next();
        EditText login = reg.findViewById(R.id.et_register_uLogin);
        // The field filters the text as it is set, so the Chinese part never reaches it.
        login.setText("lisi李四");
        assertEquals("lisi", login.getText().toString());
    }
}
