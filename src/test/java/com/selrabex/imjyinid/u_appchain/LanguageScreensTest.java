package com.selrabex.imjyinid.u_appchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The language chosen in the personal centre, the app started again from the launcher: home, the
 * printer dialog, the editor, app search, the personal centre, the browser and the instant-photo
 * record editor show their words in it, no id name as a word, and their title bars on top.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageScreensTest {
    @After
    public void tearDown() {
        ChainFlow.close();
    }

    /**
     * The text of the view id on the screen (or dialog window) v; in Chinese, no view there reads as
     * its id name (in English a word may be its id: "More" on more).
     */
    private static String word(View v, int id) {
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) word(((ViewGroup) v).getChildAt(i), 0);
        if (v instanceof TextView && v.getId() > 0 && v.getResources().getConfiguration().getLocales().get(0).getLanguage().equals("zh"))
            assertNotEquals(v.getResources().getResourceEntryName(v.getId()).replace("_", ""),
                    ((TextView) v).getText().toString().replace(" ", "").toLowerCase());
        return id == 0 ? null : ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String word(Activity a, int id) {
        return word(a.getWindow().getDecorView(), id);
    }

    /** the title bar's top is above the top of the body's view id */
    private static void titleOnTop(Activity a, int id) {
        int[] bar = new int[2], body = new int[2];
        a.findViewById(R.id.headerline).getLocationOnScreen(bar);
        a.findViewById(id).getLocationOnScreen(body);
        assertTrue(bar[1] < body[1]);
    }

    /** the personal centre's language dialog: the language picked, OK; the app starts again at home */
    private static Activity choose(Activity centre, int language) {
        centre.findViewById(R.id.tv_language).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(language)).setChecked(true);
        dialog.findViewById(R.id.ok).performClick();
        ChainFlow.next();   // the launcher, which opens home a second later
        AppFlow.idle(1000);
        return ChainFlow.next();
    }

    /**
     * Each screen as a user reaches it from home, with its word: home's New, the printer dialog's
     * Close, the editor's Attribute, app search's title, the centre's Language, the browser's Back,
     * the record editor's B&W. Returns the personal centre.
     */
    private static Activity screens(Activity home, String... words) throws Exception {
        assertEquals(words[0], word(home, R.id.iv_newer));
        home.findViewById(R.id.rr_connect).performClick();
        Dialog printer = ShadowDialog.getLatestDialog();
        assertEquals(words[1], word(printer.getWindow().getDecorView(), R.id.iv_close_dialog));
        printer.dismiss();

        Thread.sleep(1100);   // home's buttons take one tap a second
        home.findViewById(R.id.iv_newer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_confirm).performClick();
        assertEquals(words[2], word(ChainFlow.next(), R.id.iv_attr));

        Thread.sleep(1100);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        home.findViewById(R.id.iv_scan).performClick();
        Intent scanner = shadowOf(home).getNextStartedActivityForResult().intent;
        AppFlow.nextIntent();
        shadowOf(home).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", "6901234567892"));
        Activity search = ChainFlow.next();
        assertEquals(words[3], word(search, R.id.title));
        titleOnTop(search, R.id.tv_code);

        Thread.sleep(1100);
        home.findViewById(R.id.iv_person).performClick();
        Activity centre = ChainFlow.next();
        assertEquals(words[4], word(centre, R.id.tv_language));
        centre.findViewById(R.id.tv_login).performClick();
        ChainFlow.next().findViewById(R.id.tv_show_policy).performClick();
        Activity browser = ChainFlow.next();
        assertEquals(words[5], word(browser, R.id.goback));
        titleOnTop(browser, R.id.tvstatus);

        Thread.sleep(1100);
        home.findViewById(R.id.iv_chain).performClick();
        ((GridView) ChainFlow.next().findViewById(R.id.gv_myapp)).getChildAt(0).performClick();
        AppFlow.idle(100);
        ((GridView) ChainFlow.next().findViewById(R.id.gv_book_list)).performItemClick(null, 0, 0);
        ChainFlow.next().findViewById(R.id.ll_add_question).performClick();
        Activity record = ChainFlow.next();
        assertEquals(words[6], word(record, R.id.btn_page_wbimage));
        titleOnTop(record, R.id.et_qname);
        return centre;
    }

    @Test
    public void screensShowTheChosenLanguage() throws Exception {
        ChainFlow.home().findViewById(R.id.iv_person).performClick();
        Activity centre = screens(choose(ChainFlow.next(), R.id.language_english),
                "New", "Close", "Attribute", "App search", "Language", "〈 Back", "B&W");
        screens(choose(centre, R.id.language_chinese), "新建", "关闭", "属性", "应用搜索", "语言", "〈 返回", "黑白");
    }
}
