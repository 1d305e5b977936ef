/*
 * Lets the user pick and reorder the tools of one group, "top" or "insert", and stores the chosen
 * ids as a comma-separated string in IMJIni under "IMJTOOLS_" plus the group. init_base builds the
 * static catalogs of every available tool, and loadTools turns the stored string, or a default,
 * into lists of used and unused ids. onCreate reads the "group" extra, and enterGroup draws used
 * tools into one FrameLayout and unused ones into another. Tapping a tool's operation icon moves
 * its id between the two lists and redraws both, while dragging inside the used layout reorders
 * listVV. Confirm saves the order of listVV and returns the group.
 */
package com.selrabex.imjyinid.ui.edittools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.ui.IMJTitleActivity;
import com.selrabex.imjyinid.widget.MyToolView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class ManagerTools extends IMJTitleActivity implements OnTouchListener {

    /**
     * When nothing is stored for the group, loadTools parses this string; an id with no catalog
     * entry is skipped.
     */
    final static String defTop="2,3,4,5,6,7,9,10,11,12,13,14,15"; //标准初始默认配置(上工具栏)
    /**
     * Id 13 has no entry in listInsert, so loading this default drops it and the used list starts
     * with 1,4,5,6,11,12,2,3 and so on.
     */
    final static String defInsert="1,4,5,6,11,12,2,13,3,8,9,14,17,98"; //(插入工具)
    /**
     * Both catalogs are replaced with new objects each time init_base runs.
     */
    static List<UserFunc> listTop; //上菜单工具栏
    static List<UserFunc> listInsert;  //插入工具

    /**
     * Filled by reloadAllTools from storage and rebuilt by saveTools, in the same order as the
     * saved string.
     */
    static List<Integer> listTopUsed; //上菜单工具栏
    static List<Integer> listInsertUsed; //插入工具

    static boolean bInited;

    /**
     * Points at listTop or listInsert, chosen by enterGroup, and is the catalog that every lookup
     * on this screen searches.
     */
    List<UserFunc> listSrc;
    List<Integer> listUsed; //当前已用
    List<Integer> listUnused; //当前未用

    FrameLayout usedLayout;
    FrameLayout unusedLayout;

    /**
     * The views of the used tools, in screen order; drag reorders this list, and confirm saves
     * this order.
     */
    List<MyToolView> listVV=new ArrayList<MyToolView>();
    List<MyToolView> listV_Unused=new ArrayList<MyToolView>();

    /**
     * The used flag is set by loadTools and never cleared, so a correct unused list needs catalog
     * objects freshly made by init_base.
     */
    static class UserFunc {
        public UserFunc(int id,String title,int drawable){
            this.id=id;
            this.title=title;
            this.drawable=drawable;
            this.used=false;
        }
        public String title;
        public int drawable;
        public int id;
        public boolean used;
    }

    /**
     * Set to 2 by a down event that lands on a tool and back to 0 on the up event.
     */
    int mode; //=2:拖拽中
    int screenWidth,screenHeight;

    /**
     * Fills the static used-id lists of both groups from storage; returns at once when bInited is
     * set.
     */
    static public void initTools(Context con){
        if (bInited)return;
        init_base(con);
        reloadAllTools();
    }

    /**
     * Passes null for the unused list, so only the used ids of each group are collected.
     */
    static private void reloadAllTools(){

        listInsertUsed=new ArrayList<Integer>();
        loadTools("insert",listInsert,listInsertUsed,null);
        listTopUsed=new ArrayList<Integer>();
        loadTools("top",listTop,listTopUsed,null);
    }

    /**
     * Writes the tags of the given views, in list order, as the stored string, and rebuilds the
     * matching static used list; any group other than "top" is saved as "insert".
     */
    static private void saveTools(String group,List<MyToolView> list){

        StringBuilder sb=new StringBuilder();
        List<Integer>lst;
        if("top".equals(group)){
            listTopUsed.clear();
            lst=listTopUsed;
        }
        else{
            listInsertUsed.clear();
            lst=listInsertUsed;
        }
        for(int i=0;i<list.size();i++){
            MyToolView vv=list.get(i);
            // Only the first tag goes in without a comma, so tags "3","5","2" become "3,5,2".
            if (0==i) {
                sb.append(vv.getTag());
            }
            else{
                sb.append(",");
                sb.append(vv.getTag());
            }
            // Tags hold the decimal form of the tool id, set in drawUsedLayout.
            lst.add(IMJString.parseStringToInt(vv.getTag().toString()));
        }
        IMJIni.getInstance().setStr("IMJTOOLS_"+group,sb.toString()).commit();
    }

    /**
     * Splits the stored or default string, marks each known id as used and appends it to listUsed
     * in stored order, so a repeated id is appended once per occurrence. Then, when listUnused is
     * given, adds every catalog id still unmarked, in catalog order.
     */
    static public void loadTools(String group,List<UserFunc> listFuncs,List<Integer>listUsed,List<Integer>listUnused){

        IMJIni ini=IMJIni.getInstance();
        // The group selects both the default string and the key suffix.
        String usedString= group.equals("top")?ini.getString("IMJTOOLS_"+group, defTop):ini.getString("IMJTOOLS_"+group, defInsert);
        String[]ss=usedString.split(",");
        for(String s:ss){
            int tid=IMJString.parseStringToInt(s);
            UserFunc usf=ManagerTools.findUFfromsrc(listFuncs, tid);
            if (null!=usf){
                usf.used=true;
                listUsed.add(tid);
            }
        }
        if (null!=listUnused) {
            for(UserFunc uf:listFuncs){
                if (!uf.used)listUnused.add(uf.id);
            }
        }
    }

    String group;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleAndBackHome("");

        screenWidth=UnitConvert.mScreenWidth;
        screenHeight=UnitConvert.mScreenHeight-50;
        group=getIntent().getStringExtra("group");

        IMJView.setOnclicker(this, R.id.btn_system, onClicker);
        IMJView.setOnclicker(this, R.id.btn_cancel, onClicker);
        IMJView.setOnclicker(this,R.id.btn_confirm, onClicker);

        // enterGroup must run before the touch listener is set, because it is what assigns
        // usedLayout.
        enterGroup(group);
        usedLayout.setOnTouchListener(this);
    }

    /**
     * Calling init_base first gives fresh UserFunc objects with used false; otherwise marks left
     * by an earlier load would hide tools from the unused list.
     */
    private void enterGroup(String group){
        init_base(this);
        if ("top".equals(group)){
            listSrc=listTop; //上工具源列表
            setTitle(getString(R.string.t_tooleditset));
        }
        else{
            listSrc=listInsert; //插入工具源列表
            setTitle(getString(R.string.t_toolitemset));
        }
        listUsed=new ArrayList<Integer>(); //当前已用
        listUnused=new ArrayList<Integer>(); //当前未用
        ManagerTools.loadTools(group, listSrc, listUsed, listUnused);

        usedLayout=(FrameLayout)findViewById(R.id.u1);
        unusedLayout=(FrameLayout)findViewById(R.id.u2);

        drawUsedLayout(listUsed,usedLayout);
        drawAvaiableLayout(listUnused,unusedLayout);
        reDrawU1();
    }

    /**
     * Rebuilds the used-tool views from the id list, each tagged with its id and carrying a delete
     * icon, laid out left to right on a grid of Vwidth by Vheight cells, 10 pixels in from each
     * cell's corner.
     */
    private void drawUsedLayout( List<Integer> listUsed,FrameLayout vg){
        vg.removeAllViews();
        listVV.clear();
        int x=0,y=0;
        for(int i=0;i<listUsed.size();i++){
            int tid=listUsed.get(i);
            UserFunc usf=findUFfromsrc(this.listSrc,tid);
            if(null!=usf){
                String txt=usf.title;
                String tag=String.valueOf(usf.id);
                MyToolView v=new MyToolView(ManagerTools.this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity=Gravity.START;
                v.setLayoutParams(lp);
                v.setTag(tag);
                v.setText(txt);
                v.setIcon(usf.drawable);
                v.setX(x+10);
                v.setY(y+10);
                // onTouch takes the drag image from this drawing cache, which needs the cache
                // enabled.
                v.setDrawingCacheEnabled(true);
                v.setOperation(R.drawable.decrease_white);
                v.setAddDelListener(onDelete);
                vg.addView(v);
                listVV.add(v);
                // A row wraps when another cell would pass screenWidth: with a width of 1080, x
                // runs 0, 240, 480, 720, then reaches 960, and 960+240 exceeds 1080, so four tools
                // fit in each row.
                x+=Vwidth;
                if (x+Vwidth>screenWidth){
                    y+=Vheight;
                    x=0;
                }
            }
        }
        //拖拽时跟随手指的图像
        imgflow=new ImageView(ManagerTools.this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity=Gravity.START;
        imgflow.setLayoutParams(lp);
        imgflow.setImageResource(R.drawable.n_lovered);
        // Hidden until a drag starts; it is added after every tool view, so it draws above them.
        imgflow.setAlpha(0.0f);
        imgflow.setVisibility(View.VISIBLE);
        imgflow.setX(0);
        imgflow.setY(0);
        vg.addView(imgflow);
    }

    /**
     * Same grid as the used layout, but each view carries an add icon wired to onInsert, and there
     * is no drag image.
     */
    private void drawAvaiableLayout(List<Integer>listUnused,FrameLayout vg){

        vg.removeAllViews();
        listV_Unused.clear();
        int x=0,y=0;
        for(int i=0;i<listUnused.size();i++){
            int tid=listUnused.get(i);
            UserFunc usf=findUFfromsrc(this.listSrc,tid);
            if(null!=usf){
                String txt=usf.title;
                String tag=String.valueOf(usf.id);
                MyToolView v=new MyToolView(ManagerTools.this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity=Gravity.START;
                v.setLayoutParams(lp);
                v.setTag(tag);
                v.setText(txt);
                v.setIcon(usf.drawable);
                v.setX(x+10);
                v.setY(y+10);
                v.setDrawingCacheEnabled(true);
                v.setOperation(R.drawable.increase_white);
                v.setAddDelListener(onInsert);
                vg.addView(v);
                listV_Unused.add(v);
                x+=Vwidth;
                if (x+Vwidth>screenWidth){
                    y+=Vheight;
                    x=0;
                }
            }
        }
    }


    /**
     * Moves the existing views of listVV to grid cells in list order without rebuilding them; this
     * is how a reorder made by drag shows on screen.
     */
    private void reDrawU1(){
        int x=0,y=0;
        for(int i=0;i<listVV.size();i++){
            MyToolView v=listVV.get(i);
            v.setX(x+10);
            v.setY(y+10);
            x+=Vwidth;
            if (x+Vwidth>screenWidth){
                y+=Vheight;
                x=0;
            }
        }
    }

    /**
     * Cell size in pixels for both grids and for the wrap test.
     */
    int Vwidth=240;
    int Vheight=160;
    ImageView imgflow;

    int lastX,lastY;
    int dx,dy;
    MyToolView curDrop;
    MyToolView curItem;
    /**
     * The index in listVV of the dragged view, taken at the down event.
     */
    int curIdx;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The listener is set on usedLayout, so event coordinates share the frame of the tools'
        // getX and getY.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastX=(int) event.getX();
            lastY=(int) event.getY();
            for(int i=0;i<listVV.size();i++){
                MyToolView vv=listVV.get(i);
                // The hit box is the view's current position and measured size.
                Rect rec=new Rect((int)vv.getX(),(int)vv.getY(),(int)(vv.getX()+vv.getWidth()),(int)(vv.getY()+vv.getHeight()));
                if (rec.contains(lastX,lastY)){
                    mode=2;
                    curItem=vv;
                    curDrop=null;
                    curIdx=i;
                    vv.setAlpha(0);
                    // Relies on the drawing cache enabled in drawUsedLayout; the dragged tool is
                    // made transparent and this bitmap follows the finger instead.
                    Bitmap bm=vv.getDrawingCache(false);
                    Clog.v("BM"+bm.getWidth()+","+bm.getHeight());
                    imgflow.setScaleType(ScaleType.FIT_CENTER);
                    imgflow.setImageBitmap(bm);
                    imgflow.setX((int)event.getX());
                    imgflow.setY((int)event.getY());
                    imgflow.setAlpha(1.0f);
                    Clog.v("选中:"+i);
                    // Returning true only on a hit consumes the down event, so the drag can go on;
                    // a down on empty space returns false.
                    return true;
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            dx=(int)event.getX()-lastX;
            dy=(int)event.getY()-lastY;
            imgflow.setTranslationX((int)event.getX());
            imgflow.setTranslationY((int)event.getY());
            lastX=(int) event.getX();
            lastY=(int) event.getY();
            // While dragging, the tool under the finger is dimmed to 0.5 as the drop target, and
            // the one dimmed before is restored first.
            if (2==mode){
                for(int i=0;i<listVV.size();i++){
                    MyToolView vv=listVV.get(i);
                    Rect rec=new Rect((int)vv.getX(),(int)vv.getY(),(int)(vv.getX()+vv.getWidth()),(int)(vv.getY()+vv.getHeight()));
                    Clog.v("VV"+i+":"+rec.toString());
                    if (rec.contains(lastX,lastY)){
                        if (null!=curDrop)curDrop.setAlpha((float) 1.0);
                        curDrop=vv;
                        curDrop.setAlpha((float) 0.5);
                        break;
                    }
                }
            }
            break;
        case MotionEvent.ACTION_OUTSIDE:
            break;
        case MotionEvent.ACTION_UP:
            // Restores every alpha, then looks for the tool under the last finger position;
            // dropping on the dragged tool itself, or on empty space, leaves the order unchanged.
            if (2==mode){
                imgflow.setAlpha(0.0f);
                curItem.setAlpha(1.0f);
                if (null!=curDrop)curDrop.setAlpha((float) 1.0); //还原颜色
                mode=0;
                for(int i=0;i<listVV.size();i++){
                    MyToolView vv=listVV.get(i);
                    Rect rec=new Rect((int)vv.getX(),(int)vv.getY(),(int)(vv.getX()+vv.getWidth()),(int)(vv.getY()+vv.getHeight()));
                    if (rec.contains(lastX,lastY)){
                        if (vv!=curItem) {
                            // The dragged tool lands in front of the target either way. For
                            // A,B,C,D, dragging A (index 0) onto C (index 2) removes A to give
                            // B,C,D, and inserting at 1 gives B,A,C,D. Dragging D (index 3) onto B
                            // (index 1) inserts at 1, giving A,D,B,C.
                            if (curIdx>i){
                                listVV.remove(curIdx);
                                listVV.add(i,curItem);
                            }
                            else{
                                listVV.remove(curIdx);
                                listVV.add(i-1,curItem);
                            }
                            reDrawU1();
                        }
                        return true;
                    }
                }
            }
            break;
        }
        return false;
    }

    /**
     * Finds the tapped id in the unused list, appends it to the end of the used list, then
     * rebuilds both layouts.
     */
    private MyToolView.ToolViewListener onInsert=new MyToolView.ToolViewListener(){
        @Override
        public void onClick(View v) {
            int tid=IMJString.parseStringToInt(v.getTag().toString());
            for(int i=0;i<listUnused.size();i++){
                if (tid==listUnused.get(i)){
                    listUnused.remove(i);
                    listUsed.add(tid);
                    drawUsedLayout(listUsed,usedLayout);
                    drawAvaiableLayout(listUnused,unusedLayout);
                    reDrawU1();
                    break;
                }
            }
        }
    };


    /**
     * Reverse of onInsert: the tapped id leaves the used list and is appended to the unused list.
     */
    private MyToolView.ToolViewListener onDelete=new MyToolView.ToolViewListener(){

        @Override
        public void onClick(View v) {
            int tid=IMJString.parseStringToInt(v.getTag().toString());
            for(int i=0;i<listUsed.size();i++){
                if (tid==listUsed.get(i)){
                    listUsed.remove(i);
                    listUnused.add(tid);
                    drawUsedLayout(listUsed,usedLayout);
                    drawAvaiableLayout(listUnused,unusedLayout);
                    reDrawU1();
                    break;
                }
            }
        }
    };


    /**
     * Linear search that returns the first entry with that id, or null when none matches.
     */
    public static UserFunc findUFfromsrc(List<UserFunc> listFuncs,int tid){
        for(int i=0;i<listFuncs.size();i++){
            if (listFuncs.get(i).id==tid){
                return listFuncs.get(i);
            }
        }
        return null;
    }

    /**
     * Builds both catalogs; list order sets the order of the unused tools, and ids only need to be
     * unique within one list.
     */
    private static void init_base(Context con){

        listTop=new ArrayList<UserFunc>();
        listTop.add(new UserFunc(1,con.getString(R.string.element),R.drawable.f_attrs)); //元素

        // Uses the resource id R.id.btnSwitch as its tool id, so that value is what a saved string
        // holds for this tool.
        listTop.add(new UserFunc(R.id.btnSwitch,IMJString.getStringById(con,R.string.Switch),R.drawable.zhuanhuan)); //转换

        listTop.add(new UserFunc(2,IMJString.getStringById(con,R.string.delete),R.drawable.n_delete)); //删除
        listTop.add(new UserFunc(3,IMJString.getStringById(con,R.string.t_save),R.drawable.n_save)); //保存
        listTop.add(new UserFunc(4,IMJString.getStringById(con,R.string.t_saveas),R.drawable.n_saveas)); //另存为
        listTop.add(new UserFunc(5,con.getString(R.string.amplify),R.drawable.n_zoomin)); //放大
        listTop.add(new UserFunc(6,con.getString(R.string.reduce),R.drawable.n_zoomout)); //缩小
        listTop.add(new UserFunc(7,IMJString.getStringById(con,R.string.t_font),R.drawable.n_font)); //字体
        listTop.add(new UserFunc(8,con.getString(R.string.aligned),R.drawable.n_top_align)); //对齐
        listTop.add(new UserFunc(9,con.getString(R.string.rotate),R.drawable.n_rotate)); //旋转
        listTop.add(new UserFunc(10,con.getString(R.string.revoke),R.drawable.n_undo)); //撤销
        listTop.add(new UserFunc(11,con.getString(R.string.restore),R.drawable.n_recover)); //反撤销
        listTop.add(new UserFunc(12,con.getString(R.string.multi),R.drawable.n_multi)); //多选
        listTop.add(new UserFunc(13,con.getString(R.string.copy),R.drawable.n_copy)); //复制
        listTop.add(new UserFunc(14,con.getString(R.string.lock),R.drawable.n_top_lock)); //锁定
        listTop.add(new UserFunc(15,con.getString(R.string.adjust),R.drawable.n_top_possize)); //调整
        listTop.add(new UserFunc(17,con.getString(R.string.attribute),R.drawable.labelattr)); //属性
        // Extra tools only exist when IMJConfig.bNEWVERSION is set; with it clear, stored ids for
        // them are skipped on load.
        if (IMJConfig.bNEWVERSION){
            listTop.add(new UserFunc(16,con.getString(R.string.insert),R.drawable.n_movesize_bkg)); //插入
            listTop.add(new UserFunc(18,con.getString(R.string.ordering),R.drawable.complete_operation)); //排序
        }

        listInsert=new ArrayList<UserFunc>();
        listInsert.add(new UserFunc(1,IMJString.getStringById(con,R.string.t_text),R.drawable.n_tool_text)); //文本框
        listInsert.add(new UserFunc(2,IMJString.getStringById(con,R.string.t_table),R.drawable.n_tool_table));  //表格
        listInsert.add(new UserFunc(3,con.getString(R.string.line),R.drawable.n_tool_line));  //线
        listInsert.add(new UserFunc(4,IMJString.getStringById(con,R.string.t_picture),R.drawable.n_tool_image));  //图片
        listInsert.add(new UserFunc(5,IMJString.getStringById(con,R.string.t_b1d),R.drawable.n_tool_barcode1d)); //1D码
        listInsert.add(new UserFunc(6,IMJString.getStringById(con,R.string.t_b2d),R.drawable.n_tool_barcode2d)); //2D码
        listInsert.add(new UserFunc( 8,IMJString.getStringById(con,R.string.shape),R.drawable.n_tool_shape)); //形状
        listInsert.add(new UserFunc(9, con.getString(R.string.logo), R.drawable.n_tool_logo)); //logo

        listInsert.add(new UserFunc(11,con.getString(R.string.scan),R.drawable.n_tool_scan)); //扫描
        listInsert.add(new UserFunc(12,con.getString(R.string.serial_number),R.drawable.n_tool_serial)); //序列号
        listInsert.add(new UserFunc(14,con.getString(R.string.date),R.drawable.n_tool_time)); //日期

        listInsert.add(new UserFunc(17,con.getString(R.string.circle),R.drawable.n_tool_ring)); //圆环


        listInsert.add(new UserFunc(98,con.getString(R.string.batch_print),R.drawable.n_tool_excel));
        if (IMJConfig.bNEWVERSION){
            listInsert.add(new UserFunc(41,con.getString(R.string.variable),R.drawable.n_tool_excel)); //变量
            listInsert.add(new UserFunc(42,con.getString(R.string.hotspot),R.drawable.n_appchain));
            listInsert.add(new UserFunc(15,con.getString(R.string.object),R.drawable.home)); //物体
            listInsert.add(new UserFunc(16,con.getString(R.string.Hand_drawn),R.drawable.tool_handwriting)); //手绘
            listInsert.add(new UserFunc(21,con.getString(R.string.test_chart),R.drawable.text_esize)); //测试图
            listInsert.add(new UserFunc(22,con.getString(R.string.school_timetable),R.drawable.n_tool_table)); //课程表
            listInsert.add(new UserFunc(43,con.getString(R.string.stat_chart),R.drawable.n_appchain));//统计图 

        }
    }
    /**
     * Cancel leaves storage untouched. Reset writes the group's default string, then reloads the
     * screen. Confirm saves and returns the group in the result.
     */
    OnClickListener onClicker = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_cancel:
                setResult(RESULT_CANCELED,null);
                finish();
                break;
            case R.id.btn_system: //恢复默认
                // enterGroup then reads this default back through loadTools, so the screen shows
                // the default set.
                IMJIni.getInstance().setStr("IMJTOOLS_"+group, "top".equals(group)?defTop:defInsert).commit(); //现在恢复到默认了
                enterGroup(group); //进入该分类
                break;
            case R.id.btn_confirm: //结果保存,退出
            {
                // Saves the views in their current screen order, which is the order left by any
                // drag.
                ManagerTools.saveTools(group, listVV);
                Intent intent=new Intent();
                intent.putExtra("group",group);
                setResult(RESULT_OK,intent);
                finish();
            }
            break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_manager_tools;
    }

}
