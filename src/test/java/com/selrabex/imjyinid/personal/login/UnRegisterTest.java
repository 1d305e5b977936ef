/*
 * Signs in a phone number through a helper, then goes from the profile's remove button to a
 * removal screen and confirms with the SMS code that the stub server sent. The checks then expect
 * the app signed out, the personal centre showing its not-logged-in text and the user record gone.
 */
package com.selrabex.imjyinid.personal.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.personal.Account;
import com.selrabex.imjyinid.personal.IMJPersonalActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import imjserver.Store;
import imjserver.StubServer;

/**
 * Deleting the account from the profile, confirmed by an SMS code: the server forgets the user and
 * the app is signed out.
 */
@RunWith(RobolectricTestRunner.class)
public class UnRegisterTest {
    @After
    public void close() {
        Account.closeAll();
    }


    @Test
    public void deleteTheAccount() {
        StubServer server = Account.server();
        // signIn hands back the personal centre already signed in with this number.
        IMJPersonalActivity centre = Account.signIn(Account.personalCentre(), server, "13400000006");
        centre.findViewById(R.id.tv_userinfo).performClick();
        Account.next().findViewById(R.id.btn_remove).performClick();
        Activity unregister = Account.next();
        // The removal screen is expected to be prefilled with the signed-in phone.
        assertEquals("13400000006", ((TextView) unregister.findViewById(R.id.et_login_phone)).getText().toString());
        Account.enterSmsCode(unregister, server, "86|13400000006");
        unregister.findViewById(R.id.btnunregister).performClick();
        Account.until(unregister::isFinishing);

        Activity back = Account.next();
        assertFalse(AppIMJEditor.getInst().isLogin());
        assertEquals(back.getString(R.string.notLogin), ((TextView) back.findViewById(R.id.tv_user_name)).getText().toString());
        // The record is looked up by phone, and null means the server dropped it.
        assertNull(server.store.first("user", u -> "13400000006".equals(Store.str(u, "phone"))));
    }
}
