package com.selrabex.imjyinid.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import imjserver.StubServer;

/**
 * Two users signed in on one phone: the saved sign-ins are listed, the user switches between
 * them, then signs one out.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeUserTest {
    @After
    public void close() {
        Account.closeAll();
    }


    @Test
    public void switchBetweenTwoSignInsThenSignOut() throws InterruptedException {
        StubServer server = Account.server();
        IMJPersonalActivity centre = Account.signIn(Account.personalCentre(), server, "13300000007");
        String first = AppIMJEditor.getInst().getUid();

        Account.addUser(centre, server, "13300000008");
        assertNotEquals(first, AppIMJEditor.getInst().getUid());

        centre.findViewById(R.id.tv_switchuser).performClick();
        Activity users = Account.next();
        ListView list = users.findViewById(R.id.listUser);
        assertEquals(2, list.getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(first, AppIMJEditor.getInst().getUid());

        // signing out asks first; the other user is the current one then
        centre.findViewById(R.id.tv_switchuser).performClick();
        users = Account.next();
        // The prompt is answered on AppFlow's helper thread, where the screen goes on after the
        // answer; a layout already pending on the screen keeps its list's new layout from being
        // asked of the window from that thread (the main looper lays it out afterwards).
        users.getWindow().getDecorView().requestLayout();
        AppFlow.clickAndAnswer(users.findViewById(R.id.imgLeave), R.id.tv_ok);
        assertEquals(users.getString(R.string.tipUnLogin),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_textMsg)).getText().toString());
        Account.until(users::isFinishing);
        assertNotEquals(first, AppIMJEditor.getInst().getUid());
        assertTrue(AppIMJEditor.getInst().isLogin());
        centre.findViewById(R.id.tv_switchuser).performClick();
        assertEquals(1, ((ListView) Account.next().findViewById(R.id.listUser)).getCount());
    }
}
