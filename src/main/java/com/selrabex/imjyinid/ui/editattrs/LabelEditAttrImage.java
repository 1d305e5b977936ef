/*
 * Edits an image element by adding a format panel with threshold, dither width, keep-proportion
 * and keep-size checks, a colour filter selector, and buttons to import, shoot, crop or edit the
 * picture. New pictures arrive along two paths: a camera shot goes through a system crop activity
 * whose output file is then loaded, and a picked file is loaded from its URI. Both paths end in
 * replaceBmp, which scales the bitmap to the label, rebuilds, redraws and adds an undo point. Crop
 * and edit hand the element to their activities through IMJEditorGlobal static fields. The numeric
 * and check fields are written back by saveProperty, while the filter is stored by its own
 * listener.
 */
package com.selrabex.imjyinid.ui.editattrs;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjpermission.IMJPermissionCamera;
import com.selrabex.imjlib.imjpermission.IMJPermissionCameraCallBack;
import com.selrabex.imjlib.imjpermission.IMJPermissionStorage;
import com.selrabex.imjlib.imjpermission.IMJPermissionStorageCallBack;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementImage;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEditorGlobal;
import com.selrabex.imjyinid.image.IMJImageCropActivity;
import com.selrabex.imjyinid.image.IMJImageEditActivity;
import com.selrabex.imjyinid.imjwidget.IMJImageCheck;
import com.selrabex.imjyinid.imjwidget.IMJMultiCheckView;
import com.selrabex.imjyinid.imjwidget.IMJQuantityView;
import com.selrabex.imjyinid.imjwidget.OnValueChangedListener;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import java.io.File;

public class LabelEditAttrImage extends LabelEditAttrBase {
    private static final String IMAGE_UNSPECIFIED = "image/*";

    private IMJMultiCheckView mcColorMode; // 滤镜效果配置
    private IMJQuantityView qvthreshHold;
    private IMJQuantityView qvditherWidth;
    private IMJImageCheck keepproportion;
    private IMJImageCheck keepsize;

    public LabelEditAttrImage(LabelEditActivity activity, LinearLayout ll_attrcontainer, ElementBase ele) {
        super(activity, ll_attrcontainer, R.layout.labeledit_attrimagehead, ele);
    }

    @Override
    protected void doContent(){
        _labelActivity.replaceImage(((ElementImage)m_ele).imageType);
    }

    @Override
    protected  void initSubView() {
        loadgraphicallist();
        if(this.tv_content != null){
            // When the base content view exists, the content row is relabelled to offer replacing
            // the image.
            this.pg_tvcontent.setText("更换图片");
            this.pg_tvcontent.setVisibility(View.VISIBLE);
        }
    }

    private void loadgraphicallist() {
        LinearLayout grahicalLayout = (LinearLayout) attrview.findViewById(R.id.formatcontent);
        LayoutInflater inflater = LayoutInflater.from(_labelActivity);

        // The image format layout is inflated without a parent, added to formatcontent, and then
        // stretched to fill it.
        View layoutView = inflater.inflate(R.layout.view_element_image_format,
                null);
        grahicalLayout.addView(layoutView);
        LinearLayout.LayoutParams bheight =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        layoutView.setLayoutParams(bheight);
        qvthreshHold = (IMJQuantityView) attrview.findViewById(R.id.qvthreshHold);
        qvthreshHold.setOnValueChangedListener(myValueChangedListener);
        qvditherWidth = (IMJQuantityView) attrview.findViewById(R.id.qvditherWidth);
        qvditherWidth.setOnValueChangedListener(myValueChangedListener);
        keepproportion = (IMJImageCheck) attrview.findViewById(R.id.keepproportion);
        keepproportion.setOnValueChangedListener(myValueChangedListener);
        keepsize = (IMJImageCheck) attrview.findViewById(R.id.keepsize);
        keepsize.setOnValueChangedListener(myValueChangedListener);

        // 滤镜选择
        mcColorMode = (IMJMultiCheckView) grahicalLayout.findViewById(R.id.mcColorMode);
        mcColorMode.setOnValueChangedListener(new OnValueChangedListener() {
            @Override
            public void onValueChanged(View v, Object oldvalue, Object newvalue, boolean bByHuman) {
                Integer newVal = (Integer) newvalue;
                // Only filter indices 0 to 3 are stored. The filter is set on any change but saved
                // only when the user made it.
                if (newVal == 0 || newVal == 1 || newVal == 2 || newVal == 3) {
                    ((ElementImage) m_ele).imageFilter = ElementImage.Idx2ImageFilter(newVal);
                    if(bByHuman){
                        saveProperty();
                    }
                }
            }

            @Override
            public void onLimitReached(View view) {
            }
        });

        View.OnClickListener onclicker = v -> {
            switch (v.getId()) {
                case R.id.ib_import:
                    //检查存储权限
                    IMJPermissionStorage.check(_labelActivity, new IMJPermissionStorageCallBack() {
                        @Override
                        public void hasPermission(boolean isPermit) {
                            _labelActivity.replaceImage(((ElementImage)m_ele).imageType);
                        }
                    });
                    break;
                case R.id.ib_camera:
                    //检查相机权限
                    IMJPermissionCamera.check(_labelActivity, new IMJPermissionCameraCallBack() {
                        @Override
                        public void hasPermission(boolean isPermit) {
                            //检查存储权限
                            IMJPermissionStorage.check(_labelActivity, new IMJPermissionStorageCallBack() {
                                @Override
                                public void hasPermission(boolean isPermit) {
                                    _labelActivity.doCamera();
                                }
                            });

                        }
                    });
                    break;
                // The colour range row has a click handler but no action.
                case R.id.ll_colorRange:
                    break;
                case R.id.ib_crop: {
                    doCropImage();
                }
                break;
                case R.id.ib_edit: {
                    doEditImage();
                }
                break;
            }
        };
        IMJView.setOnclicker(attrview, R.id.ll_colorRange, onclicker);
        IMJView.setOnclicker(attrview, R.id.ib_import, onclicker);
        IMJView.setOnclicker(attrview, R.id.ib_camera, onclicker);
        IMJView.setOnclicker(attrview, R.id.ib_edit, onclicker);
        IMJView.setOnclicker(attrview, R.id.ib_crop, onclicker);
    }

    private void doCropImage() {
        // The element and its current bitmap go into static fields before launch, so the crop
        // activity works on this element. The result returns through LauncherReplaceImage.
        IMJEditorGlobal.g_ele = m_ele;
        IMJEditorGlobal.g_eleimage = ((ElementImage)m_ele).image;
        Intent intent = new Intent();
        intent.setClass(_labelActivity, IMJImageCropActivity.class);
        _labelActivity.LauncherReplaceImage.launch(intent);
    }

    private void doEditImage(){
        // This is the same hand-off as cropping, but to the image editor.
        IMJEditorGlobal.g_ele = m_ele;
        IMJEditorGlobal.g_eleimage = ((ElementImage)m_ele).image;
        Intent intent = new Intent();
        intent.setClass(_labelActivity, IMJImageEditActivity.class);
        _labelActivity.LauncherReplaceImage.launch(intent);
    }
    /**
     * 替换图片的结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return 是否被修改了
     */
    public boolean doActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; other results return false without reaching the base class.
        // Code 703 is the camera return and starts cropping, 705 is the crop started below, and
        // 102 is a picked file. Only 102 returns true, when its image changed; 703 and 705 return
        // false even after replacing.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case IMJLibConfig.VV_CAMERA ://只有相机结束才回到这里
                {
                    // The camera wrote to the temp photo path. It is wrapped in a content URI
                    // through the app's FileProvider so the crop activity can read it.
                    File pFile = new File(IMJConfig.getTempPhoto());
                    Clog.v("拍照返回:" + pFile.getPath());
                    this.startCameraCrop(FileProvider.getUriForFile(_labelActivity, "com.selrabex.imjyinid.FileProvider", pFile));
                }
                break;
                case IMJLibConfig.VV_PHOTOZOOM: // 只有裁剪结束才回结果到这里
                {
                    //裁剪完成
                    Clog.v("裁剪返回");
                    // The crop output is read back from the temp crop file named in
                    // startCameraCrop.
                    Uri uri = Uri.fromFile(new File(IMJConfig.getTempPhotoCrop()));
                    replaceBmp(uri);
                }
                break;
                case IMJLibConfig.VV_REPLACEIMG:        //只有文件才回到这里
                {
                    Uri uri = data.getData();
                    // The old bitmap reference is kept to detect change. replaceBmp leaves the
                    // image as it was on a null URI or a load failure, so the method then returns
                    // false.
                    Bitmap oldImage = ((ElementImage) m_ele).image;
                    replaceBmp(uri);
                    return ((ElementImage) m_ele).image != oldImage;
                }
                default:
                    // Other request codes fall through to the base class.
                    return super.doActivityResult(requestCode, resultCode, data);
            }
        }
        return false;
    }

    private void startCameraCrop(Uri pUri){
        Intent pIntent = new Intent("com.android.camera.action.CROP");
        pIntent.setDataAndType(pUri, IMAGE_UNSPECIFIED);
        pIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        pIntent.putExtra("crop", "true");
        // Asks for a 600 by 300 crop saved to the temp crop file rather than returned as data.
        pIntent.putExtra("outputX", 600);
        pIntent.putExtra("outputY", 300);
        pIntent.putExtra("return-data", false);
        File pFile = new File(IMJConfig.getTempPhotoCrop());
        // The parent directory is created if missing. A failed mkdirs is only logged, and the crop
        // still starts.
        if (!pFile.getParentFile().exists())
        {
            if (!pFile.getParentFile().mkdirs())
            {
                Clog.v("无法创建临时文件"+pFile.getName());
            }
        }
        Uri pOutUri = FileProvider.getUriForFile(_labelActivity, "com.selrabex.imjyinid.FileProvider", pFile);
        pIntent.putExtra(MediaStore.EXTRA_OUTPUT, pOutUri);
        // The grant flags reach the output only through the clip data, so the crop app may write it.
        pIntent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, pOutUri));
        pIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        pIntent.putExtra("scale", false);
        pIntent.putExtra("scaleUpIfNeed", true);
        // The crop result comes back under the crop request code, which doActivityResult turns
        // into replaceBmp on the temp crop file.
        Clog.v("开始裁剪:"+pFile.getPath());
        /**进入裁剪界面*/
        _labelActivity.startActivityForResult(pIntent, IMJLibConfig.VV_PHOTOZOOM);
    }

    /**
     * 替换图片
     * @param uri
     */
    private void replaceBmp(Uri uri) {
        // A null URI, for example a picked result with no data, leaves the element unchanged.
        if (null == uri) {
            return;
        }
        try {
            // The bitmap is scaled to match the owning label before it is assigned. A load or
            // scale failure throws before the image is replaced and ends in the log and toast.
            Bitmap bitmap = IMJBitmap.loadBmpwithUri(_labelActivity,uri);
            Bitmap bitmapScaled = ElementImage.scaleMatchLabel(m_ele.m_owner,bitmap);
            ((ElementImage) m_ele).image = bitmapScaled;     // 设置图片
            m_ele.buildBitmap();      // 重新生成位图
            _labelActivity.m_labelview.reshowLabel();        // 重新显示
            // An undo point is added only after a successful replace and redraw.
            _labelActivity.m_labelview.addUndoPoint();
        }catch (Exception ex){
            Clog.v("替换图片："+ex.getMessage());
            Toast.makeText(_labelActivity, "图片加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void showProperty() {
        ElementImage m_ele = (ElementImage)this.m_ele;
        // The fields show the element's stored values, and the filter is mapped back to a selector
        // index through ImageFilter2Idx.
        qvthreshHold.setQuantity(m_ele.threshHold);
        qvditherWidth.setQuantity(m_ele.ditherWidth);
        qvthreshHold.setQuantity(m_ele.threshHold);
        mcColorMode.setSelection(ElementImage.ImageFilter2Idx(m_ele.imageFilter));
        keepproportion.setChecked(m_ele.keepproporation);
        keepsize.setChecked(m_ele.keepsize);
        super.showProperty();
    }

    @Override
    protected boolean saveProperty(){
        if(chkLocked()) return false;
        ElementImage m_ele = (ElementImage)this.m_ele;
        // Quantities are truncated to int, so 127.9 is stored as 127. The filter is not read here
        // because its listener stores it directly.
        m_ele.threshHold = (int)qvthreshHold.getQuantity();
        m_ele.ditherWidth = (int)qvditherWidth.getQuantity();
        m_ele.keepproporation = keepproportion.isChecked();
        m_ele.keepsize = keepsize.isChecked();
        return super.saveProperty();
    }
}
