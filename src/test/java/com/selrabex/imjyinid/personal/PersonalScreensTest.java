/*
 * Drives the personal centre's other screens through the Account helpers. setUp gives each test a
 * fresh StubServer and personal centre. A screen is opened by clicking its row and taking the next
 * started activity. Results are read from IMJConfig static flags and IMJIni stored values, from
 * rows in the server's store, or from URLs the web and video views loaded, as seen through
 * Robolectric shadows. The language test restarts the app from the launcher to show that the
 * chosen locale reaches newly created screens.
 */
package com.selrabex.imjyinid.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.VideoView;

import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.LauncherActivity;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.personal.login.RegisterActivity;
import com.selrabex.imjyinid.u_mall.Activity_Mall;
import com.selrabex.imjyinid.ui.IMJBrowserActivity;
import com.selrabex.imjyinid.ui.PrinterUpgradeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import imjserver.Store;
import imjserver.StubServer;

/**
 * The personal centre's other screens: the app's settings, feedback, the help centre, the
 * agreement page and the in-app browser.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalScreensTest {
    @After
    public void close() {
        // Runs after every test, whether it passed or failed.
        Account.closeAll();
    }

    /**
     * Both fields are made fresh for each test by setUp; the language test replaces centre after
     * each restart.
     */
    private StubServer server;
    private IMJPersonalActivity centre;

    @Before
    public void setUp() {
        server = Account.server();
        centre = Account.personalCentre();
    }

    /**
     * Clicks a row on the centre and returns what Account.next yields, so it suits only rows that
     * start an activity; the language row opens a dialog instead and is clicked directly.
     */
    private Activity open(int row) {
        centre.findViewById(row).performClick();
        return Account.next();
    }

    @Test
    public void settingsToggles() {
        Activity config = open(R.id.tv_config);
        // These static flags outlive each activity, so they are forced false first; the clicks
        // below must then turn them on, whatever an earlier test left.
        IMJConfig.bNEWVERSION = false;
        IMJConfig.bDEBUG = false;
        config.findViewById(R.id.chkusenotestfunc).performClick();
        assertTrue(IMJConfig.bNEWVERSION);
        // Passing false as the default means a missing _NEWVERSION key fails the check, so the
        // click must have stored true.
        assertTrue(IMJIni.getInstance().getBool("_NEWVERSION", false));
        config.findViewById(R.id.keepconnection).performClick();
        // Passing true as the default means only a stored false passes, so the toggle must have
        // written its value.
        assertFalse(IMJIni.getInstance().getBool("KEEPCONNECTION", true));
        // student mode and the dot font start off; a tap turns each on, and the screen opened next shows them on
        assertArrayEquals(new int[]{R.drawable.pcircle_white, R.drawable.pcircle_white}, shown(config));
        config.findViewById(R.id.iv_student).performClick();
        config.findViewById(R.id.chkusedotfont).performClick();
        assertArrayEquals(new int[]{R.drawable.pcircle_teal, R.drawable.pcircle_teal}, shown(config));
        // A newly opened settings screen draws the switches from stored state, so both showing
        // teal proves the change was saved, not only drawn.
        assertArrayEquals(new int[]{R.drawable.pcircle_teal, R.drawable.pcircle_teal}, shown(open(R.id.tv_config)));

        // debug mode: the title bars' mall button opens the mall
        config.findViewById(R.id.ll_mall).performClick();
        // With debug off, the mall button starts nothing, so no intent is queued.
        assertNull(AppFlow.nextIntent());
        config.findViewById(R.id.chkusedebug).performClick();
        assertTrue(IMJConfig.bDEBUG && IMJIni.getInstance().getBool("_S_DEBUG", false));
        config.findViewById(R.id.ll_mall).performClick();
        assertEquals(Activity_Mall.class.getName(), AppFlow.nextIntent().getComponent().getClassName());
        // bDEBUG is static and would otherwise stay on for later tests.
        IMJConfig.bDEBUG = false;
    }

    /** what the student mode and dot font switches show */
    private static int[] shown(Activity config) {
        // getCreatedFromResId gives the resource id the drawable was made from, so each switch's
        // state is read as which circle image it shows: white for off, teal for on.
        return new int[]{shadowOf(((ImageView) config.findViewById(R.id.iv_student)).getDrawable()).getCreatedFromResId(),
                shadowOf(((ImageView) config.findViewById(R.id.chkusedotfont)).getDrawable()).getCreatedFromResId()};
    }

    @Test
    public void feedback() {
        Activity feedback = open(R.id.tv_feedback);
        ((EditText) feedback.findViewById(R.id.et_get_feed)).setText("希望支持更宽的纸");
        ((EditText) feedback.findViewById(R.id.et_get_email)).setText("not an address");
        // The contact field is neither a phone number nor an email, so this click stops at the
        // warning toast and sends nothing.
        feedback.findViewById(R.id.btn_feedback).performClick();
        assertEquals("请填写有效的电话号码或Email！", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_get_email)).setText("reader@example.com");
        feedback.findViewById(R.id.btn_feedback).performClick();
        // Submitting runs asynchronously; the wait ends once the feedback table has any row, and
        // the row is then matched by its advice text.
        Account.until(() -> !server.store.rows("feedback").isEmpty());
        assertNotNull(server.store.first("feedback", f -> "希望支持更宽的纸".equals(Store.str(f, "advice"))));
    }

    @Test
    public void helpCentre() {
        Activity help = open(R.id.tv_help);
        // Opening the scan-model video shows the video panel and points the video view at
        // ScanModel.mp4 under IMJConfig.HttpServer.
        help.findViewById(R.id.ll_show_video_ScanModel).performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id.ll_Video).getVisibility());
        assertEquals(IMJConfig.HttpServer + "/mp4/ScanModel.mp4",
                shadowOf((VideoView) help.findViewById(R.id.videoview)).getVideoURIString());
        // Stopping the video brings the software description panel back into view.
        help.findViewById(R.id.iv_stop_video).performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id.ll_Software_description).getVisibility());

        // The hardware tab shows its own panel, and its web view loads the T10 instructions page
        // from the same server.
        help.findViewById(R.id.tv_Hardware_instructions).performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id.ll_Hardware_instructions).getVisibility());
        assertEquals(IMJConfig.HttpServer + "/T10_Instructions",
                shadowOf((WebView) help.findViewById(R.id.wv_show_hardware_instructions)).getLastLoadedUrl());
    }

    @Test
    public void agreementPage() {
        Activity page = open(R.id.tv_agreement);
        assertEquals(IMJConfig.HttpServer + "/prod-api/html/YinIDPrivacyPolicy.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void browserKeepsLinksInside() {
        // The policy link is reached from the login screen; its URL adds a zone query parameter
        // that the agreement row's URL has no need of.
        Activity login = open(R.id.tv_login);
        login.findViewById(R.id.tv_show_policy).performClick();
        IMJBrowserActivity browser = (IMJBrowserActivity) Account.next();
        WebView web = browser.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(IMJConfig.HttpServer + "/prod-api/html/YinIDPrivacyPolicy.html?zone="));
        // a payment app's link is swallowed, a page's link opens in the same view
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wxpay/bizpayurl?pr=1"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("YinIDPrivacyPolicy"));
        // A page link is loaded into the same view, and no intent is queued for either link, so
        // nothing left the app.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, IMJConfig.HttpServer + "/T10_Instructions");
        assertEquals(IMJConfig.HttpServer + "/T10_Instructions", shadowOf(web).getLastLoadedUrl());
        assertNull(AppFlow.nextIntent());
    }

    /** the app starts again from the launcher; home and the personal centre opened after are in that language */
    private static IMJPersonalActivity restartIn(String language) {
        Activity launcher = Account.next();
        assertTrue(launcher instanceof LauncherActivity);
        Activity home = Account.next();
        assertEquals(language, home.getResources().getConfiguration().getLocales().get(0).getLanguage());
        IMJPersonalActivity centre = (IMJPersonalActivity) Account.tapHome(home, R.id.iv_person);
        assertEquals(language, centre.getResources().getConfiguration().getLocales().get(0).getLanguage());
        return centre;
    }

    @Test
    public void languageAndTheOtherRows() {
        centre.findViewById(R.id.tv_language).performClick();
        Dialog language = ShadowDialog.getLatestDialog();
        ((RadioButton) language.findViewById(R.id.language_english)).setChecked(true);
        language.findViewById(R.id.ok).performClick();
        // A new IMJIni for the app's name reads LANGUAGE as it was stored.
        assertEquals("en", new IMJIni(IMJApplication.getAppName()).getString("LANGUAGE", ""));
        centre = restartIn("en");
        // and back to Chinese
        centre.findViewById(R.id.tv_language).performClick();
        language = ShadowDialog.getLatestDialog();
        ((RadioButton) language.findViewById(R.id.language_chinese)).setChecked(true);
        language.findViewById(R.id.ok).performClick();
        // centre is reassigned because the previous one belongs to the app as it was before the
        // restart.
        centre = restartIn("zh");

        // Parallel arrays: the row at index i must start the class at index i. Only each intent's
        // target class is checked; the screens themselves are not launched.
        int[] rows = {R.id.tv_printhis, R.id.tv_upgrade, R.id.tv_myorder, R.id.tv_switchuser, R.id.tv_register};
        Class<?>[] screens = {IMJPersonPrintHisActivity.class, PrinterUpgradeActivity.class, MyOrderListActivity.class,
                ChangeUserActivity.class, RegisterActivity.class};
        for (int i = 0; i < rows.length; i++) {
            centre.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), AppFlow.nextIntent().getComponent().getClassName());
        }
    }
}
