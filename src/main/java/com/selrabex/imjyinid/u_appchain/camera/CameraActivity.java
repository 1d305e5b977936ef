package com.selrabex.imjyinid.u_appchain.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.scan.camera.ScanCamera;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_appchain.bean.AppChainGlobal;

import java.io.File;

/**
 * Takes a photo and hands it to PictureCropActivity, which sends the cropped picture on to the
 * record editor. The picture is the camera's frame; when the camera gives none, nothing is taken.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The outline drawn over the preview to frame the object.
     */
    public enum MongolianLayerType {
        IDCARD_POSITIVE
    }

    private final ScanCamera camera = new ScanCamera();
    private Bitmap m_frame;

    /**
     * Opens the camera for requestCode. With finishCaller the calling screen is closed, as when a
     * photo is taken again from scratch.
     */
    public static void startCamera(Activity activity, int requestCode, MongolianLayerType type, boolean finishCaller) {
        Intent intent = new Intent(activity, CameraActivity.class);
        activity.startActivityForResult(intent, requestCode);
        if (finishCaller) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appchain_camera);
        IMJView.setOnclicker(this, R.id.iv_shutter, this);
        IMJView.setOnclicker(this, R.id.iv_close, this);
        m_frame = camera.takeFrame();
        if (m_frame != null) {
            ((ImageView) findViewById(R.id.iv_preview)).setImageBitmap(m_frame);
        }
    }

    @Override
    protected void onDestroy() {
        camera.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_shutter:
                takePicture();
                break;
            case R.id.iv_close:
                finish();
                break;
            default:
                break;
        }
    }

    private void takePicture() {
        m_frame = camera.takeFrame();
        if (m_frame == null) {
            IMJToast.show("相机没有画面");
            return;
        }
        String path = new File(AppChainGlobal.getPicsPath(), "camera.jpg").getAbsolutePath();
        if (!IMJBitmap.saveBitmap(m_frame, path)) {
            IMJToast.show("照片未保存");
            return;
        }
        Clog.v("拍照：" + path);
        Intent intent = new Intent(this, PictureCropActivity.class);
        intent.putExtra("path", path);
        startActivity(intent);
        finish();
    }
}
