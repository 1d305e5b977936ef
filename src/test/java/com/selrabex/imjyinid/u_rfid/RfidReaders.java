package com.selrabex.imjyinid.u_rfid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rscja.deviceapi.RFIDWithUHFBLE;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjlib.imjrfid.DialogUHFbleSelect;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.LauncherActivity;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.dialog.DialogSelectWithIcon;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test side of the RFID screens: the tags a run gives the UHF reader stand-ins (system property
 * rfid.tags, one read a line), a bonded BLE reader on Robolectric's Bluetooth adapter, and the way
 * a user reaches the RFID screens (home screen, More, 电子标签).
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

    /**
     * a new user who lets the app use storage and has switched on advanced mode in the settings
     * (ini _NEWVERSION): start, agreement, home screen, More, 电子标签
     */
    static RfidMainActivity openRfid() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
        ShadowEnvironment.addExternalDir("sdcard");
        IMJIni.getInstance().setBool("_NEWVERSION", true).commit();
        AppFlow.launch(LauncherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        click(AppFlow.follow(), R.id.btn_agree);
        Activity home = AppFlow.follow();
        // the label database's file is fixed once a run (IMJModelLabelDBHelper.DB_NAME): start with no RFID rows
        IMJSQLite.getMDB().delete("tblHunanData", null, null);
        IMJSQLite.getMDB().delete("tblHunanLog", null, null);
        click(home, R.id.iv_more);
        GridView grid = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DialogSelectWithIcon && d.isShowing()) grid = d.findViewById(R.id.gridView);
        }
        for (int i = 0; i < grid.getCount(); i++) {
            if ("电子标签".equals(((Map<?, ?>) grid.getItemAtPosition(i)).get("text"))) {
                shadowOf(grid).performItemClick(i);
            }
        }
        return (RfidMainActivity) AppFlow.follow();
    }

    /** the reader of the given type with the given reads, and the inventory screen as the user opens it */
    static RfidInventoryActivity openInventory(TemporaryFolder tmp, int type, String... reads) throws Exception {
        install(tmp, reads);
        IMJIni.getInstance().setInt("RFID_DEVICE_SELECT", type).commit();
        RfidMainActivity rfid = openRfid();
        click(rfid, R.id.tv_query);
        return (RfidInventoryActivity) AppFlow.follow();
    }

    /** 联接, then the reader in the device list */
    static void connectBle(Activity a) {
        click(a, R.id.tv_connect);
        DialogUHFbleSelect pick = (DialogUHFbleSelect) AppFlow.follow();
        shadowOf((ListView) pick.findViewById(com.selrabex.imjlib.R.id.lv_devices)).performItemClick(0);
        AppFlow.idle(0);
    }

    /** a row of tag data as the print screen stores it */
    static void store(int index, String code, String text1, String text2) {
        RfidDataLabel label = new RfidDataLabel();
        label.uuid = "uuid-" + code;
        label.m_index = index;
        label.m_code = code;
        label.m_text1 = text1;
        label.m_text2 = text2;
        label.saveDB();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppFlow.idle(0);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** runs the main looper until the condition holds (reader threads post to it) */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            AppFlow.idle(10);
            Thread.sleep(5);
        }
        AppFlow.idle(0);
    }
}
