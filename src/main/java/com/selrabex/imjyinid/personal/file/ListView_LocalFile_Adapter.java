package com.selrabex.imjyinid.personal.file;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.database.IMJModelLabelDBSqlite;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import java.util.List;

/**
 * Rows of the local label files: preview, name, size, time and sync state. The check box toggles
 * the row's selection and tells the handler (what 3001); a tap on the preview opens the label in
 * the editor.
 */
public class ListView_LocalFile_Adapter extends BaseAdapter {
    private final Context m_context;
    private List<BeanModel> m_list;
    private final Handler m_handler;

    static class ViewHolder {
        ImageView iv_img;
        ImageView iv_check;
        TextView tv_name;
        TextView tv_size;
        TextView tv_time;
        TextView tv_flag;
    }

    public ListView_LocalFile_Adapter(Context context, List<BeanModel> fileList, Handler handler) {
        m_context = context;
        m_list = fileList;
        m_handler = handler;
    }

    /**
     * Shows another list, kept by reference; notifyDataSetChanged redraws it.
     */
    public void setFileList(List<BeanModel> fileList) {
        m_list = fileList;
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
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(m_context).inflate(R.layout.listview_localfile_item, parent, false);
            holder = new ViewHolder();
            holder.iv_img = view.findViewById(R.id.iv_img);
            holder.iv_check = view.findViewById(R.id.iv_check);
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.tv_size = view.findViewById(R.id.tv_size);
            holder.tv_time = view.findViewById(R.id.tv_time);
            holder.tv_flag = view.findViewById(R.id.tv_flag);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final BeanModel model = m_list.get(position);
        holder.iv_img.setImageBitmap(model.getLabelimg());
        holder.tv_name.setText(model.getLabelName());
        holder.tv_size.setText(model.getLabelsize());
        holder.tv_time.setText(model.getFileTime());
        holder.tv_flag.setText(flagText(model.getFlag()));
        holder.iv_check.setImageResource(model.selected ? R.drawable.n_select_on : R.drawable.n_select_off);
        holder.iv_check.setOnClickListener(v -> {
            model.selected = !model.selected;
            notifyDataSetChanged();
            if (m_handler != null) {
                m_handler.sendEmptyMessage(IMJLibConfig.MSG_SELECTCHANGE);
            }
        });
        holder.iv_img.setOnClickListener(v -> doEdit(model));
        return view;
    }

    private int flagText(int flag) {
        switch (flag) {
            case BeanModel.FILE_CLOUD_DELETED:
                return R.string.localfile_flag_deleted;
            case BeanModel.FILE_LOCAL_ONLY:
                return R.string.localfile_flag_local;
            case BeanModel.FILE_LOCAL_NEWER:
                return R.string.localfile_flag_upload;
            case BeanModel.FILE_CLOUD_ONLY:
            case BeanModel.FILE_CLOUD_NEWER:
                return R.string.localfile_flag_download;
            default:
                return R.string.localfile_flag_synced;
        }
    }

    /**
     * Opens the label in the editor the way the main screen does.
     */
    private void doEdit(BeanModel model) {
        IMJModelLabelDBSqlite.DBUpdateLabelTime(model.getModelId());
        Intent intent = new Intent(m_context, LabelEditActivity.class);
        intent.putExtra("from", "IMJLocalFileActivity");
        intent.putExtra("action", "edit");
        intent.putExtra("lid", model.getModelId());
        intent.putExtra("lname", model.getLabelName());
        intent.putExtra("xpath", model.getFilePath());
        m_context.startActivity(intent);
    }
}
