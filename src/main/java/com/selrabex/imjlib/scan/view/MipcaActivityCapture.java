/*
 * Scans by polling on the main thread: onResume posts grabFrame to a main-looper handler, and each
 * run takes one frame from ScanCamera, shows it in the preview, tries to decode it and, on a miss,
 * posts itself again FRAME_INTERVAL later. onPause removes the pending run, so no frames are taken
 * while the screen is hidden, and onDestroy releases the camera after that. A single
 * MultiFormatReader, configured once in onCreate, is shared by all decode calls and reset after
 * each one.
 */
package com.selrabex.imjlib.scan.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.selrabex.imjlib.R;
import com.selrabex.imjlib.imjcommon.view.IMJBaseActivity;
import com.selrabex.imjlib.scan.camera.ScanCamera;

import java.util.EnumMap;
import java.util.Map;

/**
 * Code scanner. While in front it looks at a camera frame every FRAME_INTERVAL ms and decodes any
 * 1D or 2D code in it; the first code found is returned with RESULT_OK as the "result" extra.
 * Cancel returns RESULT_CANCELED.
 */
public class MipcaActivityCapture extends IMJBaseActivity {
    private static final long FRAME_INTERVAL = 500;

    /**
     * Bound to the main looper, so grabFrame, including the decode, runs on the UI thread and can
     * touch the preview and finish the activity directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private ScanCamera camera;
    private ImageView ivPreview;

    /**
     * The return after finish() is what ends the polling chain; reaching the postDelayed call
     * keeps it going.
     */
    private final Runnable grabFrame = new Runnable() {
        @Override
        public void run() {
            Bitmap frame = camera.takeFrame();
            if (frame != null) {
                ivPreview.setImageBitmap(frame);
                String code = decode(frame);
                if (code != null) {
                    Intent data = new Intent();
                    data.putExtra("result", code);
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }
            }
            // A missing frame (null) is not an error: the next attempt comes one interval later,
            // just as after a failed decode.
            handler.postDelayed(this, FRAME_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_capture);
        ivPreview = (ImageView) findViewById(R.id.iv_scan_preview);
        TextView tvCancel = (TextView) findViewById(R.id.tv_scan_cancel);
        tvCancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        // Hints are set once on the reader; decodeWithState reuses them for every frame instead of
        // passing them on each call.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
        camera = new ScanCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting at once gives the first attempt without waiting; onPause's removeCallbacks pairs
        // with this so that only one chain runs per resume.
        handler.post(grabFrame);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(grabFrame);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        camera.release();
        super.onDestroy();
    }

    /** The text of the code in the frame, or null when it holds none. */
    private String decode(Bitmap frame) {
        int w = frame.getWidth(), h = frame.getHeight();
        // One packed colour int per pixel, row by row with stride w; a 640x480 frame needs 307200
        // ints.
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            // Runs on both the found and not-found paths, clearing the reader's state before the
            // next frame.
            reader.reset();
        }
    }
}
