/*
 * Backs the list of package files the user can add, and uploads a row's file when its button is
 * pressed. getView labels each row by comparing its display name with its stored file name. The
 * button chooses the upload path by pkgfileType: type 1 goes to the document endpoint, and any
 * other type goes to the model endpoint. Both paths report through toasts and, on success, ask the
 * PkgAdapterCallback to refresh the list. The document path also stores the server's reply status
 * in the public status field.
 */
package com.selrabex.imjyinid.u_pkgproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IMJPkgFileAddAdapter extends BaseAdapter {
	private Context context;
	private List<BeanPkgFile> list;
	public PkgAdapterCallback pkgAdapterCallback;
	/**
	 * Status string from the last document upload reply; it is written from the OkHttp callback
	 * and then checked there.
	 */
	public  String status;

    public IMJPkgFileAddAdapter(List<BeanPkgFile> fileNameList, Context context, PkgAdapterCallback pkgAdapterCallback) {
		this.context = context;
		this.list = fileNameList;
		this.pkgAdapterCallback = pkgAdapterCallback;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pkgentity_docfile_item, null);
			holder = new ViewHolder();
			holder.tv_filename =(TextView) convertView.findViewById(R.id.tv_filename);
			holder.iv_fileimage=(ImageView) convertView.findViewById(R.id.iv_fileimage);
			holder.tv_status=(TextView) convertView.findViewById(R.id.tv_status);
			holder.btnupld=(Button) convertView.findViewById(R.id.btn_addmodel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BeanPkgFile file = list.get(position);
		holder.tv_filename.setText(file.showFileName);
		// A row whose display name equals its file name is labelled as the cloud copy; any other
		// row is labelled as local.
		if (file.showFileName.equals(file.fileName)) {
			holder.tv_status.setText("云端");
		}else {
			holder.tv_status.setText("本地");
		}
		holder.iv_fileimage.setImageResource(R.drawable.fileimage);
        // Each bind replaces the listener, so a recycled row uploads the item for its current
        // position, captured in file.
        holder.btnupld.setOnClickListener((view) -> {
            if (file.pkgfileType == 1) {
                postUpldDocFile(file.fileName, file.pkgid, file.versionid, file.userid);
            } else {
                postUpldModelLabelFile(file);
            }
        });

		return convertView;
	}

	/**
	 * Sends the file at bean.filePath to /pkgmodel/up, using the application instance as context.
	 * The identifiers go as separate form arguments, and the plain file name goes as the name.
	 */
	public void postUpldModelLabelFile(final BeanPkgFile bean)
	{
		IMJHttpArgs args = new IMJHttpArgs();
		args.put("filename", bean.fileName);
		args.put("pkgid", bean.pkgid);
		args.put("modelid", bean.modelid);
		args.put("itemid", bean.itemid);
		args.put("userid", bean.userid);

		String fileName = bean.fileName;
		File file = new File(bean.filePath);
		AsyncHttpUtil.requestByPostFile(AppIMJEditor.getInst(), IMJConfig.HttpServer + "/pkgmodel/up", file, fileName, args, new AsyncHttpCallback()
		{
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String errorcode = jsonObject.getString("code");
                    // Success means the reply's 'code' matches AsyncHttpUtil.OK_CODE. Otherwise
                    // the server's 'msg' is shown, which optString turns into an empty string when
                    // absent, and no refresh happens.
                    if (!AsyncHttpUtil.OK_CODE.equals(errorcode)) {
                        IMJToast.show(jsonObject.optString("msg"));
                        return;
                    }
                    IMJToast.show("添加成功");
                    // The callback is optional on this path; when it is null, the refresh is
                    // simply skipped.
                    if (pkgAdapterCallback != null) {
                        pkgAdapterCallback.onListNeedChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
	}

	/**
	 * Uploads the file named fileName from the current user's data directory to /pkgdoc/up with an
	 * empty parameter map. The name string joins fileName, pkgid, versionid and userid with '|',
	 * for example 'r.doc|7|2|12'. postFiles is invoked directly from the caller's thread, and the
	 * result arrives in the OkHttp callback.
	 */
	public void postUpldDocFile(final String fileName, final String pkgid, final String versionid, final String userid) {
        HashMap<String, String> params = new HashMap<String, String>();
        final String queryStr = fileName + "|" + pkgid + "|" + versionid + "|" + userid;

        OkHttpUtil.postFiles(IMJConfig.HttpServer + "/pkgdoc/up", new File(IMJConfig.getDataPath(AppIMJEditor.getInst().getUid()) + "/" + fileName), queryStr, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure and the status -1 show the same message.
                IMJToast.show("文档保存失败，请重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    status = jsonObject.getString("status");

                } catch (JSONException e) {
                    e.printStackTrace();
                    IMJToast.show("文档保存失败，请重试");
                    return;
                }

                // Codes -2, -3, -1 and 0 are errors with their own messages; every other status
                // counts as success.
                if (status.equals("-2")) {
                    IMJToast.show("表示用户未注册 请稍后重试");
                } else if (status.equals("-3")) {
                    IMJToast.show("文件名参数异常，禁止添加", Toast.LENGTH_SHORT);
                } else if (status.equals("-1")) {
                    IMJToast.show("文档保存失败，请重试");
                } else if (status.equals("0")) {
                    IMJToast.show("数据保存到数据库失败，请重试");
                } else {

                    IMJToast.show("添加成功");

                    // This path calls the callback without a null check, so the adapter must be
                    // built with a non-null callback before any document is uploaded.
                    pkgAdapterCallback.onListNeedChanged();
                }
            }
        });
    }

    /**
     * Holds a row's child views so that getView can rebind recycled rows without looking them up
     * again.
     */
    public class ViewHolder {
        TextView tv_filename;
        ImageView iv_fileimage;
        TextView tv_status;
        Button btnupld;

    }
}
