package com.selrabex.imjyinid.u_rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.rscja.deviceapi.RFIDWithUHFBLE;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RfidInventoryActivityTest {
    // 96-bit EPCs, as tags carry them
    static final String A = "E28011700000020D1A2B3C01", B = "E28011700000020D1A2B3C02", C = "E28011700000020D1A2B3C03";

    /**
     * Each test gets its own folder, so the tags.txt that RfidReaders.install writes is new for
     * every test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Frees both reader singletons and clears the rfid.tags property, so a later test's reader
        // does not start from this test's reads or connection.
        RfidReaders.remove();
    }

    @Test
    public void loopInventoryListsEachEpcOnceWithItsCountAndSubmitsThem() throws Exception {
        // Six reads of three EPCs: A is read three times (-51, -52, -50), B twice (-60, -61) and C
        // once. The total therefore reaches 6 while the distinct count is 3.
        RfidInventoryActivity a = RfidReaders.openInventory(tmp, 2, A + " -51", B + " -60", A + " -52", C + " -70", A + " -50", B + " -61");
        RfidReaders.connectBle(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_disconnect).getVisibility());

        RfidReaders.click(a, R.id.tv_start);
        // Reading runs on the reader's thread. A total of 6 means every line of tags.txt has been
        // read before the refused reconnect is tried.
        RfidReaders.waitFor(() -> "6".equals(RfidReaders.text(a, R.id.tv_total)));
        RfidReaders.click(a, R.id.tv_connect);                       // connecting again while reading is refused
        assertEquals("正在读卡", ShadowToast.getTextOfLatestToast());
        RfidReaders.waitFor(() -> !"0s".equals(RfidReaders.text(a, R.id.tv_timer))); // the timer shows every 100 ms
        RfidReaders.click(a, R.id.tv_start);                         // stop
        assertEquals("3", RfidReaders.text(a, R.id.tv_num));
        String took = RfidReaders.text(a, R.id.tv_timer);         // seconds since the inventory started
        // The regex and the bound accept a value such as 1.2s under a minute rather than an exact
        // time, since the elapsed time depends on the host.
        assertTrue(took, took.matches("\\d+\\.\\d+s") && Float.parseFloat(took.replace("s", "")) < 60);

        RecyclerView list = a.findViewById(R.id.lstScan);
        assertEquals(3, list.getAdapter().getItemCount());
        AppFlow.idle(100);                               // a frame lays the list out
        list.getChildAt(0).performLongClick();           // the scan dialog of the first tag
        AppFlow.idle(0);
        RfidDlgScanShow dlg = (RfidDlgScanShow) ShadowDialog.getLatestDialog();
        assertEquals(A, ((TextView) dlg.findViewById(R.id.ed_epc)).getText().toString());
        // tv_id in the scan dialog holds A's read count, which is 3 from the reads above.
        assertEquals("3", ((TextView) dlg.findViewById(R.id.tv_id)).getText().toString());
        dlg.dismiss();

        list.getChildAt(0).performClick();               // picks the tag, then locates it: it lights 5 times
        AppFlow.idle(0);
        assertEquals(A, RfidReaders.text(a, R.id.tv_id));
        RfidReaders.click(a, R.id.btn_light);
        AppFlow.idle(3000);
        assertEquals(Collections.nCopies(5, A), RFIDWithUHFBLE.getInstance().selectedTags());

        RfidReaders.click(a, R.id.tv_submit);
        StringBuilder rows = new StringBuilder();
        try (Cursor c = IMJSQLite.getMDB().rawQuery("select epc,rssi from tblHunanLog order by epc", null)) {
            while (c.moveToNext()) rows.append(c.getString(0)).append(' ').append(c.getString(1)).append(';');
        }
        // There is one row per EPC, holding the RSSI of its last read: A's reads end at -50, B's
        // at -61, and C's only read is -70.
        assertEquals(A + " -50;" + B + " -61;" + C + " -70;", rows.toString());

        RfidReaders.click(a, R.id.tv_clear);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void integratedReaderReadsOnceAndEveryMinuteUntilStopped() throws Exception {
        // Type 0 with three reads, each read taking the next line. The single read gets E280B1 and
        // the timed inventory's immediate read gets E280C2.
        RfidInventoryActivity a = RfidReaders.openInventory(tmp, 0, "E280B1 -40", "E280C2 -45", "E280B1 -41");
        RfidReaders.connectBle(a);                       // the integrated module opens once a device is picked
        RfidReaders.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());   // its init dialog
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_disconnect).getVisibility());

        RfidReaders.click(a, R.id.tv_single);
        assertEquals("1", RfidReaders.text(a, R.id.tv_total));
        RfidReaders.click(a, R.id.btInventoryPerMinute);  // the first read is at once, the next a minute later
        // The total of 2 comes from the timed inventory's immediate read, so no minute has to
        // pass; tv_num is also 2, the two distinct EPCs.
        RfidReaders.waitFor(() -> "2".equals(RfidReaders.text(a, R.id.tv_total)));
        assertEquals("2", RfidReaders.text(a, R.id.tv_num));
        RfidReaders.click(a, R.id.tv_start);             // stops the timed inventory
        // m_dev is static, so the stop is checked on the shared device object rather than on a
        // view.
        assertEquals(false, RfidInventoryActivity.m_dev.m_onScanning);

        RfidReaders.click(a, R.id.tv_shutdown);
        // After shutdown the connect controls (ll_connect) are shown again in place of
        // ll_disconnect.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_connect).getVisibility());
    }

    @Test
    public void integratedReaderStillReadsAfterTheQueryScreen() throws Exception {
        RfidInventoryActivity a = RfidReaders.openInventory(tmp, 0, "E280B1 -40", "E280C2 -45");
        RfidReaders.connectBle(a);
        RfidReaders.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        RfidReaders.click(a, R.id.tv_query);             // the query screen covers it, then back
        Activity query = AppFlow.follow();
        // The stop, restart and start are called by hand so that a goes through the lifecycle a
        // device runs when the query screen covers it and then closes. The single read afterwards
        // shows the reader still answers.
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        ins.callActivityOnStop(a);
        query.finish();
        ins.callActivityOnRestart(a);
        ins.callActivityOnStart(a);

        RfidReaders.click(a, R.id.tv_single);
        assertEquals("1", RfidReaders.text(a, R.id.tv_total));
    }

    @Test
    public void integratedReaderDisconnectedWhileReadingConnectsAgain() throws Exception {
        RfidInventoryActivity a = RfidReaders.openInventory(tmp, 0, "E280B1 -40", "E280C2 -45");
        RfidReaders.connectBle(a);
        RfidReaders.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        RfidReaders.click(a, R.id.tv_start);
        // Both reads have been taken and reading was not stopped, so the shutdown below comes
        // while the reader is still in its reading state.
        RfidReaders.waitFor(() -> "2".equals(RfidReaders.text(a, R.id.tv_total)));
        RfidReaders.click(a, R.id.tv_shutdown);          // disconnects while reading

        // Connecting again must get past the init dialog and show ll_disconnect, although the
        // earlier connection ended mid-read.
        RfidReaders.connectBle(a);
        RfidReaders.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_disconnect).getVisibility());
    }
}
