package com.selrabex.imjmisc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjprintpresent.IMJPrintHelper;
import com.selrabex.imjlib.imjprintpresent.IMJResult;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步图片对接: an app hands its own picture to IMJPrintHelper, which scales it to the label size
 * (8 dots a millimetre) and prints it, with or without a preview; or prints several pictures.
 */
public class MiscPrintBitmapActivity extends IMJTitleActivity implements View.OnClickListener {
    private EditText ed_width;
    private EditText ed_height;
    private Bitmap m_bitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.misc_activity_print_bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleAndBackHome(R.string.misc_bitmap_title);

        ed_width = findViewById(R.id.ed_width);
        ed_height = findViewById(R.id.ed_height);
        findViewById(R.id.btn_print_preview).setOnClickListener(this);
        findViewById(R.id.btn_print_direct).setOnClickListener(this);
        findViewById(R.id.btn_print_pages).setOnClickListener(this);

        m_bitmap = makeSample("IMJ 50x30", 400, 240);
        ((ImageView) findViewById(R.id.iv_bitmap)).setImageBitmap(m_bitmap);
    }

    /**
     * The picture the app would hand over: a framed text on white.
     */
    private static Bitmap makeSample(String text, int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        canvas.drawRect(8, 8, width - 8, height - 8, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(height / 5f);
        canvas.drawText(text, width / 8f, height / 2f, paint);
        return bmp;
    }

    @Override
    public void onClick(View v) {
        float width = IMJString.parseStringToFloat(ed_width.getText().toString());
        float height = IMJString.parseStringToFloat(ed_height.getText().toString());
        if (width <= 0 || height <= 0) {
            IMJToast.show(getString(R.string.misc_bitmap_size));
            return;
        }

        final int id = v.getId();
        // The print waits in its own message loop, so it runs on a thread of its own, as the
        // Hunan plugin prints, and leaves this screen's loop free.
        new Thread(() -> {
            Looper.prepare();
            IMJPrintHelper helper = new IMJPrintHelper(this);
            IMJResult result;
            if (id == R.id.btn_print_pages) {
                List<Bitmap> pages = new ArrayList<>();
                int w = (int) (width * 8 + 0.5f), h = (int) (height * 8 + 0.5f);
                pages.add(makeSample("IMJ 1/2", w, h));
                pages.add(makeSample("IMJ 2/2", w, h));
                result = helper.BitmapsPrint(pages, 0, false);
            } else {
                result = helper.BitmapPrintWithPreview(m_bitmap, width, height, 0, 128, id == R.id.btn_print_preview);
            }
            if (result != IMJResult.SUCCESS)
                runOnUiThread(() -> IMJToast.show(String.valueOf(result)));
        }).start();
    }
}
