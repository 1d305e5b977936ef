package com.selrabex.imjyinid.u_pkgproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.LinearLayout;

import com.selrabex.imjlib.imjprintpresent.PreviewUser;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.more.More;
import com.selrabex.standin.printer.BluetoothPrinterLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PkgUseTest {
    private BluetoothPrinterLink link;

    @After
    public void tearDown() {
        if (link != null)
            link.close();
        AppFlow.closeAll();
    }

    @Test(timeout = 60000)
    public void embeddedPackageEntityPrintsItsLabel() {
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        IMJPkgUseActivity use = (IMJPkgUseActivity) More.open(More.home(), "对接包使用");
        LinearLayout btns = use.findViewById(R.id.ll_btns);
        // no package is built or downloaded yet: the current one has no entities
        use.findViewById(R.id.tv_current).performClick();
        assertEquals(0, btns.getChildCount());
        use.findViewById(R.id.tv_embed).performClick();
        assertEquals(2, btns.getChildCount());
        Button goods = (Button) btns.getChildAt(0);
        assertEquals("1001", goods.getText().toString());
        PreviewUser user = PreviewUser.printOnce(link.printer, 1);
        goods.performClick();
        assertTrue(PreviewUser.until(() -> !user.isAlive(), 30000));
        assertEquals(1, user.previewPages);
        assertEquals(1, link.printer.pages().size());
        // goods.xml is 50 x 30 mm
        assertTrue(link.printer.pages().get(0).bitmap.getWidth() > 300);
    }
}
