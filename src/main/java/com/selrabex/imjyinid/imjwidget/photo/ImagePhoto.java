/*
 * Shows one photo in an inflated image-and-caption layout, taking it from a cached file or
 * downloading it. SetPhoto records the photo's keys, and refreshName builds a request URL from
 * them when none is given, plus an MD5-based local file name. Show then either decodes the cached
 * file or downloads, caches and displays the bitmap. Tapping the image opens DlgPhoto with the
 * same keys, directory and file, and passes this view to it through a static field.
 */
package com.selrabex.imjyinid.imjwidget.photo;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.net.AsyncDnldUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagePhoto extends LinearLayout{
	private static final String TAG = "ImagePhoto";
	private Context mContext;
	private ImageView mImg;
	private TextView mTv;
	/**
	 * Static, so every instance shares one cache directory; it stays null until a constructor
	 * finds AppIMJEditor, and saveLocal stores nothing while it is null.
	 */
	private static String picLocalDir;
	private String picLocalFile, picurl;
	/**
	 * Defaults used to build the URL until SetPhoto or the setters replace them.
	 */
	private String ghome = "_misc", gsubdir = "", gid = "999999", gname = "1001.jpg";
	private boolean gbUploaded = false;
	public ImagePhoto(Context context) {
		this(context,null);
	}
	
	/**
	 * 初始化背景，文字，字体大小，大小
	 * */
	public ImagePhoto(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		LayoutInflater.from(context).inflate(R.layout.imgphoto, this,true);
		
		isInEditMode();
		mImg = (ImageView) findViewById(R.id.widget_image_text_btn_Img);
		mTv = (TextView) findViewById(R.id.widget_image_text_btn_TV);
		mImg.setOnClickListener(ls);
		
		//属性
		TypedArray ta =  context.obtainStyledAttributes(attrs, R.styleable.ImagePhoto);
		int n = ta.getIndexCount();
		// Visits only attributes actually set in XML; each R.styleable.ImagePhoto index sets the
		// image background, its exact, minimum or maximum size, the caption, or the caption size
		// in pixels.
		for (int i = 0; i < n; i++) {
			int attr = ta.getIndex(i);
			if (attr == 0) {
				Drawable drawable = ta.getDrawable(attr);
				// setBackground exists only from API 16, so older devices use
				// setBackgroundDrawable.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
					mImg.setBackgroundDrawable(drawable);
				}else {
					mImg.setBackground(drawable);
				}
			}else if(attr == 6){
				// Setting both max and min to one value fixes the dimension.
				int width = ta.getDimensionPixelSize(attr, -1);
				mImg.setMaxWidth(width);
				mImg.setMinimumWidth(width);
			}else if(attr == 1){
				int height = ta.getDimensionPixelSize(attr, -1);
				mImg.setMaxHeight(height);
				mImg.setMinimumHeight(height);
			}else if(attr == 5){
				int width = ta.getDimensionPixelSize(attr, -1);
				mImg.setMinimumWidth(width);
			}else if(attr == 4){
				int minheight = ta.getDimensionPixelSize(attr, -1);
				mImg.setMinimumHeight(minheight);
			}else if(attr == 2){
				int maxheight = ta.getDimensionPixelSize(attr, -1);
				mImg.setMaxHeight(maxheight);
			}else if(attr == 3){
				int maxwidth = ta.getDimensionPixelSize(attr, -1);
				mImg.setMaxWidth(maxwidth);
			}else if(attr == 7){
				mTv.setText(ta.getText(attr));
			}else if(attr == 9){
				int textsize = ta.getDimensionPixelSize(attr, 15);
				mTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
			}
		}
		ta.recycle();
		// Looks the directory up only once for all instances.
		if ( picLocalDir == null ) {
			AppIMJEditor appIMJE = AppIMJEditor.getInst();
			if ( appIMJE != null ) {
				picLocalDir = appIMJE.getDir( "photo" );
			}
		}
	}
	
	public void SetPhoto( String naturl, String home, String id, String name ) {
		SetPhoto( naturl, home, id, "", name );
	}
	
	public void SetPhoto( String naturl, String home, String id, String subdir, String name ) {
		picurl = naturl;
		this.ghome = home;
		this.gid = id;
		this.gsubdir = subdir;
		this.gname = name;
		refreshName();
	}
	
	private void refreshName() {
		// A caller-given URL is kept and only an empty one is rebuilt, unescaped; the defaults
		// give "...?t=_misc&id=999999&d=&n=1001.jpg&u=".
		if ( IMJString.isEmpty( picurl ) ) {
			picurl = AppIMJEditor.getInst().getNetHome( "/getpic" ) + 
					"?t=" + ghome + "&id=" + gid + "&d=" + gsubdir + "&n=" + gname + "&u=";
		}
		// The cache name depends only on the final URL, so one URL always maps to one file.
		picLocalFile = IMJString.stringToMD5(picurl) + ".jpg";
	}
	
	OnClickListener ls = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.widget_image_text_btn_Img) {
				// If picurl is already set it is kept, so values changed through the setters reach
				// the extras but not the URL or file name.
				refreshName();
				Intent intent = new Intent(mContext, DlgPhoto.class); 
				Bundle extras = new Bundle(); 
				extras.putString("dir", picLocalDir);
				extras.putString("file", picLocalFile);
				extras.putString("url", picurl);
				extras.putString("home", ghome);
				extras.putString("id", gid);
				extras.putString("subdir", gsubdir);
				extras.putString("name", gname);
				// Needed because startActivity from a non-Activity context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtras(extras);
				// Static handoff that lets the dialog reach this view.
				DlgPhoto.pImgPhoto = ImagePhoto.this;
				mContext.startActivity(intent); 
			}
		}
	};
	
	@Override  
	public void refreshDrawableState() {  
	    super.refreshDrawableState();  
	    
	    isInEditMode();
	      
	    // 刷新背景的drawable状态  
	    final Drawable background = mImg.getBackground();  
	    Log.d(TAG, "drawable = " + background);  
	    // Only stateful drawables change with pressed or focused state.
	    if (background != null && background.isStateful()) {  
	        background.setState(getDrawableState());  
	    }  
	      
	    // 更新字体颜色 
	    final int newColor = mTv.getTextColors().getColorForState(getDrawableState(), 0);  
	    if (mTv.getCurrentTextColor() != newColor) {  
	        mTv.getPaint().setColor(newColor);  
	        mTv.invalidate();  
	    }  
	}

	/**
	 * maxw 0 decodes at full width and uses the cache when present.
	 */
	public void Show() {
		Show(false, 0);
	}
	
	public void Show(boolean bSync) {
		// Limits decoding to about 200 px wide.
		Show(bSync, 200);
	}
	
	public void Show(boolean bSync, int maxw) {
		File lf = new File(picLocalDir, picLocalFile);
		// Decodes locally when there is no URL, or when not forced to sync and the cache file
		// exists; otherwise downloads.
		if ( IMJString.isEmpty( picurl ) || !bSync && lf.exists() ) {
			String pf = lf.getPath();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// read only the image size to compute the sample size
			BitmapFactory.decodeFile(pf, opts);
			
			if ( maxw == 0 ) {
				maxw = opts.outWidth;
			}
			// Integer ratio, e.g. 800 px at maxw 200 gives 4; an image narrower than maxw gives 0,
			// which BitmapFactory treats as 1.
			opts.inSampleSize = (int) ((opts.outWidth * 1.0F) / maxw);
			opts.inJustDecodeBounds = false;
			Bitmap bmp = BitmapFactory.decodeFile(pf,opts); 
			if ( mImg != null ) {
				mImg.setImageBitmap(bmp);
			}
		} else {
			// Remembers which photo this download belongs to.
			final String dlFile = picLocalFile;
			AsyncDnldUtil.get().downloadBmp(picurl, new AsyncDnldUtil.OnDownloadBmpListener() {
				
				@Override
				public void onDownloadSuccess(Bitmap bmp) {
					// Drops the result if SetPhoto switched this view to another photo meanwhile,
					// so a late download cannot overwrite it or its cache.
					if ( !dlFile.equals( picLocalFile ) ) {
						return;
					}
					saveLocal( bmp );
					if ( mImg != null ) {
						mImg.setImageBitmap(bmp);
					}
				}
				
				@Override
				public void onDownloadFailed( Exception e ) {
				}
			});
		}
	}
	
	public void setImgViewResource(int resId){
		mImg.setImageResource(resId);
	}
	
	public void setImgViewResource(Bitmap bmp) {
		mImg.setImageBitmap(bmp);
	}
	
	public void setTextViewText(int resId){
		mTv.setText(resId);
	}
	
	public void setTextViewText(String str) {
		mTv.setText(str);
	}
	
	/**
	 * These setters do not recompute the URL or cache name.
	 */
	public void sethome( String home ) {
		this.ghome = home; 
	}
	
	public String gethome() {
		return this.ghome; 
	}
	
	public void setsubdir( String dir ) {
		this.gsubdir = dir; 
	}
	
	public String getsubdir() {
		return this.gsubdir; 
	}
	
	public void setgid( String id ) {
		this.gid = id; 
	}
	
	public String getgid() {
		return this.gid; 
	}
	
	public void setgname( String name ) {
		this.gname = name; 
	}
	
	public String getgname() {
		return this.gname; 
	}
	
	private void saveLocal( Bitmap bm ) {
		// Returns silently when there is no bitmap or directory, or when the directory cannot be
		// created.
		if ( bm == null || picLocalDir == null ) {
			return;
		}
		File dir = new File(picLocalDir);
		if (!dir.exists()) {
			if ( ! dir.mkdirs() ) {
				return;
			}
		}
		String pfile = picLocalDir + "/" + picLocalFile;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(pfile);
			// Quality 100 JPEG under the current cache name; errors are only printed.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally{
           try{ 
               if(out!=null){ 
                    out.flush(); 
                    out.close(); 
               } 
           }catch(IOException io){ 
               io.printStackTrace(); 
           } 
        } 
	}
	
	/**
	 * Only stored and returned here.
	 */
	public void setUploaded( boolean bUploaded ) {
		this.gbUploaded = bUploaded;
	}
	
	public boolean getUploaded() {
		return this.gbUploaded;
	}

	public String geturl() {
		return this.picurl;
	}
	
	/**
	 * The cache name follows only on the next refreshName.
	 */
	public void seturl( String url ) {
		this.picurl = url;
	}
}
