// Stand-in for uCrop's crop screen (see UCrop): shows the source picture inside the crop frame,
// which starts as the whole picture; "裁剪" writes the framed part as JPEG to the output uri and
// answers RESULT_OK, "取消" answers RESULT_CANCELED. It has no gestures to move the frame.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    private Bitmap mSource;
    private Rect mFrame;
    private Uri mOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri input = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        mOutput = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (InputStream in = getContentResolver().openInputStream(input)) {
            mSource = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            mSource = null;
        }
        if (mSource == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mFrame = new Rect(0, 0, mSource.getWidth(), mSource.getHeight());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(mSource);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button crop = new Button(this);
        crop.setText("裁剪");
        crop.setOnClickListener(v -> cropAndSave());
        bar.addView(cancel);
        bar.addView(crop);
        root.addView(bar);
        setContentView(root);
    }

    private void cropAndSave() {
        Bitmap out = Bitmap.createBitmap(mSource, mFrame.left, mFrame.top, mFrame.width(), mFrame.height());
        try (OutputStream os = getContentResolver().openOutputStream(mOutput)) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (Exception e) {
            // When saving fails here, or when the picture cannot be read, real uCrop answers
            // UCrop.RESULT_ERROR with the exception in the intent; this stub answers
            // RESULT_CANCELED with no error, so the caller sees a failure as a cancel.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, mOutput));
        finish();
    }
}
