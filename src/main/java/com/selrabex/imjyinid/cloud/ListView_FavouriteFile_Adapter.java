/*
 * Shows the user's favourite templates with id, name, size and image, and runs the row actions
 * against the server. Deleting asks for confirmation, sends a request with userId and fileId, and
 * on success removes the bean from the caller's list and refreshes. Sharing and cancelling post to
 * the same share address with op "yes" or "no"; on a response they flip the bean's shared flag,
 * reset the paging cache and send MSG_PERSON_REFRESH, and that flag decides which of the share and
 * cancel buttons a row shows. Tapping the image downloads the template as xlsd and opens the
 * editor on a copy.
 */
package com.selrabex.imjyinid.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.net.AsyncDnldUtil;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJAsyncHttpClient;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.net.IMJHttpAsyncUtil;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import java.io.File;
import java.util.List;

public class ListView_FavouriteFile_Adapter extends BaseAdapter {
	private List<BeanModel> list;
	private Context context;
	/**
	 * Receives MSG_PERSON_REFRESH after share or cancel; it is used without a null check, so it
	 * must be non-null once those buttons are used.
	 */
	private Handler m_handler;

	/**
	 * context must be an Activity, since getView casts it to check isFinishing.
	 */
	public ListView_FavouriteFile_Adapter(List<BeanModel> fileNameList, Context context, Handler handler) {
		this.list = fileNameList;
		this.context = context;
		this.m_handler = handler;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_favourite_item, null);
			holder = new ViewHolder();
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
			holder.ib_delete = (ImageButton) convertView.findViewById(R.id.ib_delete);
			holder.ib_share = (ImageButton) convertView.findViewById(R.id.ib_share);
			holder.ib_sharecancel = (ImageButton) convertView.findViewById(R.id.ib_sharecancel);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//复用的视图也要绑定当前的位置
		holder.ib_delete.setOnClickListener((View v) -> deleteFile(position));

		holder.ib_share.setOnClickListener((View v) -> shareFile(position));

		holder.ib_sharecancel.setOnClickListener((View v) -> sharecancel(position));

		BeanModel beanModel = list.get(position);
		holder.tv_id.setText(beanModel.getModelId());
		holder.tv_name.setText(beanModel.getLabelName());
		holder.tv_size.setText(beanModel.getLabelsize());

		//-----------------------
		if (beanModel.shared == 0) {
			holder.ib_share.setVisibility(View.VISIBLE);
			holder.ib_sharecancel.setVisibility(View.INVISIBLE);
		} else {
			holder.ib_share.setVisibility(View.INVISIBLE);
			holder.ib_sharecancel.setVisibility(View.VISIBLE);
		}

		//-----------------------
		//下載編輯
		holder.iv_img.setOnClickListener((View v) -> {
			// The bean is read from the list by position at tap time, not captured when the row
			// was bound.
			dnldLabelAndNewEdit(list.get(position).getModelId(), list.get(position).getLabelName());
		});

		//------------------
		if (! ((Activity) context).isFinishing()) {
			Glide.with(context).asBitmap().load(beanModel.getLabelimgUrl()).into(holder.iv_img);
		}

		return convertView;
	}

	private void deleteFile(final int position) {
		BeanModel beanModel = list.get(position);

		String fileId = beanModel.getModelId();
		String fileName = beanModel.getLabelName();

		// YesNo returns the answer directly; a refusal returns before any request is sent.
		boolean isCfmDel = DialogPrompt.YesNo(String.format(context.getString(R.string.deleteLikeTip), fileName));
		if (! isCfmDel) {
			return;
		}

		final String urlfavouritedel = IMJConfig.urlfavouritedel;
		String userId = ((AppIMJEditor) IMJApplication.getApplication()).getEncryptUserId();
		// Delete passes its parameters in the query: urlfavouritedel?userId=<encrypted
		// id>&fileId=<model id>.
		String reqAddressInfo = urlfavouritedel + "?userId=" + userId + "&fileId=" + fileId;

		IMJHttpAsyncUtil imjAsyncUtil = new IMJHttpAsyncUtil();
		imjAsyncUtil.asyncRequest(reqAddressInfo, new IMJHttpAsyncUtil.RequestListener() {

			@Override
            public void onSuccess(String respondstr) {
				Clog.v("RESP:" + respondstr);
				IMJToast.show(context.getString(R.string.deleteSuccess));
                // Removal goes by the bean object, not by position, so the right row goes even if
                // positions shifted while the request ran. A failure only logs and leaves the list
                // unchanged.
                list.remove(beanModel);
				notifyDataSetChanged();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

			@Override
            public void onFailed(int failcode, String errmsg) {
				Clog.v("RESP_error:" + failcode + "->" + errmsg);
            }
		});
	}

	private void shareFile(int position) {
		BeanModel beanModel = list.get(position);

		String userId = AppIMJEditor.getInst().getEncryptUserId();
		String fileId = beanModel.getModelId();
		String fileName = beanModel.getLabelName();
		String msg = String.format(context.getString(R.string.doShareLabel), fileName);

		// Only a result of -1 goes on to share; any other value returns.
		int yesno =
		DialogShareFile.askShareFile(context, msg, context.getString(R.string.lib_t_confirm), context.getString(R.string.button_cancel));
		if (yesno != - 1)
			return;

		//开始分享，同时上传分类名称信息
		String category = DialogShareFile.shareType;
		// The category comes from DialogShareFile's static shareType after the dialog closes; an
		// empty value falls back to "未分类".
		if (IMJString.isEmpty(category)) {
			category = "未分类";
		}

		final String urlfavouriteshare = IMJConfig.urlfavouriteshare;

		IMJHttpArgs params = new IMJHttpArgs();
		params.put("userId", userId);
		params.put("fileId", fileId);
		params.put("category", category);
		// op "yes" shares; sharecancel posts the same fields to the same address with op "no".
		params.put("op", "yes");

		AsyncHttpUtil.requestByPost(context, urlfavouriteshare, params, new AsyncHttpCallback() {
            @Override
            public void onResponse(String data) {
				// The flag is set before the refresh message so rebuilt rows show the cancel
				// button, and the paging cache is reset so later page loads are not served the old
				// data.
				beanModel.shared = 1;
                IMJAsyncHttpClient.resetCacheModel();//重设所有分页缓存
                m_handler.sendEmptyMessage(IMJCloudFileActivity.MSG_PERSON_REFRESH);
            }
		});
	}

	private void sharecancel(final int position) {
		BeanModel beanModel = list.get(position);

		String userId = AppIMJEditor.getInst().getEncryptUserId();
		String fileId = beanModel.getModelId();
		String fileName = beanModel.getLabelName();
		String msg = String.format(context.getString(R.string.stopShareLabel), fileName);

		// Cancelling asks a plain yes/no prompt instead of the share dialog, so no category is
		// chosen.
		boolean isCfmDel = DialogPrompt.YesNo(msg);
		if (! isCfmDel) {
			return;
		}

		final String urlfavouriteshare = IMJConfig.urlfavouriteshare;

		IMJHttpArgs params = new IMJHttpArgs();
		params.put("userId", userId);
		params.put("fileId", fileId);
		params.put("category", "XXXX");
		params.put("op", "no");

		AsyncHttpUtil.requestByPost(context, urlfavouriteshare, params, new AsyncHttpCallback() {
            @Override
            public void onResponse(final String data) {
                IMJAsyncHttpClient.resetCacheModel();//重设所有分页缓存
				beanModel.shared = 0;
                m_handler.sendEmptyMessage(IMJCloudFileActivity.MSG_PERSON_REFRESH);
            }
		});
	}




	private static class ViewHolder {
        TextView tv_id;
		ImageView iv_img;
		TextView tv_name;
		TextView tv_size;
		ImageButton ib_delete,
		            ib_share,
		            ib_sharecancel;
    }


    /**
     * Builds the download URL from the user's encrypted uid and the model id and calls
     * downloadFile on the caller's thread; on success it posts to the main looper and opens the
     * editor on a copy with the "的拷贝" suffix and action "newcopy".
     */
    public void dnldLabelAndNewEdit(final String modelid, final String modelname) {
        final String userId = ((AppIMJEditor) IMJApplication.getApplication()).getUserInfo().getEncryptUid();
        final String urlfavouritedown = IMJConfig.urlfavouritedown + "?userId=" + userId + "&fileId=" + modelid;
        AsyncDnldUtil.get().downloadFile(urlfavouritedown, IMJConfig.getTempPath(), "__tmp.xlsd", new AsyncDnldUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(final File file) {
				new Handler(Looper.getMainLooper()).post(() -> {
					IMJToast.show(context.getString(R.string.DownloadFinish));

					Intent intent = new Intent(context, LabelEditActivity.class);
					intent.putExtra("from", context.getClass().getName());
					//------------------
					String name = modelname + "的拷贝";
					intent.putExtra("name", name);
					intent.putExtra("xmlpath", file.getAbsolutePath());//下載下來的xml路徑
					//--------------
					intent.putExtra("action", "newcopy");
					context.startActivity(intent);
                });
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed(Exception e) {
				// A failed download only shows a toast.
				new Handler(Looper.getMainLooper()).post(() -> IMJToast.show("下载失败 请稍后重试!!!"));
            }
        });
    }
}
