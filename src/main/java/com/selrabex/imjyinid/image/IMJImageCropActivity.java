package com.selrabex.imjyinid.image;

import android.os.Bundle;
import android.view.View;

import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjimagecrop.CropImageView;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEditorGlobal;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

/**
 * Crops the image of an image element. The image comes in through IMJEditorGlobal.g_eleimage;
 * confirming puts the part under the crop window back there, cancelling leaves it as it was.
 */
public class IMJImageCropActivity extends IMJTitleActivity {
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleAndBackHome(R.string.image_crop);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        cropImageView.setImageBitmap(IMJEditorGlobal.g_eleimage);
        IMJView.setOnclicker(this, R.id.tv_image_cancel, onClicker);
        IMJView.setOnclicker(this, R.id.tv_image_confirm, onClicker);
    }

    private final View.OnClickListener onClicker = v -> {
        if (v.getId() == R.id.tv_image_confirm && IMJEditorGlobal.g_eleimage != null) {
            IMJEditorGlobal.g_eleimage = cropImageView.getCroppedImage();
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_imj_image_crop;
    }
}
