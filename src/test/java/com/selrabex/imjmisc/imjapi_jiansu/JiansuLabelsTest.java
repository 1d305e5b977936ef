/*
 * Taps the Jiangsu screen's sample buttons and reads the first label picture back from its list
 * adapter. The first label is checked for its width at 8 dots a millimetre and for its QR text;
 * then the T10 checkbox is ticked and the next sample's picture is decoded after a quarter turn. A
 * further button leaves the list at one entry, holding a different bitmap.
 */
package com.selrabex.imjmisc.imjapi_jiansu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.CheckBox;
import android.widget.ListView;

import com.selrabex.imjlib.imjprintsdk.draws.BarcodeDrawsTest;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.more.More;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** More 2: the Jiangsu pipeline labels built from their sample XML and listed as pictures. */
@RunWith(RobolectricTestRunner.class)
public class JiansuLabelsTest {
    @After
    public void tearDown() {
        AppFlow.closeAll();
    }

    /**
     * Casts the adapter's item to BitmapInfo; i must be below the adapter's count.
     */
    private static Bitmap page(ListView list, int i) {
        return ((BitmapAdapter.BitmapInfo) list.getAdapter().getItem(i)).bmp;
    }

    @Test
    public void sampleLabelsAreBuiltWithEitherDrawer() throws Exception {
        IMJApp_JiansuActivity screen = (IMJApp_JiansuActivity) More.open(More.home(), "江苏管线");
        ListView list = screen.findViewById(R.id.lvbmps);
        screen.findViewById(R.id.btn_am_guangjiaojie_jindi).performClick();
        AppFlow.idle(100);
        assertEquals("完成", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        // 100 x 45 mm turned by 90, the cabinet's code in its QR code
        Bitmap cabinet = page(list, 0);
        // 45 mm at 8 dots a millimetre is 360 pixels, allowed to be off by 8; the 45 mm side is
        // the width because the label is turned.
        assertEquals(45 * 8, cabinet.getWidth(), 8);
        assertEquals("GX-连云港-新海-光交-4946875", BarcodeDrawsTest.decode(cabinet));

        // the T10 drawer; then a sample whose <Print> follows a tab
        CheckBox t10 = screen.findViewById(R.id.checkT10orT20);
        t10.performClick();
        assertTrue(t10.isChecked());
        screen.findViewById(R.id.btn_am_fenguangqi_xialian).performClick();
        AppFlow.idle(100);
        // the list shows the first page of the latest label only
        assertEquals(1, list.getAdapter().getCount());
        Bitmap splitter = page(list, 0);
        // Turning by -90 degrees with createBitmap yields a new bitmap with width and height
        // swapped, which is then decoded.
        Matrix m = new Matrix();
        m.postRotate(-90);
        assertEquals("GX-淮安-淮阴-ONU-3472727", BarcodeDrawsTest.decode(Bitmap.createBitmap(splitter, 0, 0, splitter.getWidth(), splitter.getHeight(), m, true)));
        screen.findViewById(R.id.btn_new_fengguanqi).performClick();
        AppFlow.idle(100);
        assertEquals(1, list.getAdapter().getCount());
        // The count stays at one, so a different bitmap object shows the entry was replaced rather
        // than added.
        assertNotSame(splitter, page(list, 0));
    }
}
