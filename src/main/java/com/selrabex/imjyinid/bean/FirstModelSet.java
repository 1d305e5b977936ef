/*
 * Keeps an ordered list of templates shown on the home page, with bounds-checked lookups and
 * per-item selection. Selection is stored in each BeanModel's selected flag, so toggling,
 * counting, clearing and collecting all read and write that flag. The list is filled through clear
 * and add.
 */
package com.selrabex.imjyinid.bean;

import com.selrabex.imjyinid.core.IMJEditorGlobal;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页模版列表
 */
public class FirstModelSet {
    List<BeanModel> modelList=new ArrayList<BeanModel>();
    public int checkPos(int i){
        // An out-of-range index falls back to 0; for example, with 3 items, 5 gives 0.
        if(i >=0 && i < modelList.size())return i;
        return 0;
    }
    public BeanModel getModelByPos(int i){
        if(i >=0 && i < modelList.size())
            return modelList.get(i);
        return null;
    }
    public List<BeanModel> getList(){ return modelList; }

    /**
     * Searches for the global IMJEditorGlobal.g_modelId, comparing it with each modelid. Returns
     * the first matching index, or -1 when there is no match.
     */
    public int getPosById(String g_modelId) {
        for (int i=0;i<modelList.size();i++){
            if(IMJEditorGlobal.g_modelId.equals(modelList.get(i).modelid)){
                return i;
            }
        }
        return -1;
    }

    public void chgSelection(int position) {
        // The position must be valid, because List.get throws otherwise.
        modelList.get(position).selected=!modelList.get(position).selected;
    }

    public void clear(){
        modelList.clear();
    }
    public void add(BeanModel item){
        modelList.add(item);
    }
    public int lastpos() {
        // Returns -1 when the list is empty.
        return modelList.size()-1;
    }

    public int getSelectNum() {
        int num=0;
        for (BeanModel item:modelList){
            if(item.selected)num++;
        }
        return num;
    }

    public void clearSelection() {
        for (BeanModel item:modelList){
            if(item.selected)item.selected=false;
        }
    }

    /**
     * Appends selected items to the caller's list without clearing it first. Returns whether any
     * item was selected.
     */
    public boolean getSelect(List<BeanModel> list) {
        boolean bsel=false;
        for (int i=0;i<modelList.size();i++) {
            BeanModel item = modelList.get(i);
            if (item.selected){
                list.add(item);
                bsel=true;
            }
        }
        return bsel;
    }
}
