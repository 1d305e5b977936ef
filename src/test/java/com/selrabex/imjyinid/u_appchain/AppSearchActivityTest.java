package com.selrabex.imjyinid.u_appchain;

import static com.selrabex.imjyinid.cloud.CloudServer.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.cloud.CloudServer;
import com.selrabex.imjyinid.cloud.IMJCloudModelDetailsShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSearchActivityTest
{
    /** a scanned 16-character template code is looked up on the server and the template's details open */
    @Test
    public void scannedTemplateCodeOpensItsDetails()
    {
        MainActivity home = CloudServer.home();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        home.findViewById(R.id.iv_scan).performClick();
        Intent scanner = shadowOf(home).getNextStartedActivityForResult().intent;
        AppFlow.nextIntent();
        shadowOf(home).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", "TPL0000000000002"));
        Intent[] next = new Intent[1];
        await("details", () -> (next[0] = AppFlow.nextIntent()) != null);
        assertEquals(IMJCloudModelDetailsShowActivity.class.getName(), next[0].getComponent().getClassName());
        IMJCloudModelDetailsShowActivity details = AppFlow.launch(IMJCloudModelDetailsShowActivity.class, next[0]);
        TextView name = details.findViewById(R.id.tv_show_tag_details_name);
        await("template", () -> name.getText().length() > 0);
        assertEquals("商品价签", name.getText().toString());
    }
}
