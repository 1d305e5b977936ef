/*
 * Tests the home screen on the three labels a first run installs, reading the list from the
 * recycler view's adapter data rather than from the database. startHome grants storage, stores the
 * USERPROPOTYPE flag and follows the launcher to the home screen. sortsByNameAndFilters calls
 * startHome a second time after clearing the sort globals, to stand for a new process. Deletion
 * goes through AppFlow.clickAndAnswer, and every test ends with closeAll.
 */
package com.selrabex.imjyinid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.core.IMJEditorGlobal;
import com.selrabex.imjyinid.database.IMJModelLabelDBSqlite;
import com.selrabex.imjyinid.imjwidget.IMJComboBox;
import com.selrabex.imjyinid.imjwidget.IMJEditTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's jobs on the labels the app installs on its first run.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
    /**
     * The home screen followed from the launcher; startHome sets it again each time it is called.
     */
    private Activity main;

    @Before
    public void startHome()
    {
        StartAppTest.grantStorage();
        // Committed before the launch, so the stored value is in place when the launcher starts.
        IMJIni.getInstance().setBool("USERPROPOTYPE", true).commit();
        AppFlow.launch(LauncherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Lets 1.1 s of the launcher's queued work run, so its start of the next activity is
        // recorded before follow reads it.
        AppFlow.idle(1100);
        main = AppFlow.follow();
        AppFlow.idle(100);
    }

    @After
    public void close()
    {
        AppFlow.closeAll();
    }

    /**
     * The adapter's type arguments are lost at runtime, hence the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private List<BeanModel> labels()
    {
        // The list as shown, so its order is the display order.
        RecyclerView rv = main.findViewById(R.id.recycler_view);
        return ((BaseQuickAdapter<BeanModel, ?>) rv.getAdapter()).getData();
    }

    private List<String> names()
    {
        // Names are kept in list order, so comparing toString checks both content and order.
        List<String> names = new ArrayList<>();
        for (BeanModel m : labels())
        {
            names.add(m.labelName);
        }
        return names;
    }

    @Test
    public void listsTheInstalledLabelsAndShowsTheVersionHistoryOnce()
    {
        assertEquals(3, labels().size());
        assertTrue(((TextView) main.findViewById(R.id.tv_title)).getText().toString().startsWith("0:"));
        Dialog history = ShadowDialog.getLatestDialog();
        assertTrue(history.isShowing());
        assertTrue(((TextView) history.findViewById(R.id.textVersion)).getText().toString().contains("Version 1.0"));
        history.findViewById(R.id.btnclose).performClick();

        // finish and reset clear the first screen and the remembered dialog, so the null below
        // means the second launch showed none.
        main.finish();
        ShadowDialog.reset();
        AppFlow.launch(MainActivity.class, new Intent());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sortsByNameAndFilters()
    {
        // AppFlow.click waits 1.1 s before clicking, so the app's one-click-a-second limit doesn't
        // drop the click.
        AppFlow.click(main.findViewById(R.id.iv_setting));
        Dialog setting = ShadowDialog.getLatestDialog();
        ((TextView) ((android.view.ViewGroup) setting.findViewById(R.id.mc_sortmode)).getChildAt(2)).performClick();
        setting.findViewById(R.id.combo_key).performClick();
        ListView keys = ShadowAlertDialog.getLatestAlertDialog().getListView();
        keys.performItemClick(null, 1, 1);
        AppFlow.idle(100);
        assertEquals("[Shipping, Price tag, Asset label]", names().toString());
        // the app starts again in a new process (its globals unset): the list comes in the stored order
        AppFlow.closeAll();
        // Clearing the in-memory order, key and condition leaves only what was stored, as after a
        // new process.
        IMJEditorGlobal.gl_main_order = 0;
        IMJEditorGlobal.gl_main_key = IMJEditorGlobal.gl_main_where = null;
        // startHome grants storage again and follows a fresh launcher; getting the same order back
        // shows that the order was stored.
        startHome();
        assertEquals("[Shipping, Price tag, Asset label]", names().toString());
        AppFlow.click(main.findViewById(R.id.iv_setting));
        setting = ShadowDialog.getLatestDialog();

        ((IMJEditTextView) setting.findViewById(R.id.tv_condition)).getText().append("LabelName like '%a%e%'");
        // Lets the main looper run what the text change posted before the list is read.
        AppFlow.idle(100);
        assertEquals("[Asset label]", names().toString());
        assertEquals("LabelName", ((IMJComboBox) setting.findViewById(R.id.combo_key)).getText());
    }

    @Test
    public void showsDetailsMarksFavouriteAndRotates()
    {
        BeanModel first = labels().get(0);
        // A click on the title opens the details of the first label.
        AppFlow.click(main.findViewById(R.id.tv_title));
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(first.labelName, ((TextView) details.findViewById(R.id.tv_label_name)).getText().toString());
        details.dismiss();

        // The first click stores 1 in the label's description and the second sets it back to
        // empty; both values are read from the database.
        AppFlow.click(main.findViewById(R.id.iv_description));
        assertEquals("1", IMJModelLabelDBSqlite.GetModelInfoById(first.modelid).description);
        AppFlow.click(main.findViewById(R.id.iv_description));
        assertEquals("", IMJModelLabelDBSqlite.GetModelInfoById(first.modelid).description);

        // Two clicks on the rotation button leave the stored labelRotation at 180.
        AppFlow.click(main.findViewById(R.id.iv_direction));
        AppFlow.click(main.findViewById(R.id.iv_direction));
        assertEquals(180, IMJModelLabelDBSqlite.GetModelInfoById(first.modelid).labelRotation);
    }

    @Test
    public void deletesTheCurrentLabelOnlyWhenConfirmed() throws InterruptedException
    {
        // The id is kept so the record can be looked up after it is gone from the list.
        String first = labels().get(0).modelid;
        // Cancel leaves all three labels.
        AppFlow.clickAndAnswer(main.findViewById(R.id.iv_trash), R.id.tv_cancel);
        assertEquals(3, labels().size());

        AppFlow.clickAndAnswer(main.findViewById(R.id.iv_trash), R.id.tv_ok);
        assertEquals(2, labels().size());
        // The label is gone from the database as well, not only from the list.
        assertNull(IMJModelLabelDBSqlite.getModelFileInfoById(first, null));
        assertFalse(names().contains(null));
        assertNotNull(main);
    }

    @Test
    public void backOnTheDeleteQuestionKeepsTheLabel() throws InterruptedException
    {
        // A one-slot array lets the lambda hand out the thread that answers.
        Thread[] asker = {null};
        AppFlow.clickAndAnswer(main.findViewById(R.id.iv_trash), prompt -> {
            asker[0] = Thread.currentThread();
            // Back, not a button, answers the question, and the label must stay.
            prompt.onBackPressed();
        });
        assertFalse(asker[0].isAlive());   // the question returned
        assertEquals(3, labels().size());
    }

    /** a reload (a changed user or setting) starts the new home screen before the old one is destroyed */
    @Test
    public void theReloadedHomeScreenStillGetsItsBroadcasts()
    {
        // Finishing first, then building the new screen before closeAll destroys the old one,
        // keeps the order of a reload.
        main.finish();
        // Built outside AppFlow, so closeAll leaves it alive; it is destroyed by hand after the
        // count.
        ActivityController<MainActivity> reloaded = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        AppFlow.closeAll();
        int receivers = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
        {
            // Counts receivers for the asset action once only the new screen is alive; 1 means the
            // old screen's teardown left the new one's registration in place.
            receivers += w.intentFilter.hasAction("com.selrabex.imjyinid.asset") ? 1 : 0;
        }
        reloaded.pause().stop().destroy();
        assertEquals(1, receivers);
    }
}
