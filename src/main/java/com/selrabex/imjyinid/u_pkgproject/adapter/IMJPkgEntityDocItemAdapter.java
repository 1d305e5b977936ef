/*
 * Lists package documents, each row a string map with name, addTime, userid and id, and offers
 * delete and download for each row. Delete first asks for confirmation in a CustomDialog, then on
 * a new thread posts delUserId and id to /pkgdoc/delete. A status of "1" in the JSON reply shows a
 * success toast and calls PkgAdapterCallback.onListNeedChanged; any other status shows a failure
 * toast. Download builds a /pkgdoc/down URL from the row's userid and id, saves the file under the
 * current user's data path with the row's name, and reports the result by toast.
 */
package com.selrabex.imjyinid.u_pkgproject.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selrabex.imjlib.imjcommon.view.IMJResource;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.net.AsyncDnldUtil;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.setting.CustomDialog;
import com.selrabex.imjyinid.u_pkgproject.PkgAdapterCallback;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IMJPkgEntityDocItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * Every map must hold name, addTime, userid and id. Each value is read with toString, so a
     * missing key throws NullPointerException while binding or on a tap.
     */
    private List<Map<String, String>> list;
    /**
     * Told to reload only after the server accepts a delete; the adapter never removes the row
     * itself.
     */
    public PkgAdapterCallback upMouldData;
    public IMJPkgEntityDocItemAdapter(List<Map<String, String>> list, Context context, PkgAdapterCallback upMouldData) {
        this.context = context;
        this.list = list;
        this.upMouldData = upMouldData;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Row views are inflated once and cached in the tag; a recycled row returns its holder
        // through getTag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.pkgfile_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_projectfile_name = (TextView) convertView.findViewById(R.id.tv_projectfile_name);
            viewHolder.tv_projectfile_time = (TextView) convertView.findViewById(R.id.tv_projectfile_time);
            viewHolder.btn_projectfile_delete = (Button) convertView.findViewById(R.id.btn_projectfile_delete);
            viewHolder.btn_projectfile_down = (Button) convertView.findViewById(R.id.btn_projectfile_down);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_projectfile_name.setText(list.get(position).get("name").toString());
        viewHolder.tv_projectfile_time.setText(list.get(position).get("addTime").toString());
        // Listeners are replaced on each bind. The delete handler reads userid and id at the
        // captured position only when its thread runs.
        viewHolder.btn_projectfile_delete.setOnClickListener(view -> {
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.setMessage("删除文档后 不可恢复 是否要进行删除文档的操作");
            builder.setTitle("您正在进行删除文档的操作");
            builder.setPositiveButton("确定", (dialog, which) -> {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deleteMould(list.get(position).get("userid").toString(),list.get(position).get("id").toString());
                    }
                }).start();
                dialog.dismiss();
            });
            builder.setNegativeButton("取消", (dialog, which) -> {
                dialog.dismiss();

            });
            builder.create().show();
        });
        viewHolder.btn_projectfile_down.setOnClickListener(view -> {
            String url = IMJConfig.HttpServer + "/pkgdoc/down";
            // Example: userid "u1" and id "7" request IMJConfig.HttpServer +
            // "/pkgdoc/down?userId=u1&id=7", and the file is saved under the row's name.
            downFile(url+"?userId="+list.get(position).get("userid").toString()+"&id="+list.get(position).get("id").toString(),list.get(position).get("name").toString());
        });
        return convertView;
    }

    public class ViewHolder {
        TextView tv_projectfile_name;
        TextView tv_projectfile_time;
        Button btn_projectfile_delete;
        Button btn_projectfile_down;
    }

    /**
     * Sends the delete request through AsyncHttpUtil.requestByPost and handles the reply in its
     * callback. It returns nothing, so the outcome is seen only through toasts and the list
     * callback.
     */
    public void deleteMould(final String delUserId, final String id) {
        IMJHttpArgs params = new IMJHttpArgs();
        params.put("delUserId", delUserId);
        params.put("id", id);
        String url = IMJConfig.HttpServer + "/pkgdoc/delete";
         AsyncHttpUtil.requestByPost(context, url, params, new AsyncHttpCallback() {
             @Override
             public void onResponse(String respondStr) {
                 try {
                     JSONObject jsonObject = new JSONObject(respondStr);
                     // Only the exact string "1" counts as success. A reply with no status field
                     // makes getString throw JSONException, so neither toast appears.
                     if (jsonObject.getString("status").equals("1")) {
                         // A Toast needs a Looper, so it is posted to the main looper.
                         new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, IMJResource.getString(R.string.deleteSuccess), Toast.LENGTH_SHORT).show());
                         upMouldData.onListNeedChanged();
                     } else {
                         new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, IMJResource.getString(R.string.delete_fail), Toast.LENGTH_SHORT).show());
                     }
                 } catch (JSONException e) {
                     // A reply that is not valid JSON, or has no status, ends here with no toast
                     // and no list refresh.
                     e.printStackTrace();
                 }
             }
         });

    }

    /**
     * 下载文件
     */
    public void downFile(final String downurl, final String fineanme) {
        // The download is started from a new thread, and AsyncDnldUtil reports through the
        // listener. Each outcome posts its toast to the main looper.
        Thread t = new Thread() {
            public void run() {
                 // Files go to IMJConfig.getDataPath for the current uid and are named by
                 // fineanme.
                 AsyncDnldUtil.get().downloadFile(downurl, IMJConfig.getDataPath(AppIMJEditor.getInst().getUid()),fineanme, new AsyncDnldUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "下载完成！！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onDownloading(int progress) {

                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "下载失败 请稍后重试!!!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        };
        t.start();
    }
}
