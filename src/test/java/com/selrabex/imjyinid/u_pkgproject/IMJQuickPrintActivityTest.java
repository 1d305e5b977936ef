package com.selrabex.imjyinid.u_pkgproject;

import static com.selrabex.imjyinid.cloud.CloudServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.widget.ListView;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.imjprintpresent.PreviewUser;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.cloud.CloudServer;
import com.selrabex.imjyinid.more.DialogMainMoreFunction;
import com.selrabex.imjyinid.widget.CTreeNode;
import com.selrabex.standin.printer.BluetoothPrinterLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class IMJQuickPrintActivityTest
{
    private BluetoothPrinterLink link;

    @After
    public void close()
    {
        AppFlow.closeAll();
        if (link != null)
        {
            link.close();
        }
    }

    /**
     * quick print (More 15) lists the server's quick categories and their templates; a tap fetches
     * the template and prints it from the preview
     */
    @Test
    public void fetchesATemplateOfAQuickCategory() throws Exception
    {
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        DialogMainMoreFunction.goQuickPrint(CloudServer.home());
        IMJQuickPrintActivity quick = (IMJQuickPrintActivity) AppFlow.follow();
        ListView tree = quick.findViewById(R.id.treelist);
        ListView labels = quick.findViewById(R.id.lv_labels);
        await("templates", () -> labels.getAdapter().getCount() == 1);
        assertEquals("快捷打印", ((CTreeNode) tree.getAdapter().getItem(0)).getName());
        assertEquals("资产", ((CTreeNode) tree.getAdapter().getItem(1)).getName());
        BeanModel template = (BeanModel) labels.getAdapter().getItem(0);
        assertEquals("固定资产", template.getLabelName());

        labels.getAdapter().getView(0, null, labels).findViewById(R.id.ll_gridview_item).performClick();
        // the main looper runs up to the click's message, which starts the download, and no further
        Handler clicks = ReflectionHelpers.getField(quick, "handler");
        while (clicks.hasMessages(98))
        {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The fetched template is printed by a task posted to the main looper, which waits for the
        // preview in a nested message loop that ends by an exception: the test host's main looper
        // can't leave such a loop, so the task runs on a thread with a looper of its own.
        Message print = null;
        for (int i = 0; i < 300 && (print = posted()) == null; i++)
        {
            Thread.sleep(50);
        }
        assertNotNull("the fetched template's print", print);
        Runnable task = print.getCallback();
        print.getTarget().removeCallbacks(task);
        File file = new File(IMJConfig.getTempPath(), template.getModelId() + ".xlsd");
        assertArrayEquals(Files.readAllBytes(new File("stubs/imjserver/seed/asset.xlsd").toPath()), Files.readAllBytes(file.toPath()));

        PreviewUser user = PreviewUser.printOnce(link.printer, 1);
        Thread printing = new Thread(() -> {
            Looper.prepare();
            task.run();
        });
        printing.setDaemon(true);
        printing.start();
        assertTrue(PreviewUser.until(() -> !printing.isAlive() && !user.isAlive(), 60000));
        assertEquals(1, user.previewPages);
        assertEquals(1, link.printer.pages().size());
    }

    /** a saved quick category that the server no longer lists gives way to its first one */
    @Test
    public void savedCategoryNoLongerListedGivesWayToTheFirst() throws Exception
    {
        MainActivity home = CloudServer.home();
        IMJIni.getInstance().setStr("QUICKPRINTPRJ", "快捷_旧分类").commit();
        DialogMainMoreFunction.goQuickPrint(home);
        IMJQuickPrintActivity quick = (IMJQuickPrintActivity) AppFlow.follow();
        ListView labels = quick.findViewById(R.id.lv_labels);
        await("templates", () -> labels.getAdapter().getCount() == 1);
        assertEquals("固定资产", ((BeanModel) labels.getAdapter().getItem(0)).getLabelName());
    }

    /** the task of quick print that the main looper holds, or null */
    private static Message posted()
    {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        synchronized (queue)
        {
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
            {
                if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(IMJQuickPrintActivity.class.getName()))
                {
                    return m;
                }
            }
        }
        return null;
    }
}
