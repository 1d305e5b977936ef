package com.selrabex.imjyinid.u_rfid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.rscja.deviceapi.RFIDWithUHFBLE;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.selrabex.imjyinid.AppFlow;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Test side of the UHF reader stand-ins: the tags a run gives them (system property rfid.tags,
 * one read a line) and a bonded BLE reader on Robolectric's Bluetooth adapter.
 */
final class RfidReaders {
    static final String NAME = "UHF-R6";
    static final String MAC = "00:11:22:AA:BB:CC";

    private RfidReaders() {
    }

    static void install(TemporaryFolder tmp, String... reads) throws Exception {
        File f = tmp.newFile("tags.txt");
        Files.write(f.toPath(), Arrays.asList(reads), StandardCharsets.UTF_8);
        System.setProperty("rfid.tags", f.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        BluetoothDevice reader = bt.getRemoteDevice(MAC);
        shadowOf(reader).setName(NAME);
        shadowOf(bt).setBondedDevices(Collections.singleton(reader));
    }

    static void remove() {
        RFIDWithUHFBLE.getInstance().free();
        RFIDWithUHFUART.getInstance().free();
        System.clearProperty("rfid.tags");
    }

    /** runs the main looper until the condition holds (reader threads post to it) */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            AppFlow.idle(10);
            Thread.sleep(5);
        }
        AppFlow.idle(0);
    }
}
