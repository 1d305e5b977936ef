/*
 * Backs a list of model-item file rows and uploads package files to the server. getView fills each
 * recycled row from a BeanPkgModelItemFile. postFile and postProjectFile send a file as multipart,
 * with the file's identifiers joined by '|' into one name string. Both upload methods write the
 * server's reply status into the public status field from their network callbacks. After a
 * successful upload, postProjectFile asks the PkgAdapterCallback to reload the list, and results
 * reach the user through toasts.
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

import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.net.OkHttpUtil;
import com.selrabex.imjyinid.u_pkgproject.PkgAdapterCallback;
import com.selrabex.imjyinid.u_pkgproject.bean.BeanPkgFile;
import com.selrabex.imjyinid.u_pkgproject.bean.BeanPkgModelItemFile;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IMJPkgEntityModelItemFileAdapter extends BaseAdapter {
	private Context context;
	private List<BeanPkgModelItemFile> list;
	/**
	 * Last status string returned by the server from either upload method. It is written from
	 * network callbacks, so it holds whichever reply arrived last, and it stays unchanged when
	 * postProjectFile cannot parse a reply.
	 */
	public String status;
	/**
	 * Notified through onListNeedChanged only after postProjectFile receives a success status.
	 */
	public PkgAdapterCallback upMouldData;

	public IMJPkgEntityModelItemFileAdapter(List<BeanPkgModelItemFile> fileNameList, Context context, PkgAdapterCallback upMouldData) {
		this.context = context;
		this.list = fileNameList;
		this.upMouldData = upMouldData;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Child views are inflated and cached only for a fresh row; a recycled convertView already
		// carries its ViewHolder in the tag, so findViewById is not repeated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pkgentity_modelitemfile_item, null);
			holder = new ViewHolder();
            holder.tv_filename = convertView.findViewById(R.id.tv_show_upfile_name);
            holder.tv_printtimes = convertView.findViewById(R.id.tv_printtimes);
            holder.btn_addmodel =convertView.findViewById(R.id.btn_addmodel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        final BeanPkgModelItemFile file = list.get(position);
        // The name view shows the item's printer field, and the second view shows its url field.
        holder.tv_filename.setText(file.printer);
        holder.tv_printtimes.setText(file.url);

        holder.btn_addmodel.setOnClickListener((view) -> {
        });

		return convertView;
	}

    public static class ViewHolder {
        TextView tv_filename;
        TextView tv_printtimes;
        Button btn_addmodel;
    }

	/**
	 * Uploads the local file at bean.filePath to /pkgmodel/up with no extra form arguments, so all
	 * identifiers travel in the name string.
	 */
	public void postFile(final BeanPkgFile bean) {
		IMJHttpArgs args = new IMJHttpArgs();
		// Joins the identifiers in a fixed order; for example, fileName 'a.pdf', pkgid '7',
		// entityid '3' and userid '12' give 'a.pdf|7|3|12'.
		String fileName = bean.fileName + "|" + bean.pkgid + "|" + bean.entityid + "|" + bean.userid;
		File file = new File(bean.filePath);
		AsyncHttpUtil.requestByPostFile(context, IMJConfig.HttpServer + "/pkgmodel/up", file, fileName, args, new AsyncHttpCallback() {
            @Override
            public void onResponse(String response) {
                Cjson cjson = new Cjson(response);

                status = cjson.getStr("status");

                // Only the status '1' counts as success; every other value shows the failure toast
                // and logs the server's message.
                if (!status.equals("1")) {

                    // Toasts are posted to the main looper, so they are shown on the UI thread
                    // whichever thread runs this callback.
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "添加失败 请稍后重试", Toast.LENGTH_SHORT).show());
                    Clog.v(cjson.getStr("msg"));
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show());
                }

            }
        });
	}

	/**
	 * Uploads the file named fileName from the current user's data directory to /pkgdoc/up, with
	 * an empty parameter map. The name string is fileName, projectid, version and userId joined by
	 * '|'.
	 */
	public void postProjectFile(final String fileName, final String projectid, final String version, final String userId) {
		// The request is started from a new thread and its result arrives later in the OkHttp
		// callback, so the method returns before the upload finishes.
		new Thread(() -> {
            HashMap<String, String> params = new HashMap<String, String>();
            OkHttpUtil.postFiles(IMJConfig.HttpServer + "/pkgdoc/up", new File(IMJConfig.getDataPath(AppIMJEditor.getInst().getUid()) + "/" + fileName), fileName + "|" + projectid + "|" + version + "|" + userId, params, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    IMJToast.show("添加失败 请稍后重试");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once as a string. A reply that is not JSON or has no
                    // 'status' shows the failure toast and leaves the status field unchanged.
                    String json = response.body().string();
                    String replyStatus;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        replyStatus = jsonObject.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        IMJToast.show("添加失败 请稍后重试");
                        return;
                    }
                    status = replyStatus;

                    // Codes -2, -3, -1 and 0 each map to their own error message. Any other value,
                    // for example '1' or '5', is treated as success and triggers a list reload.
                    if (replyStatus.equals("-2")) {
                        IMJToast.show("表示用户未注册 请稍后重试");
                    } else if (replyStatus.equals("-3")) {
                        IMJToast.show("文件名参数异常，禁止添加");
                    } else if (replyStatus.equals("-1")) {
                        IMJToast.show("文档保存失败，请重试");
                    } else if (replyStatus.equals("0")) {
                        IMJToast.show("数据保存到数据库失败，请重试");
                    }else{
                        IMJToast.show("添加成功");
                        upMouldData.onListNeedChanged();
                    }
                }
            });
        }).start();
	}
}
