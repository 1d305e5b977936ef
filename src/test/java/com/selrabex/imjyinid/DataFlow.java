package com.selrabex.imjyinid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.selrabex.imjyinid.core.IMJEnviroment;
import com.selrabex.imjyinid.dialog.DialogNewModel;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** What the data and file tests share: the app started as a user does, a new label, spreadsheets made with POI. */
public final class DataFlow {
    private DataFlow() {
    }

    /** the user lets the app use storage, as it asks on its first start */
    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
        ShadowEnvironment.addExternalDir("sdcard");
    }

    /** the app started as a new user does: launcher, agreement, home */
    public static MainActivity startApp() {
        grantStorage();
        AppFlow.launch(LauncherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Activity agreement = AppFlow.follow();
        agreement.findViewById(R.id.btn_agree).performClick();
        MainActivity main = (MainActivity) AppFlow.follow();
        AppFlow.idle(3000);
        return main;
    }

    /** a signed-in user, kept as the login screen keeps one (slot, uid and the server's user key) */
    public static void signIn(String uid, String userKey) {
        com.selrabex.imjyinid.bean.TUserInfo user = AppIMJEditor.getInst().getUserInfo();
        user.slotId = com.selrabex.imjyinid.bean.TUserInfo.findSlot(uid);
        user.setUsed(true);
        user.setLoginType("2");
        user.setUid(uid);
        user.setEncryptUid(userKey);
        AppIMJEditor.getInst().saveCurrentUserInfo();
    }

    /** a new label in the editor, made through the new-label dialog over host */
    public static LabelEditActivity newLabel(Activity host) {
        Dialog dlg = new DialogNewModel(host);
        dlg.show();
        dlg.findViewById(R.id.ll_confirm).performClick();
        return (LabelEditActivity) AppFlow.follow();
    }

    /** a plain host activity with the app's storage set up, as the home screen does it */
    public static Activity host() {
        grantStorage();
        Activity main = AppFlow.launch(Activity.class, null);
        IMJEnviroment.setupStorageEnvironment(main);
        return main;
    }

    /** one sheet, the first row the column names */
    public static File sheet(Workbook book, File file, String[][] rows) throws Exception {
        Sheet sheet = book.createSheet();
        for (int r = 0; r < rows.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++) {
                row.createCell(c).setCellValue(rows[r][c]);
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            book.write(out);
        }
        book.close();
        return file;
    }

    /** runs the main looper until done holds (the app's threads keep running), at most ms */
    public static boolean until(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            AppFlow.idle(50);
            Thread.sleep(20);
        }
        AppFlow.idle(0);
        return true;
    }
}
