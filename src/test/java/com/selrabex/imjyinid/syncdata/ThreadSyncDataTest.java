package com.selrabex.imjyinid.syncdata;

import static com.selrabex.imjyinid.cloud.CloudServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJMD5;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.cloud.CloudServer;
import com.selrabex.imjyinid.database.IMJModelLabelDBSqlite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import imjserver.Call;
import imjserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ThreadSyncDataTest
{
    @After
    public void close()
    {
        AppFlow.closeAll();
    }

    /**
     * The background sync of a signed-in user: a label saved on this device goes up to the
     * server, and on a device without it (the same user, the file and row gone, the sync reset)
     * it comes back down; the same pass takes the server's asset times and its messages.
     */
    @Test
    public void labelsGoUpAndComeBackAssetsAndReportsComeDown() throws Exception
    {
        Store store = CloudServer.server().store;
        store.insert("sync:tblreport", Call.obj("u", "", "i", "R00001", "t", Store.now(),
                "v", Call.obj("uuid", "R00001", "etitle", "维护通知", "etext", "今晚升级", "__submit", "1", "__sync", "1")));
        CloudServer.home();
        CloudServer.signIn("200001", "u200001key");
        String uid = AppIMJEditor.getInst().getUid();
        // a label saved on this device and not yet synced
        File label = new File(IMJConfig.getLabelPath(uid), "sync1.xlsd");
        String xlsd = new String(Files.readAllBytes(new File("stubs/imjserver/seed/price.xlsd").toPath()), StandardCharsets.UTF_8);
        Files.write(label.toPath(), xlsd.replace("<header>", "<header><ModelId>SYNCLABEL0000001</ModelId>").getBytes(StandardCharsets.UTF_8));
        IMJModelLabelDBSqlite.DBSaveModelFileInfo(uid, label.getPath(), 1);

        restartSync("标签", "资源", "留言信息");
        await("label on the server", () -> !store.find("file", r -> "SYNCLABEL0000001".equals(Store.str(r, "fileId"))).isEmpty());
        assertEquals(IMJMD5.getFileMD5(label), Store.str(store.find("file", r -> "SYNCLABEL0000001".equals(Store.str(r, "fileId"))).get(0), "md5"));
        assertEquals("u200001key", Store.str(store.find("file", r -> "SYNCLABEL0000001".equals(Store.str(r, "fileId"))).get(0), "userId"));
        await("messages", () -> count("select * from tblreport where uuid='R00001'") == 1);
        await("template time", () -> IMJIni.getInstance().getLong("model_update", 0) > 0);

        byte[] saved = Files.readAllBytes(label.toPath());
        IMJModelLabelDBSqlite.DeleteLabel("SYNCLABEL0000001");
        label.delete();
        restartSync("标签");
        File back = new File(IMJConfig.getLabelPath(uid), "SYNCLABEL0000001.xlsd");
        await("label back from the server", () -> back.exists() && IMJModelLabelDBSqlite.GetModelInfoById("SYNCLABEL0000001") != null);
        assertArrayEquals(saved, Files.readAllBytes(back.toPath()));
    }

    /**
     * A label changed on another device comes down over this device's older copy: its price 12.00
     * here is 3.00 there, so the server's file is shorter, and the label becomes that file to the byte.
     */
    @Test
    public void aNewerShorterLabelReplacesTheOlderCopyWhole() throws Exception
    {
        Store store = CloudServer.server().store;
        CloudServer.home();
        CloudServer.signIn("200002", "u200002key");
        String uid = AppIMJEditor.getInst().getUid();
        String xlsd = label("SYNCLABEL0000002");
        File label = new File(IMJConfig.getLabelPath(uid), "SYNCLABEL0000002.xlsd");
        Files.write(label.toPath(), xlsd.replace("<content>332E3030</content>", "<content>31322E3030</content>").getBytes(StandardCharsets.UTF_8));
        IMJModelLabelDBSqlite.DBSaveModelFileInfo(uid, label.getPath(), 9);
        Thread.sleep(1100);
        byte[] newer = xlsd.getBytes(StandardCharsets.UTF_8);
        putLabel(store, "u200002key", "SYNCLABEL0000002", newer);

        restartSync("标签");
        await("the label pass", ThreadSyncDataTest::labelPassDone);
        assertArrayEquals(newer, Files.readAllBytes(label.toPath()));
    }

    /**
     * A label the server can't hand out on one pass (its file is not there yet) comes down on the
     * next pass.
     */
    @Test
    public void aLabelThatFailedToComeDownComesOnTheNextPass() throws Exception
    {
        Store store = CloudServer.server().store;
        CloudServer.home();
        CloudServer.signIn("200003", "u200003key");
        String uid = AppIMJEditor.getInst().getUid();
        byte[] xlsd = label("SYNCLABEL0000003").getBytes(StandardCharsets.UTF_8);
        File stored = store.file(putLabel(store, "u200003key", "SYNCLABEL0000003", xlsd));
        File away = new File(stored.getPath() + ".away");
        assertTrue(stored.renameTo(away));

        restartSync("标签");
        await("the label pass", ThreadSyncDataTest::labelPassDone);
        assertTrue(away.renameTo(stored));
        ThreadSyncData.notifySync("标签");
        await("the label on the next pass", () -> IMJModelLabelDBSqlite.GetModelInfoById("SYNCLABEL0000003") != null);
        assertArrayEquals(xlsd, Files.readAllBytes(new File(IMJConfig.getLabelPath(uid), "SYNCLABEL0000003.xlsd").toPath()));
    }

    /** the seed label with the model id given */
    private static String label(String modelid) throws IOException
    {
        String xlsd = new String(Files.readAllBytes(new File("stubs/imjserver/seed/price.xlsd").toPath()), StandardCharsets.UTF_8);
        return xlsd.replace("<header>", "<header><ModelId>" + modelid + "</ModelId>");
    }

    /** the server's copy of a user's label, changed now; returns its stored file's key */
    private static String putLabel(Store store, String user, String modelid, byte[] data) throws IOException
    {
        String key = store.putFile(modelid + ".xlsd", data);
        store.insert("file", Call.obj("userId", user, "fileId", modelid, "fileName", "Price", "updTime", Store.now(),
                "md5", IMJMD5.getFileMD5(store.file(key)), "key", key, "flag", "1", "spotId", ""));
        return key;
    }

    /** the label sync has ended a pass since it was reset: its mark is stored */
    private static boolean labelPassDone()
    {
        return count("select * from tblrecordsync where syncname='标签' and tlast<>''") == 1;
    }

    /**
     * Starts the app's sync anew, as the app's start does, with the named syncs reset: their pass
     * comes 2 s later. The sync thread that runs is stopped first, since a sync it runs while the
     * test resets or wakes it would write its own check time over the reset one.
     */
    private static void restartSync(String... names) throws InterruptedException
    {
        ThreadSyncData.stopThread();
        for (Thread t : Thread.getAllStackTraces().keySet())
        {
            if (t instanceof ThreadSyncData)
            {
                // the stop ends the loop at its next turn: after a pass, its pause may take 30 s
                long end = System.currentTimeMillis() + 45000;
                while (t.isAlive() && System.currentTimeMillis() < end)
                {
                    AppFlow.idle(50);
                    Thread.sleep(20);
                }
                assertFalse("the sync thread ended", t.isAlive());
            }
        }
        for (String name : names)
        {
            ThreadSyncData.ResetSync(name);
        }
        ThreadSyncData.startThread();
    }

    private static int count(String sql)
    {
        Cursor c = IMJSQLite.getInstance().getBySql(sql);
        int n = c == null ? 0 : c.getCount();
        if (c != null) c.close();
        return n;
    }
}
