/*
 * Checks the RFID query screen over three stored rows. A search by text narrows the list, clicking
 * a result fills in its code, and a new launch of the screen restores the last query and its
 * result.
 */
package com.selrabex.imjyinid.u_rfid;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RfidQueryActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        RfidReaders.remove();
    }

    @Test
    public void queryFindsStoredTagDataByCodeOrTextAndKeepsTheQuery() throws Exception {
        // Type 2 with no reads: the inventory screen is only the way in to the query screen, and
        // no tag is read.
        RfidInventoryActivity inv = RfidReaders.openInventory(tmp, 2);
        RfidReaders.store(1, "E200A1", "机柜A", "一楼");
        RfidReaders.store(2, "E200B2", "机柜B", "二楼");
        RfidReaders.store(3, "E300C3", "配线架", "一楼");

        RfidReaders.click(inv, R.id.tv_query);
        RfidQueryActivity q = (RfidQueryActivity) AppFlow.follow();
        RecyclerView list = q.findViewById(R.id.lstData);
        assertEquals(3, list.getAdapter().getItemCount());

        ((EditText) q.findViewById(R.id.ed_query)).setText("一楼");
        RfidReaders.click(q, R.id.tv_search);
        // 一楼 is the second text of rows 1 and 3, so 2 of the 3 rows match; the second match, child
        // 1, is E300C3.
        assertEquals("2", RfidReaders.text(q, R.id.tv_num));
        list.getChildAt(1).performClick();
        AppFlow.idle(0);
        assertEquals("E300C3", RfidReaders.text(q, R.id.tv_id));

        RfidQueryActivity again = AppFlow.launch(RfidQueryActivity.class, null);
        assertEquals("一楼", RfidReaders.text(again, R.id.ed_query));
        assertEquals("2", RfidReaders.text(again, R.id.tv_num));
    }
}
