/*
 * Works through the profile editor opened from a signed-in personal centre and checks each change
 * in StubServer's store. The user row is found by phone number; then the name is saved, the daily
 * sign-in is counted and scored, and groups are created or joined through the group dialog. The
 * editor loads and saves over the network, so every check first waits with Account.until for the
 * screen or the store to change. The second test seeds a group row before signing in, so the
 * dialog's list can find it by id.
 */
package com.selrabex.imjyinid.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.IMJComboBox;
import com.selrabex.imjyinid.personal.bean.BeanUserGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import imjserver.Call;
import imjserver.Store;
import imjserver.StubServer;

/**
 * The signed-in user's profile: a new name saved, the daily sign-in, and a new group.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEditTest {
    @After
    public void close() {
        Account.closeAll();
    }


    @Test
    public void nameSignInAndGroup() {
        StubServer server = Account.server();
        IMJPersonalActivity centre = Account.signIn(Account.personalCentre(), server, "13500000005");
        // The stored user object is held here; later checks read name and score from this same
        // object as the server updates it.
        JsonObject user = server.store.first("user", u -> "13500000005".equals(Store.str(u, "phone")));
        centre.findViewById(R.id.tv_userinfo).performClick();
        UserInfoEditActivity edit = (UserInfoEditActivity) Account.next();
        TextView days = edit.findViewById(R.id.sign_days);
        // The sign-in day count arrives asynchronously; waiting for any text keeps the later
        // sign-in click from racing the first load.
        Account.until(() -> days.getText().length() > 0);

        ((EditText) edit.findViewById(R.id.tv_uname)).setText("小五");
        edit.findViewById(R.id.btn_save).performClick();
        Account.until(() -> "小五".equals(Store.str(user, "name")));
        assertEquals("小五", Store.str(user, "name"));

        edit.findViewById(R.id.btn_signin).performClick();
        // Non-digits are stripped, so the day count compares as "1" whatever words surround it.
        Account.until(() -> "1".equals(days.getText().toString().replaceAll("\\D", "")));
        // The first sign-in scores 5, both in the stored user and in the score text on screen.
        assertEquals(5, user.get("score").getAsInt());
        assertEquals("5", ((TextView) edit.findViewById(R.id.tv_score)).getText().toString());
        assertFalse("once a day", edit.findViewById(R.id.btn_signin).isEnabled());

        edit.findViewById(R.id.iv_addgroup).performClick();
        Dialog groups = ShadowDialog.getLatestDialog();
        ((EditText) groups.findViewById(R.id.tv_newname)).setText("打印组");
        groups.findViewById(R.id.btn_new).performClick();
        // The dialog closes once the server has answered; only then are the new group and its
        // member row looked up.
        Account.until(() -> !groups.isShowing());
        JsonObject group = server.store.first("group", g -> "打印组".equals(Store.str(g, "groupname")));
        assertNotNull(group);
        // The creator is enrolled in the new group: a member row joins the group's groupid to the
        // user's userId.
        assertNotNull(server.store.first("member", m -> Store.str(group, "groupid").equals(Store.str(m, "groupid"))
                && Store.str(user, "userId").equals(Store.str(m, "userId"))));
    }

    @Test
    public void aGroupJoinedIsListed() {
        StubServer server = Account.server();
        // store.next supplies a fresh id, so the seeded group cannot collide with rows from other
        // tests.
        String gid = String.valueOf(server.store.next());
        server.store.insert("group", Call.obj("groupid", gid, "groupname", "仓库组", "groupowner", "老王", "status", "1"));
        IMJPersonalActivity centre = Account.signIn(Account.personalCentre(), server, "13500000006");
        centre.findViewById(R.id.tv_userinfo).performClick();
        UserInfoEditActivity edit = (UserInfoEditActivity) Account.next();

        edit.findViewById(R.id.iv_addgroup).performClick();
        Dialog groups = ShadowDialog.getLatestDialog();
        ListView list = groups.findViewById(R.id.lv_list);
        // A one-element array lets the lambda report the index it finds; it stays -1 until the
        // group shows up. The loop checks for a null adapter because the list fills
        // asynchronously.
        int[] row = {-1};
        Account.until(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (gid.equals(((BeanUserGroup) list.getAdapter().getItem(i)).gid)) row[0] = i;
            }
            return row[0] >= 0;
        });
        // The item is selected and then confirmed; the group combo box shows the group's name once
        // the join has gone through.
        list.performItemClick(null, row[0], row[0]);
        groups.findViewById(R.id.btn_confirm).performClick();
        IMJComboBox group = edit.findViewById(R.id.kmc_group);
        Account.until(() -> "仓库组".equals(group.getText()));
        assertEquals("仓库组", group.getText());
    }
}
