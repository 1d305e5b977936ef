/*
 * Shows a full-screen list built from a string-array resource and returns the entry the user taps
 * to the activity that started it. The caller passes the window title, the array resource id and
 * the current value as intent extras. loadActions builds one row per array entry and marks the row
 * equal to the current value, and each row's click handler sets the result and finishes. Leaving
 * through the back key or the back icon finishes with no result set.
 */
package com.selrabex.imjyinid.property;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

public class PropertyArraySelectActivity extends IMJTitleActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_property_array_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent it = getIntent();

        String title = it.getStringExtra("title");
        // Without an "array" extra, the R.array.nodef resource is used.
        int array_id = it.getIntExtra("array",R.array.nodef);
        String curvalue = it.getStringExtra("value");

        this.setTitle(title);


        LinearLayout bridgelayout = (LinearLayout)findViewById(R.id.bodylayout);
        //返回
        ImageView goback = (ImageView) findViewById(R.id.goback);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goback();
            }
        });

        loadActions(bridgelayout,array_id,curvalue);
    }


    /**
     * Consumes the back key and routes it to goback, so both exit paths behave the same.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            goback();
            return true;
        }
        else
            return super.onKeyDown(keyCode, event);
    }
    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED and no data.
     */
    void goback()
    {
        finish();
    }


    //加载选项列表
    void loadActions(LinearLayout bridgelayout,int array_id,String curvalue)
    {
        // Adds a row and then a 4-pixel separator to bridgelayout for each array entry, in array
        // order. For example, with entries A, B, C and curvalue B, only the second row shows the
        // teal circle.
        Resources resources = this.getResources();

        // Declared final so the click handlers created in the loop can read it.
        final String [] strarray = resources.getStringArray(array_id);

        for(int wid = 0;wid < strarray.length;wid++)
        {
            LinearLayout item = new LinearLayout(this);
            LinearLayout.LayoutParams itemparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UnitConvert.dp2px(37));
            item.setLayoutParams(itemparam);
            item.setBackgroundColor(resources.getColor(R.color.colorBody));
            item.setClickable(true);

            item.setOrientation(LinearLayout.HORIZONTAL);
            // The row index is stored as text in the tag; the click handler recovers it through
            // IMJView.ViewTag and uses it to index strarray.
            item.setTag(String.valueOf(wid));

            //选项名称
            TextView tvel  = new TextView(this);
            LinearLayout.LayoutParams tvelparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvel.setLayoutParams(tvelparam);
            tvel.setPadding(20,0,0,0);
            tvel.setText(strarray[wid]);
            tvel.setTextColor(Color.WHITE);
            tvel.setTextSize(UnitConvert.dp2px(8));

            item.addView(tvel);

            LinearLayout rightcontent = new LinearLayout(this);
            LinearLayout.LayoutParams rightcontentparam = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
            // A zero-width spacer with weight 1 takes the leftover width, which pushes the check
            // icon to the right end of the row.
            rightcontentparam.weight = 1;
            rightcontent.setLayoutParams(rightcontentparam);
            rightcontent.setOrientation(LinearLayout.HORIZONTAL);

            item.addView(rightcontent);

            //选中与未选中
            ImageView checkdefault = new ImageView(this);
            LinearLayout.LayoutParams checkdefaultparam = new LinearLayout.LayoutParams(UnitConvert.dp2px(40), LinearLayout.LayoutParams.WRAP_CONTENT);
            checkdefaultparam.gravity = Gravity.RIGHT;
            checkdefault.setLayoutParams(checkdefaultparam);

            checkdefault.setPadding(0,10,20,10);
            int resid = R.drawable.pcircle_white;
            // equals is called on the array entry, so a missing "value" extra leaves every row
            // white instead of throwing.
            if(strarray[wid].equals(curvalue))
                resid = R.drawable.pcircle_teal;
            checkdefault.setImageResource(resid);

            item.addView(checkdefault);
            bridgelayout.addView(item);


            LinearLayout separate = new LinearLayout(this);
            LinearLayout.LayoutParams separateparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 4);
            separate.setLayoutParams(separateparam);
            separate.setBackgroundColor(resources.getColor(R.color.colorBody2));
            separate.setOrientation(LinearLayout.HORIZONTAL);

            bridgelayout.addView(separate);


            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int type = IMJView.ViewTag(view);
                    Log.d("KKK","BEFORE= "+String.valueOf(type));

                    // The result carries the index twice, as text under "type" and as an int under
                    // "tag", plus the entry text under "value"; tapping the third row of A, B, C
                    // returns "2", 2 and C.
                    Intent it = new Intent();
                    it.putExtra("type",String.valueOf(type));
                    it.putExtra("tag",type);
                    it.putExtra("value",strarray[type]);
                    PropertyArraySelectActivity.this.setResult(RESULT_OK, it);

                    finish();
                }
            });

        }

    }
}
