/*
 * Lists the templates of a package entity, one BeanPkgModel per row, showing name, size, sequence
 * and print count. A row tap opens IMJPkgModelEdit_Activity with the package, entity and model
 * ids. Delete confirms in a CustomDialog, then posts userId and modelid to /pkgmodel/delete; on a
 * JSON reply it removes the row with that model id from the shared list and calls
 * PkgAdapterCallback.onListNeedChanged. Download fetches /pkgmodel/down into the user's label path
 * as the name plus ".xlsd". On success it records the file in IMJModelLabelDBSqlite, sets
 * isDownTrue and opens IMJPkgModelInfoActivity for that template.
 */
package com.selrabex.imjyinid.u_pkgproject.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.database.IMJModelLabelDBSqlite;
import com.selrabex.imjyinid.net.AsyncDnldUtil;
import com.selrabex.imjyinid.net.AsyncHttpCallbackJsonObject;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.setting.CustomDialog;
import com.selrabex.imjyinid.u_pkgproject.IMJPkgModelEdit_Activity;
import com.selrabex.imjyinid.u_pkgproject.IMJPkgModelInfoActivity;
import com.selrabex.imjyinid.u_pkgproject.PkgAdapterCallback;
import com.selrabex.imjyinid.u_pkgproject.bean.BeanPkgModel;

import java.io.File;
import java.util.List;

public class IMJPkgEntityModelAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list, held by reference. deleteModel removes from it directly, so the owner's
     * own list loses the row too.
     */
    private List<BeanPkgModel> list;
    /**
     * Public flag set on the main thread when a download ends: true on success, false on failure,
     * and unchanged until then.
     */
    public boolean isDownTrue = false;
    /**
     * Called after a delete reply, so the owner can refresh the list view.
     */
    public PkgAdapterCallback callback;

    public IMJPkgEntityModelAdapter(List<BeanPkgModel> list, Context context, PkgAdapterCallback callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int index) {
        return list.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its views cached in the tag. A recycled row reuses them, so
        // every text and listener below is reset for the current bean.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pkgentity_model_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_model_name = (TextView) convertView.findViewById(R.id.tv_projectmould_name);
            viewHolder.tv_model_size = (TextView) convertView.findViewById(R.id.tv_projectmould_size);
            viewHolder.tv_model_seq = (TextView) convertView.findViewById(R.id.tv_model_seq);
            viewHolder.tv_model_times = (TextView) convertView.findViewById(R.id.tv_model_times);
            viewHolder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
            viewHolder.btn_dnld = (Button) convertView.findViewById(R.id.btn_dnld);
            viewHolder.ll_model = (LinearLayout) convertView.findViewById(R.id.ll_project_mould);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BeanPkgModel bean = list.get(position);
        viewHolder.tv_model_name.setText(bean.name);
        viewHolder.tv_model_size.setText(bean.size);
        viewHolder.tv_model_seq.setText(bean.seq);
        // String.valueOf turns printtimes into text; a bare int passed to setText would be looked
        // up as a string resource id.
        viewHolder.tv_model_times.setText(String.valueOf(bean.printtimes));
        viewHolder.btn_delete.setOnClickListener(view -> {
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.setMessage("删除模板后 不可恢复 是否要进行删除模板的操作");
            builder.setTitle("您正在进行删除模板的操作");
            builder.setPositiveButton("确定", (dialog, which) -> {
                // The request starts from a new thread and the dialog closes at once, before any
                // reply arrives.
                new Thread(() -> deleteModel(position, bean.userid, bean.modelid)).start();
                dialog.dismiss();
            });
            builder.setNegativeButton("取消", (dialog, which) -> {
                dialog.dismiss();
            });
            builder.create().show();
        });

        viewHolder.btn_dnld.setOnClickListener(view -> {
            String url = IMJConfig.HttpServer + "/pkgmodel/down";
            // Example: userid "u1", modelid "m9" and name "box" request IMJConfig.HttpServer +
            // "/pkgmodel/down?userId=u1&modelId=m9" and save the file as "box.xlsd".
            downFile(url + "?userId=" + bean.userid + "&modelId=" + bean.modelid, bean.name + ".xlsd", bean);
        });
        viewHolder.ll_model.setOnClickListener(view -> {
            Intent intent = new Intent(context, IMJPkgModelEdit_Activity.class);
            intent.putExtra("pkgid", bean.pkgid);
            intent.putExtra("entityid", bean.entityid);
            intent.putExtra("modelid", bean.modelid);
            context.startActivity(intent);
        });
        return convertView;
    }

    public static class ViewHolder {
        TextView tv_model_name;
        TextView tv_model_size;
        TextView tv_model_seq;
        TextView tv_model_times;
        Button btn_delete;
        Button btn_dnld;
        LinearLayout ll_model;
    }

    /**
     * The server's answer is acted on only inside onJsonResponse; AsyncHttpCallbackJsonObject
     * decides when that is called.
     */
    public void deleteModel(final int position, final String userId, final String modelid) {

        IMJHttpArgs params = new IMJHttpArgs();
        params.put("userId", userId);
        params.put("modelid", modelid);

        String url = IMJConfig.HttpServer + "/pkgmodel/delete";

        AsyncHttpUtil.requestByPost(context, url, params, new AsyncHttpCallbackJsonObject() {
            @Override
            public void onJsonResponse(Cjson cjson) {
                IMJToast.show("删除模板成功！！");

                // Removes the row by its model id, since the list may have changed between the
                // tap and the reply.
                for (int i = 0; i < list.size(); i++) {
                    // The match is null-safe: a null modelid removes the first row whose modelid
                    // is also null. Example: for rows m1, m2, m3 and modelid "m2", index 1 is
                    // removed, leaving m1, m3. The break stops after the first match, so any later
                    // duplicates stay.
                    if (modelid == null ? list.get(i).modelid == null : modelid.equals(list.get(i).modelid)) {
                        list.remove(i);
                        break;
                    }
                }
                // Called even when no row matched, so the owner refreshes either way.
                callback.onListNeedChanged();
            }
        });
    }

    /**
     * 下载文件
     */
    public void downFile(final String downurl, final String fineanme, final BeanPkgModel bean) {
        Thread t = new Thread() {
            public void run() {
                // Template files go to IMJConfig.getLabelPath for the current uid. The saved name
                // is the same fineanme that is later stored in the database.
                AsyncDnldUtil.get().downloadFile(downurl, IMJConfig.getLabelPath(AppIMJEditor.getInst().getUid()), fineanme, new AsyncDnldUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        // The toast, database record, flag and activity start all run together on
                        // the main looper in that order, so isDownTrue is already true when
                        // IMJPkgModelInfoActivity opens.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            Toast.makeText(context, "下载完成！！", Toast.LENGTH_SHORT).show();
                            // Records the downloaded file name for the current user.
                            IMJModelLabelDBSqlite.DBSaveModelFileInfo(AppIMJEditor.getInst().getUid(), fineanme,
                                    0);
                            isDownTrue = true;
                            // 显示下载的模板，可从那里进入编辑
                            Intent info = new Intent(context, IMJPkgModelInfoActivity.class);
                            // The info screen gets the bean's model id, name and size as extras.
                            info.putExtra("id", bean.modelid);
                            info.putExtra("name", bean.name);
                            info.putExtra("size", bean.size);
                            context.startActivity(info);
                        });

                    }

                    @Override
                    public void onDownloading(int progress) {

                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            isDownTrue = false;
                            Toast.makeText(context, "下载失败 请稍后重试!!!", Toast.LENGTH_SHORT).show();
                        });

                    }
                });
            }
        };
        t.start();
    }
}
