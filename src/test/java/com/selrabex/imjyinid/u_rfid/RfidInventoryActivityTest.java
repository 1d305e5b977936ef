package com.selrabex.imjyinid.u_rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjlib.imjrfid.DialogUHFbleSelect;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RfidInventoryActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        RfidReaders.remove();
    }

    @Test
    public void loopInventoryListsEachEpcOnceWithItsCountAndSubmitsThem() throws Exception {
        RfidInventoryActivity a = openInventory(tmp, 2, "E200A1 -51", "E200B2 -60", "E200A1 -52", "E200C3 -70",
                "E200A1 -50", "E200B2 -61");
        connectBle(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_disconnect).getVisibility());

        click(a, R.id.tv_start);
        RfidReaders.waitFor(() -> "6".equals(text(a, R.id.tv_total)));
        click(a, R.id.tv_connect);                       // connecting again while reading is refused
        assertEquals("正在读卡", ShadowToast.getTextOfLatestToast());
        click(a, R.id.tv_start);                         // stop
        assertEquals("3", text(a, R.id.tv_num));

        RecyclerView list = a.findViewById(R.id.lstScan);
        assertEquals(3, list.getAdapter().getItemCount());
        list.getChildAt(0).performLongClick();           // the scan dialog of the first tag
        AppFlow.idle(0);
        RfidDlgScanShow dlg = (RfidDlgScanShow) ShadowDialog.getLatestDialog();
        assertEquals("E200A1", ((TextView) dlg.findViewById(R.id.ed_epc)).getText().toString());
        assertEquals("3", ((TextView) dlg.findViewById(R.id.tv_id)).getText().toString());
        dlg.dismiss();

        click(a, R.id.tv_submit);
        StringBuilder rows = new StringBuilder();
        try (Cursor c = IMJSQLite.getMDB().rawQuery("select epc,rssi from tblHunanLog order by epc", null)) {
            while (c.moveToNext()) rows.append(c.getString(0)).append(' ').append(c.getString(1)).append(';');
        }
        assertEquals("E200A1 -50;E200B2 -61;E200C3 -70;", rows.toString());

        click(a, R.id.tv_clear);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** the reader of the given type with the given reads, and the inventory screen as the app opens it */
    static RfidInventoryActivity openInventory(TemporaryFolder tmp, int type, String... reads) throws Exception {
        RfidReaders.install(tmp, reads);
        IMJConfig.rfidType = type;
        return AppFlow.launch(RfidInventoryActivity.class, null);
    }

    /** a row of tag data as the print screen stores it */
    static void store(int index, String code, String text1, String text2) {
        RfidDataLabel label = new RfidDataLabel();
        label.uuid = IMJString.genUUID();
        label.m_index = index;
        label.m_code = code;
        label.m_text1 = text1;
        label.m_text2 = text2;
        label.saveDB();
    }

    static void connectBle(Activity a) {
        click(a, R.id.tv_connect);
        DialogUHFbleSelect pick = (DialogUHFbleSelect) AppFlow.follow();
        shadowOf((ListView) pick.findViewById(com.selrabex.imjlib.R.id.lv_devices)).performItemClick(0);
        AppFlow.idle(0);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppFlow.idle(0);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
