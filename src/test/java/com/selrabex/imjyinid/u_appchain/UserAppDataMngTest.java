package com.selrabex.imjyinid.u_appchain;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_appchain.data.UserAppDataMngActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's own database: a table is added, picked, given a column, and its rows are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAppDataMngTest {
    @Test
    public void addTableAndField() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAppDataMngActivity.class).putExtra("appid", "77");
        UserAppDataMngActivity a = Robolectric.buildActivity(UserAppDataMngActivity.class, intent).setup().get();
        ListView tables = a.findViewById(R.id.lv_tables);
        int before = tables.getAdapter().getCount();
        a.findViewById(R.id.img_addtable).performClick();
        assertEquals(before + 1, tables.getAdapter().getCount());
        int pos = -1;
        for (int i = 0; i < tables.getAdapter().getCount(); i++) {
            if ("app_001".equals(((java.util.Map<?, ?>) tables.getAdapter().getItem(i)).get("name"))) pos = i;
        }
        tables.performItemClick(null, pos, pos);
        a.findViewById(R.id.img_addfield).performClick();
        ListView fields = a.findViewById(R.id.lv_fields);
        assertEquals(2, fields.getAdapter().getCount());
        assertEquals(0, ((ListView) a.findViewById(R.id.lv_records)).getAdapter().getCount());
    }
}
