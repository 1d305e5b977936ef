/*
 * Hands the image file named in the "path" extra to uCrop, then passes the cropped result to one
 * of two editing screens. The crop output goes to the picture URI of AppChainGlobal.savedRecord,
 * or to a fixed temporary file when that record or its picture is missing. When uCrop returns,
 * IMJEditorGlobal.curApp chooses which static savedRecord receives the output URI and which
 * activity receives that record. A cancel that carries no data reopens the camera, and any other
 * non-OK result closes this screen.
 */
package com.selrabex.imjyinid.u_appchain.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjmisc.mugan.MuganMngActivity;
import com.selrabex.imjmisc.mugan.PojoCodeRegister;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEditorGlobal;
import com.selrabex.imjyinid.u_appchain.AppPldRecordEditActivity;
import com.selrabex.imjyinid.u_appchain.bean.AppChainGlobal;
import com.selrabex.imjyinid.u_appchain.bean.BeanPldRecord;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class PictureCropActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // The caller must supply this extra, because new File(null) throws a NullPointerException
        // in startUCrop.
        String path = getIntent().getStringExtra("path");
        startUCrop(path);
    }

    private void startUCrop(String path) {
        Uri uri;
        // With no saved picture, every crop writes to the same "tmptmp.jpg", so a later crop
        // overwrites an earlier one. Otherwise the crop overwrites the record's own picture in
        // place.
        if (AppChainGlobal.savedRecord == null || IMJString.isEmpty(AppChainGlobal.savedRecord.qpicpath)) {
            String path1 = AppChainGlobal.getPicsPath();
            File file = new File(path1);
            // The directory is created first so that uCrop has somewhere to write its output. The
            // result of mkdirs is not checked.
            if (!file.exists()) {
                file.mkdirs();
            }

            uri = Uri.fromFile(new File(path1, "tmptmp.jpg"));
        } else {
            // The picture is parsed rather than wrapped with Uri.fromFile because qpicpath holds a
            // URI string, the same form that onActivityResult stores.
            uri = Uri.parse(AppChainGlobal.savedRecord.qpicpath);
        }
        Clog.v("裁剪：" + path + "-->" + uri);

        UCrop uCrop = UCrop.of(Uri.fromFile(new File(path)), uri);
        UCrop.Options options = new UCrop.Options();

        options.setMaxScaleMultiplier(2.0f);

        options.setHideBottomControls(true);                          // 隐藏底部容器
        options.setShowCropGrid(true);
        options.setShowCropFrame(true);
        options.setToolbarWidgetColor(ActivityCompat.getColor(this, R.color.colorWhite));
        options.setAllowedGestures(1, 2, 3);
        // Free-style cropping lets the user resize the crop frame instead of keeping a fixed
        // aspect ratio.
        options.setFreeStyleCropEnabled(true);
        // 初始化uCrop配置
        uCrop.withOptions(options);
        // uCrop reports back through onActivityResult with UCrop.REQUEST_CROP.
        uCrop.start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                Uri resultUri;
                // When no data comes back, resultUri stays null, so the record keeps its old
                // picture path but is still sent to the editor.
                if (data != null) {
                    resultUri = UCrop.getOutput(data);
                } else {
                    resultUri = null;
                }

                // A curApp value other than 0 or 1 does nothing, and because finish is never
                // called the activity stays open.
                switch (IMJEditorGlobal.curApp) {
                    case 0: {
                        BeanPldRecord bean = AppChainGlobal.savedRecord;
                        if (bean == null) {
                            bean = new BeanPldRecord();
                        }
                        if (resultUri != null) {
                            bean.qpicpath = resultUri.toString();
                            // OR-ing sets the two lowest bits and keeps any others, for example a
                            // status of 4 becomes 7.
                            bean.qpicstatus |= 3;
                        }

                        Intent i = new Intent(this, AppPldRecordEditActivity.class);
                        // REORDER_TO_FRONT brings an existing editor instance forward instead of
                        // stacking a new one, and finish() then removes this activity from the
                        // back stack.
                        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        i.putExtra("question", bean);
                        startActivity(i);
                        finish();
                        Clog.v("Enter Edit");
                    }
                    break;

                    case 1: {
                        PojoCodeRegister bean = MuganMngActivity.savedRecord;
                        if (bean == null) {
                            bean = new PojoCodeRegister();
                        }

                        if (resultUri != null) {
                            bean.qpicpath = resultUri.toString();
                            bean.qpicstatus |= 3;
                        }

                        Intent i = new Intent(this, MuganMngActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        i.putExtra("bean", bean);
                        startActivity(i);
                        finish();
                        Clog.v("Enter Edit");
                    }
                    break;


                    default:
                        break;
                }

            } else if (resultCode == RESULT_CANCELED && data == null) {
                // Only a cancel without result data reopens the camera. A cancel that does carry
                // data falls through to finish().
                CameraActivity.startCamera(this, 2005, CameraActivity.MongolianLayerType.IDCARD_POSITIVE, true);
            } else {
                finish();
            }
        }
    }
}
