/*
 * Checks that the reader type picked in RfidMainActivity's spinner goes into both
 * IMJConfig.rfidType and the ini key RFID_DEVICE_SELECT. It also checks that the help page loads
 * from assets, and that a later launch restores the saved choice over the in-memory value.
 */
package com.selrabex.imjyinid.u_rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Spinner;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RfidMainActivityTest {
    @Test
    public void chosenReaderTypeIsKeptAndTheHelpPageIsShown() throws Exception {
        RfidMainActivity a = RfidReaders.openRfid();
        Spinner sp = a.findViewById(R.id.spinner);
        assertEquals(3, sp.getCount());
        sp.setSelection(1);
        // idle(0) lets the spinner's selection callback run before the checks.
        AppFlow.idle(0);
        assertEquals(1, IMJConfig.rfidType);
        assertEquals(1, IMJIni.getInstance().getInt("RFID_DEVICE_SELECT", -1));

        WebView help = a.findViewById(R.id.webview);
        assertEquals("file:///android_asset/rfid_index.html", shadowOf(help).getLastLoadedUrl());
        try (InputStream in = a.getAssets().open("rfid_index.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("盘点"));
        }

        IMJConfig.rfidType = 2;      // the next start takes the saved choice again
        RfidMainActivity b = AppFlow.launch(RfidMainActivity.class, null);
        assertEquals(1, ((Spinner) b.findViewById(R.id.spinner)).getSelectedItemPosition());
        // The saved 1 wins over the 2 set just before the launch, and it is written back to
        // rfidType.
        assertEquals(1, IMJConfig.rfidType);
        b.findViewById(R.id.tv_query).performClick();
        assertEquals(RfidInventoryActivity.class.getName(), AppFlow.nextIntent().getComponent().getClassName());
    }
}
