/*
 * Builds the insert-tool grid in the label editor's bottom bar and turns a tap on a tool into
 * either a screen launch or new label content. The grid is built from ManagerTools.listInsertUsed,
 * and a "more" button with tag 99 always follows the last used tool. A tap parses the button's
 * tag: 99 and 98 launch screens directly, and every other id goes to CreateEelement.
 * CreateEelement sets m_labelview.stoprefresh so that overlapping inserts are dropped, stages one
 * element in pendingElement, and hands off to addElement, which adds the element, clears the flag
 * and redraws. Tags 21 and 22 instead build several elements and do that reset themselves.
 */
package com.selrabex.imjyinid.ui.edittools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.view.IMJResource;
import com.selrabex.imjlib.imjpermission.IMJPermissionCamera;
import com.selrabex.imjlib.imjpermission.IMJPermissionCameraCallBack;
import com.selrabex.imjlib.imjpermission.IMJPermissionStorage;
import com.selrabex.imjlib.imjpermission.IMJPermissionStorageCallBack;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBarcode1d;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBarcode2d;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementHot;
import com.selrabex.imjlib.imjprintsdk.entity.ElementLine;
import com.selrabex.imjlib.imjprintsdk.entity.ElementObject;
import com.selrabex.imjlib.imjprintsdk.entity.ElementParam;
import com.selrabex.imjlib.imjprintsdk.entity.ElementRfid;
import com.selrabex.imjlib.imjprintsdk.entity.ElementRing;
import com.selrabex.imjlib.imjprintsdk.entity.ElementShape;
import com.selrabex.imjlib.imjprintsdk.entity.ElementTable;
import com.selrabex.imjlib.imjprintsdk.entity.ElementText;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjlib.scan.view.MipcaActivityCapture;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.brushdraw.BrushesActivity;
import com.selrabex.imjyinid.datasrc.IMJDatasourceLabelActvity;
import com.selrabex.imjyinid.imjwidget.IMJRTextView;
import com.selrabex.imjyinid.property.DialogSerialConfig2;
import com.selrabex.imjyinid.share.DialogFileImport;
import com.selrabex.imjyinid.share.ImportFile;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import java.io.Serializable;
import java.util.List;

public class LabelEditBottomToolInsert extends SubFrameViews {
    /**
     * Holds the container that receives the rows, so reload can rebuild the grid into the same
     * view.
     */
    private LinearLayout ll_tools;

    /**
     * ManagerTools.initTools runs before listInsertUsed is read, so the grid is built from the
     * initialised tool list.
     */
    public LabelEditBottomToolInsert(LabelEditActivity labelActivity, LinearLayout bottomToolLayout) {
        super(labelActivity,bottomToolLayout,R.layout.labeledit_bottomtoolinsert);
        ManagerTools.initTools(labelActivity);
        ll_tools = bottomToolLayout.findViewById(R.id.ll_inserttools);

        buildTools(labelActivity,ll_tools,ManagerTools.listInsertUsed);
    }

    /**
     * Clears the container, then adds rows of max_col cells and fills the slots after the tools
     * with the "more" button and blanks. The loop bound size+1 counts the "more" slot. For
     * example, 7 used tools give slots 0..7, so i takes 0 and 5 and two rows are built. Row two
     * holds tools 5 and 6, "more" at 7, and blanks at 8 and 9. An empty list still yields one row:
     * "more" followed by four blanks.
     */
    private void buildTools(Context context,LinearLayout ll_tools, List<Integer> listInsertUsed) {
        ll_tools.removeAllViews();
        int max_col = 5;
        for (int i=0;i<listInsertUsed.size()+1;i=i+max_col) {
            LinearLayout ll = new LinearLayout(context);
            ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UnitConvert.dp2px(60)));
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(2);
            ll.setVisibility(View.VISIBLE);
            //每行填充最多max_col个图标，不够的填充空
            for (int j=0;j<max_col;j++) {
                // The slot index runs across rows, so row i/max_col holds indexes i..i+4 of
                // listInsertUsed.
                int index=i+j;
                if(index<listInsertUsed.size())
                {
                    buildTool(context, ll, listInsertUsed.get(index));
                }else if(index==listInsertUsed.size()){
                    buildTool(context, ll, 99);
                }else
                {
                    buildTool(context, ll, -1);
                }

            }
            ll_tools.addView(ll);
        }
    }

    /**
     * Looks up id in ManagerTools.listInsert. A match gets its title, icon, tag and click
     * listener. Id 99 gets the "more" text and icon. Any other id, such as the -1 filler, stays a
     * blank view with no tag and no listener. All cells share the same width and weight 1, so a
     * row splits evenly even when it is padded with blanks.
     */
    private void buildTool(Context context,  LinearLayout ll_vertical,int id) {
        ManagerTools.UserFunc userFunc = ManagerTools.findUFfromsrc(ManagerTools.listInsert, id);
        IMJRTextView tool = new IMJRTextView(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UnitConvert.dp2px(90), LinearLayout.LayoutParams.MATCH_PARENT, 1);
        tool.setLayoutParams(layoutParams);
        tool.setPadding(0,UnitConvert.dp2px(10),0,0);
        tool.setTextColor(Color.parseColor("#333333"));
        tool.setTextSize(12);
        tool.setIconDirection(2);
        tool.setIconHeight(UnitConvert.dp2px(30));
        tool.setIconWidth(UnitConvert.dp2px(30));
        tool.setFocusable(true);
        tool.setEnabled(true);
        tool.setClickable(true);
        if(userFunc!=null) {
            tool.setText(String.valueOf(userFunc.title));
            // The id is stored as a string tag, and onClicker parses it back into the number its
            // switch uses.
            tool.setTag(String.valueOf(id));
            tool.setIconNormal(IMJResource.getDrawable(userFunc.drawable));
            tool.setIconPressed(IMJResource.getDrawable(userFunc.drawable));
            tool.setIconUnable(IMJResource.getDrawable(userFunc.drawable));
            tool.setVisibility(View.VISIBLE);
            tool.setOnClickListener(onClicker);
        }
        else if(id==99){
            tool.setText(R.string.more);
            tool.setTag(String.valueOf(id));
            tool.setIconNormal(IMJResource.getDrawable(R.drawable.n_more_white));
            tool.setIconPressed(IMJResource.getDrawable(R.drawable.n_more_white));
            tool.setIconUnable(IMJResource.getDrawable(R.drawable.n_more_white));
            tool.setVisibility(View.VISIBLE);
            tool.setOnClickListener(onClicker);
        }

        tool.setGravity(Gravity.CENTER);
        ll_vertical.addView(tool);
    }

    /**
     * Only views with a tag reach this listener, so v.getTag() is never a blank cell's. Ids 99 and
     * 98 return here and never reach CreateEelement, so they never touch stoprefresh.
     */
    private View.OnClickListener onClicker = v -> {
            int func = IMJString.parseStringToInt(v.getTag().toString());
            Log.i("LabelEditBottomToolInsert", "LabelEditBottomToolInsert:onClicker: "+ func);
            switch (func)
            {
                case 99:
                    Intent mintent = new Intent();
                    mintent.putExtra("group", "insert");
                    mintent.setClass( _labelActivity, ManagerTools.class);
                    // The request code IMJLibConfig.VV_MANAGETOOLS lets the activity's result
                    // handler tell this return apart from the others started here.
                    _labelActivity.startActivityForResult(mintent, IMJLibConfig.VV_MANAGETOOLS);
                    return;
                case 98:
                    IMJPermissionStorage.check(_labelActivity, new IMJPermissionStorageCallBack() {
                        @Override
                        public void hasPermission(boolean isHasPermission) {
                            Intent mintent = new Intent();
                            mintent.putExtra("action", "SELECT_FIELD");
                            // Passes the label's current dataUrl so the data source screen opens
                            // on the label's existing source.
                            mintent.putExtra("url", _labelActivity.m_labelview.m_lb.dataUrl);
                            mintent.setClass(_labelActivity, IMJDatasourceLabelActvity.class);
                            _labelActivity.startActivityForResult(mintent, IMJLibConfig.VV_DATASOURCE);
                        }

                    });
                    return;
            }
            CreateEelement(func);
        };

    /**
     * Staging slot between CreateEelement and addElement. It is set by at most one switch case per
     * tap and cleared after every addElement.
     */
    ElementBase pendingElement=null;

    /**
     * Drops the tap when there is no label view or when stoprefresh is already set by an earlier
     * insert. After setting the flag, each switch outcome must clear it: most fall through to
     * addElement, and cases 21 and 22 call builders that clear it themselves. Cases that open a
     * screen or dialog (4, 9, 11, 12, 13, 16) and any unknown id leave pendingElement null, so
     * addElement only resets the flag and redraws.
     */
    private void CreateEelement(int eventType)
    {
        if (_labelActivity.m_labelview==null) return;

        if (_labelActivity.m_labelview.stoprefresh)
            return;
        // From here on stoprefresh stays true until addElement or a builder resets it. An early
        // return added between here and those calls would leave every later insert ignored.
        _labelActivity.m_labelview.stoprefresh=true;
        LabelModel lb = _labelActivity.m_labelview.m_lb;

        switch (eventType)
        {
            case 1:
                pendingElement = ElementText.newText(lb, _labelActivity.getString(R.string.newtext), 0);
                break;
            case 2:
                pendingElement = ElementTable.newTable(lb, 3, 3, 0);
                break;
            case 3:
                pendingElement = ElementLine.newLine(lb, 0);
                break;
            case 4:
                _labelActivity.importImage(0);
                break;
            case 5:
                pendingElement = ElementBarcode1d.newBarcode1d(lb, IMJConfig.barcod1d_value, 0);
                break;
            case 6:
                pendingElement = ElementBarcode2d.newBarcode2d(lb, IMJConfig.barcode2d_value, 0);
                break;
            case 8:
                pendingElement = ElementShape.newShape(lb, 0);
                break;
            case 9:
                _labelActivity.importImage(1);
                break;
            case 11:// 扫一扫
                // The scan screen is started with request code VV_SCANCODE, so any element from a
                // scan is created in the activity's result handling and not here.
                IMJPermissionCamera.check(_labelActivity, new IMJPermissionCameraCallBack() {
                    @Override
                    public void hasPermission(boolean isHasPermission) {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("from", "LabelEditActivity");
                        mIntent.putExtra("action", "edit");
                        mIntent.setClass(_labelActivity, MipcaActivityCapture.class);
                        _labelActivity.startActivityForResult(mIntent, IMJLibConfig.VV_SCANCODE);
                    }

                });

                break;
            case 12:// 流水号
                new DialogSerialConfig2(_labelActivity, _labelActivity.m_labelview.m_lb).show();
                break;
            case 13:// 从文件导入
                IMJPermissionStorage.check(_labelActivity, new IMJPermissionStorageCallBack() {
                    @Override
                    public void hasPermission(boolean isHasPermission) {
                        new DialogFileImport().show(_labelActivity, ImportFile.ImportFileTarget.ASELEMENT, false);
                    }

                });
                break;
            case 14:// 根据系统时间插入对象
                pendingElement = ElementText.newTextDatetime( lb, _labelActivity.getString(R.string.dateFormatDefault), 0);
                break;
            case 15:
                pendingElement = ElementObject.newElement( lb, 0);
                break;
            case 16:// 插入笔触图形
                Intent mintent = new Intent();
                mintent.putExtra("from", "LabelEditActivity");
                mintent.putExtra("action", "edit");
                mintent.putExtra("image", (Serializable) null);
                mintent.putExtra("trace", "");
                mintent.setClass(_labelActivity, BrushesActivity.class);
                _labelActivity.startActivityForResult(mintent, IMJLibConfig.VV_NEWFREEDRAW);
                break;
            case 17: //千层饼
                pendingElement = ElementRing.newRing(lb, _labelActivity.getString(R.string.newtext), 0);
                break;
            case 21: //方格
                // Returns instead of breaking, because buildCheckerElements adds its own elements
                // and resets stoprefresh. Falling through to addElement would redraw a second
                // time.
                buildCheckerElements(lb);
                return ;
            case 42:// 批注
                pendingElement = ElementHot.newHot(lb, 0);
                break;
            case 31: //电子标签字段

                // RfidUse allows one RFID field per label. When it is already set, only a toast is
                // shown and nothing is staged. Otherwise a field is created only if findRFID finds
                // none, and RfidUse becomes true in both branches.
                if(lb.RfidUse){
                    IMJToast.show("已有电子标签字段");
                }else {
                    if(lb.findRFID()==null)
                        pendingElement = ElementRfid.newElementRfid(lb,0,"11111111111111","PSWDPSWD");
                    lb.RfidUse=true;
                }

                break;
            case 41: //插入参数对象
                pendingElement = ElementParam.newElementParam(lb,0,null);

                break;
            case 22: //课程表
                // Same early return as case 21, since buildClassTable performs the add, reset and
                // redraw itself.
                buildClassTable(lb);
                return ;
        }
        addElement();
    }

    /**
     * Adds the staged element if there is one, then runs chkShowRFID, clears stoprefresh and
     * redraws. The flag is cleared before reshowLabel, so the redraw runs with refreshing allowed
     * again.
     */
    private void addElement() {
        if(pendingElement!=null) {
            //添加到list中
            _labelActivity.m_labelview.addToList(pendingElement);

        }
        _labelActivity.chkShowRFID();
        //本次操作可能影响了pvc或rfid的显示
        _labelActivity.m_labelview.stoprefresh = false;
        _labelActivity.m_labelview.reshowLabel();
        // Clearing the slot means a later tap that stages nothing, such as an image import, cannot
        // add this element again.
        pendingElement = null;
    }

    /**
     * Builds a 6 by 8 table inset 2.0 from every label edge, so it is lb.Width-4 wide and
     * lb.Height-4 high. Cells (1..5, 0) hold the weekday names Monday to Friday, cells (0, 1..7)
     * hold lessons one to seven, and cell (0,0) stays empty. It then repeats addElement's tail
     * because its caller returns before addElement.
     */
    private void buildClassTable(LabelModel lb){
        ElementTable newele = new ElementTable(lb, 6, 8, 2.0f, 2.0f, lb.Width-4.0f, lb.Height-4.0f,1.0f,0.2f, lb.scale);
        newele.setCellContent(1,0,"星期一");
        newele.setCellContent(2,0,"星期二");
        newele.setCellContent(3,0,"星期三");
        newele.setCellContent(4,0,"星期四");
        newele.setCellContent(5,0,"星期五");
        newele.setCellContent(0,1,"第一节");
        newele.setCellContent(0,2,"第二节");
        newele.setCellContent(0,3,"第三节");
        newele.setCellContent(0,4,"第四节");
        newele.setCellContent(0,5,"第五节");
        newele.setCellContent(0,6,"第六节");
        newele.setCellContent(0,7,"第七节");
        _labelActivity.m_labelview.addToList(newele);
        _labelActivity.chkShowRFID();
        _labelActivity.m_labelview.stoprefresh = false;
        _labelActivity.m_labelview.reshowLabel();
    }

    /**
     * Fills the label with two groups of locked elements. The left half gets rows of text whose
     * font size grows by 0.2 per row. The right half gets four nested squares and two crossing
     * lines. It repeats addElement's tail itself because its caller returns early.
     */
    private void buildCheckerElements(LabelModel lb){
        float wc = lb.Width*2/4.0f;//x起始位置
        float totheight = 3.0f;//控制每一行的增长
        float lefttop = 2.0f;//控制边框的坐标
        // There are at most 16 rows, and the loop stops once the next row would pass
        // lb.Height-0.5. For a label 30 high, the row tops are 3, 5.716, 8.632, 11.748, 15.064,
        // 18.58 and 22.296. The eighth row starts at 26.212 with fs 3.616, which reaches 29.828 >
        // 29.5, so the loop ends after 7 rows.
        for(int j=0;j<16;j++){
            float fs = 2.216f+j*0.2f ;//每个文字的大小
            if(totheight + fs > lb.Height-0.5f)
                break;
            // The bracketed prefix shows the integer part of 8*fs, for example 17 for the first
            // row's fs of 2.216.
            String content = "("+(int) (8 * fs)+"点)Fr:SY-湖南OA-RS2910_TGE0/28";
            ElementText newobj = new ElementText(lb, content, 0.5f, totheight, (lb.Width*2/4.0f)-4.0f, fs, 0.0f, 0.0f, lb.scale);
            newobj.useSize=1;
            newobj.fontSize = fs;
            newobj.familyName = "黑体";
            newobj.autoHeight=false;
            newobj.autoWidth=false;
            // The width set in the constructor is overridden with wc-2, that is half the label
            // width minus 2. The text then ends at Width/2-1.5, just left of the squares that
            // start at wc.
            newobj.ElementWidth=wc-2.0f;
            newobj.isLock = true;
            newobj.eval_edit(null,0);
            //添加到list中
            _labelActivity.m_labelview.addToList(newobj);
            // The next row starts 0.5 below the bottom of this row. The double 0.5 is narrowed
            // back to float by the compound assignment.
            totheight += fs + 0.5;
        }

        // Each pass draws a square, then shrinks the side by 4 and moves the corner 2 right and 2
        // down, so every square sits 2 inside the previous one. For a label 40 wide the squares
        // are (20,2,16), (22,4,12), (24,6,8) and (26,8,4).
        float len = lb.Width/2.0f -4.0f;
        for (int i=0;i<4;i++){
            ElementShape shapeele = new ElementShape(lb, wc, lefttop, len, len, 0.125f, 1.0f, lb.scale);
            shapeele.isLock=true;
            //添加到list中
            _labelActivity.m_labelview.addToList(shapeele);
            // The update is skipped on the last pass, so wc, lefttop and len still describe the
            // innermost square when the lines below use them.
            if(i<3){
                len -= 4.0f;
                wc += 2.0f;
                lefttop += 2.0f;
            }
            else break;
        }
        ElementLine lineele = new ElementLine(lb, wc, lefttop, len, len, 0.125f, lb.scale);
        lineele.lineType=1;
        lineele.isLock=true;
        _labelActivity.m_labelview.addToList(lineele);
        ElementLine lineele1 = new ElementLine(lb, wc, lefttop, len, len, 0.125f, lb.scale);
        lineele1.lineType=1;
        // Both lines cover the innermost square's box, and only this one is rotated, so together
        // they cross.
        lineele1.rotate90();
        lineele1.isLock=true;
        _labelActivity.m_labelview.addToList(lineele1);

        _labelActivity.chkShowRFID();
        _labelActivity.m_labelview.stoprefresh = false;
        _labelActivity.m_labelview.reshowLabel();
    }

    /**
     * Rebuilds the grid from the current ManagerTools.listInsertUsed into the same container.
     */
    public void reload(){
        buildTools(_labelActivity,ll_tools,ManagerTools.listInsertUsed);
    }
}
