package com.selrabex.imjyinid.u_appchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEnviroment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Instant-photo records: a new record is not printed without the item's name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPldTest {
    @Test
    public void printNeedsName() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppPldRecordListActivity.class)
                .putExtra("tblBook_uuid", "All").putExtra("tblBook_bname", "总计");
        Activity list = Robolectric.buildActivity(AppPldRecordListActivity.class, intent).setup().get();
        IMJEnviroment.setupStorageEnvironment(list);
        list.findViewById(R.id.ll_add_question).performClick();
        Activity edit = ChainFlow.next();
        assertTrue(edit instanceof AppPldRecordEditActivity);
        edit.findViewById(R.id.iv_print).performClick();
        assertEquals("请添加物品名称！！", ShadowToast.getTextOfLatestToast());
    }
}
