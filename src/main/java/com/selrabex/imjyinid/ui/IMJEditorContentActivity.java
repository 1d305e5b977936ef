/*
 * Shows one saved label as editable on-screen views. It takes the first label from the database,
 * or builds a small sample label when there are none, and renders it to a bitmap that becomes the
 * container background. drawLabels then overlays each image and text element as its own view at
 * that element's position, so lblview must be found before drawLabels runs.
 */
package com.selrabex.imjyinid.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementImage;
import com.selrabex.imjlib.imjprintsdk.entity.ElementText;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.database.IMJModelLabelDBExt;
import com.selrabex.imjyinid.database.IMJModelLabelDBSqlite;

import java.util.ArrayList;
import java.util.List;

public class IMJEditorContentActivity extends IMJTitleActivity implements View.OnClickListener {
    private RelativeLayout    lblview;
    private List<BeanModel> listLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("我的标签--一个示例");
        findViewById(R.id.goback).setOnClickListener(this);

        // The database result is copied into a list this activity owns; a null or empty result
        // leaves the list empty, which selects the sample label below.
        listLabel = new ArrayList<BeanModel>();
        List<BeanModel> lblist = IMJModelLabelDBSqlite.getLabelList(0, new ArrayList(), null, null, 0);
        if (lblist != null && lblist.size() > 0)
            listLabel.addAll(lblist);

        lblview = (RelativeLayout) findViewById(R.id.lblview);
        lblview.setBackgroundColor(Color.LTGRAY);

        //输出一个标签
        LabelModel labelModel = null;
        // Only the first stored label is shown, even when several exist.
        if (listLabel.size() > 0) {
            BeanModel l0 = listLabel.get(0);
            labelModel = IMJModelLabelDBExt.loadLabelFromDB(l0.modelid, l0.localPath, true);
        } else {
            // Fallback label holding a single text element with empty content, so the screen still
            // shows one editable field.
            labelModel = new LabelModel("测试", 60, 40);
            ElementText etext = new ElementText(labelModel, "", 10, 10, 100, 40, 0.0f, 0.0f, 1);
            labelModel.Elements.add(etext);
        }

        drawLabels(labelModel);

    }

    /**
     * Renders the whole label into the container background, then adds one child view per element
     * in list order, so later elements draw over earlier ones; element types other than image and
     * text get no view.
     */
    private void drawLabels(LabelModel tmplb) {
        Bitmap bmp = tmplb.createLabelBitmap();
        lblview.setBackground(new BitmapDrawable(getResources(), bmp));

        //依次按照要素顺序添加视图
        for(int i = 0; i < tmplb.Elements.size(); i++) {
            ElementBase eb = tmplb.Elements.get(i);

            // Element geometry is converted with MM2Px and truncated to whole pixels; these values
            // become the view size and its left and top margins.
            int x = (int)UnitConvert.MM2Px(eb.ElementLeft);
            int y = (int)UnitConvert.MM2Px(eb.ElementTop);
            int w = (int)UnitConvert.MM2Px(eb.ElementWidth);
            int h = (int)UnitConvert.MM2Px(eb.ElementHeight);

            if (eb.type == ElementBase.ELEMENTTYPE.IMAGE) {
                ElementImage edeal = (ElementImage) eb;
                // buildBitmap must run first, since rotatedBmp is what the view shows.
                edeal.buildBitmap(); //rotatedBmp

                //绘制
                ImageView imageView = new ImageView(this);
                RelativeLayout.LayoutParams objLayoutParams = new RelativeLayout.LayoutParams(w, h);
                imageView.setLayoutParams(objLayoutParams);
                // The margins still apply after attaching, because the view keeps this same params
                // object and reads it at layout.
                objLayoutParams.setMargins(x, y, 0, 0);
                imageView.setImageBitmap(edeal.rotatedBmp);
                lblview.addView(imageView);
            }
            else if (eb.type == ElementBase.ELEMENTTYPE.TEXT) {
                ElementText edeal = (ElementText) eb;
                // Text elements become editable fields on a white background, capped at three
                // lines and with no padding, so the text starts at the element's top-left corner.
                EditText editTextView = new EditText(this);

                editTextView.setBackgroundColor(Color.WHITE);
                editTextView.setTextColor(Color.BLACK);
                editTextView.setText(edeal.content);


                editTextView.setFocusable(true);
                editTextView.setMaxLines(3);
                editTextView.setPadding(0, 0, 0, 0);

                RelativeLayout.LayoutParams objLayoutParams = new RelativeLayout.LayoutParams(w, h);
                objLayoutParams.setMargins(x, y, 0, 0);
                editTextView.setLayoutParams(objLayoutParams);

                lblview.addView(editTextView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.goback) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_imjeditor_content;
    }
}
