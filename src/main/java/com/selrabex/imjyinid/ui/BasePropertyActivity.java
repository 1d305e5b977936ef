/*
 * Supplies a titled screen whose body is filled in at runtime. getLayoutId hands the parent class
 * the property-select layout. Subclasses then call mysetActivityTitle to put a string resource
 * into the header's title view, and mysetContentLayout to inflate a layout into the body
 * container. Both helpers look views up by id, so they need that layout to be in place first.
 */
package com.selrabex.imjyinid.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrabex.imjyinid.R;

public class BasePropertyActivity extends IMJTitleActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_propertyselect;
    }

    public void mysetActivityTitle(int lang_id){
        RelativeLayout tltbar  =(RelativeLayout)findViewById(R.id.header);
        TextView tvtitle = tltbar.findViewById(R.id.title);
        tvtitle.setText(lang_id);
    }


    /**
     * The inflated root is cast to LinearLayout, so layoutId must name a layout whose root is a
     * LinearLayout. Otherwise the cast throws ClassCastException. The new view fills the body in
     * both directions.
     */
    public LinearLayout mysetContentLayout(int layoutId){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.bodylayout);

        View itemLayout = View.inflate(this, layoutId, null);
        itemLayout.setLayoutParams(params);
        linearLayout.addView(itemLayout);
        return (LinearLayout) itemLayout;
    }
}
