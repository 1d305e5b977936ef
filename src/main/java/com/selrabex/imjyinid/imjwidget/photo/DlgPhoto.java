/*
 * Activity that lets the user take or pick one photo, keeps it as a single local JPEG, and uploads
 * it or downloads it again. Before starting it, the caller must set the static pImgPhoto and pass
 * dir, file, url and the upload keys as intent extras. onCreate reads these and shows the stored
 * file, or downloads it from the url when the file is missing. Camera and gallery results arrive
 * in onActivityResult. Each one writes picLocalDir/picLocalFile and copies the image into
 * pImgPhoto and the title ImageView. Uploads send that same file, and downloads overwrite it.
 */
package com.selrabex.imjyinid.imjwidget.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjpermission.IMJPermissionCamera;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.net.AsyncImageDownloaderCallBack;
import com.selrabex.imjyinid.net.AsyncImageDownloaderTask;
import com.selrabex.imjyinid.net.AsyncImageUploaderCallBack;
import com.selrabex.imjyinid.net.AsyncImageUploaderTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DlgPhoto extends Activity{
	/**
	 * Set by the caller before launching; the result and upload handlers use it without a null
	 * check.
	 */
	public static ImagePhoto pImgPhoto = null;	//公用的,由创建者设置

    public static final int PHOTO_TAKE_CODE = 0;
    private final String IMAGE_TYPE = "image/*";
    public static final int PHOTO_SELECT_CODE = 100;

	/*创建者在前一个页面设置好下面参数*/
    private String picLocalDir ;
    /**
     * Used only when no extras are passed; otherwise onCreate replaces it.
     */
    private String picLocalFile = "1001.jpg";
    private String picurl;
    
    /**
     * Read from the "home", "id", "subdir" and "name" extras, each defaulting to an empty string,
     * and passed unchanged to the uploader.
     */
    private String ghome;
    private String gid;
    private String gsubdir;
    private String gname;

    private ImageView mimg;
    
	/**
	 * One click handler serves all five buttons and dispatches on the view id.
	 */
	View.OnClickListener ls = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.dlgphoto_take)
			{
				// The capture intent starts only when camera permission is already held; otherwise
				// a toast is shown and nothing else happens.
				if (IMJPermissionCamera.hasCameraPerm(IMJApplication.getCurrentActivity())){
					Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(takeIntent, PHOTO_TAKE_CODE);
				}
				else{
					IMJToast.show("需要拍照权限");
				}
			}
			else if (id == R.id.dlgphoto_select)
			{
				Intent selectIntent = new Intent(Intent.ACTION_GET_CONTENT);
				selectIntent.setType(IMAGE_TYPE);
				startActivityForResult(selectIntent, PHOTO_SELECT_CODE);
			}
			else if (id == R.id.dlgphoto_upld)
			{
				/*开始上传*/
                AsyncImageUploaderTask myupldtask = new AsyncImageUploaderTask(picLocalDir + "/" + picLocalFile ,ghome,gid,gsubdir,gname,"",myupldcallback);
                // Uploads whatever file sits at picLocalDir/picLocalFile, so a take or select must
                // have written it first; the reply goes to myupldcallback.
                myupldtask.execute();
			}
			else if (id == R.id.dlgphoto_dnld)
			{
				// Forces a fresh download from picurl even when the local file exists.
				Show(true);
			}
			else if (id == R.id.dlgphoto_quit)
			{
				finish();
			}
		}
	};
	
	AsyncImageUploaderCallBack myupldcallback = new AsyncImageUploaderCallBack(){
        public void back(String result) {
        	// Success means the reply contains "OK" anywhere; only then is pImgPhoto marked
        	// uploaded and given picurl, while the prompt shows the reply in every case.
        	if(result.contains("OK")){
        		pImgPhoto.setUploaded(true);
        		pImgPhoto.seturl(picurl);
        	}
        	DialogPrompt.Prompt(DlgPhoto.this, "上传"+result);
        }
	};
	AsyncImageDownloaderCallBack dnldcallback = new AsyncImageDownloaderCallBack(){
        public void back(Bitmap bmp) {
        	// Displays the downloaded bitmap and re-encodes it over the local file, so a later
        	// Show(false) finds it on disk.
        	if(mimg!=null){
        		mimg.setImageBitmap(bmp);
        		saveBmpToSd(bmp);
        	}
        }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_photo);
        Bundle bundle = getIntent().getExtras();
        // Without extras, picLocalDir, picurl and the upload keys stay null and the file name
        // stays "1001.jpg".
        if(bundle != null){
        	picLocalDir = bundle.getString("dir");
        	picLocalFile = bundle.getString("file");
        	picurl = bundle.getString("url");
        	ghome = bundle.getString("home","");
        	gid = bundle.getString("id","");
        	gsubdir = bundle.getString("subdir","");
        	gname = bundle.getString("name","");
        }

        mimg = (ImageView)findViewById(R.id.dialog_title_image);

		IMJView.setOnclicker(DlgPhoto.this, R.id.dlgphoto_take, ls);
		IMJView.setOnclicker(DlgPhoto.this, R.id.dlgphoto_select, ls);
		IMJView.setOnclicker(DlgPhoto.this, R.id.dlgphoto_upld, ls);
		IMJView.setOnclicker(DlgPhoto.this, R.id.dlgphoto_dnld, ls);
		IMJView.setOnclicker(DlgPhoto.this, R.id.dlgphoto_quit, ls);

		// On first display the cached file is used if present; a download happens only when it is
		// missing.
		Show(false);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are routed by request code alone; a null data intent is only logged, and nothing
		// else changes.
		switch (requestCode) {
		case PHOTO_TAKE_CODE:
			if (data == null) {
                Clog.v("拍照：空指针");
			}
			else
			{
				afterPhotoTake(data);
			}
			break;
		case PHOTO_SELECT_CODE:
            if (data == null) {
            	Clog.v("相册：空指针");
			}
			else
			{
				afterPhotoSelect(data);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 拍照完成
	 *
	 * @param data
	 */
	public void afterPhotoTake(Intent data) {
		// SD卡不可用，退出
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Clog.v("SDcard 此时不可用（写）.");
			return;
		}
		// Reads the camera's bitmap from the "data" extra; if it is absent, the method returns
		// before writing any file.
		Bitmap bitMap = (Bitmap) data.getExtras().get("data");
		if(bitMap!=null){
			mimg.setImageBitmap(bitMap);
			pImgPhoto.setImgViewResource(bitMap);
		}
		else
		{
			return;
		}
		
		String dirpath = picLocalDir + "/";
		File dir = new File(picLocalDir);
		if(!dir.exists()) dir.mkdirs();
		String picpath = dirpath + picLocalFile;
		try {
            FileOutputStream fos = null;
            fos= new FileOutputStream(picpath);
            // Encodes at the top JPEG quality of 100, replacing any earlier picture at this path.
            bitMap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            pImgPhoto.setTextViewText("拍照成功");
            fos.flush();
            fos.close();
		} catch (Exception e) {
			// A write failure is shown as the exception message in pImgPhoto's text instead of
			// being rethrown.
			pImgPhoto.setTextViewText(e.getMessage());
		}
	}
	
	/**
	 * 选中相册中的图片
	 * 
	 * @param data
	 */
	public void afterPhotoSelect(Intent data) {
		if (data == null) {
			return;
		}
        Bitmap bitMap = null;
		String dirpath = picLocalDir + "/";
		String picpath = dirpath + picLocalFile;//存到自己app的路径
		ContentResolver resolver = getContentResolver();
		try {
			// 获得uri
			Uri originalUri = data.getData();
			// 这里可能得到相关的图片
			bitMap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
			// A path exists only when the provider exposes the DATA column; copying that file
			// keeps the original bytes without re-encoding them.
			String path = getRealPathFromURI(originalUri);
			if(path!=null){
				File dir = new File(picLocalDir);
				if(!dir.exists()) dir.mkdirs();
				/*把图片拷贝过来,保持原质量 */
		        FileOutputStream fos = null;
				FileInputStream fis = null;
				try {
				fos = new FileOutputStream(picpath);
				fis = new FileInputStream(path);
				int byteRead = 0;                        
				byte[] bytes = new byte[512];
				// Copies in 512-byte chunks until read returns -1; a 1300-byte file, for example,
				// takes writes of 512, 512 and 276.
				while(true){
				  byteRead = fis.read(bytes);/*一次512字节读*/
				  if(byteRead!=-1){
				    fos.write(bytes, 0, byteRead);/*写到本地*/
					}
				  else
				  {
				    break;
				  }
				}
				} finally {
					// The nested finally closes the output stream even if closing the input stream
					// throws.
					try {
						if (fis != null) fis.close();
					} finally {
						if (fos != null) fos.close();
					}
				}
			}
			else
			{
				/*拿不到文件路径时直接保存bitmap*/	        	
                if(bitMap!=null){
                	saveBmpToSd(bitMap);
                }
			}
	        // Reached after either the copy or the fallback save; an IOException from any step
	        // skips this and shows its message instead.
	        pImgPhoto.setTextViewText("成功");
			
		} catch (IOException e) {
			pImgPhoto.setTextViewText(e.getMessage());
		}
		// The bitmap is displayed whenever one was decoded, even if storing it failed.
		if(bitMap!=null){
			mimg.setImageBitmap(bitMap);
			pImgPhoto.setImgViewResource(bitMap);
		}
		
		
	}
    /**
     * 通过uri获取文件的绝对路径
     * @param contentUri
     * @return
     */
    @SuppressWarnings("deprecation")
	private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(DlgPhoto.this, contentUri, proj, 
                            null, null, null);
        // Calling loadInBackground directly runs the query synchronously on the current thread.
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) return null;
        try {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // Returns null when the column is absent or there are no rows; the finally block
            // closes the cursor on every path.
            if (column_index < 0 || !cursor.moveToFirst()) return null;
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }
    
    public void Show(boolean reload){

		String picpath = picLocalDir + "/" + picLocalFile;
		File pic = new File(picLocalDir , picLocalFile);
		
		if(!reload&&pic.exists()){
			long time_start = System.currentTimeMillis();
		    BitmapFactory.Options options = new BitmapFactory.Options(); 
		    options.inJustDecodeBounds = true;
		    // 只读取尺寸,用于计算缩放比例
		    BitmapFactory.decodeFile(picpath,options);
		    // Targets a width of about 200 px: a 1000 px image gives 5, and anything under 200 px
		    // gives 0, which the decoder treats as no downsampling.
		    int wSample = (int)(options.outWidth*1.0/200);
		    options.inSampleSize = wSample;
		    options.inJustDecodeBounds = false;
		    Bitmap bmpSmall = BitmapFactory.decodeFile(picpath,options);
			if(mimg!=null) mimg.setImageBitmap(bmpSmall);
			Clog.v("显示图片时间:" + (System.currentTimeMillis() - time_start));
		}
    	else
    	{
			// Also reached when the file is missing, not only on reload; the bitmap arrives in
			// dnldcallback.
			Clog.v("从"+picurl+"重新下载图片");
			AsyncImageDownloaderTask mydndltask = new AsyncImageDownloaderTask(dnldcallback);
			mydndltask.execute(picurl);
		}
    	
    }

	private void saveBmpToSd(Bitmap bm){
		if (bm == null) {
			return;
		}
		File dir = new File(picLocalDir);
		 // mkdir creates only the last directory level, so the method returns when the parent of
		 // picLocalDir does not exist.
		 if (!dir.exists() && !dir.mkdir()) {
             Clog.v("目录"+picLocalDir+"无法创建");
			 return;
		 }
		 String picpath = picLocalDir + "/" + picLocalFile;
		 //文件路径全路径
		 //将要保存图片的路径
		 FileOutputStream bos = null;
		 // FileNotFoundException is only printed; the finally block still flushes and closes any
		 // stream that was opened.
		 try {
			 bos = new FileOutputStream(picpath);
			 bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		 } catch (FileNotFoundException e) {
			 e.printStackTrace();
		 }finally{
			 if (bos!=null) {
				 try {
					 bos.flush();
					 bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			 }
		 }
	}
}
