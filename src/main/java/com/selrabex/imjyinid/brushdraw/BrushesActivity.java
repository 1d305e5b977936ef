package com.selrabex.imjyinid.brushdraw;

import android.os.Bundle;
import android.view.View;

import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEditorGlobal;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

/**
 * Hand drawing for a free-draw element. With mode "update" the pad starts from the element's
 * image in IMJEditorGlobal.g_eleimage; otherwise it starts blank. Confirming puts the drawing in
 * IMJEditorGlobal.g_eleimage and returns RESULT_OK; the editor trims its white border.
 */
public class BrushesActivity extends IMJTitleActivity {
    private BrushView brushView;
    private boolean update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleAndBackHome(R.string.Hand_drawn);
        brushView = (BrushView) findViewById(R.id.brushView);
        update = "update".equals(getIntent().getStringExtra("mode"));
        brushView.setStartImage(update ? IMJEditorGlobal.g_eleimage : null);
        IMJView.setOnclicker(this, R.id.tv_brush_clear, onClicker);
        IMJView.setOnclicker(this, R.id.tv_image_cancel, onClicker);
        IMJView.setOnclicker(this, R.id.tv_image_confirm, onClicker);
    }

    private final View.OnClickListener onClicker = v -> {
        int id = v.getId();
        if (id == R.id.tv_brush_clear) {
            brushView.clear();
        } else if (id == R.id.tv_image_confirm) {
            // A new drawing left blank would give the editor nothing to trim to, so it is refused.
            if (!update && !brushView.hasStrokes()) {
                IMJToast.show(getString(R.string.brush_empty));
                return;
            }
            IMJEditorGlobal.g_eleimage = brushView.getBitmap();
            setResult(RESULT_OK);
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_brushes;
    }
}
