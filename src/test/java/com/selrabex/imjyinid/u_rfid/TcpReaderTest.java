/*
 * Checks, under Robolectric, the inventory screen's link to a reader over TCP. The address in the
 * RFID_tcp setting must show in the link dialog. Confirming the dialog must open a socket to that
 * address and show a Success line. A second connect must be turned away with a toast. A loopback
 * ServerSocket on a port the system picks accepts the link on another thread, and the test waits
 * up to five seconds for the accepted socket.
 */
package com.selrabex.imjyinid.u_rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.selrabex.imjlib.common.IMJIni;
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

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TcpReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * RfidReaders.remove runs after each test, so whatever it sets down is cleared before the next
     * test starts.
     */
    @After
    public void tearDown() {
        RfidReaders.remove();
    }

    @Test
    public void ggReaderConnectsToTheTcpAddressOfTheSetting() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 1 covers the single link the
        // test expects.
        try (ServerSocket reader = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // accept blocks, so it runs in the future's pool; any failure completes the future
            // with null, which assertNotNull then reports.
            CompletableFuture<Socket> link = CompletableFuture.supplyAsync(() -> {
                try {
                    return reader.accept();
                } catch (Exception e) {
                    return null;
                }
            });
            String addr = "127.0.0.1:" + reader.getLocalPort();
            IMJIni.getInstance().setStr("RFID_tcp", addr).commit();
            RfidInventoryActivity a = RfidReaders.openInventory(tmp, 1);
            RfidReaders.connectBle(a);          // the code asks for a device first, then for the GG link

            AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
            AppFlow.idle(0);
            assertEquals(addr, ((EditText) dlg.findViewById(R.id.tcp_param)).getText().toString());
            dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppFlow.idle(0);
            // Waits at most five seconds for the accept; if the app never dials the address, get
            // throws a TimeoutException and the test fails.
            try (Socket s = link.get(5, TimeUnit.SECONDS)) {
                assertNotNull(s);
            }
            // The address line is polled until it ends in Success before its full text is
            // compared.
            RfidReaders.waitFor(() -> RfidReaders.text(a, R.id.tv_address).endsWith("Success"));
            assertEquals("Tcp " + addr + " Success", RfidReaders.text(a, R.id.tv_address));

            RfidReaders.connectBle(a);          // a second link is refused
            AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
            AppFlow.idle(0);
            again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppFlow.idle(0);
            // The second connect goes through the same dialog and button, and the latest toast
            // text is the only sign of the refusal checked here.
            assertEquals("已连接，请勿重复连接", ShadowToast.getTextOfLatestToast());
        }
    }
}
