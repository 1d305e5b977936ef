/*
 * Shows an image in a dialog with cancel, download and, for names ending in ".xlsd", delete
 * actions. Show stores uid, filename and the handler in fields, builds the dialog, and fills the
 * image in one of three ways chosen by type: from a bitmap, from ImageLoader, or from an HTTP
 * response holding base64 text. A shared click listener reads those fields, so Show must run
 * before any button is used. Download and a successful delete both end by sending message 0 to the
 * handler, and delete first asks for confirmation.
 */
package com.selrabex.imjyinid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;

public class DialogImageView {
	private String uid;
	private String filename;
	private Handler handler;
	/**
	 * Created anew in each Show call; Hide and the click handlers act on the most recent one.
	 */
	private Dialog dlg=null;

	public void Hide() {
		dlg.dismiss();
	}
	public void Show(final Context context,int type,Bitmap id,String url,String uid, String filename,Handler hand) {
		this.uid = uid;
		this.filename = filename;
		this.handler = hand;
		LayoutInflater inflater = LayoutInflater.from(context);
		View viewDialog = inflater.inflate(R.layout.imageviewdialog, null);
		IMJView.setOnclicker(viewDialog,R.id.btncancel,onClicker);
		IMJView.setOnclicker(viewDialog,R.id.btndnld,onClicker);
		IMJView.setOnclicker(viewDialog,R.id.btndelete,onClicker);
		View btdelete = viewDialog.findViewById(R.id.btndelete);
		// Delete shows for a name like "plan.xlsd"; a null name or "photo.png" hides it.
		btdelete.setVisibility( filename==null||filename.endsWith(".xlsd")==false  ? View.GONE : View.VISIBLE);
		final ImageView imageView = (ImageView) viewDialog.findViewById(R.id.imageView1);
		dlg = new Dialog(context, R.style.dialog);
		dlg.setContentView(viewDialog);
		dlg.show();
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(true);
		// type 0 uses the given bitmap, 1 lets ImageLoader fetch url, and any other value
		// downloads url and decodes the body as base64 text.
		switch(type){
            case 0:
                imageView.setImageBitmap(id);
                break;
		    case 1:
                ImageLoader.getInstance().displayImage(url,imageView);
		        break;
		    default:
        		AsyncHttpClient client = new AsyncHttpClient();
        		client.get(url,  new AsyncHttpResponseHandler() {
        			// 加载图片
        			@Override
        			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        				// The body is read as text in the platform default charset; a decode error
        				// is printed and the view keeps whatever it showed before.
        				String base64img = new String(responseBody);
        				Bitmap bitmap;
        				try {
        					bitmap = IMJBitmap.base64ToBitmap(base64img);
        					imageView.setImageBitmap(bitmap);
        				} catch (final Exception e) {
        					e.printStackTrace();
        				}
                    }
        			// 访问失败
        			@Override
        			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        			    
        			}

        		});
		        break;
		}
	}

	View.OnClickListener onClicker = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.btncancel:
				dlg.cancel();
				break;
			case R.id.btndelete:
				doDelete(arg0.getContext(), uid,filename);
				break;
			case R.id.btndnld:
				dlg.cancel();
				// Message 0 carries no arguments; the same message follows a successful delete.
				handler.sendEmptyMessage(0);
				break;
			}
		}
	};

	private void doDelete( Context context, final String uid,
			final String filename) {
		AlertDialog.Builder builder = new AlertDialog.Builder (context);
		builder.setTitle(R.string.system_prompt);
		builder.setMessage(R.string.Sure_to_delete_it);
		builder.setNeutralButton(R.string.lib_t_cancel, null);
		// Confirm sits on the negative button and cancel on the neutral one; only confirm sends
		// the request.
		builder.setNegativeButton(R.string.lib_t_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						AsyncHttpClient client = new AsyncHttpClient();
						// uid and filename are URL-encoded, so spaces or '&' in a name cannot
						// split the query.
						client.get(
								"http://cloud.example/prod-api?action=deletexlsd&uid="
										+ Uri.encode(uid) + "&name=" + Uri.encode(filename),
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int arg0,
											Header[] arg1, byte[] arg2) {
										// The image dialog is closed only on success; a failure
										// leaves it open and shows a toast.
										dlg.dismiss();
										IMJToast.show(R.string.delete_sucess, 1);
										handler.sendEmptyMessage(0);
									}

									@Override
									public void onFailure(int arg0,
											Header[] arg1, byte[] arg2,
											Throwable arg3) {
										IMJToast.show(R.string.delete_fail, 1);
									}

								});

					}
				});
		builder.show();
	}
}
