/*
 * Shows and edits the settings of one app-chain item: its name, description, database fields,
 * label model and data source. onCreate may first point the shared current-template and
 * current-item selections at the ids passed in the arguments, then takes the current item as mItem
 * and clones it into mEdited. Every widget edit, picker result and label choice changes only
 * mEdited; btn_save copies it into mItem and saves that to the cloud. The data source is drawn as
 * a header row plus a ListView whose touches both drive one horizontal scroll view. Picked data
 * sources are also written or appended to the item's table in the per-user app database.
 */
package com.selrabex.imjyinid.u_appchain;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.bean.DataColumn;
import com.selrabex.imjlib.bean.DataRow;
import com.selrabex.imjlib.bean.DataTable;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.dialog.OnDialogReturn;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjlib.imjprintsdk.entity.LabelXml;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.database.IMJFile2Datatable;
import com.selrabex.imjyinid.database.IMJModelLabelDBExt;
import com.selrabex.imjyinid.database.IMJModelLabelFile;
import com.selrabex.imjyinid.datasrc.DataSourceAdapter;
import com.selrabex.imjyinid.datasrc.IMJDatasourceLabelActvity;
import com.selrabex.imjyinid.dialog.DialogEditText;
import com.selrabex.imjyinid.dialog.DialogSelectModel;
import com.selrabex.imjyinid.event.EventChangeItem;
import com.selrabex.imjyinid.imjwidget.hiscroll.MyHScrollView;
import com.selrabex.imjyinid.u_appchain.bean.AppChainGlobal;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppItem;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppTemplate;
import com.selrabex.imjyinid.ui.IMJTitleActivity;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AppItemDetailFragmentSetting extends Fragment
{
    /**
     * Filled by onCreateOptionsMenu from menu_project.
     */
    MenuItem menuPreview;
    MenuItem menuSetting;
    TextView tv_itemname;
    TextView tv_itemdesp;
    LinearLayout mHead;
    TextView tv_modelid;
    ListView lv_datasource;
    Button btn_remove;
    Button btn_reset;

    Button btn_save;
    CheckBox chk_auto;
    ImageView iv_label;
    private View viewSetting;

    private BeanAppItem mItem;      //系统的数据
    private BeanAppItem mEdited;    //可供用户修改的数据
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();//得到从Activity传来的数据
        if (bundle != null)
        {
            // Each key is applied only if present, so a missing key keeps whatever template or
            // item is already current.
            if(bundle.containsKey("PROJECTID"))
            {
                String projectID = bundle.getString("PROJECTID");
                BeanAppTemplate.setCurrent(projectID);
            }
            if(bundle.containsKey("PROJECTITEMID"))
            {
                String itemid = bundle.getString("PROJECTITEMID");
                BeanAppItem.setCurrent(itemid);
            }
        }

        // Must run after the setCurrent calls above so it returns the item named by the arguments.
        mItem= BeanAppItem.getCurrentProjectItem();
        Clog.v("设置应用-"+mItem.appid+",项目-"+mItem.itemid);
        try
        {
            // mEdited is a separate copy so edits leave mItem alone until btn_save; if clone
            // throws, the exception is only printed and mEdited stays null.
            mEdited=(BeanAppItem) mItem.clone();
            IMJTitleActivity activity = (IMJTitleActivity)getActivity();
            if(activity!=null) {
                activity.setTitle(mItem.name);
            }
        } catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        viewSetting =  inflater.inflate(R.layout.project_item_detail_setting, container,false);

        tv_itemname = viewSetting.findViewById(R.id.tv_itemname);
        tv_itemdesp = viewSetting.findViewById(R.id.tv_itemdesp);
        IMJView.setOnclicker(viewSetting, R.id.iv_itemname, onClicker);
        IMJView.setOnclicker(viewSetting, R.id.iv_itemdesp, onClicker);

        tv_modelid = viewSetting.findViewById(R.id.tv_modelid);
        iv_label = viewSetting.findViewById(R.id.iv_label);

        chk_auto = viewSetting.findViewById(R.id.chk_auto);
        // setOnclicker returns the view it registered, which is cast here and kept for later use.
        btn_remove = (Button) IMJView.setOnclicker(viewSetting,R.id.btn_remove, onClicker);
        btn_reset = (Button) IMJView.setOnclicker(viewSetting,R.id.btn_reset, onClicker);

        btn_save = (Button) IMJView.setOnclicker(viewSetting,R.id.btn_save, onClicker);
        IMJView.setOnclicker(viewSetting,R.id.btn_goview, onClicker);
        IMJView.setOnclicker(viewSetting,R.id.ib_labelsel, onClicker);
        IMJView.setOnclicker(viewSetting,R.id.iv_label, onClicker);
        IMJView.setOnclicker(viewSetting,R.id.ib_datasource, onClicker);
        IMJView.setOnclicker(viewSetting,R.id.iv_dbconfig, onClicker);


        // Runs last because it writes into the widgets found above, such as chk_auto, tv_modelid
        // and iv_label.
        redrawItemInfo();
        return viewSetting;
    }
    /**
     * One listener for every clickable view, dispatching on the view id.
     */
    private View.OnClickListener onClicker=new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_goview:
                    // Assumes the host is an AppItemDetailActivity; any other host makes this cast
                    // throw.
                    AppItemDetailActivity activity = (AppItemDetailActivity)getActivity();
                    activity.goView();
                    break;
                case R.id.btn_remove:
                    // YesNo returns the user's answer as a boolean, so the branch runs right after
                    // the prompt.
                    if(DialogPrompt.YesNo("要删除本资源吗?"))
                    {
                        AppItemDetailActivity activity2 = (AppItemDetailActivity)getActivity();
                        AppItemDetailActivity.upProjectActivity(getActivity());
                    }
                    break;
                case R.id.btn_reset:
                {
                    if (DialogPrompt.YesNo("要重置数据吗?")) {
                        // Reset rebuilds the table from the file at originData and writes all of
                        // its rows into the item's table; if the file yields no table, the
                        // database is untouched and no toast appears.
                        DataTable dt = IMJFile2Datatable.loadDataTable(mEdited.originData);
                        if (dt == null) break;

                        // The database path comes from the user id and app id, and the item id
                        // selects the table; the same target is used in iv_dbconfig and
                        // onActivityResult.
                        dt.setDB(IMJConfig.getAppChainDBPath(AppIMJEditor.getInst().getUid(), mEdited.appid), mEdited.itemid, 0);
                        if (dt.saveAllToDB()) {
                            IMJToast.show("数据重置成功!");
                        }
                    }
                    break;
                }
                case R.id.btn_save:
                {
                    // Name and description come from the TextViews that DialogEditText edits in
                    // place, so those edits are kept only once this branch runs.
                    mEdited.name = tv_itemname.getText().toString();
                    mEdited.desp = tv_itemdesp.getText().toString();
                    mEdited.dbpath = IMJView.ViewGetText(viewSetting,R.id.tv_dbpath);
                    mEdited.dbtype = IMJView.ViewGetText(viewSetting,R.id.tv_dbtype);
                    mEdited.autoaddrecord = chk_auto.isChecked() ? 1 : 0;
                    // The check comes before assign, so a refused save leaves mItem unchanged.
                    if (IMJString.isEmpty(mEdited.appid))
                    {
                        DialogPrompt.Prompt("资源所在的应用ID为空，无法保存!");
                        return;
                    }
                    // Fields set elsewhere on mEdited, such as originData, modelid and labelpath,
                    // reach mItem only here.
                    mItem.assign(mEdited);
                    mItem.saveToCloud();
                    break;
                }
                case R.id.ib_datasource:
                {
                    FragmentActivity activity3 = getActivity();
                    if (activity3 == null) return;
                    // The picker gets the current data source as "url" and returns its choice
                    // under "uri" (see onActivityResult).
                    Intent it = new Intent();
                    it.putExtra("action", "SELECT_RECORD");
                    it.putExtra("url", mEdited.originData);
                    it.setClass(activity3, IMJDatasourceLabelActvity.class);
                    // The request code is matched in onActivityResult.
                    startActivityForResult(it, IMJLibConfig.VV_DATASOURCE);
                    break;
                }

                case R.id.ib_labelsel:
                {
                    // The chosen model id comes back through onDialogReturn.
                    new DialogSelectModel(getActivity(), 0, onDialogReturn).show();
                    break;
                }

                case R.id.iv_label:
                {
                    doEditLabel();
                    break;
                }
                case R.id.iv_dbconfig:
                {
                    // Loads the column schema of the item's table; if the dialog is confirmed, its
                    // list replaces the columns and the schema is saved to the same table.
                    DataTable m_datasrc = new DataTable();
                    m_datasrc.setDB(IMJConfig.getAppChainDBPath(AppIMJEditor.getInst().getUid(), mEdited.appid), mEdited.itemid, 0);
                    m_datasrc.loadSchemaFromDB();
                    List<DataColumn> list = m_datasrc.getColumns();
                    new DialogDefineTable(getContext(), list, mEdited, new DialogDefineTable.OnCallback() {
                        @Override
                        public void onConfirm(List<DataColumn> vallist) {
                            m_datasrc.setColumns(vallist);
                            m_datasrc.saveSchemas();
                        }
                    }).show();
                    break;
                }
                case R.id.iv_itemname:
                    // Edits the TextView's text directly; nothing is stored until btn_save.
                    DialogEditText.doEdit(getActivity(), "资源名称", tv_itemname);
                    break;
                case R.id.iv_itemdesp:
                    DialogEditText.doEdit(getActivity(), "资源说明", tv_itemdesp);
                    break;
            }
        }
    };
    private OnDialogReturn onDialogReturn=new OnDialogReturn()
    {
        @Override
        public boolean onPositiveReturn(String inString)
        {
            // The id is stored first, and useTheModel then makes a renamed copy of that model for
            // this item.
            mEdited.modelid=inString;
            useTheModel(mEdited.modelid);
            return false;
        }
    };
    private void redrawItemInfo()
    {
        // Every field shown comes from mEdited, so a redraw after a picker result shows the
        // unsaved edits.
        IMJView.setText(viewSetting,R.id.ed_projectid, mEdited.appid);
        IMJView.setText(viewSetting,R.id.ed_itemid, mEdited.itemid);
        IMJView.setText(viewSetting,R.id.tv_itemname, mEdited.name);
        IMJView.setText(viewSetting,R.id.tv_datasource, mEdited.originData);
        IMJView.setText(viewSetting,R.id.tv_dbtype,mEdited.dbtype);
        IMJView.setText(viewSetting,R.id.tv_dbpath, mEdited.dbpath);
        chk_auto.setChecked(mEdited.autoaddrecord == 1);
        IMJView.setText(viewSetting,R.id.tv_itemdesp, mEdited.desp);
        IMJView.setText(viewSetting,R.id.tv_createtime, IMJString.timestamp2timestr(mEdited.createTime));
        tv_modelid.setText(mEdited.modelid);

        // The label preview is read from mItem.labelpath, the saved path; when that file loads,
        // tv_modelid shows the label name instead of the model id set just above.
        if (!IMJString.isEmpty(mItem.labelpath))
        {
            LabelModel lm = LabelXml.loadLabelFromFile(mItem.labelpath);
            if (lm != null)
            {
                tv_modelid.setText(lm.LabelName);
                Bitmap bitmap = lm.createLabelBitmap();
                iv_label.setImageBitmap(bitmap);
            }
        }
        drawDataSource();

    }
    /**
     * Builds one header cell per column at that column's width and passes the same widths to the
     * adapter so rows line up under the header; for example columns of width 120 and 80 give
     * header cells of 120 and 80 pixels and widths2 = {120, 80}.
     */
    private void drawDataSource()
    {
        DataTable datasrc = IMJFile2Datatable.loadDataTable(mEdited.originData);
        // a new item has no data source yet: its table is empty
        if (datasrc == null) datasrc = new DataTable();
        mHead = viewSetting.findViewById(R.id.head);
        mHead.setFocusable(true);
        mHead.setClickable(true);
        mHead.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_head_title));
        // Header and list share this listener type so a drag on either scrolls the one horizontal
        // scroll view inside the header.
        mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
        int fildcount = datasrc.getColumnCount();
        LinearLayout mhsbody = (LinearLayout)mHead.findViewById(R.id.mhsbody);
        IMJView.setVisibility(mHead,R.id.code,View.GONE);
        // Clears cells left by an earlier call, since this method runs again after each data
        // source pick.
        mhsbody.removeAllViews();
        int[] widths2 = new int[fildcount];

        for(int i=0;i<fildcount;i++)
        {
            DataColumn dc = datasrc.getColumn(i);
            widths2[i]=dc.width;

            TextView t = new TextView(mhsbody.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widths2[i],ViewGroup.LayoutParams.WRAP_CONTENT);
            t.setLayoutParams(layoutParams);
            t.setPadding(0, 0, 5, 0);
            t.setText(dc.title);
            t.setTextColor(Color.WHITE);
            mhsbody.addView(t);
        }
        // Runs the adapter in "SELECT_COLUMN" mode with the header view; the other arguments are
        // left null.
        DataSourceAdapter dataSourceAdapter = new DataSourceAdapter(getContext(), mHead, null, null, null, "SELECT_COLUMN", null);
        dataSourceAdapter.setData(datasrc.getdata(), datasrc.FieldNames(), widths2);
        lv_datasource = viewSetting.findViewById(R.id.lv_datasource);
        lv_datasource.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
        Drawable drawable = ContextCompat.getDrawable(getContext(),R.drawable.round5_fill_orange);
        lv_datasource.setSelector(drawable);

        lv_datasource.clearDisappearingChildren();
        lv_datasource.setAdapter(dataSourceAdapter);
        // Tells the list the old data is gone so it redraws completely from the new adapter.
        dataSourceAdapter.notifyDataSetInvalidated();
    }


    /**
     * Opens the label editor on mEdited's label file and data source; it is started without a
     * result, so nothing here changes when it returns.
     */
    private void doEditLabel()
    {
        Intent intent = new Intent();
        intent.setClass(getContext(), LabelEditActivity.class);

        intent.putExtra("from", "appchain");
        intent.putExtra("action", "edit");
        intent.putExtra("xpath", mEdited.labelpath);
        intent.putExtra("datapath", mEdited.originData);
        startActivity(intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the data source picker started with VV_DATASOURCE. A null Intent, such as when the
        // picker returns nothing, leaves everything unchanged.
        if (requestCode == IMJLibConfig.VV_DATASOURCE) {
            if (data != null) {
                String url = data.getStringExtra("uri");
                DataTable datax = IMJFile2Datatable.loadDataTable(url);
                if (datax == null) return;
                // originData changes only once the picked source has loaded, and only in mEdited
                // until btn_save.
                mEdited.originData = url;
                // data0 holds the rows already stored in the item's table.
                DataTable data0=new DataTable();
                data0.setDB(IMJConfig.getAppChainDBPath(AppIMJEditor.getInst().getUid(), mEdited.appid), mEdited.itemid, 0);
                data0.loadAllFrmDB();

                datax.setDB(IMJConfig.getAppChainDBPath(AppIMJEditor.getInst().getUid(), mEdited.appid), mEdited.itemid, 0);
                // An empty table takes the whole new data set in one write, and the append loop
                // below is then skipped.
                if (data0.rowCount() == 0) datax.saveAllToDB();


                // Otherwise new rows go after the existing ones: with 3 stored rows and 2 picked
                // rows, the picked rows are saved at index 3 and 4 and data0 ends with 5 rows.
                int startid=data0.rowCount();
                if (startid > 0)
                for(int i=0;i<datax.rowCount();i++)
                {
                    DataRow row=datax.getRow(i);
                    data0.getdata().add(row);
                    data0.saveRecordToDB(i+startid);
                }

                // Redraws from mEdited, so the grid now shows the newly picked source.
                redrawItemInfo();
            }
        }
    }

    /**
     * Makes an item-specific copy of a stored label model: it gets a fresh UUID as ModelId and the
     * item id as a name prefix, so item "A1" and label "Box" give "A1-Box".
     */
    private void useTheModel(String modelid)
    {
        LabelModel lm = IMJModelLabelDBExt.loadLabelFromDB(modelid, "", false);
        lm.ModelId = IMJString.genUUID();
        lm.LabelName = mEdited.itemid + "-" + lm.LabelName;

        tv_modelid.setText(lm.LabelName);

        // The file name joins the whole current item id and the new ModelId, and the file goes in
        // the user's app-chain folder.
        String pth = IMJModelLabelFile.saveModelToFile(lm, IMJConfig.getAppChainPath(AppIMJEditor.getInst().getUid()), AppChainGlobal.curItemWholeID() + "-" + lm.ModelId, 0);//重新保存

        // The new path is kept only in mEdited; redrawItemInfo still reads mItem.labelpath, so the
        // preview is set directly below.
        mEdited.labelpath =pth+"";
        Bitmap bitmap = lm.createLabelBitmap();
        iv_label.setImageBitmap(bitmap);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater)
    {
        menuinflater.inflate(R.menu.menu_project, menu);
        super.onCreateOptionsMenu(menu, menuinflater);
        menuPreview = menu.findItem(R.id.menu_preview);
        menuSetting = menu.findItem(R.id.menu_setting);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registering here and unregistering in onPause keeps the two calls paired, since EventBus
        // rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);

        IMJTitleActivity titleActivity = (IMJTitleActivity) getActivity();
        if(titleActivity!=null)
        {
            if(mItem!=null)
            {
                titleActivity.setTitle(mItem.name);
            }
        }


        boolean descripted = IMJString.isEmpty(mItem.desp);
        if (descripted)
        {
            AppChainGlobal.curItemWholeID();
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Runs on the posting thread by default and only updates the global item id; mItem and mEdited
     * are not reloaded.
     */
    @Subscribe
    public void onEventItemChange(EventChangeItem msg)
    {
        if(msg!=null)
        {
            AppChainGlobal.g_appitemid=msg.getItemid();
            Clog.v("###Change Item SET"+ AppChainGlobal.g_appitemid);
        }
    }

    /**
     * Used on both the header and the list so both feed the same horizontal scroll view.
     */
    class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1)
        {
            //当在列头 和 listView控件上touch时，将这个touch的事件分发给 ScrollView
            MyHScrollView headSrcrollView = (MyHScrollView) mHead .findViewById(R.id.mhscroll);
            // Every event is passed to the scroll view first, whatever the listener returns below.
            headSrcrollView.onTouchEvent(arg1);
            switch (arg1.getAction())
            {
                // Returning true for DOWN consumes that event; MOVE and UP return false so the
                // touched view's own handler also gets them, and UP also fires a click on it.
                case MotionEvent.ACTION_DOWN://按下动作
                    return true;
                case MotionEvent.ACTION_MOVE://移动动作
                    return false;
                case MotionEvent.ACTION_UP://抬起动作
                    arg0.performClick();
                    return false;

            }
            return false;
        }
    }
}
