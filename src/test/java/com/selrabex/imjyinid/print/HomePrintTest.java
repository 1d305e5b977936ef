package com.selrabex.imjyinid.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrintResult;
import com.selrabex.imjlib.imjprintsdk.draws.BarcodeDrawsTest;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.imjwidget.wheelview.WheelView;
import com.selrabex.standin.printer.BluetoothPrinterLink;
import com.selrabex.standin.printer.StandInPrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen's print button: the label shown, or the labels selected, printed as many copies as picked. */
@RunWith(RobolectricTestRunner.class)
public class HomePrintTest {
    private BluetoothPrinterLink link;

    @After
    public void tearDown() {
        PrintHost.close(link);
    }

    @Test
    public void printButtonPrintsTheShownLabel() throws Exception {
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        MainActivity home = PrintHost.start();
        // The printer must be open before printing, so this check comes before any click.
        assertEquals(PrintResult.IsOK, IMJEditorPrintHelper.getPrintProc().openPrinter(new PrinterDevice("T20-STANDIN", "00:11:22:33:44:55", AddressType.SPP)));
        // the copies picker: its units wheel turned to 2
        AppFlow.click(home.findViewById(R.id.tv_number));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.wv_1)).setCurrentItem(2);
        picker.findViewById(R.id.tv_confirm).performClick();
        assertEquals("2", ((TextView) home.findViewById(R.id.tv_number)).getText().toString());
        AppFlow.click(home.findViewById(R.id.rr_printing));

        // the progress dialog counts the pages the printer reports done
        assertTrue(PrintHost.until(() -> DialogPrintProgress.getInstance().getSuccessPage() == 2, 15000));
        // once done, its Close button shows within the screen: the rows above it scroll
        View close = ShadowDialog.getLatestDialog().findViewById(R.id.btn_close);
        assertTrue(PrintHost.until(close::isShown, 3000));
        int[] at = new int[2];
        close.getLocationOnScreen(at);
        // The button's bottom, its top on screen plus its height, must not pass the display
        // height.
        assertTrue(close.getHeight() > 0 && at[1] + close.getHeight() <= home.getResources().getDisplayMetrics().heightPixels);
        List<StandInPrinter.Page> pages = link.printer.pages();
        // Two copies make two pages, each with the same barcode.
        assertEquals(2, pages.size());
        // the label shown first is the asset label "AssetLabel", whose barcode holds A-0001
        assertEquals("A-0001", BarcodeDrawsTest.decode(pages.get(0).bitmap));
        assertEquals("A-0001", BarcodeDrawsTest.decode(pages.get(1).bitmap));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void printsTheLabelsSelectedByALongPress() throws Exception {
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        MainActivity home = PrintHost.start();
        assertEquals(PrintResult.IsOK, IMJEditorPrintHelper.getPrintProc().openPrinter(new PrinterDevice("T20-STANDIN", "00:11:22:33:44:55", AddressType.SPP)));
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // The adapter's data is in list order, so codes collects the expected barcodes in that
        // order.
        List<BeanModel> labels = ((BaseQuickAdapter<BeanModel, ?>) list.getAdapter()).getData();
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            // the asset label (QR code A-0001) and the price tag (EAN-13): a long press starts the selection
            String name = labels.get(i).labelName;
            if (name.equals("Asset label") || name.equals("Price tag")) {
                // Scrolling and then idling lets the row be laid out, since RecyclerView gives no
                // holder for a row that is not laid out.
                list.scrollToPosition(i);
                AppFlow.idle(100);
                View row = list.findViewHolderForAdapterPosition(i).itemView;
                // The first matching row is long-pressed to start the selection, and later rows
                // are added with a plain click.
                if (codes.isEmpty())
                    row.performLongClick();
                else
                    row.performClick();
                // Records the barcode that each selected label is expected to print.
                codes.add(name.equals("Price tag") ? "6901234567892" : "A-0001");
            }
        }
        AppFlow.click(home.findViewById(R.id.rr_printing));

        assertTrue(PrintHost.until(() -> link.printer.pages().size() == 2, 15000));
        List<StandInPrinter.Page> pages = link.printer.pages();
        // The pages must come out in the order in which the labels were met in the list.
        assertEquals(codes, Arrays.asList(BarcodeDrawsTest.decode(pages.get(0).bitmap), BarcodeDrawsTest.decode(pages.get(1).bitmap)));
    }
}
