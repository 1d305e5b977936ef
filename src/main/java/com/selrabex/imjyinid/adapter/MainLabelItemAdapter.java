/*
 * Binds label models to grid cells. It loads each label's image from its local path, decoding the
 * file directly for history items and through LabelXml otherwise, and rotates it when
 * labelRotation is non-zero. It then fills the name, date and spec texts. changeMultiSelect only
 * stores the mode, so visible cells show the selection cover and icon only after they are bound
 * again.
 */
package com.selrabex.imjyinid.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjprintsdk.entity.LabelXml;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;

public class MainLabelItemAdapter extends BaseQuickAdapter<BeanModel, BaseViewHolder> {

    private boolean m_bMultiSelect;

    public MainLabelItemAdapter() {
        super(R.layout.adapter_mainlabelitem);
        m_bMultiSelect = false;
    }

    public void changeMultiSelect(boolean bMutliSelection) {
        m_bMultiSelect = bMutliSelection;
    }

    @Override
    protected void convert(BaseViewHolder helper, BeanModel item) {
        int position = helper.getAdapterPosition();
        // Items without a modelid return early, so a recycled cell keeps whatever it showed
        // before.
        if (item.modelid == null) {
            return;
        }

        Bitmap bitmap = null;
        if (item.his) {
            bitmap = BitmapFactory.decodeFile(item.localPath); //历史是直接指向
        } else {
            bitmap = LabelXml.loadPngFromPath(item.localPath);
        }
        int rotaion = item.labelRotation;
        bitmap = rotaion == 0 ? bitmap : IMJBitmap.bmpRotate(bitmap, rotaion);
        helper.setImageBitmap(R.id.iv_gridview, bitmap) //标签详情
                .setText(R.id.tv_gridview_name, position + ":" + item.labelName + "/" + item.labelSize);
        helper.setText(R.id.tv_gridview_date, item.labelDate);
        // Size and rotation are joined with "/", and the like string is appended only when
        // description is non-empty: "40x30/90/" plus that string.
        helper.setText(R.id.tv_gridview_spec, item.labelSize + "/" + item.labelRotation + "/" + (IMJString.isEmpty(item.description)?"":helper.itemView.getContext().getString(R.string.like)));

        helper.setVisible(R.id.iv_cover, m_bMultiSelect);
        helper.setVisible(R.id.iv_selected, m_bMultiSelect);
        helper.setImageResource(R.id.iv_selected, item.selected ? R.drawable.n_select_on : R.drawable.n_select_off); //已经选择的
    }
}
