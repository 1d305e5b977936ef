package com.selrabex.imjyinid.ui;

import static com.selrabex.imjyinid.cloud.CloudServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IconSelectActivityTest
{
    /** the icon library shows the server's categories and icons; a chosen icon goes back to the editor as a picture */
    @Test
    public void choosesAnIconOfTheLibrary()
    {
        IconSelectActivity icons = AppFlow.launch(IconSelectActivity.class, new Intent(CloudServer.home(), IconSelectActivity.class));
        ListView left = icons.findViewById(R.id.lv_title_show);
        ListView right = icons.findViewById(R.id.lv_content_show);
        await("sub-categories", () -> left.getAdapter() != null && left.getAdapter().getCount() == 2);
        await("icons", () -> right.getAdapter().getCount() == 3);
        String url = (String) ((Map<?, ?>) right.getAdapter().getItem(0)).get("url");
        right.getAdapter().getView(0, null, right);
        File cached = new File(IMJConfig.getCachePath() + IMJString.stringToMD5(url) + ".svg");
        await("icon fetched", cached::exists);

        View row = right.getAdapter().getView(0, null, right);
        row.findViewById(R.id.ll_item).performClick();
        assertTrue(icons.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(icons).getResultCode());
        Intent result = shadowOf(icons).getResultIntent();
        assertEquals("logo", result.getStringExtra("type"));
        Bitmap bmp = IMJBitmap.base64ToBitmap(result.getStringExtra("bmp"));
        assertEquals(100, bmp.getWidth());
    }
}
