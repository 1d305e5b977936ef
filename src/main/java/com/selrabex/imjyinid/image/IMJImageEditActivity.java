/*
 * mBitmap starts as the global image. Each transform button replaces it with a transformed copy,
 * which is shown at once. The global is written only on confirm, so cancelling leaves it
 * unchanged.
 */
package com.selrabex.imjyinid.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEditorGlobal;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

/**
 * Edits the image of an image element: turn it a quarter left or right, or mirror it across or
 * up and down. The image comes in through IMJEditorGlobal.g_eleimage; confirming puts the edited
 * image back there, cancelling leaves it as it was.
 */
public class IMJImageEditActivity extends IMJTitleActivity {
    private ImageView ivImage;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleAndBackHome(R.string.image_edit);
        // Only the reference is taken; the global keeps pointing at the same image until confirm.
        mBitmap = IMJEditorGlobal.g_eleimage;
        ivImage = (ImageView) findViewById(R.id.iv_image_edit);
        ivImage.setImageBitmap(mBitmap);
        IMJView.setOnclicker(this, R.id.tv_rotate_left, onClicker);
        IMJView.setOnclicker(this, R.id.tv_rotate_right, onClicker);
        IMJView.setOnclicker(this, R.id.tv_flip_horz, onClicker);
        IMJView.setOnclicker(this, R.id.tv_flip_vert, onClicker);
        IMJView.setOnclicker(this, R.id.tv_image_cancel, onClicker);
        IMJView.setOnclicker(this, R.id.tv_image_confirm, onClicker);
    }

    private final View.OnClickListener onClicker = v -> {
        int id = v.getId();
        if (id == R.id.tv_image_confirm || id == R.id.tv_image_cancel) {
            // Confirm with no image is treated as a cancel.
            if (id == R.id.tv_image_confirm && mBitmap != null) {
                IMJEditorGlobal.g_eleimage = mBitmap;
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
            return;
        }
        // With no image, the transform buttons do nothing.
        if (mBitmap == null) {
            return;
        }
        // Each tap builds a fresh matrix and applies it to the current bitmap, so steps add up:
        // two right turns give a half turn, and two flips of the same kind undo each other.
        Matrix m = new Matrix();
        if (id == R.id.tv_rotate_left) {
            m.postRotate(-90);
        } else if (id == R.id.tv_rotate_right) {
            m.postRotate(90);
        } else if (id == R.id.tv_flip_horz) {
            m.postScale(-1, 1);
        } else if (id == R.id.tv_flip_vert) {
            m.postScale(1, -1);
        }
        // A quarter turn swaps the sides, so a 300x200 image becomes 200x300; the last argument
        // turns on filtering when the pixels are resampled.
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);
        ivImage.setImageBitmap(mBitmap);
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_imj_image_edit;
    }
}
