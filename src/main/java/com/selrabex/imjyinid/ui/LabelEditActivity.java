/*
 * Hosts the label editor screen. It builds or loads a LabelModel from the launching Intent and
 * wraps it in a LabelEditView, which sits in a scrollable canvas framed by two rulers. Through
 * changeEditorStatus it switches the lower panels between tools, label properties, element
 * properties and text input. The view reports clicks, double clicks, drags and updates as messages
 * to mElementChangeHandler, which opens the matching element panel (m_cureditattr) or returns to
 * the tools. Results from pickers, scanners, save dialogs and property screens come back through
 * onActivityResult or the two launchers, and each is applied to the label and followed by a
 * redraw. Serial edits, data-row navigation and EventBus serial events all re-evaluate the label
 * for the current data row, while saving writes either a file or a database record, depending on
 * comeFrom.
 */
package com.selrabex.imjyinid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.bean.TableCellBody;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.Ctm;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.dialog.DialogSelect;
import com.selrabex.imjlib.dialog.DialogWaiting;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjpermission.IMJPermissionBase;
import com.selrabex.imjlib.imjpermission.IMJPermissionStorage;
import com.selrabex.imjlib.imjpermission.IMJPermissionStorageCallBack;
import com.selrabex.imjlib.imjprintsdk.draws.DrawsFont;
import com.selrabex.imjlib.imjprintsdk.entity.DATATYPE;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBarcode1d;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBarcode2d;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementFont;
import com.selrabex.imjlib.imjprintsdk.entity.ElementFreeDraw;
import com.selrabex.imjlib.imjprintsdk.entity.ElementImage;
import com.selrabex.imjlib.imjprintsdk.entity.ElementTable;
import com.selrabex.imjlib.imjprintsdk.entity.ElementText;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjlib.imjprintsdk.entity.LabelXml;
import com.selrabex.imjlib.imjprintsdk.eval.SerialNode;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.core.IMJEditorGlobal;
import com.selrabex.imjyinid.database.IMJFile2Datatable;
import com.selrabex.imjyinid.database.IMJModelLabelDBExt;
import com.selrabex.imjyinid.database.IMJModelLabelDBSqlite;
import com.selrabex.imjyinid.database.IMJModelLabelFile;
import com.selrabex.imjyinid.dialog.DialogEditContent;
import com.selrabex.imjyinid.dialog.DialogSaveLabel;
import com.selrabex.imjyinid.event.EventModelEdited;
import com.selrabex.imjyinid.event.EventSerialPosChanged;
import com.selrabex.imjyinid.event.EventSerialSetChanged;
import com.selrabex.imjyinid.imjwidget.RulerHorz;
import com.selrabex.imjyinid.imjwidget.RulerVert;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;
import com.selrabex.imjyinid.print.IMJPrinterControl2;
import com.selrabex.imjyinid.property.DialogSerialConfig2;
import com.selrabex.imjyinid.property.SeriesHorAdapter;
import com.selrabex.imjyinid.share.ImportFile;
import com.selrabex.imjyinid.syncdata.ThreadSyncData;
import com.selrabex.imjyinid.u_appchain.AppBaseActivity;
import com.selrabex.imjyinid.u_mall.Activity_Mall;
import com.selrabex.imjyinid.ui.editattrs.LabelEditAttr;
import com.selrabex.imjyinid.ui.editattrs.LabelEditAttrBase;
import com.selrabex.imjyinid.ui.editattrs.LabelEditAttrLabel;
import com.selrabex.imjyinid.ui.editattrs.LabelEditView;
import com.selrabex.imjyinid.ui.edittools.LabelEditBottomToolInsert;
import com.selrabex.imjyinid.ui.edittools.LabelEditTopTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//-----------------------------------------------------------------------------
public class LabelEditActivity extends IMJTitleActivity implements View.OnClickListener {

    /**
     * Added to the canvas width in changeViewScale after that width has been raised to at least
     * the screen width, so there is always room to drag the label to the left.
     */
    private static final int horz_extend = 400; //标签区右侧延伸宽度

    /**
     * Started by importImage; its callback, registered in onCreate, turns the returned picture
     * into a new ElementImage on the current label.
     */
    public ActivityResultLauncher<Intent> LauncherImportImage;
    /**
     * Its callback in onCreate puts IMJEditorGlobal.g_eleimage into the element shown by
     * m_cureditattr, so the launched screen has to set that global before it returns.
     */
    public ActivityResultLauncher<Intent> LauncherReplaceImage;
    public LabelEditView m_labelview;
    /**
     * File path of the label being edited. It is empty for labels created in this screen until a
     * save result sets it, and dosaveLabel, doEditLabelProperty and doRealGoBack read it.
     */
    public String pathSave;
    public EditText ll_input_edit;           //文字编辑输入状态
    /**
     * Read by dosaveLabel and doRealGoBack: "pkgmng" and "appchain" save back to a file and finish
     * this screen; any other value saves to the database store and returns to the main screen.
     */
    public String comeFrom;//"file","appchain","pkgmng"
    /**
     * Set to false in initParam; while it is true, dosaveLabel and dosaveasLabel return true at
     * once without writing anything.
     */
    public boolean isReadOnly;
    View fontLayout;        //字体显示
    TextView fontLayout_f2;
    Animation animation;
    LinearLayout btnPrev;
    LinearLayout btnNext;
    TextView labelCountTextView;
    /**
     * Keyboard visibility as last seen by the layout listener, so the hide handling in
     * setLayoutChangeListener runs once per change and not on every layout pass.
     */
    private boolean mIsSoftKeyboardShowing;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
    private FloatingActionButton fprintDirection;     //打印方向
    /**
     * Canvas padding in pixels, also used as the origin of both rulers; a tap on a ruler and every
     * changeViewScale call restore it.
     */
    private int homePos = 20;

    /**
     * Current panel state. changeEditorStatus stores it only after updating the panels, so
     * ChangeToElementAttr and the keyboard listener read the state as it was before the change.
     */
    protected EDITERSTATUS m_EditStatus;
    protected LabelEditAttrLabel m_labelattr;
    /**
     * Property panel of the selected element. It is null until the first selection and is rebuilt
     * when another element is chosen or its bDirty flag is set.
     */
    protected LabelEditAttrBase m_cureditattr;
    /**
     * Table cell hit by the most recent click on a table element, as found by the four-argument
     * ChangeToElementAttr; null when the click missed every cell.
     */
    protected TableCellBody m_curcell;
    //-----------------------------------------------------------------------------
    protected LinearLayout m_viewNavigator;
    //-----------------------------------------------------------------------------
    protected TextView tvScale;
    protected LinearLayout ll_attrs;         //控制面板，编辑空间
    //-----------------------------------------------------------------------------
    protected LinearLayout ll_tools;         //控制容器，用于切换，底栏
    protected LinearLayout ll_controls;         //控制容器，用于切换，底栏
    protected TextView tvTitle;
    protected View ll_bottom;
    protected LinearLayout ll_input;         //控制面板，一直显示
    protected LinearLayout ll_toolTop;       //控制面板，一直显示
    //-----------------------------------------------------------------------------
    protected TextView iv_attr;
    //-----------------------------------------------------------------------------
    private RulerHorz m_horzRuler;
    private RulerVert m_vertRuler;
    private RelativeLayout rl_labelview;         //添加了控件的区域
//-----------------------------------------------------------------------------

    private LabelEditBottomToolInsert m_toolinsert;
    /**
     * Arrow icon that shows whether ll_controls is expanded; onClick and changeEditorStatus keep
     * it in step with the panel.
     */
    protected ImageView m_pushdown;
    private LabelEditTopTool m_topTool;

    //-----------------------------------------------------------------------------
    Dialog dlgSave;
    private EditText edSerialStep;
    /**
     * One-shot guard, so initLayoutShow fits the label only on the first layout pass after
     * ShowLabelView and later layouts keep the user's zoom.
     */
    private boolean hasShow;
    /**
     * Scrolled back to its left edge when the title is tapped.
     */
    private HorizontalScrollView horizontal_scroll;
    /**
     * Press point of the current touch; ACTION_UP compares against it to tell a tap on a ruler
     * from a drag.
     */
    private PointF lastP;
    /**
     * Point of the previous move event, so that each move shifts ruler and view only by the step
     * since the last event.
     */
    private PointF moveP;
    /**
     * Text entry dialog for BS_EDITINPUT. It is replaced on each entry into that state and hidden
     * or dismissed when the keyboard closes.
     */
    DialogEditContent dlgEditContent;

    /**
     * Registers its printer broadcast receiver in onCreate and unregisters it in onDestroy;
     * refreshLabelDirection and onResume ask it to redraw the printer status.
     */
    private IMJPrinterControl2 myPrinterControl;

    // 对象修改后，更改参数
    public Handler mElementChangeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages come from the label view once initParam has passed this handler to
            // setHandler. For clicks, arg1 and arg2 carry the touch point that picks a table cell.
            switch (msg.what) {
                case IMJLibConfig.EDITVIEW_DBLCLICK:
                    ChangeToElementAttr((ElementBase) msg.obj, true, msg.arg1, msg.arg2);
                    break;
                case IMJLibConfig.EDITVIEW_CLICK:
                    ChangeToElementAttr((ElementBase) msg.obj, false, msg.arg1, msg.arg2);
                    break;
                case IMJLibConfig.EDITVIEW_CLICKNULL: //切换为工具模式
                    changeEditorStatus(EDITERSTATUS.BS_TOOLS, false);
                    break;
                case IMJLibConfig.EDITVIEW_MOVEORSIZE://开始移动了，更改下元异属性移动坐标
                    if (m_cureditattr != null) {
                        m_cureditattr.showSizePos();
                    }
                    break;
                case IMJLibConfig.EDITVIEW_UPDATE://停止移动或更改大小，切换为工具模式
                    // Order of the refresh: the panels go back to tools, the view leaves attribute
                    // editing, then the RFID and parameter buttons and the data binding are
                    // brought up to date, since a moved or resized element may affect them.
                    changeEditorStatus(EDITERSTATUS.BS_TOOLS, true);
                    m_labelview.stopAttrEdit();
                    chkShowRFID();
                    refreshDataBind();
                    break;
                // Code 5002 carries in obj text that is imported as plain text elements, taking
                // the same path as a text import of one row and one column.
                case 5002:
                    String from = msg.obj.toString();
                    Clog.v("响应导入文件" + from);
                    dodoImportExcelResult(1, from, 1, 1);
                    break;

                default:
                    break;
            }
        }
    };
    public Lock lock = new ReentrantLock();
    private final View.OnTouchListener onLabelViewParentTouch = new View.OnTouchListener() { //四个滚动视图开始移动
        // One listener serves the rulers, both scroll views and the canvas; the view id decides
        // what a gesture does, and vname only feeds the log line.
        public boolean onTouch(View v, MotionEvent event) {
            String vname = "";
            int mid = v.getId();
            if (mid == R.id.horzRuler) {
                vname = "横尺";
            } else if (mid == R.id.vertRuler) {
                vname = "竖尺";
            } else {
                vname = "区外";
            }
            float dx = 0;
            float dy = 0;
            int action = event.getAction();
            switch (action) {
                // Both points start at the press, so the first move measures from it and the
                // release can be compared against it.
                case MotionEvent.ACTION_DOWN:
                    lastP = new PointF(event.getX(), event.getY());
                    moveP = new PointF(event.getX(), event.getY());
                    break;

                case MotionEvent.ACTION_MOVE:
                    mid = v.getId();
                    if (mid == R.id.horzRuler) {
                        // moveP follows each move, so dx and dy are the offset since the
                        // previous move; lastP keeps the press point.
                        dx = event.getX() - moveP.x;
                        moveP.x = event.getX();
                        if (dx != 0) {
                            // The label view is shifted by the same amount only when the view is
                            // set as movable and the ruler accepts the new origin, so ruler and
                            // drawing stay aligned.
                            if (IMJConfig.bEditViewMovable) {
                                if (m_horzRuler.incOrigin(dx)) {
                                    m_labelview.moveViewPos(dx, 0);
                                }
                            }
                        }
                    } else if (mid == R.id.vertRuler) {
                        dy = event.getY() - moveP.y;
                        moveP.y = event.getY();
                        if (dy != 0) {
                            if (IMJConfig.bEditViewMovable) {
                                if (m_vertRuler.incOrigin(dy)) {
                                    m_labelview.moveViewPos(0, dy);
                                }
                            }
                        }
                    }
                    break;
                // A release on a ruler with no net offset from the press is a tap, and it resets
                // padding and ruler origins to homePos. A release on the canvas or a scroll view
                // counts as a tap on empty space and returns to the tools.
                case MotionEvent.ACTION_UP:
                    mid = v.getId();
                    if (mid == R.id.horzRuler || mid == R.id.vertRuler) {
                        dx = event.getX() - lastP.x;
                        dy = event.getY() - lastP.y;
                        if (dx == 0 && dy == 0) {
                            Clog.v("复位");
                            rl_labelview.setPadding(homePos, homePos, 0, 0);
                            m_horzRuler.setOrigin(homePos);
                            m_vertRuler.setOrigin(homePos);
                        }
                    } else {
                        changeEditorStatus(EDITERSTATUS.BS_TOOLS, true);
                        m_labelview.stopAttrEdit();//反而不选中元异了
                        // In multi-select mode the current selection is kept; otherwise every
                        // element is deselected and the view redrawn.
                        if (!m_labelview.MulSelectMode) {
                            m_labelview.m_lb.UnSelectAll();
                            m_labelview.reshowView(true);
                        }
                    }
                    break;
                default:
                    break;
            }
            Clog.v(action + ":" + vname + "-->" + dx + "," + dy);
            // Returning true consumes the event, so the platform skips these views' own touch
            // handling for gestures routed here.
            return true;
        }
    };

    /**
     * Mirrors the shared input box into the element of m_cureditattr. It also fires when the box
     * text is set from code, not only when the user types.
     */
    TextWatcher myTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (m_cureditattr == null) {
                return; //动态增加，请求编辑输入，？
            }
            ElementBase m_ele = m_cureditattr.m_ele;
                // The equality check stops a rebuild when the box was set to the text the element
                // already holds, for example when a panel fills the box.
                if (!m_ele.content.equals(s.toString())) {
                    m_ele.content = s.toString();
                    // A SERIAL element takes the text as its serial position and a DATETIME
                    // element as its date format; eval_edit then recomputes the data shown.
                    switch (m_ele.dataType) {
                        case SERIAL:
                            m_ele.serialPos = m_ele.content;
                            m_ele.changeSerial();
                            break;
                        case DATETIME:
                            m_ele.dateFormat = m_ele.content; //记录固定格式
                            break;
                        default:
                            break;
                    }
                    m_ele.eval_edit(null, 0);
                    if (m_cureditattr.tv_content != null) {
                        //同步到相关显示
                        m_cureditattr.tv_content.setText(m_ele.content);
                        m_cureditattr.tv_data.setText(m_ele.data);
                        m_cureditattr.qv_serialpos.setQuantity(m_ele.serialPos);
                    }

                    //提交修改
                    ElementTable table = (ElementTable) m_ele.m_owner.findFrontById(m_ele.parentID);
                    if (table == null) {
                        m_ele.buildBitmap();
                    } else {
                        table.buildBitmap();
                    }
                    m_labelview.reshowLabel();
                }
        }
    };
    private TextView tvSerialContent;
    private EditText edtSerialFormat;
    private EditText edSerialGeginValue;
    public View ly_serial_edit;
    private SerialNode checkSerial;
    public SeriesHorAdapter seriesHorAdapter;
    private boolean originKeyboardShow = false;
    private int originKeyboardHeight = 0;

    boolean isCreateRFID;//新建RFID标签


    /**
     * Prefers the label's RFID element and falls back to the element whose id is stored as the
     * button's tag; either one is selected and its property panel opened.
     */
    private final View.OnClickListener onRfidClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Clog.v("ON CLICK RFID");
            m_labelview.m_lb.UnSelectAll();
            ElementBase fd = m_labelview.m_lb.findRFID();   //唯一了
            if (fd != null) {
                fd.setSelected();
                ChangeToElementAttr(fd, false);
            } else {
                String id = (String)v.getTag();
                fd = m_labelview.m_lb.findFrontById(id);
                if (fd != null) {
                    fd.setSelected();
                    ChangeToElementAttr(fd, false);
                }
            }
        }
    };

    /**
     * Selects the element whose id is the button's tag and opens its panel; if no element has that
     * id, only the deselection happens.
     */
    private final View.OnClickListener onParamClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            m_labelview.m_lb.UnSelectAll();
            String id = (String)v.getTag();
            ElementBase fd = m_labelview.m_lb.findFrontById(id);
            if (fd != null) {
                fd.setSelected();
                ChangeToElementAttr(fd, false);
            }
        }
    };

    /**
     * Order matters. initViewMain builds the top tool bar before initParam, whose start methods
     * hand its undo and redo buttons to the view, and initParam creates m_labelview, which
     * setPrintAttribute and initSerialConfig read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Clog.v("ENTER-EDITOR");
        setLayoutChangeListener();
        myPrinterControl = new IMJPrinterControl2(this);
        myPrinterControl.registerBroadcastReceiver();
        initViewMain();
        initParam(); //加载元异
        EventBus.getDefault().register(this);
        setPrintAttribute();
        changeEditorStatus(EDITERSTATUS.BS_TOOLS, true);
        //初始化导入弹窗，所有导入的动作在这里实现，外部调用跳转
        LauncherImportImage = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // No data means the picker was cancelled. Without a "type" extra the result is a
            // gallery URI and imgType is 0; with it the picture arrives as base64 in "bmp" and
            // imgType is 1.
            Intent dataa = result.getData();
            if (dataa == null) {
                return;
            }
            try {
                Bitmap bmp = null;
                int imgType= 0;
                if (IMJString.isEmpty(dataa.getStringExtra("type"))) {
                    bmp = IMJBitmap.loadBmpwithUri(this, dataa.getData());
                    String mImgb64 = IMJBitmap.bitmapToBase64(bmp,false);
                    imgType=0;
                } else {
                    String mImgb64 = dataa.getStringExtra("bmp");
                    String mImgName = dataa.getStringExtra("content");
                    bmp = IMJBitmap.base64ToBitmap(mImgb64);
                    imgType=1;
                }
                ElementImage image = ElementImage.newImage(m_labelview.m_lb, bmp, 0);
                image.imageType=imgType;
                m_labelview.addToList(image);
            } catch (Exception e) {
                e.printStackTrace();
                IMJToast.show("图片加载失败");
            }
        });

        //更换已存在的图片
        LauncherReplaceImage = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Acts only while an element panel is open; the cast requires that panel's element to
            // be an ElementImage.
            if (m_cureditattr != null) {
                ElementImage imgele = (ElementImage) m_cureditattr.m_ele;
                imgele.image = IMJEditorGlobal.g_eleimage;
                m_cureditattr.m_ele.buildBitmap(); //还原元异状态
                m_labelview.reshowLabel();
                m_labelview.addUndoPoint();
            }
        });

        // A label opened to create an RFID tag starts in the label property panel instead of the
        // tools.
        if (isCreateRFID) {
            attrElement(false);
            changeEditorStatus(EDITERSTATUS.BS_TOOLS,false);
        }
        initSerialConfig();
    }

    /**
     * Looks up the serial editor views on the first call only, then binds a horizontal list built
     * from the label's serial set.
     */
    private void initSerialConfig() {
        if (null == edtSerialFormat) {
            edtSerialFormat = ly_serial_edit.findViewById(R.id.edtSerialFormat);
            edSerialGeginValue = ly_serial_edit.findViewById(R.id.editSerialBeginValue);
            edSerialStep = ly_serial_edit.findViewById(R.id.editSerialStep);
            tvSerialContent = ly_serial_edit.findViewById(R.id.tvSerialContent);

            findViewById(R.id.tvCreateElement).setOnClickListener(this);
        }
        RecyclerView m_rvSeries = findViewById(R.id.rvSeries);
        m_rvSeries.setLayoutManager(new LinearLayoutManager(this));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        m_rvSeries.setLayoutManager(linearLayoutManager);
        // The adapter gets a list built from serialSet at this moment; the EventBus handlers at
        // the end of the class push a fresh list after later changes.
        seriesHorAdapter = new SeriesHorAdapter(m_labelview.m_lb.serialSet.toList());
        m_rvSeries.setAdapter(seriesHorAdapter);

        seriesHorAdapter.setOnItemClickListener(new SeriesHorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SerialNode serial) {
                // Remembers the chosen serial for unCheckSeries and the create dialog. Every
                // element whose binding names it is selected and the rest deselected, then the
                // editor fields are filled from the serial.
                checkSerial = serial;
                for (ElementBase el : m_labelview.m_lb.getElements()) {
                    if (el.binding.contains(serial.m_name)) {
                        el.setSelected();
                        m_labelview.m_lb.reArrangeElements(el, true);
                    } else {
                        el.unsetSelected();
                    }
                }
                m_labelview.reshowView();
                ly_serial_edit.setVisibility(View.VISIBLE);
                edtSerialFormat.setText(checkSerial.m_format);
                tvSerialContent.setText(checkSerial.m_value);
                edSerialGeginValue.setText(checkSerial.m_pos);
                edSerialStep.setText(String.valueOf(checkSerial.m_step));
            }
        });
    }

    /**
     * Serial positions are recomputed before eval_edit, so elements read up-to-date values for the
     * current data row; the undo point is recorded after the redraw.
     */
    public void refreshEditView() {
        m_labelview.m_lb.serialSet.Refresh();    //按偏移量重新计算序列号
        m_labelview.m_lb.eval_edit(m_labelview.m_lb.dataTable.getcurRow(), true, 0);
        m_labelview.reshowLabel();
        m_labelview.addUndoPoint();
    }

    //-----------------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        // Undoes the three registrations made in onCreate: the global layout listener, the printer
        // receiver and the EventBus subscription.
        removeLayoutChangeListener();
        myPrinterControl.unregisterBroadcastReceiver();//取消注册跟打印机相关的广播
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Binds views and listeners only. It has to run before initParam, because the tool bars built
     * at its end supply the undo buttons used by the label view.
     */
    protected void initViewMain() {
        IMJEditorPrintHelper.getInstance().setControlActivity(this);//为控制打印设置对象
        if (IMJConfig.bLOGVISIBLE) {
            Clog.init("", (TextView) findViewById(R.id.tvMsg));
            IMJView.setVisibility(this, R.id.scrollmsg, View.VISIBLE);
        }
        tvTitle = (TextView) findViewById(R.id.title);
        IMJView.setOnclicker(this, R.id.goback, this);
        IMJView.setOnclicker(this, R.id.title, this);
        IMJView.setOnclicker(this, R.id.ll_chain, this);
        IMJView.setOnclicker(this, R.id.ll_mall, this);//商城

        // The scroll views and the canvas share the ruler listener: dragging on them moves
        // nothing, but a release deselects elements and returns to the tools.
        View lxh = findViewById(R.id.scrollview);
        lxh.setOnTouchListener(onLabelViewParentTouch);
        lxh = findViewById(R.id.horzscrollview);        //事件盖住了
        lxh.setOnTouchListener(onLabelViewParentTouch);

        rl_labelview = (RelativeLayout) findViewById(R.id.labeldrawcanvas);
        rl_labelview.removeAllViews();
        rl_labelview.setOnTouchListener(onLabelViewParentTouch); //加这,才能移动标尺

        m_horzRuler = (RulerHorz) findViewById(R.id.horzRuler);
        m_horzRuler.setView(rl_labelview);
        m_horzRuler.setOnTouchListener(onLabelViewParentTouch); //加这,才能移动标尺

        m_vertRuler = (RulerVert) findViewById(R.id.vertRuler);
        m_vertRuler.setView(rl_labelview);
        m_vertRuler.setOnTouchListener(onLabelViewParentTouch);

        ScrollView areaScroll = findViewById(R.id.scrollview);
        // Scrolling keeps each ruler's offset in step with the scroll position and redraws the
        // label view, so the marks match the visible drawing.
        areaScroll.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            m_vertRuler.setScroll(scrollY);
            m_labelview.reshowView(true);
        });
        horizontal_scroll = findViewById(R.id.horzscrollview);
        horizontal_scroll.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            m_horzRuler.setScroll(scrollX);
            m_labelview.reshowView(true);
        });

        IMJView.setOnclicker(this, R.id.ll_navigator, this);
        m_pushdown = (ImageView) findViewById(R.id.imagePushDown);
        m_pushdown.setImageResource(R.drawable.ic_push_down);

        IMJView.setOnclicker(this, R.id.img_zoomin, this);
        IMJView.setOnclicker(this, R.id.img_zoomout, this);
        tvScale = findViewById(R.id.tvScale);

        m_viewNavigator = (LinearLayout) findViewById(R.id.viewNavigator);
        btnPrev = (LinearLayout) findViewById(R.id.ll_Prev);
        btnNext = (LinearLayout) findViewById(R.id.ll_Next);
        btnPrev.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        labelCountTextView = findViewById(R.id.textPage);
        // The print-direction button may be missing from the layout, so it is checked for null
        // here and in refreshLabelDirection.
        fprintDirection = findViewById(R.id.fprintdirect);
        if (fprintDirection != null) {
            fprintDirection.setOnClickListener(this);
        }

        ll_controls = (LinearLayout) findViewById(R.id.ll_controls);

        ll_input = (LinearLayout) findViewById(R.id.ll_input);
        ll_input_edit = (EditText) findViewById(R.id.ll_input_edit);
        // Typing in this box edits the selected element live through myTextWatcher.
        ll_input_edit.addTextChangedListener(myTextWatcher);
        IMJView.setOnclicker(this, R.id.ll_input_confirm, this);
        IMJView.setOnclicker(this, R.id.ll_input_import, this);

        ll_toolTop = (LinearLayout) findViewById(R.id.ll_tooltop);

        this.ll_tools = (LinearLayout) findViewById(R.id.ll_tools);
        this.ll_attrs = (LinearLayout) findViewById(R.id.ll_attrs);
        this.ll_bottom = findViewById(R.id.ll_bottom);
        this.ly_serial_edit = findViewById(R.id.ly_serial_edit);
        // m_topTool owns the undo and redo buttons that the start methods pass to setupUndo, and
        // m_toolinsert fills the insert bar in ll_tools.
        m_topTool = new LabelEditTopTool(this, ll_tools, ll_toolTop);
        m_toolinsert = new LabelEditBottomToolInsert(this, ll_tools);

        iv_attr = (TextView) IMJView.setOnclicker(this, R.id.iv_attr, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.imj_editor_activity_label2;
    }

    /**
     * 标签操作
     */
    private void initParam() {
        // Reads the launch intent. The action chooses how the label is created or loaded, each
        // start method builds m_labelview, and then the data table is loaded and the row navigator
        // shown only when it has rows.
        Intent iIn = getIntent();
        isCreateRFID = iIn.getBooleanExtra("isCreateRFID", false); //如果有
        String action = iIn.getStringExtra("action");   //参数传递，属性定义好
        String lname = null;
        // Without an action extra the method returns before reading "from" and "lname".
        if (action == null) {
            return;
        }
        comeFrom = iIn.getStringExtra("from");
        lname = iIn.getStringExtra("lname");
        Clog.v("编辑[" + comeFrom + '-' + action + "]:" + lname);
        String tmplname="";
        boolean isNew = true;
        // Only "edit" keeps the label's identity and sets isNew to false; the copy actions give
        // the label a fresh id, and "newedit" or any unknown action builds an empty label from
        // size extras.
        switch (action) {
            case "newxml":   //从xml定义新建， 仍作为新标签
                tmplname = startNewCopyFromStr(iIn);
                break;
            case "newcopy":   //从文件重新打开标签，作为新增
                tmplname = startNewCopyFromPath(iIn);
                break;
            case "edit":     //仍为原标签编辑
                tmplname = startEditLabel(iIn, lname);
                isNew = false;
                break;
            case "newedit":
            default:
                tmplname = startNewLabel(iIn, lname);
                break;
        }
        IMJFile2Datatable.loadDataTable(m_labelview.m_lb, false);

        // With 3 rows the counter reads "1 / 3"; the first row is the one shown first.
        if (m_labelview.m_lb.dataTable.rowCount() > 0) {
            String slbc = (1) + " / " + m_labelview.m_lb.dataTable.rowCount();
            labelCountTextView.setText(slbc);
            m_viewNavigator.setVisibility(View.VISIBLE);

        } else {
            m_viewNavigator.setVisibility(View.INVISIBLE);
        }
        setTitle(tmplname, isNew);

        isReadOnly = false;

        ShowLabelView();

        // Drawing stays paused until initLayoutShow clears stoprefresh after the first layout
        // pass.
        m_labelview.stoprefresh = true;
        m_labelview.setAttrEdit(false);
        m_labelview.setHandler(mElementChangeHandler);//向视图传递处理程序
        chkShowRFID();
    }

    /**
     * Brings the RFID and parameter buttons up to date. The RFID button shows while RfidUse is
     * set, and the parameter button shows while the label has PARAMETER elements, with their count
     * as its text, for example "变量2" for two of them.
     */
    public void chkShowRFID() {
        Button btn = findViewById(R.id.btnRfid);
        if (btn != null) {
            btn.setOnClickListener(onRfidClicker);
            if (m_labelview.m_lb.RfidUse) {
                btn.setVisibility(View.VISIBLE);
                btn.setText(R.string.rfid);
            }
            else{
                btn.setVisibility(View.GONE);
            }
        }
        btn = findViewById(R.id.btnParameter);
        if (btn != null) {
            btn.setOnClickListener(onParamClicker);int cnt = 0;
            for (int i =0; i< m_labelview.m_lb.Elements.size();i++){
                ElementBase e = m_labelview.m_lb.Elements.get(i);
                if (e.type==ElementBase.ELEMENTTYPE.PARAMETER) {
                    cnt++;
                }
            }
            if (cnt>0) {
                String s = "变量" + cnt;
                btn.setVisibility(View.VISIBLE);
                btn.setText(s);
            }
            else{
                btn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a blank label from the size and print extras. When the intent has no extras it uses
     * 60 by 60 and the same defaults as the missing extras.
     */
    private String startNewLabel(Intent iIn, String nname) {
        String sLabelWidth = null;
        String sLabelHeight = null;
        int nRotation = 0;
        int nPaperType = 2;
        Bitmap img = null;
        boolean isOriginBmp = false;
        int nDensity = 5;
        int nSpeed = 3;
        int nQuality = 1;
        int LabelStyle = 0;
        int TailPos = 0;
        float TailLength = 0;
        float RingHeight = 0;
        Bundle bundle = iIn.getExtras();
        if (bundle != null) {
            sLabelWidth = bundle.getString("width", "60");      //纸张大小
            sLabelHeight = bundle.getString("height", "60");
            nRotation = bundle.getInt("rotation", 0);
            nPaperType = bundle.getInt("papertype", 2);
            nDensity = bundle.getInt("density", 5);             //打印参数
            nSpeed = bundle.getInt("speed", 3);
            nQuality = bundle.getInt("quanlity", 1);
            LabelStyle = bundle.getInt("style", 0);
            TailPos = bundle.getInt("tailpos", 0);
            TailLength = bundle.getFloat("taillength", 0.0f);
            RingHeight = bundle.getFloat("ringlength", 0.0f);

            String strImg = bundle.getString("img", "");
            if (!IMJString.isEmpty(strImg)) {
                img = IMJBitmap.base64ToBitmap(strImg);
            }
            isOriginBmp = bundle.getBoolean("isOriginBmp", false);
        } else {
            sLabelWidth = "60";
            sLabelHeight = "60";
            nRotation = 0;
            nPaperType = 2;
            nDensity = 5;
            nSpeed = 3;
            nQuality = 1;
            LabelStyle = 0;
            TailPos = 0;
            TailLength = 0;
            RingHeight = 0;

        }
        // Sizes may carry a unit suffix: "50mm" becomes "50" before parsing, and a value that
        // still is not a number makes parseFloat throw.
        if (sLabelWidth.contains("mm")) {
            sLabelWidth = sLabelWidth.substring(0,sLabelWidth.indexOf("mm"));
        }
        if (sLabelHeight.contains("mm")) {
            sLabelHeight = sLabelHeight.substring(0,sLabelHeight.indexOf("mm"));
        }
        // Only style 1 adds the tail to the width the model is built with. Width 60 with tail 20
        // builds a model 80 wide, after which Width is set back to 60 and the tail is kept in
        // tailLength.
        float mTail = LabelStyle==1 ? TailLength : 0;

        float mwidth = Float.parseFloat(sLabelWidth);
        float mheight = Float.parseFloat(sLabelHeight);
        LabelModel mCurLabel = new LabelModel(nname, mwidth + mTail, mheight);
        mCurLabel.ModelId = IMJString.genUUID();//新增ID
        mCurLabel.PaperType = nPaperType;
        mCurLabel.backGroundBMP = img;
        mCurLabel.isOriginBMP = isOriginBmp;
        mCurLabel.Style_2 = LabelStyle;
        mCurLabel.tailPos = TailPos;
        mCurLabel.tailLength = TailLength;
        mCurLabel.ringHeight = RingHeight;
        mCurLabel.Width = mwidth;
        mCurLabel.Height = mheight;
        mCurLabel.dataTable.clear();
        // The label starts with the current print processor's printer, and only then are rotation,
        // density, speed and quality from the extras applied, so they are not replaced by that
        // printer's settings.
        String smPinter = IMJEditorPrintHelper.getPrintProc().getPrinterName();
        mCurLabel.changePrinter(smPinter);
        mCurLabel.printerInfo.PrintDirect = nRotation;
        mCurLabel.xPrintDensity = nDensity;
        mCurLabel.PrintSpeed = nSpeed;
        mCurLabel.PrintQuality = nQuality;
        mCurLabel.bkgDirty = true;
        pathSave = "";
        // m_topTool must already exist for setupUndo. The global editor reference and the label
        // registration let other screens reach this label.
        m_labelview = new LabelEditView(this, mCurLabel, isReadOnly);
        m_labelview.setupUndo(m_topTool.tool_undo, m_topTool.tool_redo);
        IMJEditorGlobal.g_editview = m_labelview;
        IMJEditorGlobal.setLabel(m_labelview.m_lb, mCurLabel.ModelId, "");
        IMJEditorPrintHelper.getInstance().setDensity(m_labelview.m_lb.xPrintDensity);
        return nname;
    }

    /**
     * Loads an existing label from its XML file when only a path is given, and from the database
     * by id otherwise. When nothing loads, it creates a 60 by 40 label under the given name and
     * the current user as author.
     */
    private String startEditLabel(Intent iIn, String nname) {
        LabelModel mCurLabel;
        String strFileName = iIn.getStringExtra("lid"); //新建时，为空
        if (strFileName==null){
            strFileName="";
        }
        pathSave = iIn.getStringExtra("xpath");
        if (pathSave==null){
            pathSave = "";
        }
        if (IMJString.isEmpty(strFileName) && !IMJString.isEmpty(pathSave)) {
            mCurLabel = LabelXml.loadLabelFromFile(pathSave);
        } else {
            mCurLabel = IMJModelLabelDBExt.loadLabelFromDB(strFileName, pathSave, true);
        }

        if (mCurLabel == null) {// mm 新建
            Clog.v("装入标签" + strFileName + ", 不存在，新建一个");
            mCurLabel = new LabelModel(nname,60,40);
            mCurLabel.LabelName = nname;
            mCurLabel.LabelAuthor = ((AppIMJEditor) this.getApplication()).getUserInfo().getUName();
        } else {
            Clog.v("开始标签=" + mCurLabel.ModelId + "," + mCurLabel.LabelName + "," + mCurLabel.printerInfo.PrintDirect);
        }
        // A label without a ModelId takes the "lid" extra, or a new UUID when that is empty.
        if (IMJString.isEmpty(mCurLabel.ModelId)) {
            if (IMJString.isEmpty(strFileName)) {
                strFileName = IMJString.genUUID();
            }
            mCurLabel.ModelId = strFileName;
            mCurLabel.needSave = true;
        }

        // An optional data path binds a data table to the label before the view is built.
        String dataPath = iIn.getStringExtra("datapath");
        if (dataPath != null) {
            mCurLabel.dataUrl = dataPath;
            IMJFile2Datatable.loadDataTable(mCurLabel, true);
        }
        m_labelview = new LabelEditView(this, mCurLabel, false);
        m_labelview.setupUndo(m_topTool.tool_undo, m_topTool.tool_redo);
        m_labelview.m_lb.needSave = false;
        IMJEditorGlobal.g_editview = m_labelview;
        IMJEditorGlobal.setLabel(m_labelview.m_lb, strFileName, pathSave);

        return mCurLabel.LabelName;
    }

    /**
     * Opens a label file as a new label: new id, name and author, no data rows and no save path. A
     * missing or unreadable file gives a 100 by 100 label holding a notice text.
     */
    private String startNewCopyFromPath(Intent iIn) {
        String fpath = iIn.getStringExtra("xmlpath");
        String mname = iIn.getStringExtra("name");
        LabelModel mCurLabel = LabelXml.loadLabelFromFile(fpath);
        if (mCurLabel == null) {
            mCurLabel = new LabelModel("TMP",100,100);
            ElementBase el = ElementText.newText(mCurLabel, "原标签不存在或损坏", 0);
            mCurLabel.addFrontList(el);
        }
        mCurLabel.ModelId = IMJString.genUUID();//新增
        mCurLabel.LabelName = mname;
        mCurLabel.LabelAuthor = ((AppIMJEditor) this.getApplication()).getUserInfo().getUName();
        mCurLabel.dataTable.clear();
        m_labelview = new LabelEditView(this, mCurLabel, false);
        m_labelview.setupUndo(m_topTool.tool_undo, m_topTool.tool_redo);
        pathSave = "";
        IMJEditorGlobal.g_editview = m_labelview;
        IMJEditorGlobal.setLabel(m_labelview.m_lb, mCurLabel.ModelId, "");
        return mname;
    }

    /**
     * Does the same as startNewCopyFromPath, but parses the label from the XML text in the "xml"
     * extra.
     */
    private String startNewCopyFromStr(Intent iIn) {
        String strXml = iIn.getStringExtra("xml");
        String mname = iIn.getStringExtra("name");
        LabelModel mCurLabel = LabelXml.XmlStrToLabel(strXml);
        if (mCurLabel == null) {
            mCurLabel = new LabelModel("TMP", 100, 100);
            ElementBase el = ElementText.newText(mCurLabel, "标签定义已损坏", 0);
            mCurLabel.addFrontList(el);
        }
        mCurLabel.ModelId = IMJString.genUUID();
        mCurLabel.LabelName = mname;
        mCurLabel.LabelAuthor = ((AppIMJEditor) this.getApplication()).getUserInfo().getUName();
        mCurLabel.dataTable.clear();
        m_labelview = new LabelEditView(this, mCurLabel, false);
        m_labelview.setupUndo(m_topTool.tool_undo, m_topTool.tool_redo);
        pathSave = "";
        IMJEditorGlobal.g_editview = m_labelview;
        IMJEditorGlobal.setLabel(m_labelview.m_lb, mCurLabel.ModelId, "");
        return mname;
    }

    /**
     * For a table, the click point picks a cell, and that cell's inner element, built on demand in
     * ElementsInner, is edited instead of the table. Other elements pass straight through.
     */
    public void ChangeToElementAttr(ElementBase ele, boolean bdbclick, int x, int y) {
        String mm = "CH(" + m_EditStatus.toString() + ")->" + ele.type.toDisplayString(LabelEditActivity.this)
                + "(" + ele.Id + "):" + (bdbclick ? "双击" : "单击");
        if (m_cureditattr != null && m_cureditattr.m_ele != null) {
            mm += "<--" + m_cureditattr.m_ele.Id;
        }
        Clog.v(mm);
        if (ele.type == ElementBase.ELEMENTTYPE.TABLE) {
            TableCellBody clickCell = ((ElementTable) ele).selectCell(x, y);
            if (clickCell != null) {
                ElementBase selele = clickCell.getorBuildElement(m_labelview.m_lb.ElementsInner, ele);
                if (selele != null) {
                    // a cell's text made before its table had an id (the timetable) knows its table now
                    selele.parentID = ele.Id;
                    ele = selele;
                }
            }
            if (m_curcell != clickCell) {
                m_curcell = clickCell;
            }
        }
        ChangeToElementAttr(ele, bdbclick);
    }

    /**
     * Reuses the open panel when it already shows this element and is not dirty, and only
     * refreshes it. brefresh records whether a new panel was built.
     */
    public void ChangeToElementAttr(ElementBase ele, boolean bdbclick) {
        boolean brefresh = true;
        if (m_cureditattr == null || m_cureditattr.m_ele != ele || m_cureditattr.bDirty) {
            m_cureditattr = null;
            m_cureditattr = LabelEditAttr.buildattr(this, ll_attrs, ele);
        } else {
            brefresh = false;
            m_cureditattr.showProperty();
        }
        // A single click outside the input states opens the element property panel and stops
        // there; double clicks, and clicks made while text is being edited, go on to the input
        // step.
        if (bdbclick || m_EditStatus == EDITERSTATUS.BS_EDITTEXTINPUT || m_EditStatus == EDITERSTATUS.BS_EDITTABLEINPUT || m_EditStatus == EDITERSTATUS.BS_EDITINPUT) {
            Clog.v("是双击，或前面是内容编辑状态");
        } else {
            changeEditorStatus(EDITERSTATUS.BS_ELEMENTATTRS, true);
            return;
        }
        // A repeated single click on the same element, unless it is a table, needs no further
        // change.
        if ((!bdbclick) && (!brefresh) && (ele.type != ElementBase.ELEMENTTYPE.TABLE)) {
            return;
        }
        // The previous input mode is closed before a new one opens.
        switch (m_EditStatus) {
            case BS_EDITTEXTINPUT:
                this.m_labelview.stopAttrKKEdit();//内容编辑
                break;
            case BS_EDITTABLEINPUT:
                this.m_labelview.stopAttrEdit();
                break;
            default:
                break;
        }
        // Text, ring and both barcode kinds open the text input dialog; other element types keep
        // the current state.
        switch (ele.type) {
            case TEXT:
            case RING:
                changeEditorStatus(EDITERSTATUS.BS_EDITINPUT, true);
                break;

            case BARCODE1D:
            case BARCODE2D:
                changeEditorStatus(EDITERSTATUS.BS_EDITINPUT, true);
                break;

            default:
                break;
        }
    }

    /**
     * Sets only the title text; before tvTitle is bound the call does nothing.
     */
    public void setTitle(String name, boolean isNew) {
        if (tvTitle == null) {
            return;
        }
        tvTitle.setText(name);
    }

    /**
     * Redraws the frame and refreshes the open panel when the screen returns, since results from
     * other screens may have changed the label.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (m_labelview != null) {
            m_labelview.redrawFrame(true);
        }
        if (m_cureditattr != null && m_cureditattr.m_ele != null) {
            m_cureditattr.showProperty();
        }
        IMJEditorPrintHelper.getInstance().setPrintHandler(this, null); //恢复对象
        myPrinterControl.redrawPrinterStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        IMJEditorPrintHelper mPrintHelper = IMJEditorPrintHelper.getInstance();
        if (mPrintHelper != null) {
            mPrintHelper.setPrintHandler(this, null);
        }
    }

    /**
     * Bluetooth enabling is handled first, because its cancelled result is reported too; after
     * that every result that is not OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMJLibConfig.VV_OPENADAPTER) { //打开蓝牙
            DialogWaiting.Hide();
            if (resultCode == RESULT_OK) {
                IMJToast.show("蓝牙已开启");
            } else if (resultCode == RESULT_CANCELED) {
                IMJToast.show("蓝牙未能开启");
            }
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == IMJLibConfig.VV_PRINTPREVIEW) {
            refreshLabelDirection();
            refreshLabelAttr_Printer();
            return;
        }
        if (m_labelview.isContentEditOn && (requestCode == IMJLibConfig.VV_SCANCODE || requestCode == IMJLibConfig.VV_IMPORTEXCEL)) {
            //编辑内容时，不处理扫一扫和excel导入
            return;
        }
        // Outside the tools state, the open label or element panel sees the result first, and a
        // true return means it consumed it.
        if (m_EditStatus != EDITERSTATUS.BS_TOOLS) {
            boolean bOK = false;
            if (m_EditStatus == EDITERSTATUS.BS_LABELATTRS) {
                if (m_labelattr != null) {
                    bOK = m_labelattr.doActivityResult(requestCode, resultCode, data);
                }
            } else if (m_cureditattr != null) {
                bOK = m_cureditattr.doActivityResult(requestCode, resultCode, data);
            }
            if (bOK) {
                return;
            }
        }

        switch (requestCode) {
            case IMJLibConfig.VV_DATASOURCE: //数据源定义
                changeDataSource(data);
                break;
            case IMJLibConfig.VV_LOADBKGIMG: {//背景图
                // The label takes on the picture's size: its width and height in pixels become the
                // label's width and height in millimetres through Px2MM.
                String fpath = IMJFile.getRealFilePath(this, data.getData(), null);
                Bitmap bmp = BitmapFactory.decodeFile(fpath);
                if (bmp == null) {
                    IMJToast.show("图片加载失败");
                    break;
                }
                m_labelview.m_lb.setBkgImage(fpath);
                float ww = bmp.getWidth();
                float hh = bmp.getHeight();
                float fw = UnitConvert.Px2MM(ww);   //外轮廓框
                float fh = UnitConvert.Px2MM(hh);
                m_labelview.m_lb.Width = fw;
                m_labelview.m_lb.Height = fh;
                ShowLabelView();
            }
            break;
            case IMJLibConfig.VV_SELECTFONT: //改变字体
            {
                // The font applies only when the first selected element is an ElementFont.
                ElementBase curEle = m_labelview.m_lb.firstSelected();
                if (curEle instanceof ElementFont) {
                    ((ElementFont) curEle).familyName = data.getStringExtra("font");
                    curEle.buildBitmap();
                    m_labelview.reshowLabel();
                }
            }
            break;
            case IMJLibConfig.VV_IMPORTFILE_SCANCODE: {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                String path = bundle.getString("result");
                if (path != null) {
                    ImportFile.DownLoading(this, null, false, path);
                }
            }
            break;
            case IMJLibConfig.VV_LOADSUCCESS: {
                String mpath = data.getStringExtra("file");
                // A loaded label replaces the view's model, and its data rows are cleared; undo is
                // set up again for it.
                LabelModel loaded = LabelXml.loadLabelFromFile(mpath);
                if (loaded == null) {
                    IMJToast.show("原标签不存在或损坏");
                    break;
                }
                m_labelview.m_lb = loaded;
                m_labelview.m_lb.dataTable.clear();
                m_labelview.setupUndo(m_topTool.tool_undo, m_topTool.tool_redo);//有dataTable，重新设置，否则，不能正常显示
                ShowLabelView();
            }
            break;
            case IMJLibConfig.VV_SELECTPRINTER: { //选择打印机
                int ptype = data.getIntExtra("type", -1);
                String pname = data.getStringExtra("value");
                // A type of -1 means no printer was chosen, and the result is dropped.
                if (ptype == -1) {
                    return;
                }
                m_labelview.m_lb.changePrinter(pname);
            }
            break;
            // Save-as keeps the label model but records the new path and name, marks it saved and
            // registers it under the returned id.
            case IMJLibConfig.VV_SAVEANOTHER: {
                String lid = data.getStringExtra("lid");
                pathSave = data.getStringExtra("xpath");
                m_labelview.m_lb.LabelName = data.getStringExtra("lname");
                m_labelview.setlabel(m_labelview.m_lb);
                ShowLabelView();
                setTitle(m_labelview.m_lb.LabelName, false);
                m_labelview.m_lb.needSave = false;
                IMJEditorGlobal.setLabel(m_labelview.m_lb, lid, pathSave);
            }
            break;
            // A normal save also writes the returned id into ModelId, which save-as does not.
            case IMJLibConfig.VV_SAVESUCCESS: { //保存标签信息
                String lid = data.getStringExtra("lid");
                pathSave = data.getStringExtra("xpath");
                m_labelview.m_lb.LabelName = data.getStringExtra("lname");
                m_labelview.m_lb.ModelId = lid;
                IMJEditorGlobal.setLabel(m_labelview.m_lb, lid, pathSave);
                m_labelview.m_lb.needSave = false;
                setTitle(m_labelview.m_lb.LabelName, false);
                Toast.makeText(this, R.string.label_saved_successfully, Toast.LENGTH_SHORT).show();
                IMJEditorGlobal.setLabel(m_labelview.m_lb);
            }
            break;
            case IMJLibConfig.VV_NEWFREEDRAW: {//编辑生成,返回到自由绘元异，显示
                Bitmap bclip = IMJBitmap.toClipReal(IMJEditorGlobal.g_eleimage);
                float wpx = m_labelview.m_lb.PXwidth();
                float hpx = m_labelview.m_lb.PXheight();
                float w = bclip.getWidth();
                float h = bclip.getHeight();
                // f is the smaller ratio of clip size to label size, and dividing by 2f makes the
                // drawing half the label size in the tighter direction. A 960 by 320 clip on a 480
                // by 320 label gives f = 1 and a 480 by 160 element at (0, 80), which centres it.
                float f = Math.min(w / wpx, h / hpx);
                w = w / f / 2;
                h = h / f / 2;

                ElementFreeDraw newele = new ElementFreeDraw(m_labelview.m_lb, (wpx - w) / 2, (hpx - h) / 2, w, h, m_labelview.m_lb.scale);
                newele.image = bclip;
                m_labelview.addToList(newele);
            }
            break;
            case IMJLibConfig.VV_EDITREEDRAW: //自由绘裁字, 返回到自由绘元异
                if (IMJEditorGlobal.g_ele instanceof ElementFreeDraw) {
                    ElementFreeDraw elefreedraw = (ElementFreeDraw) IMJEditorGlobal.g_ele;
                    elefreedraw.image = IMJBitmap.toClipReal(IMJEditorGlobal.g_eleimage);//真裁，干掉白边
                    IMJEditorGlobal.g_ele.buildBitmap();
                    m_labelview.reshowLabel();
                }
                break;
            case IMJLibConfig.VV_EDITIMG: //设置图像
                if (IMJEditorGlobal.g_ele instanceof ElementImage) {
                    ElementImage imgele = (ElementImage) IMJEditorGlobal.g_ele;
                    imgele.image = IMJEditorGlobal.g_eleimage;
                    IMJEditorGlobal.g_ele.buildBitmap(); //已编辑
                    m_labelview.reshowLabel();
                }
                break;
            case IMJLibConfig.VV_SCANCODE: //扫一扫
                doNewElementScanResult(data.getExtras());
                break;
            case IMJLibConfig.VV_IMPORTEXCEL: //excel导入
                doImportExcelResult(data.getExtras());
                break;
            // Property changes may change the size, so changeViewScale(0) lays the canvas out
            // again at the current scale.
            case IMJLibConfig.VV_LABELPROPERTY:
                setTitle(m_labelview.m_lb.LabelName, false);
                changeViewScale(0);
                return;
            // Property screens change the first selected element directly, so a redraw is all that
            // is needed here.
            case IMJLibConfig.VV_ELEMENTATTR: { //属性编辑返回
                ElementBase selele = m_labelview.m_lb.firstSelected();
                if (selele == null) {
                    return;
                }

                Clog.v("属性编辑返回：" + selele.dataType + ":" + IMJString.ListStrToStr(selele.binding) + "/" + selele.formula);
                m_labelview.reshowLabel();
            }
            break;
            // Reloads whichever tool group the management screen edited: "top" or "insert".
            case IMJLibConfig.VV_MANAGETOOLS: {
                String group = data.getStringExtra("group");
                if (group != null) {
                    if (group.equals("top")) {
                        this.m_topTool.reload();
                    } else if (group.equals("insert")) {
                        m_toolinsert.reload();
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Each of the "text", "b1" and "b2" extras is a list of field names separated by "|". Every
     * non-empty name adds one element bound to that field, so "name|price" in "text" adds two text
     * elements.
     */
    protected void changeDataSource(Intent data) {
        String exceltext = data.getStringExtra("text");
        if (exceltext != null) {
            String[] breakString = exceltext.split("\\|");
            if (breakString.length > 0) {
                for (String Z : breakString) {
                    if (IMJString.isEmpty(Z)) {
                        continue;
                    }
                    ElementText el0 = (ElementText) ElementText.newText(m_labelview.m_lb, Z, 1);
                    el0.dataType = DATATYPE.DATASOURCE;
                    el0.binding.add(Z);
                    m_labelview.addToList(el0);
                }
            }
        }
        String barcode1d = data.getStringExtra("b1");
        if (barcode1d != null) {
            String[] breakString = barcode1d.split("\\|");
            if (breakString.length > 0) {
                for (String Z : breakString) {
                    if (IMJString.isEmpty(Z)) {
                        continue;
                    }
                    // A 1D barcode starts with fixed sample content; its binding supplies the real
                    // value.
                    ElementBarcode1d el0 = ElementBarcode1d.newBarcode1d(m_labelview.m_lb, "111", 1);
                    el0.dataType = DATATYPE.DATASOURCE;
                    el0.binding.add(Z);
                    m_labelview.addToList(el0);
                }
            }
        }
        String barcode2d = data.getStringExtra("b2");
        if (barcode2d != null) {
            String[] breakString = barcode2d.split("\\|");
            if (breakString.length > 0) {
                for (String Z : breakString) {
                    if (IMJString.isEmpty(Z)) {
                        continue;
                    }

                    ElementBarcode2d el = ElementBarcode2d.newBarcode2d(m_labelview.m_lb, Z, 1);
                    el.dataType = DATATYPE.DATASOURCE;
                    el.binding.add(Z);
                    m_labelview.addToList(el);
                }
            }
        }
        // A null or empty uri unbinds the data source and clears the rows and field names;
        // otherwise the table is reloaded and its field names are read back.
        String datasoureceUri = data.getStringExtra("uri");
        IMJToast.show(getString(R.string.isChangeData) + datasoureceUri);
        if (IMJString.isNullOrEmpty(datasoureceUri)) {
            m_labelview.m_lb.dataUrl = datasoureceUri;
            m_labelview.m_lb.dataTable.clear();
            m_labelview.m_lb.datafieldName = new ArrayList<>();

        } else {
            m_labelview.m_lb.dataUrl = datasoureceUri;
            IMJFile2Datatable.loadDataTable(m_labelview.m_lb, true);
            m_labelview.m_lb.datafieldName = Arrays.asList(m_labelview.m_lb.dataTable.FieldNames());
        }

        if (m_labelattr != null) {
            m_labelattr.showProperty();
        }
        // The panel is dropped so that the next selection builds one that sees the new fields.
        m_cureditattr = null;//不管是否存在，重新刷新属性窗
        refreshDataBind();
        m_labelview.addUndoPoint();
    }

    public void ShowLabelView() {
        // Adds the view only when the canvas is empty and the view has no parent, so repeated
        // calls do not add it twice. The layout listener is added on every call, but hasShow lets
        // initLayoutShow run only once.
        if (rl_labelview.getChildCount() <= 0 && m_labelview.getParent() == null) {
            rl_labelview.addView(m_labelview);
        }
        refreshDataBind();

        ScrollView lh = findViewById(R.id.scrollview);
        lh.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (hasShow) {
                    return;
                }
                hasShow = true;
                initLayoutShow();
            }
        });
    }

    /**
     * Evaluates the label against the current data row, or with no row when there is no data, and
     * then redraws. With data, an index outside the rows returns before evaluation; position 0 of
     * 3 disables Prev, enables Next and shows "1 / 3".
     */
    protected void refreshDataBind() {
        LabelModel m_lb = m_labelview.m_lb;
        if (m_lb.dataTable.hasdata()) {
            m_viewNavigator.setVisibility(View.VISIBLE);
            int nrow = m_lb.dataTable.rowCount();
            int pos = m_lb.dataTable.getCurIdx();
            if (pos >= nrow) {
                return;
            }
            if (pos < 0) {
                return;
            }
            btnPrev.setEnabled((pos > 0));
            btnNext.setEnabled((pos < nrow - 1));
            String slbc = (pos + 1) + " / " + m_lb.dataTable.rowCount();
            labelCountTextView.setText(slbc);
            m_lb.eval_edit(m_lb.dataTable.getcurRow(), false, 0);
        } else {
            labelCountTextView.setText("1 / " + 1);
            btnPrev.setEnabled(false);
            btnNext.setEnabled(false);
            m_viewNavigator.setVisibility(View.INVISIBLE);
            m_lb.eval_edit(null, false, 0);
        }
        m_labelview.redrawFrame(true);
    }

    /**
     * Fits the whole label into the scroll area on first show, taking the smaller of the width and
     * height ratios. An area of 922 by 722 pixels and a label of 1844 by 722 pixels give a scale
     * of 0.5.
     */
    private void initLayoutShow() {
        int pd = UnitConvert.dp2px(26);
        ScrollView lh = findViewById(R.id.scrollview);
        int cw = lh.getWidth() - pd;
        int ch = lh.getHeight() - pd;
        // Before the scroll view has a size, a fixed fallback area is used for the ratios.
        if (cw < 0 || ch < 0) {
            cw = 959;
            ch = 715;
        }
        float pw = UnitConvert.MM2Px(m_labelview.m_lb.TWidth());
        float ph = UnitConvert.MM2Px(m_labelview.m_lb.Height);
        Clog.v("cw/pw=" + cw + "," + pw + ";" + ch + "," + ph);

        float fscale = Math.min((float) cw / pw, (float) ch / ph);
        rl_labelview.setVisibility(View.VISIBLE);
        Clog.v("#####################startShow:" + fscale);
        // A scale below 0.01 is replaced by 0.5, so the label stays visible.
        if (fscale < 0.01f) {
            fscale = 0.5f;
        }
        if (fscale > 0) {
            m_labelview.m_lb.changeScale(fscale);
            changeViewScale(0);
            m_labelview.stoprefresh = false;
        }
    }

    /**
     * Hides the serial editor. If a serial was picked, its edited format, start position and step
     * are written back and committed, and the label is re-evaluated.
     */
    public void unCheckSeries() {
        ly_serial_edit.setVisibility(View.GONE);
        if (checkSerial == null) return;
        seriesHorAdapter.setCheckedItem(null);
        seriesHorAdapter.notifyDataSetChanged();

        // A step field that is empty or not an integer keeps the previous step.
        checkSerial.m_format = edtSerialFormat.getText().toString();
        checkSerial.setPos(edSerialGeginValue.getText().toString());
        try {
            checkSerial.m_step = Integer.parseInt(edSerialStep.getText().toString());
        } catch (NumberFormatException e) {
            Clog.v("步长无效");
        }
        checkSerial.commitSerialNow();
        refreshEditView();
        checkSerial = null;
    }

    /**
     * Click entry for toolbar, navigation and panel buttons. The mall and chain buttons act only
     * in debug builds, and only when checkSaved allows leaving.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_attr:             //属性编辑
                unCheckSeries();
                attrElement(false);
                break;
            case R.id.ll_mall:
                if (IMJConfig.bDEBUG) {
                    if (checkSaved()) {
                        Intent intent = new Intent(this, Activity_Mall.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
            case R.id.iv_tool:
                changeEditorStatus(EDITERSTATUS.BS_TOOLS, false);
                break;
            case R.id.title:
                horizontal_scroll.scrollTo(0, 0);
                break;
            case R.id.goback:
                goback();
                break;
            case R.id.ll_chain:
                if (IMJConfig.bDEBUG) {
                    if (checkSaved()) {
                        AppBaseActivity.DispatchAppChainActivity(this);
                    }
                }
                break;

            case R.id.img_zoomin:
                changeViewScale(0.1f);
                break;
            case R.id.img_zoomout:
                changeViewScale(-0.1f);
                break;
            // Collapses or expands the control area; the arrow icon shows the next action.
            case R.id.ll_navigator:
                if (ll_controls.getVisibility() == View.GONE) {
                    m_pushdown.setImageResource(R.drawable.ic_push_down);
                    ll_controls.setVisibility(View.VISIBLE);
                } else {
                    m_pushdown.setImageResource(R.drawable.ic_push_up);
                    ll_controls.setVisibility(View.GONE);
                }
                break;
            // Moving to another row re-evaluates the label and refreshes the open panel, so bound
            // values follow the row.
            case R.id.ll_Prev:
                m_labelview.m_lb.dataTable.gotoPrev();
                refreshDataBind();
                refreshCurrentAttr();
                break; //刷新，更改变量
            case R.id.ll_Next:
                m_labelview.m_lb.dataTable.gotoNext();
                refreshDataBind();
                refreshCurrentAttr();
                break;
            case R.id.fprintdirect:
                // Each press adds 90 degrees to the print direction.
                changePrintDirection(90);
                break;
            case R.id.tvCreateElement:
                // Opens the serial configuration for the serial picked in the list, or for null
                // when none is picked.
                new DialogSerialConfig2(this, m_labelview.m_lb, checkSerial).show();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new label property panel, puts the view into attribute editing and marks any
     * element panel dirty, so it is rebuilt at the next selection.
     */
    public void doEditLabelProperty() {
        m_labelview.m_lb.path = pathSave;
        m_labelattr = new LabelEditAttrLabel(this, ll_attrs, isCreateRFID);
        m_labelview.setAttrEdit(true);//进入编辑模式
        changeEditorStatus(EDITERSTATUS.BS_LABELATTRS, true);//转入标签属性编辑，
        if (m_cureditattr != null) {
            m_cureditattr.bDirty = true;
        }
    }

    /**
     * Loads the label's settings for the connected printer, converts the stored rotation to
     * degrees and adds nAdd, then redraws the direction icon and takes the density from the print
     * helper.
     */
    public void changePrintDirection(int nAdd) {
        LabelModel label = m_labelview.m_lb;
        if (label == null) {
            return;
        }
        IMJEditorPrintHelper mPrintHelper = IMJEditorPrintHelper.getInstance();
        if (mPrintHelper == null) {
            return;
        }
        label.getPrinterInfo(mPrintHelper.getDevice().getName());
        label.printerInfo.PrintDirect = UnitConvert.rotation2angle(label.printerInfo.PrintDirect) + nAdd;
        refreshLabelDirection();
        refreshLabelAttr_Printer();
    }

    /**
     * Called once from onCreate. It converts the label's print direction to degrees, pushes the
     * label's density to the print helper and draws the matching icons.
     */
    private void setPrintAttribute() {
        LabelModel label = m_labelview.m_lb;
        if (label == null) {
            return;
        }
        IMJEditorPrintHelper mPrintHelper = IMJEditorPrintHelper.getInstance();
        if (mPrintHelper == null) {
            return;
        }
        label.getPrinterInfo(IMJEditorPrintHelper.getInstance().getDevice().getName());
        label.printerInfo.PrintDirect = UnitConvert.rotation2angle(label.printerInfo.PrintDirect);
        mPrintHelper.setDensity(label.xPrintDensity);
        refreshLabelDirection();
        refreshLabelAttr_Printer();
    }

    /**
     * Back is consumed and routed through goback, so unsaved changes are asked about; other keys
     * get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: //判断是否需要保存
                runOnUiThread(this::goback);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    //-----------------------------------------------------------------------------
    public void goback() {
        // An unchanged label leaves at once. Otherwise a dialog offers save, cancel or leave
        // without saving, and save leaves only when dosaveLabel returns true.
        if (!this.m_labelview.m_lb.needSave) {
            doRealGoBack();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.save_label);
        builder.setMessage(R.string.needsave);
        
        builder.setPositiveButton(R.string.t_save, (dialog, which) -> {
            dlgSave.dismiss();
            // dosaveLabel returns false when it opens the save-as dialog instead, so the editor
            // stays open for naming.
            if (dosaveLabel()) {
                doRealGoBack();
            }
        });
        
        builder.setNegativeButton(R.string.lib_t_cancel, (dialog, which) -> dlgSave.dismiss());
        
        builder.setNeutralButton(R.string.leave, (dialog, which) -> {
            dlgSave.dismiss();
            doRealGoBack();
        });
        
        dlgSave = builder.show();
    }

    /**
     * True when nothing needs saving; otherwise the answer from the yes/no prompt.
     */
    private boolean checkSaved() {
        if (!this.m_labelview.m_lb.needSave) {
            return true;//不需要保存
        }
        String msg = IMJString.getStringById(this, R.string.needsave);
        return DialogPrompt.YesNo(msg);
    }

    private void doRealGoBack() {
        // The label is registered globally before leaving. Labels from the package manager or the
        // app chain finish this screen, and all others return to the main screen.
        IMJEditorGlobal.setLabel(m_labelview.m_lb, m_labelview.m_lb.ModelId, pathSave);//替换
        switch (comeFrom) {
            case "pkgmng":
            case "appchain":
                finish();
                break;
            default:
                AppIMJEditor.gotoMain(this, 0);
                break;
        }
    }

    /**
     * Adds mscall to the scale (0 keeps it), then sizes the canvas to the scaled label plus two
     * 5-pixel margins and homePos, at least the screen size, with horz_extend added to the width.
     * A scaled width of 480 px on a 1080 px screen gives w = max(1080, 510) + 400 = 1480.
     */
    public void changeViewScale(float mscall) {
        if (mscall != 0) {
            m_labelview.m_lb.changeScaleby(mscall);
            m_labelview.m_lb.bkgDirty = true;
        }
        int cw = UnitConvert.mScreenWidth;
        int ch = UnitConvert.mScreenHeight;
        int w = 5 + (int) UnitConvert.MM2Px(m_labelview.m_lb.TWidth() * m_labelview.m_lb.scale) + 5 + homePos;
        int h = 5 + (int) UnitConvert.MM2Px(m_labelview.m_lb.THeight() * m_labelview.m_lb.scale) + 5 + homePos;
        //宽
        w = Math.max(cw, w) + horz_extend;
        h = Math.max(ch, h);//高
        try {
            LinearLayout.LayoutParams RuleLayoutParams = new LinearLayout.LayoutParams(w, h);
            rl_labelview.setLayoutParams(RuleLayoutParams);
            // Resizing resets padding and ruler origins to homePos, which undoes any ruler drag.
            rl_labelview.setPadding(homePos, homePos, 0, 0);
            m_horzRuler.setOrigin(homePos);
            m_vertRuler.setOrigin(homePos);
        } catch (Exception e) {
            Clog.e(e.getMessage());
        }
        m_horzRuler.setScale(m_labelview.m_lb.scale, m_labelview.m_lb.TWidth());
        m_vertRuler.setScale(m_labelview.m_lb.scale, m_labelview.m_lb.THeight());
        m_labelview.redrawFrame(false);
        // A scale of 0.5 is shown as "50%".
        String smScale = ((int) (m_labelview.m_lb.scale * 100)) + "%";
        tvScale.setText(smScale);
    }

    public void redrawCurrentElementSizePosAttr() {
        if (m_cureditattr != null) {
            m_cureditattr.showSizePos();
        }
    }

    public void attrElement(boolean editOn) {//切换到标签属性编辑
        doEditLabelProperty();//进入编辑模式
        changeEditorStatus(EDITERSTATUS.BS_LABELATTRS, true);
    }

    /**
     * Unpacks the import bundle: the "result" text, the "type" (1 means plain text) and the row
     * and column counts.
     */
    public void doImportExcelResult(Bundle bd) {
        if (bd == null) {
            return;
        }
        String exceltext = bd.getString("result");
        if (exceltext == null) {
            return;
        }
        int from = bd.getInt("type");
        int nrow = bd.getInt("nrow");
        int ncol = bd.getInt("ncol");
        dodoImportExcelResult(from, exceltext, ncol, nrow);
    }

    /**
     * Rows are split at newlines and cells at semicolons. In BS_EDITINPUT with an open panel,
     * type-1 text goes into the edited element; otherwise each cell becomes a text element at x =
     * j*30+10, y = i*6+4, so rows "a;b" and "c" place a at (10,4), b at (40,4) and c at (10,10).
     */
    public void dodoImportExcelResult(int from, String exceltext, int ncol, int nrow) {
        String[] ss = exceltext.split("\n");
        Clog.v("INPUT FROM=" + exceltext);

        if (from == 1) { //按文字导入
            //1)全局添加，全局相对位置
            //2)框内编辑，表格，框内的添加
            if (m_EditStatus == EDITERSTATUS.BS_EDITINPUT && m_cureditattr != null) {
                m_cureditattr.addContent(exceltext);
            } else {
                for (int i = 0; i < ss.length; i++) {
                    String s = ss[i];
                    if (IMJString.isEmpty(s)) {
                        continue;
                    }
                    String[] ss2 = s.split(";");
                    for (int j = 0; j < ss2.length; j++) {
                        s = ss2[j];
                        int xx = j * 30 + 10;
                        int yy = i * 6 + 4;
                        ElementText el0 = ElementText.newText(m_labelview.m_lb, s, xx, yy);
                        m_labelview.addToList(el0);
                    }
                }
            }
        } else {
            // Any other type builds a single table of at least 1 by 1. Data beyond nrow or ncol is
            // dropped and missing cells stay empty, so rows "a;b" and "c" in a 2 by 2 table fill
            // (0,0), (1,0) and (0,1).
            if (nrow < 1) {
                nrow = 1;
            }
            if (ncol < 1) {
                ncol = 1;
            }
            Clog.v("创建表格：" + nrow + "," + ncol);
            ElementTable el2 = ElementTable.newTable(m_labelview.m_lb, ncol, nrow, 0);
            el2.Id = IMJString.genShortUUID();
            String[] ms = exceltext.split("\n");       //二维数据集，按行分割
            for (int i = 0; i < nrow; i++) {
                if (i >= ms.length) {
                    continue;
                }
                String[] ss2 = ms[i].split(";");
                for (int j = 0; j < ncol; j++) {
                    if (j >= ss2.length) {
                        continue;
                    }
                    TableCellBody cellsub = el2.cells.getCellAt(j, i);
                    String value = ss2[j];
                    Clog.v("建单元(" + j + "," + i + "):" + value);
                    ElementBase ele = cellsub.getorBuildElement(m_labelview.m_lb.ElementsInner, el2);
                    ele.content = value;
                }
            }
            m_labelview.addToList(el2);
        }
    }

    /**
     * The bundle is only checked for null; the picture itself comes from
     * IMJEditorGlobal.g_curimportBmp.
     */
    public void doImportImageResult(Bundle bd) {
        if (bd == null) {
            return;
        }
        Bitmap bmp = IMJEditorGlobal.g_curimportBmp;
        ElementImage ele0 = ElementImage.newImage(m_labelview.m_lb, bmp, 0);
        m_labelview.addToList(ele0);
    }

    /**
     * Asks how to use the scanned text. Choice 0, 1 or 2 creates a text, 1D barcode or QR code
     * element holding it, and any other choice adds nothing.
     */
    private void doNewElementScanResult(Bundle data) {
        if (data == null) {
            return;
        }
        String result = data.getString("result");
        String[] modeLists = new String[]{(getString(R.string.t_text)), (getString(R.string.one_Barcode)), (getString(R.string.qrCode))};

        DialogSelect.Async(this, getString(R.string.code) + result, modeLists, null, 0, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ElementBase ele = null;
                switch (msg.arg1) {
                    case 0:
                        ele = ElementText.newText(m_labelview.m_lb, result, 0);
                        break;
                    case 1:
                        ele = ElementBarcode1d.newBarcode1d(m_labelview.m_lb, result, 0);
                        break;
                    case 2:
                        ele = ElementBarcode2d.newBarcode2d(m_labelview.m_lb, result, 0);
                        break;

                    default:
                        break;
                }
                if (ele != null) {
                    m_labelview.addToList(ele);
                }
            }
        });
    }

    /**
     * PrintDirect holds degrees, so it is turned back into a Surface rotation to pick the arrow
     * icon. The printer status is redrawn even when the button is missing.
     */
    public void refreshLabelDirection() {
        if (fprintDirection != null) {
            int rotation = m_labelview.m_lb.printerInfo.PrintDirect;
            switch (UnitConvert.angle2rotation(rotation)) {
                case Surface.ROTATION_0:
                    fprintDirection.setImageResource(R.drawable.n_movesize_up);
                    break;
                case Surface.ROTATION_90:
                    fprintDirection.setImageResource(R.drawable.n_movesize_left);
                    break;
                case Surface.ROTATION_180:
                    fprintDirection.setImageResource(R.drawable.n_movesize_down);
                    break;
                case Surface.ROTATION_270:
                    fprintDirection.setImageResource(R.drawable.n_movesize_right);
                    break;
            }
        }
        myPrinterControl.redrawPrinterStatus();
    }

    /**
     * Copies the print helper's density into the label, so the helper's value wins, then refreshes
     * the label panel if one is open.
     */
    public void refreshLabelAttr_Printer() {
        Clog.v("######:" + m_labelview.m_lb.xPrintDensity + "->" + IMJEditorPrintHelper.getInstance().getDensity());
        m_labelview.m_lb.xPrintDensity = IMJEditorPrintHelper.getInstance().getDensity();
        if (m_labelattr != null) {
            m_labelattr.showProperty();
        }
    }

    /**
     * The ruler origin changes only when canMove accepts dx; the return value tells the caller
     * whether it moved.
     */
    public boolean ChangeHRuler(float dx) {
        if (m_horzRuler.canMove(dx)) {
            m_horzRuler.incOrigin(dx);
            return true;
        }
        return false;
    }

    //-----------------------------------------------------------------------------
    public boolean ChangeVRuler(float dy) {
        if (m_vertRuler.canMove(dy)) {
            m_vertRuler.incOrigin(dy);
            return true;
        }
        return false;
    }

    /**
     * Hides the row navigator, records an undo point, then recomputes serials and redraws through
     * refreshEditView, which records another undo point.
     */
    public void refreshData() {
        m_viewNavigator.setVisibility(View.INVISIBLE);
        m_labelview.addUndoPoint();
        refreshEditView();
    }

    /**
     * Shows the panels for the new state and stores the state last. BS_EDITINPUT hides the tools
     * and opens a fresh DialogEditContent seeded with the input box text. The tool states show the
     * tools and, when bShowAttr is false, rebuild the insert bar, and the two property states show
     * ll_attrs.
     */
    public void changeEditorStatus(EDITERSTATUS bstatus, boolean bShowAttr) {
        Clog.v("进入" + bstatus.toString());

        // Every state change first expands a collapsed control area.
        if (ll_controls.getVisibility() == View.GONE) {
            m_pushdown.setImageResource(R.drawable.ic_push_down);
            ll_controls.setVisibility(View.VISIBLE);
        }
        switch (bstatus) {
            case BS_EDITINPUT:
                Clog.v("进入内容编辑状态");
                ll_tools.setVisibility(View.GONE);

                if (ll_attrs.getVisibility() != View.VISIBLE) {
                    ll_attrs.setVisibility(View.VISIBLE);
                }
                if (m_cureditattr != null) {
                    m_cureditattr.showPageAttr();
                }
                Clog.v("显示编辑弹窗");
                // Any older dialog is dismissed first, so only one is open at a time.
                if (dlgEditContent != null) {
                    dlgEditContent.dismiss();
                    dlgEditContent = null;
                }
                String s = ll_input_edit.getText().toString();
                dlgEditContent = new DialogEditContent(this, s, getString(R.string.enterText), null);
                dlgEditContent.m_cureditattr = m_cureditattr;
                if (!dlgEditContent.isShowing()) {
                    dlgEditContent.show();
                }
                break;
            case BS_TOOLSNOBOTTOM:
            case BS_TOOLS:
                showToolTop();
                if (ll_tools.getVisibility() != View.VISIBLE) {
                    ll_tools.setVisibility(View.VISIBLE);
                }
                ll_input.setVisibility(View.GONE);
                ll_attrs.setVisibility(View.GONE);
                if (!bShowAttr) {
                    m_toolinsert = new LabelEditBottomToolInsert(this, ll_tools);
                }
                ll_bottom.setVisibility(View.VISIBLE);
                break;
            case BS_LABELATTRS: //标签属性编辑，隐藏工具条及编辑区
                showToolTop();
                if (ll_attrs.getVisibility() != View.VISIBLE) {
                    ll_attrs.setVisibility(View.VISIBLE);
                }
                ll_tools.setVisibility(View.GONE);
                ll_input.setVisibility(View.GONE);
                ll_bottom.setVisibility(View.VISIBLE);
                break;

            case BS_ELEMENTATTRS:
                showToolTop();
                if (ll_attrs.getVisibility() != View.VISIBLE) {
                    ll_attrs.setVisibility(View.VISIBLE);
                }
                if (m_cureditattr != null) {
                    m_cureditattr.showPageAttr();
                }

                ll_tools.setVisibility(View.GONE);
                ll_input.setVisibility(View.GONE);
                ll_bottom.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }
        m_EditStatus = bstatus;
    }

    //-----------------------------------------------------------------------------
    private void showToolTop() {
        if (ll_toolTop.getVisibility() != View.VISIBLE) {
            Clog.v("显示工具条！");
            ll_toolTop.setVisibility(View.VISIBLE);
        }

    }

    //-----------------------------------------------------------------------------
    private void hideToolTop() {
        ll_toolTop.setVisibility(View.GONE);
    }

    /**
     * Prepares the fade-in used by fontAnimation: the tip is shown while the animation runs and
     * hidden when it ends.
     */
    protected void initFontTip() {
        fontLayout = findViewById(R.id.ll_fonttip);
        fontLayout_f2 = fontLayout.findViewById(R.id.ll_fonttip_text);
        animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                fontLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                fontLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fontLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Does nothing until initFontTip has set fontLayout.
     */
    public void fontAnimation(ElementFont ele) {
        if (fontLayout != null) {
            String text = DrawsFont.fontTip(ele.fontIndex, this);
            fontLayout_f2.setText(text);
            fontLayout.startAnimation(animation);
        }
    }

    public void refreshCurrentAttr() {
        if (m_cureditattr != null && m_cureditattr.m_ele != null) {
            m_cureditattr.showProperty();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        IMJPermissionBase.onRequestResult(this, requestCode, grantResults);
    }

    public void saveLabel() {
        IMJPermissionStorage.check(this, new IMJPermissionStorageCallBack() {
            @Override
            public void hasPermission(boolean allHasPerm) {
                if (allHasPerm) {
                    IMJToast.show("请再次点击另保存");
                } else {
                    dosaveLabel();
                }
            }
        });
    }

    /**
     * Returns true when the label was saved or there is nothing to save, and false on failure or
     * when naming is still needed. Labels from "pkgmng" or "appchain" are written back into
     * pathSave's folder under its base name, and a sticky EventModelEdited is posted; other labels
     * go to the database store, falling back to save-as without an id, without a name or under the
     * default name.
     */
    private boolean dosaveLabel() {
        if (isReadOnly) {
            return true; //只读时，直接退出
        }
        if (m_labelview == null) {
            return true;
        }
        String lid = IMJEditorGlobal.g_modelId;
        String lname = m_labelview.m_lb.LabelName;
        String path = "";
        if ("pkgmng".equals(comeFrom) || ("appchain".equals(comeFrom))) {
            path = IMJFile.getFilePath(pathSave);
            String fname = IMJFile.getFileNameWithoutExt(pathSave);
            path = IMJModelLabelFile.saveModelToFile(m_labelview.m_lb, path, fname, 0);
            if (path != null) {
                m_labelview.m_lb.needSave = false;
                EventBus.getDefault().postSticky(new EventModelEdited());
            }
        } else {
            if (IMJString.isEmpty(lid) || IMJString.isEmpty(lname) || lname.equals("新建标签")) {
                return dosaveasLabel();
            }
            Clog.v("保存：" + lid);
            BeanModel doo = IMJModelLabelDBSqlite.getModelFileInfoById(lid, null);
            if (doo == null) {
                doo = new BeanModel();
                // A label without a database record is stored under the user id when logged in,
                // and under the configured zone otherwise.
                doo.setZone(AppIMJEditor.getInst().isLogin() ? AppIMJEditor.getInst().getUid() : IMJConfig.zone);
            }
            path = IMJModelLabelDBExt.saveLabelModelToFile(m_labelview.m_lb, doo.getZone(), lid, lname, R.id.rdXLSD);

            // After writing, the record's sync flag is reset and the sync thread is notified, so
            // it picks up the change.
            IMJModelLabelDBSqlite.DBSetModelInfoSyncFlag(lid, 0);
            ThreadSyncData.notifySync("标签");//通知同步
        }
        if (path == null) {
            IMJToast.show(R.string.Save_label_failed);
            return false;
        }
        IMJToast.show(String.format(getString(R.string.tagSaveSuccess),lname));
        IMJEditorGlobal.setLabel(m_labelview.m_lb);//重置为已保存
        return true;
    }

    public void saveasLabel() {
        IMJPermissionStorage.check(this, new IMJPermissionStorageCallBack() {
            @Override
            public void hasPermission(boolean allHasPerm) {
                if (allHasPerm) {
                    IMJToast.show("请再次点击另保存");
                } else {
                    dosaveasLabel();
                }
            }
        });
    }

    /**
     * Clears the selection and pauses drawing while the naming dialog is open, and its handler
     * resumes drawing. Returns false because the save finishes later, inside the dialog.
     */
    private boolean dosaveasLabel() {
        if (isReadOnly) {
            return true;
        }
        if (m_labelview == null) {
            return true;
        }
        m_labelview.stoprefresh = true;
        m_labelview.m_lb.UnSelectAll();
        m_labelview.reshowView(true);
        //弹出对话框设置文件名
        DialogSaveLabel.Show(this, "", "", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                setTitle(m_labelview.m_lb.LabelName);
                m_labelview.stoprefresh = false;
            }
        });
        return false;
    }

    /**
     * 0 opens the system image picker and any other value the app's icon chooser; both results
     * come back through LauncherImportImage.
     */
    public void importImage(int BmpOrLogo) {
        IMJPermissionStorage.check(this, new IMJPermissionStorageCallBack() {
            @Override
            public void hasPermission(boolean allHasPerm) {
                Intent intent1;
                if (BmpOrLogo == 0) {
                    intent1 = new Intent(Intent.ACTION_PICK);
                    intent1.setType("image/*");
                    intent1.putExtra("return-data", true);
                } else {
                    intent1 = new Intent(LabelEditActivity.this, IconSelectActivity.class);
                }
                LauncherImportImage.launch(intent1);
            }
        });
    }

    /**
     * Offers the same choice as importImage, but the result returns to onActivityResult with
     * request code VV_REPLACEIMG.
     */
    public void replaceImage(int BmpOrLogo) {
        IMJPermissionStorage.check(this, new IMJPermissionStorageCallBack() {
            @Override
            public void hasPermission(boolean allHasPerm) {
                Intent intent;
                if (BmpOrLogo == 0) {
                    intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    intent.putExtra("return-data", true);
                } else {
                    intent = new Intent(LabelEditActivity.this, IconSelectActivity.class);
                }
                startActivityForResult(intent, IMJLibConfig.VV_REPLACEIMG);
            }
        });
    }

    /**
     * Makes sure the temp folder and photo file exist, then asks the camera to write into that
     * file through a FileProvider URI with read and write access granted. The result returns as
     * VV_CAMERA.
     */
    public void doCamera() {
        File dirs = new File(IMJConfig.getTempPath());
        if (!dirs.exists()) {
            // If the folder cannot be made, the camera is not opened; a file that cannot be
            // created is only logged.
            if (!dirs.mkdirs()) {
                Clog.v("目录无法生成");
                return;
            }
        }
        File fs = new File(IMJConfig.getTempPhoto());
        if (!fs.exists()) {
            try {
                if (!fs.createNewFile()) {
                    Clog.v("文件无法创建");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent camera_intent = new Intent("android.media.action.IMAGE_CAPTURE");
        camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.selrabex.imjyinid.FileProvider", fs));
        camera_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        camera_intent.putExtra("return-data", true);
        startActivityForResult(camera_intent, IMJLibConfig.VV_CAMERA);
    }

    /**
     * Detects the soft keyboard from the visible window height on every layout pass. Its height is
     * the screen height minus the visible height and the status bar, less the navigation bar on
     * most devices, and it counts as shown above a tenth of the screen: a 2000 px screen with 1100
     * visible and a 60 px status bar gives 840 > 200.
     */
    private void setLayoutChangeListener() {
        mIsSoftKeyboardShowing = false;
        mLayoutChangeListener = () -> {
            //height 为可视部分的高度
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int displayHeight = rect.bottom - rect.top;
            
            // 屏幕的高度
            int screenHeight = UnitConvert.mScreenHeight;
            int statusBarHeight = UnitConvert.mStatusBarHeight;
            int navigationBarHeight = UnitConvert.mNavigationBarHeight;
            
            //输入法的高度
            int keyboardHeight = screenHeight - displayHeight - statusBarHeight;
            if (UnitConvert.mHasNavigationBar && !Ctm.BRAND.equals("Xiaomi")) {
                keyboardHeight -= navigationBarHeight;
            }
            int m10 = screenHeight / 10;
            boolean currentVisibleStatus = keyboardHeight > m10;
            if (currentVisibleStatus) {  //显示键盘时,
                // The same height as on the last pass means nothing changed.
                if (originKeyboardShow && (originKeyboardHeight == keyboardHeight)) {
                    Clog.v("保持显示");  //仍保持原来的尺寸
                } else {
                    originKeyboardShow = true;
                    originKeyboardHeight = keyboardHeight;
                    int editSpaceHeight = 0;
                    switch (m_EditStatus) {
                        case BS_EDITTEXTINPUT:
                        case BS_EDITTABLEINPUT:
                            editSpaceHeight = ll_toolTop.getHeight() + 1;
                            break;
                        case BS_EDITINPUT:
                            editSpaceHeight = UnitConvert.dp2px(60);
                            break;
                        default:
                            editSpaceHeight = ll_toolTop.getHeight();
                            break;
                    }
                    int newcontrolHeight = editSpaceHeight + keyboardHeight;
                    Clog.v("屏高=" + screenHeight + "(状态栏=" + statusBarHeight + "，导航栏=" + navigationBarHeight + "，窗口=" + displayHeight + "，键盘=" + keyboardHeight + ")=" + (statusBarHeight + displayHeight + keyboardHeight + navigationBarHeight) + "-->控制区=" + newcontrolHeight + "=编辑区:" + editSpaceHeight + "+键盘:" + keyboardHeight);
                    LinearLayout.LayoutParams attrParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, newcontrolHeight);
                }
            } else {
                if (originKeyboardShow) {
                    Clog.V("键盘", "键盘被隐藏！。。。:" + keyboardHeight + "," + m10);
                    originKeyboardShow = false;
                    originKeyboardHeight = 0;
                    switch (m_EditStatus) {
                        case BS_EDITINPUT:
                            Clog.v("转属性显示，键盘未显示，当前状态为=" + m_EditStatus.toString());
                            showToolTop();
                            LinearLayout.LayoutParams attrParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            break;
                        case BS_ELEMENTATTRS:
                            LinearLayout.LayoutParams attrParam1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            break;
                        default:
                            LinearLayout.LayoutParams attrParam2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            break;
                    }
                }
            }
            // Runs only when visibility flips. When the keyboard hides during BS_EDITINPUT, the
            // element panel comes back and the entry dialog is hidden if it is showing, or
            // dismissed otherwise.
            if ((mIsSoftKeyboardShowing && !currentVisibleStatus) || (!mIsSoftKeyboardShowing && currentVisibleStatus)) {
                mIsSoftKeyboardShowing = currentVisibleStatus;
                if (!currentVisibleStatus) {
                    switch (m_EditStatus) {
                        case BS_EDITINPUT:
                            Clog.v("键盘关闭了，编辑窗要切换为属性窗！");
                            this.m_cureditattr.showPageAttr();
                            if (dlgEditContent != null) {
                                if (dlgEditContent.isShowing()) {
                                    dlgEditContent.hide();
                                    Clog.v("编辑窗完成关闭！");
                                } else {
                                    dlgEditContent.dismiss();
                                    Clog.v("编辑窗撤销！");
                                }
                            }
                            ll_input.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            }

        };
        this.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
    }

    private void removeLayoutChangeListener() {
        this.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutChangeListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Clog.v("onConfigurationChanged" + newConfig.screenHeightDp);
    }

    /**
     * Re-links serials to elements, recomputes positions, re-evaluates the current row and gives
     * the list a fresh copy of the serial set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceiveSerialPosChanged(EventSerialPosChanged event) {
        Clog.v("LabelEditActivity:onReceiveSerialPosChange-" + event.toString());
        if (m_labelview == null || m_labelview.m_lb == null) return;
        m_labelview.m_lb.ReloadSerial();//重新序列号关联
        m_labelview.m_lb.serialSet.Refresh();    //按偏移量重新计算序列号
        m_labelview.m_lb.eval_edit(m_labelview.m_lb.dataTable.getcurRow(), true, 0);
        m_labelview.reshowLabel();
        seriesHorAdapter.setData(m_labelview.m_lb.serialSet.toList());
        seriesHorAdapter.notifyDataSetChanged();
    }

    /**
     * A change to the serial set is handled the same way as a position change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceiveSerialSetChanged(EventSerialSetChanged event) {
        Clog.v("onReceiveMsg: " + event.toString());
        if (m_labelview == null || m_labelview.m_lb == null) return;
        m_labelview.m_lb.ReloadSerial();//重新序列号关联
        m_labelview.m_lb.serialSet.Refresh();    //按偏移量重新计算序列号
        m_labelview.m_lb.eval_edit(m_labelview.m_lb.dataTable.getcurRow(), true, 0);
        m_labelview.reshowLabel();
        seriesHorAdapter.setData(m_labelview.m_lb.serialSet.toList());
        seriesHorAdapter.notifyDataSetChanged();
    }

    /**
     * changeEditorStatus acts on BS_EDITINPUT, BS_TOOLS, BS_TOOLSNOBOTTOM, BS_LABELATTRS and
     * BS_ELEMENTATTRS and only stores the other values. ChangeToElementAttr and the keyboard
     * listener also read BS_EDITTEXTINPUT and BS_EDITTABLEINPUT.
     */
    public enum EDITERSTATUS {
        BS_UNDEF,
        BS_LABELATTRS,
        BS_ELEMENTATTRS,
        BS_ATTRFORMAT,
        BS_ATTTRSIZEPOS,
        BS_EDITINPUT,
        BS_EDITTEXTINPUT,
        BS_EDITTABLEINPUT,
        BS_TOOLS,
        BS_TOOLSNOBOTTOM,
    }

}
//-----------------------------------------------------------------------------
