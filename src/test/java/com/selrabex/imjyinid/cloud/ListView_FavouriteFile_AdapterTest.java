/*
 * Covers the collection tab of the cloud screen for a signed-in user. The test first stores one
 * favourite row, whose file is held by the Store, under the user's key. It then opens the cloud
 * screen, signs in with CloudServer.signIn, and switches to the second tab. On that row, the image
 * opens the editor on the downloaded file, share copies the favourite into the shared model zone
 * under a typed category, and delete removes it from the list and from the Store.
 */
package com.selrabex.imjyinid.cloud;

import static com.selrabex.imjyinid.cloud.CloudServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import imjserver.Call;
import imjserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ListView_FavouriteFile_AdapterTest
{
    @After
    public void close()
    {
        AppFlow.closeAll();
    }

    /**
     * The collection tab of a signed-in user lists the labels the user liked; one is opened in the
     * editor, shared under a category (then in the shared zone) and deleted.
     */
    @Test
    public void collectionOpenShareAndDelete() throws Exception
    {
        Store store = CloudServer.server().store;
        // The seed file is read into memory so the editor's copy can be compared with it byte for
        // byte.
        byte[] file = Files.readAllBytes(new File("stubs/imjserver/seed/price.xlsd").toPath());
        // userId is the same key later given to CloudServer.signIn as the encrypted id, and fileId
        // becomes the shared model's id.
        store.insert("favourite", Call.obj("userId", "u200003key", "fileId", "FAVTEST000000001", "fileName", "我的价签",
                "size", "40x30", "file", store.putFile("fav.xlsd", file), "img", "", "md5", "", "updTime", Store.now(), "shared", "0"));
        CloudServer.home().findViewById(R.id.iv_cloud).performClick();
        // Sign-in happens after the tap and before AppFlow.follow hands back the cloud screen.
        CloudServer.signIn("200003", "u200003key");
        IMJCloudFileActivity cloud = (IMJCloudFileActivity) AppFlow.follow();
        MagicIndicator tabs = cloud.findViewById(R.id.magic_indicator1);
        ((View) ((CommonNavigator) tabs.getNavigator()).getPagerTitleView(1)).performClick();
        ListView list = cloud.findViewById(R.id.lv_person);
        // Exactly one row is expected: the favourite inserted above.
        await("collection", () -> list.getAdapter().getCount() == 1);

        // This one row view is used for open, share and delete alike.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.iv_img).performClick();
        Intent[] editor = new Intent[1];
        await("editor", () -> (editor[0] = AppFlow.nextIntent()) != null);
        assertEquals(LabelEditActivity.class.getName(), editor[0].getComponent().getClassName());
        assertArrayEquals(file, Files.readAllBytes(new File(editor[0].getStringExtra("xmlpath")).toPath()));

        AppFlow.clickAndAnswer(row.findViewById(R.id.ib_share), prompt -> {
            ((EditText) prompt.findViewById(R.id.edShareType)).setText("办公/价签");
            prompt.findViewById(R.id.tv_ok).performClick();
        });
        // The shared copy shows up as a model row whose id is the favourite's fileId, and its zone
        // and category are then read from that row.
        await("shared", () -> store.first("model", r -> "FAVTEST000000001".equals(Store.str(r, "id"))) != null);
        assertEquals("SHARE", Store.str(store.first("model", r -> "FAVTEST000000001".equals(Store.str(r, "id"))), "zone"));
        assertEquals("办公/价签", Store.str(store.first("model", r -> "FAVTEST000000001".equals(Store.str(r, "id"))), "category"));

        // This clickAndAnswer overload takes the id of the dialog button to tap.
        AppFlow.clickAndAnswer(row.findViewById(R.id.ib_delete), R.id.tv_ok);
        await("deleted", () -> list.getAdapter().getCount() == 0);
        // The favourite row must be gone from the Store as well, not only from the list.
        assertNull(store.first("favourite", r -> "FAVTEST000000001".equals(Store.str(r, "fileId"))));
    }
}
