package com.selrabex.imjyinid.mainbanner;

import static com.selrabex.imjyinid.cloud.CloudServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.cloud.CloudServer;
import com.selrabex.imjyinid.ui.IMJBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainBannerUtilsTest
{
    /** the home screen shows the server's banners, keeps their pictures, and a tap opens the banner's page */
    @Test
    public void homeBannersAndATap()
    {
        MainActivity home = CloudServer.home();
        await("banners", () -> MainBannerUtils.g_listBanner != null && MainBannerUtils.g_listBanner.size() == 2);
        assertTrue(new File(IMJConfig.getMiscPath() + "banner1.jpg").length() > 0);
        ViewGroup pager = (ViewGroup) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        await("banner pages", () -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        Intent browser = AppFlow.nextIntent();
        assertEquals(IMJBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(CloudServer.server().url() + "/banner/page/banner1", browser.getStringExtra("url"));
    }
}
