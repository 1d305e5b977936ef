/*
 * Binds a list of BeanModel rows to inflated item views and lets each row delete, share or toggle
 * a purchase mark on its model. getView inflates or reuses a row, caches its widgets in a
 * ViewHolder, and stores the row's current position there. The shared click listener reads that
 * position, so a recycled row acts on the model it now shows. Delete and share first ask through a
 * blocking yes/no prompt, then send an async HTTP request built from the encrypted user id and the
 * model id. Purchase toggles are passed to the caller through the optional Handler.
 */
package com.selrabex.imjyinid.cloud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.imjwidget.ImageNumView;
import com.selrabex.imjyinid.net.IMJHttpAsyncUtil;

import java.util.List;

public class ListView_InstanceFile_Adapter extends BaseAdapter {

    /**
     * Holds the caller's list object itself, not a copy, so the removal in deleteFile also changes
     * the caller's list.
     */
    private List<BeanModel> list;
    private Context context;

    /**
     * May be null; each message send checks it first, and a null handler only skips the
     * notification.
     */
    private Handler handler;

     public ListView_InstanceFile_Adapter(List<BeanModel> fileNameList, Context context, Handler handler) {
        list = fileNameList;
        this.context = context;
         this.handler = handler;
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
        // Row ids are plain positions, so a row's id changes when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so both click lambdas and the Glide callback can capture the holder of this row
        // view.
        final  ViewHolder holder;
         if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_favourite_item, null);
            holder = new ViewHolder();
            holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);

            // the view is recycled, so the current position is read from the holder
            View.OnClickListener listener = view -> {
                int i = view.getId();
                if (i == R.id.ib_delete) {
                    deleteFile(holder.position);
                } else if (i == R.id.ib_share) {
                    shareFile(holder.position);
                } else if (i == R.id.ib_purchase) {
                    // Toggles between 0 and 1. For example, purchased 3 becomes 0 and sends
                    // message 12 with the model id, while purchased 0 becomes 1 and sends message
                    // 11. The model is changed before the message is sent.
                    BeanModel cloud = list.get(holder.position);
                    if(cloud.getPurchased() > 0)
                    {
                        cloud.setPurchased(0);
                        if(handler != null) {
                            Message msg = new Message();
                            msg.what = 12;
                            msg.obj = cloud.getModelId();
                            handler.sendMessage(msg);
                        }
                    } else {
                        cloud.setPurchased(1);
                        if(handler != null) {
                            Message msg = new Message();
                            msg.what = 11;
                            msg.obj = cloud.getModelId();
                            handler.sendMessage(msg);
                        }
                    }
                    // Assumes the ib_purchase view is an ImageNumView; its number is set from the
                    // value after the toggle.
                    ImageNumView image = (ImageNumView) view;
                    image.setNum(cloud.getPurchased());
                }
            };
            IMJView.setOnclicker(convertView,R.id.ib_delete, listener);
            IMJView.setOnclicker(convertView,R.id.ib_share, listener);
            IMJView.setOnclicker(convertView,R.id.ib_sharecancel, listener);
            IMJView.setOnclicker(convertView,R.id.ib_purchase, listener);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, both for new and for reused views, so the listener and the Glide
        // callback compare against the row now shown.
        holder.position = position;
        BeanModel cloud = list.get(position);
        holder.tv_id.setText(cloud.getModelId());
        holder.tv_name.setText(cloud.getLabelName());
        holder.tv_size.setText(cloud.getLabelsize());



        // Set again on every bind, so this listener captures the current position directly rather
        // than reading it from the holder.
        holder.iv_img.setOnClickListener(view -> {
            BeanModel temp = list.get(position);

            // The bitmap from the load below is handed to the editor together with the row's model;
            // before that load has finished there is none, and the editor opens without it.
            Bitmap bitmapt = holder.iv_img.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable)holder.iv_img.getDrawable()).getBitmap() : null;

            IMJEditNewLabel.doEditNew(context, temp, bitmapt,2, 5, 3, 1);
        });


        // Loads start only while the activity is not finishing; the cast needs context to be an
        // Activity.
        if(!((Activity)context).isFinishing()){
            Glide.with(context).asBitmap().load(cloud.getLabelimgUrl()).into(holder.iv_img);
            // A row view reused for another position while the load ran ignores the result. For
            // example, a request made at position 2 whose view now shows position 7 fails the
            // check, so the newer image stays.
            Glide.with(context).asBitmap().load(cloud.getLabelimgUrl()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if (holder.position == position) {
                        holder.iv_img.setImageBitmap(resource);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Asks for confirmation, then requests deletion on the server. Only a successful response
     * removes the model locally and refreshes the rows.
     */
    private void deleteFile(final int position)
    {
        final BeanModel cloud = list.get(position);
        final String id = cloud.getModelId();
        final String name = cloud.getLabelName();

        String prompt = String.format(context.getString(R.string.deleteLikeTip), name);

        // The answer comes back synchronously; a false answer ends the method before any request
        // is made.
        boolean ret =  DialogPrompt.YesNo(prompt);

        if(!ret)  return;

        String userId = ((AppIMJEditor) IMJApplication.getApplication()).getEncryptUserId();

        String geturl = IMJConfig.urlfavouritedel+"?userId="+userId+"&fileId="+id;
        IMJHttpAsyncUtil jsonForpost = new IMJHttpAsyncUtil();
        jsonForpost.asyncRequest(geturl, new IMJHttpAsyncUtil.RequestListener() {
            @Override
            public void onSuccess(String respondstr) {
                Clog.v("RESP:" + respondstr);
                String imjString = String.format(context.getString(R.string.CollectionIsDeleted), name);
                IMJToast.show(imjString);
                // Removes by object rather than by index, so it still finds the model if positions
                // shifted while the request was running.
                list.remove(cloud);
                notifyDataSetChanged();
            }
            @Override
            public void onFailed(int failcode, String message) {
                // A failed delete is only logged; the list and rows stay unchanged.
                Clog.v("RESP_error:" + failcode+"->"+message);

            }
            @Override
            public void onProgress(long progress, long total) {

            }
        });
    }

    /**
     * Builds the share URL from the encrypted user id and model id, asks for confirmation, then
     * sends it. The result is only logged and nothing in the list changes.
     */
    private void shareFile(int position)
    {
        String id;
        String userId = ((AppIMJEditor)IMJApplication.getApplication()).getEncryptUserId();

        BeanModel cloud = list.get(position);
        id = cloud.getModelId();

        String name = cloud.getLabelName();

        String geturl = IMJConfig.urlfavouriteshare+"?userId="+userId+"&fileId="+id;

        String prompt = "要分享标签"+name+"吗？";
        boolean ret =  DialogPrompt.YesNo(prompt);
        if(!ret)  return;

        IMJHttpAsyncUtil jsonForpost = new IMJHttpAsyncUtil();
        jsonForpost.asyncRequest(geturl, new IMJHttpAsyncUtil.RequestListener() {
            @Override
            public void onSuccess(String respondstr) {
                Clog.v("RESP:" + respondstr);
            }
            @Override
            public void onFailed(int failcode, String message) {
                Clog.v("RESP_error:" + failcode+"->"+message);

            }
            @Override
            public void onProgress(long progress, long total) {

            }
        });
    }


    public static class ViewHolder {
        TextView tv_id;
        ImageView iv_img;
        TextView tv_name;
        TextView tv_size;
        /**
         * Position of the item this row view currently shows; it is rewritten on each bind.
         */
        int position;
    }
}
