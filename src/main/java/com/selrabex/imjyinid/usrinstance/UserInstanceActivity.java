/*
 * Shows the stored label records as a tree, lets the user add new ones, and shows one record's
 * details. onCreate wires the buttons. loadCategory then reads every label, sorted by name, into
 * the flat dataTree list, and setAdapter wraps that list in a tree adapter on the ListView.
 * Tapping a leaf passes its record id to loadData, which fills the detail views. onActivityResult
 * hands file chooser results to the pending callbacks held on DialogMultiDataEdit.
 */
package com.selrabex.imjyinid.usrinstance;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.ListView;
import android.widget.Toast;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.dialog.JSForm;
import com.selrabex.imjlib.dialog.OnMultiEditDialogReturn;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjlib.imjprintsdk.entity.LabelXml;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanLabel;
import com.selrabex.imjyinid.bean.BeanTreeNode;
import com.selrabex.imjyinid.cloud.TreeListView_CommonFile_Adapter;
import com.selrabex.imjyinid.dialog.DialogMultiDataEdit;
import com.selrabex.imjyinid.ui.IMJTitleActivity;
import com.selrabex.imjyinid.widget.CTreeListViewAdapter;
import com.selrabex.imjyinid.widget.CTreeNode;

import java.util.ArrayList;
import java.util.List;

public class UserInstanceActivity extends IMJTitleActivity  implements View.OnClickListener {

    private ListView treeLv;

    /**
     * Flat node list given to the adapter, where nodes name their parent by id. Because newID is
     * incremented right before each add, the node with id n sits at index n-1.
     */
    private List<BeanTreeNode> dataTree = new ArrayList<>();
    private TreeListView_CommonFile_Adapter<BeanTreeNode> adapterTree;

    /**
     * For each tree level, these hold the segment name and node id created there most recently.
     * loadCategory compares each segment with them to reuse a node that the previous sorted label
     * already made.
     */
    String [] lastNames =new String[10] ;
    int [] lastIds =new int[10] ;
    /**
     * Last node id handed out; ids start at 1, so 0 serves as the parent id of top-level nodes.
     */
    int newID;
    int lastLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleAndBackHome("模板实例", true);
        IMJView.setOnclicker(this, R.id.btn_new, this);
        IMJView.setOnclicker(this, R.id.btn_delete, this);
        IMJView.setOnclicker(this, R.id.btn_print, this);
        treeLv = (ListView) findViewById(R.id.treelist);
        IMJView.setOnclicker(this, R.id.btn_data, this);
        IMJView.setOnclicker(this, R.id.btn_label, this);

        loadCategory();

        setAdapter();
    }

    /**
     * Builds the tree from label names, each "_"-separated segment being one level.
     */
    private void loadCategory() {
        BeanLabel record;

        SQLiteDatabase db = IMJSQLite.getMDB();
        if(db == null)
            return;
        // Sorting by LabelName puts labels with a shared prefix next to each other, which the
        // level-by-level match against lastNames needs, since a prefix is reused only when the
        // label just before has it.
        Cursor cursor = db.rawQuery(BeanLabel.sql + " order by LabelName", null);

        dataTree.clear();
        newID=0; lastLevel=0; lastNames = new String[10];

        if (cursor != null) {
            while(cursor.moveToNext()){
                record = new BeanLabel();
                record.getRecord(cursor);
                String [] nodes = record.LabelName.split("_");

                BeanTreeNode node=null;
                int nodeLevel=0 , prevId =0;
                String key;

                // Every segment but the last becomes a folder node keyed by its text. Example with
                // sorted labels A_B_x then A_B_y: the first creates A (id 1, parent 0), B (id 2,
                // parent 1) and leaf x (id 3, parent 2). For the second, A and B match lastNames,
                // so prevId becomes 2 and only leaf y (id 4) is added.
                for (int i = 0; i < nodes.length-1; i++) {
                    key=nodes[i];
                    if(key.equals(lastNames[0+nodeLevel])) {
                        prevId = lastIds[0+nodeLevel];
                    }else {
                        newID++;
                        node = new BeanTreeNode(newID, prevId, key, key);//previd
                        lastIds[0+nodeLevel]=newID;
                        prevId=lastIds[0+nodeLevel];
                        lastNames[0+nodeLevel]=key;
                        // Clearing the deeper levels keeps a later label from attaching under a
                        // same-named folder that belongs to a different parent.
                        for (int j = nodeLevel+1; j < 10; j++) {//下一级子级，清空
                            lastNames[0+j] = "";
                        }
                        dataTree.add(node);
                    }
                    nodeLevel++;
                }
                // The last segment is the leaf, keyed by the record _id as text, which the click
                // handler passes to loadData. A name without underscores gives a single leaf with
                // parent 0.
                key=nodes[nodes.length-1];
                newID++;
                node = new BeanTreeNode(newID, prevId, key , String.valueOf(record._id));//previd


                dataTree.add(node);
            }
            cursor.close();
        }
    }

    private void setAdapter() {
        try {
            // isHide is already true here, because field initializers run before onCreate.
            adapterTree = new TreeListView_CommonFile_Adapter<BeanTreeNode>(treeLv, this, dataTree, 10 , isHide);

            adapterTree.setOnTreeNodeClickListener(new CTreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(CTreeNode node, int position) {
                    // Only leaves carry record ids, so only leaf taps load a record.
                    if (node.isLeaf()) {
                        curCategory = node.getName();
                        CTreeNode parent = node.getParent();//只支持一个父级
                        if(parent != null ){
                            // A folder's key is its segment text, so curCategory becomes the
                            // nearest folder name plus the leaf name, e.g. B_x for A_B_x.
                            curCategory = parent.getKey() + "_" + curCategory;
                        }
                         loadData(node.getKey());
                    }
                }

                @Override
                public void onCheckChange(CTreeNode node, int position, List<CTreeNode> curCheckNodes) {
                    StringBuffer buffer = new StringBuffer();
                    for (CTreeNode checkedNode : curCheckNodes) {
                        // Uses the dataTree rule (index = id - 1) to find each checked node, then
                        // lists name---id pairs in a toast.
                        int nodeid = (checkedNode.getId()-1);
                        buffer.append(dataTree.get(nodeid).getName());
                        buffer.append("---");
                        buffer.append(nodeid + 1);
                        buffer.append(";");
                    }
                    Toast.makeText(getApplicationContext(), buffer.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // If the constructor threw, the exception is only printed, and the list gets whatever
        // adapterTree last held (null on the first call).
        treeLv.setAdapter(adapterTree);
    }
    @Override
    protected int getLayoutId() {
        return  R.layout.activity_user_instance;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_new) {
            // The return handler matches the field names labelName and datapath, so the order of
            // the entries does not matter.
            List<JSForm.JSARGS> mdit = new ArrayList<>();
            mdit.add(new JSForm.JSARGS("实例名", "labelName", ""));
            JSForm.JSARGS jsargs = new JSForm.JSARGS("数据集", "datapath", "");
            jsargs.type = "file";
            mdit.add(jsargs);

            new DialogMultiDataEdit(UserInstanceActivity.this, mdit, new OnMultiEditDialogReturn(){

                @Override
                public boolean onPositiveReturn(List<JSForm.JSARGS> mdit) {
                    BeanLabel label = new BeanLabel();
                    label.modelID = IMJString.genUUID(); label.originID = IMJString.genUUID();
                    String cname;
                    for (int i = 0; i < mdit.size(); i++) {
                        cname = mdit.get(i).name;
                        if(cname.equals("labelName")){
                            label.LabelName = mdit.get(i).value;
                        }
                        if(cname.equals("datapath")){
                            label.dataPath = mdit.get(i).value;
                        }
                    }
                    label.saveRecord();
                    // Rebuilds both the list and the adapter so the saved label appears in its
                    // sorted place.
                    loadCategory();
                    setAdapter();
                    return true;
                }
            }).show();
        }
    }

    private String curCategory;
    /**
     * select data from db
     */
    public void loadData(String _id) {
        BeanLabel record = new BeanLabel();
        SQLiteDatabase db = IMJSQLite.getMDB();

        if(db == null)
            return;

        // The id is bound as a query argument. If no row matches, the detail views keep their
        // previous text, and the cursor is closed either way.
        Cursor cursor = db.rawQuery(BeanLabel.sql +  " where _id=?", new String[]{_id});
        if (cursor.moveToNext()) {
            record.getRecord(cursor);
            IMJView.setText(this, R.id._id, String.valueOf(record._id));
            IMJView.setText(this, R.id.modelid, record.modelID);
            IMJView.setText(this, R.id.labelName, record.LabelName);
            IMJView.setText(this, R.id.dataPath, record.dataPath);
            IMJView.setText(this, R.id.labelPath, record.labelPath);
            IMJView.setText(this, R.id.description, record.description);
            LabelXml.loadLabelFromFile(record.labelPath);
        }
        cursor.close();
    }
    private boolean isHide = true;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //>=5.0
            if (requestCode == 100) {
                if (DialogMultiDataEdit.uploadMessage == null)
                    return;
                // parseResult turns the result into the chosen Uris, or null if the user
                // cancelled. Clearing the callback afterwards means each pending chooser is
                // answered only once.
                DialogMultiDataEdit.uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                DialogMultiDataEdit.uploadMessage = null;
            }
        } else { //<5.0
            if (requestCode == 2) {
                if (DialogMultiDataEdit.mUploadMessage == null) {
                    return;
                }
                // A cancelled pick or a missing intent delivers null, which still completes the
                // pending request.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                DialogMultiDataEdit.mUploadMessage.onReceiveValue(result);
                DialogMultiDataEdit.mUploadMessage = null;
            } else {
                // Reached only before 5.0, for request codes other than 2.
                Toast.makeText(getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
            }
        }
    }
}
