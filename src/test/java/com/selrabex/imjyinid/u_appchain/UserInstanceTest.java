package com.selrabex.imjyinid.u_appchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.usrinstance.UserInstanceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Template instances, from the home screen's More menu: one is made with a data set, and the tree
 * of instance names shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInstanceTest {
    @After
    public void tearDown() {
        ChainFlow.close();
    }

    private static Activity instances(Activity home) {
        AppFlow.click(home.findViewById(R.id.iv_more));   // the home screen takes one tap a second
        GridView icons = ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        for (int i = 0; i < icons.getCount(); i++) {
            if ("模板实例".equals(((Map<?, ?>) icons.getItemAtPosition(i)).get("text"))) icons.performItemClick(null, i, i);
        }
        return ChainFlow.next();
    }

    @Test
    public void instanceIsMadeAndShownInTheTree() throws Exception {
        Activity home = ChainFlow.home();
        Activity inst = instances(home);
        assertTrue(inst instanceof UserInstanceActivity);
        inst.findViewById(R.id.btn_new).performClick();
        // the form page is a WebView (no script runs here): its submit is played through the
        // page's interface, as the page's script calls it
        WebView form = ShadowDialog.getLatestDialog().findViewById(R.id.ed_webView);
        Object page = shadowOf(form).getJavascriptInterface("JSInterface");
        Method submit = page.getClass().getMethod("processFormSubmit", String.class);
        submit.setAccessible(true);
        submit.invoke(page, "labelName=仓库_货架1;datapath=/sdcard/goods.xls");

        inst.findViewById(R.id.ll_goback).performClick();
        AppFlow.nextIntent();
        inst = instances(home);
        ListView tree = inst.findViewById(R.id.treelist);
        TextView name = inst.findViewById(R.id.labelName);
        // a group is no instance: a click folds it and shows nothing; a second unfolds it
        tree.performItemClick(null, 0, 0);
        assertEquals(1, tree.getCount());
        assertEquals("", name.getText().toString());
        tree.performItemClick(null, 0, 0);
        tree.performItemClick(null, 1, 1);
        assertEquals("仓库_货架1", name.getText().toString());
        assertEquals("/sdcard/goods.xls", ((TextView) inst.findViewById(R.id.dataPath)).getText().toString());
        AppFlow.screenshot(inst, "appchain-instances");
    }
}
