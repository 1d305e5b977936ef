package com.selrabex.imjyinid.personal.file;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import java.util.List;

/**
 * Rows of labels to choose from: preview, name and time. With noedit a tap on the preview hands the
 * label's model id to the handler (msg.obj); without it the tap opens the label in the editor.
 */
public class ListView_ModelSelect_Adapter extends BaseAdapter {
    public boolean noedit;
    private final Context m_context;
    private final List<BeanModel> m_list;
    private final Handler m_handler;

    public ListView_ModelSelect_Adapter(Context context, List<BeanModel> fileList, Handler handler) {
        m_context = context;
        m_list = fileList;
        m_handler = handler;
    }

    @Override
    public int getCount() {
        return m_list.size();
    }

    @Override
    public Object getItem(int position) {
        return m_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(m_context).inflate(R.layout.listview_modelselect_item, parent, false);
        }
        final BeanModel model = m_list.get(position);
        ImageView iv = view.findViewById(R.id.iv_img);
        iv.setImageBitmap(model.getLabelimg());
        ((TextView) view.findViewById(R.id.tv_name)).setText(model.getLabelName());
        ((TextView) view.findViewById(R.id.tv_time)).setText(model.getFileTime());
        iv.setOnClickListener(v -> {
            if (noedit) {
                if (m_handler != null) {
                    Message msg = m_handler.obtainMessage(1, model.getModelId());
                    m_handler.sendMessage(msg);
                }
            } else {
                Intent intent = new Intent(m_context, LabelEditActivity.class);
                intent.putExtra("action", "edit");
                intent.putExtra("lid", model.getModelId());
                intent.putExtra("lname", model.getLabelName());
                intent.putExtra("xpath", model.getFilePath());
                m_context.startActivity(intent);
            }
        });
        return view;
    }
}
