/*
 * Drives the UHF BLE reader test screen, which is opened from the RFID main screen and connected
 * through the device-pick dialog. The reads are given to RfidReaders.install before connected()
 * runs in both tests. A loop inventory is then started and stopped. One test checks that the tag
 * list shows each EPC once, with the number of times it was read. The other test drops the reader
 * during the scan and checks that Stop still ends the scan and enables the loop button again.
 */
package com.selrabex.imjyinid.u_rfid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.rscja.deviceapi.RFIDWithUHFBLE;
import com.selrabex.imjlib.imjrfid.DialogUHFbleSelect;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_rfid.UHFble.UHFbleTestActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UHFbleTestActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        RfidReaders.remove();
    }

    /** the reader test screen, opened from the RFID screen and connected to the reader picked */
    private static UHFbleTestActivity connected() {
        RfidMainActivity rfid = RfidReaders.openRfid();
        RfidReaders.click(rfid, R.id.tv_test);
        UHFbleTestActivity a = (UHFbleTestActivity) AppFlow.follow();
        a.findViewById(R.id.btn_connect).performClick();
        DialogUHFbleSelect pick = (DialogUHFbleSelect) AppFlow.follow();
        // The first row of the device list is clicked, so the address line is expected to show
        // RfidReaders.NAME and MAC.
        shadowOf((ListView) pick.findViewById(com.selrabex.imjlib.R.id.lv_devices)).performItemClick(0);
        AppFlow.idle(0);
        return a;
    }

    @Test
    public void loopInventoryListsEachEpcOnceWithItsCount() throws Exception {
        // Six reads of three EPCs: E200A1 three times, E200B2 twice and E200C3 once. Repeated
        // reads of the same EPC differ only in the second field.
        RfidReaders.install(tmp, "E200A1 -51", "E200B2 -60", "E200A1 -52", "E200C3 -70", "E200A1 -50", "E200B2 -61");
        UHFbleTestActivity a = connected();
        assertEquals(RfidReaders.NAME + "(" + RfidReaders.MAC + ")\nconnected", RfidReaders.text(a, R.id.tvAddress));

        a.findViewById(R.id.InventoryLoop).performClick();
        // tv_total counts every read and reaches 6 once all six are in; tv_count counts the
        // distinct EPCs, which is 3.
        RfidReaders.waitFor(() -> "6".equals(RfidReaders.text(a, R.id.tv_total)));
        a.findViewById(R.id.btStop).performClick();
        AppFlow.idle(0);

        ListView tags = a.findViewById(R.id.LvTags);
        assertEquals("3", RfidReaders.text(a, R.id.tv_count));
        assertEquals(3, tags.getCount());
        // Rows are expected in the order each EPC was first read, with the counts held as strings:
        // A1 is first read at read 1, B2 at read 2 and C3 at read 4.
        String[][] expected = {{"E200A1", "3"}, {"E200B2", "2"}, {"E200C3", "1"}};
        for (int i = 0; i < 3; i++) {
            Map<?, ?> row = (Map<?, ?>) tags.getItemAtPosition(i);
            assertEquals(expected[i][0], row.get(UHFbleTestActivity.TAG_EPC));
            assertEquals(expected[i][1], row.get(UHFbleTestActivity.TAG_COUNT));
        }
        // After Stop the loop button must be enabled again, so that a new scan can start.
        assertEquals(true, a.findViewById(R.id.InventoryLoop).isEnabled());
    }

    @Test
    public void stopAfterTheReaderDroppedEndsTheScan() throws Exception {
        RfidReaders.install(tmp, "E200A1 -51", "E200B2 -60");
        UHFbleTestActivity a = connected();
        a.findViewById(R.id.InventoryLoop).performClick();
        RfidReaders.waitFor(() -> "2".equals(RfidReaders.text(a, R.id.tv_total)));

        // The link is ended through the library singleton while the scan is still running.
        RFIDWithUHFBLE.getInstance().disconnect();       // the reader goes out of reach
        AppFlow.idle(0);
        a.findViewById(R.id.btStop).performClick();
        AppFlow.idle(0);
        // Stop must still clear isScanning and enable the loop button, even though the reader is
        // gone.
        assertEquals(false, a.isScanning);
        assertEquals(true, a.findViewById(R.id.InventoryLoop).isEnabled());
    }
}
