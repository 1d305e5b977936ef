/*
 * Shows selectable logo icons and returns the tapped one to the calling activity. Each icon is a
 * map with url and an optional name. Raster URLs load through Glide into a bitmap. URLs ending in
 * svg are read from an MD5-named file in the cache folder and rendered at 100 by 100; if that file
 * is absent, a download is started instead. Every loaded bitmap is stored back in the row's map
 * under img. A tap sends that bitmap as Base64 with type "logo" through setResult and finishes the
 * activity. Taps on rows whose image has not loaded are ignored.
 */
package com.selrabex.imjyinid.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.caverock.androidsvg.SVG;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.net.AsyncDnldUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class IconSelectAdapter extends BaseAdapter {

    private Context context;
    /**
     * The maps are changed by getView, which adds img. Each map needs a non-null url.
     */
    private List<Map<String,Object>> list;


    public IconSelectAdapter(List<Map<String, Object>> list, Context context) {
        this.context = context;
        this.list = list;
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

        ViewHolder viewHolder;
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_logoselect_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String url = list.get(position).get("url").toString();
        // The url is stored as the image view's tag so the asynchronous Glide callback can check
        // that the view still belongs to this row.
        viewHolder.iv_icon.setTag(url);
        if(!url.endsWith("svg")) {
            final ViewHolder holder = viewHolder;
            Glide.with(context).asBitmap()
                    .load(list.get(position).get("url"))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // If the view was recycled for another url before the load finished,
                            // the bitmap is not shown here, but it is still stored in the map
                            // below.
                            if (url.equals(holder.iv_icon.getTag())) {
                                holder.iv_icon.setImageBitmap(bitmap);
                            }
                            // The bitmap is saved even when not displayed, so a tap on this row
                            // can still return it.
                            list.get(position).put("img", bitmap);
                        }
                    });
        }else {
            // SVG icons are cached locally under an MD5 file name and rendered to a bitmap
            String cache = IMJConfig.getCachePath();
            // The MD5 of the url gives a fixed file name, so the same url always maps to the same
            // cache file.
            String fileName = IMJString.stringToMD5(url) + ".svg";
            String path = IMJConfig.getCachePath() + fileName;
            File femp = new File(path);
            if (!femp.exists()) {
                // The folder is created before the download starts. No image is set on this pass;
                // the svg renders on a later getView, once the file exists.
                IMJFile.createDir(IMJConfig.getCachePath());
                AsyncDnldUtil.dnldFile(context, url, cache, fileName);
            } else {
                try (InputStream s = new FileInputStream(femp)) {
                    SVG svg = SVG.getFromInputStream(s);
                    // The picture is always rendered into a 100 by 100 pixel bitmap. ARGB_8888
                    // keeps the transparency.
                    Picture pic = svg.renderToPicture(100, 100);
                    Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                    Canvas cas = new Canvas(bitmap);
                    pic.draw(cas);
                    viewHolder.iv_icon.setImageBitmap(bitmap);
                    list.get(position).put("img", bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If reading or parsing fails, the icon is cleared and img is left unset, so
                    // taps on this row are ignored.
                    viewHolder.iv_icon.setImageBitmap(null);
                }
            }
        }

        Object o = list.get(position).get("name");
        // The name is optional. When it is absent, the label is not touched.
        if(o!=null){
            viewHolder.tv_name.setText(o.toString());
        }

        viewHolder.ll_item.setOnClickListener(view -> {
            Bitmap img = (Bitmap)list.get(position).get("img");
            if (img == null) {
                return;
            }
            String base64 =IMJBitmap.bitmapToBase64(img,false);
            // The result intent is delivered only when the context is an Activity. Otherwise the
            // tap has no effect.
            Intent intent = new Intent();
            intent.putExtra("type","logo");
            intent.putExtra("bmp",base64);
            if(context instanceof Activity){
                ((Activity) context).setResult(Activity.RESULT_OK,intent);
                ((Activity) context).finish();
            }
        });

        return convertView;
    }

    /**
     * Caches the icon, name and clickable container of one row.
     */
    static class ViewHolder{
        ImageView iv_icon;
        TextView tv_name;
        LinearLayout ll_item;
    }

}
