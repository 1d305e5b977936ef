/*
 * Lets the user choose which data-table columns the global element is bound to. The view shows the
 * bound names in edContent and the formula in edFormat, then builds a list of field rows from
 * getDataFields. Tapping a row adds or removes its name in collist, which is the element's own
 * binding list, and updates the icon and the text. The list is sized to the sum of its row heights
 * so it shows in full inside its parent.
 */
package com.selrabex.imjyinid.property;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEditorGlobal;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class Fragment_DataSource extends Fragment {
    private Context context;
    private String title;
    public EditText edContent,edFormat;
    /**
     * Same list object as g_ele.binding, so toggles change the element directly.
     */
    public List<String> collist;
    String colnames;

    public Fragment_DataSource(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    public Fragment_DataSource() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_datasource, null);

        edContent = (EditText) view.findViewById(R.id.editCols);
        edFormat = (EditText) view.findViewById(R.id.editFormat);
        LinearLayout ll_list = (LinearLayout) view.findViewById(R.id.ll_list);
        collist=IMJEditorGlobal.g_ele.binding;

        colnames = IMJString.ListStrToStr(collist);
        edContent.setText(colnames);
        edFormat.setText(IMJEditorGlobal.g_ele.formula);

        // The no-argument constructor leaves context null, so the inflater's context is used.
        if (context == null) context = inflater.getContext();
        loadDataFieldList(ll_list);

        return view;
    }


    void loadDataFieldList(LinearLayout ll_list) {
        List<Map<String, Object>> listMaps = null;
        try {
            listMaps = getDataFields();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After a JSONException, listMaps is null, so ll_list keeps whatever it held before.
        if(listMaps==null) return;
        SimpleAdapter adapterText = new SimpleAdapter(
                context,
                listMaps,
                R.layout.select_datasouce,
                new String[]{"title", "index", "name", "img"},
                new int[]{R.id.textTitle, R.id.textIndex, R.id.textName, R.id.imageSelect});
        // Returning false keeps SimpleAdapter's own binding, so the icon still gets its resource
        // from img; the binder only adds the row click handler.
        adapterText.setViewBinder(new SimpleAdapter.ViewBinder() {
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if (view instanceof ImageView) {
                    final LinearLayout ll_group = (LinearLayout) view.getParent();
                    // SimpleAdapter binds the target views in array order, so textName already
                    // holds this row's field name when the ImageView is reached.
                    final String colName = ((TextView) ll_group.findViewById(R.id.textName)).getText().toString();
                    final ImageView colImg = (ImageView) view;
                    ll_group.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // E.g. with collist [CODE], tapping TEXT1 gives [CODE, TEXT1] and a
                            // teal icon; tapping it again removes it and shows white.
                            if(collist.contains(colName)) {
                                collist.remove(colName);
                                colImg.setImageResource(R.drawable.pcircle_white);
                            }else{
                                collist.add(colName);
                                colImg.setImageResource(R.drawable.pcircle_teal);
                            }

                            colnames = IMJString.ListStrToStr(collist);
                            edContent.setText(colnames);
                            // Assigns the same list object back, keeping g_ele.binding pointing at
                            // collist.
                            IMJEditorGlobal.g_ele.binding=collist;
                        }
                    });
                }
                return false;
            }
        });
        ListView lv = new ListView(context);
        lv.setAdapter(adapterText);
        lv.setDividerHeight(0);
        ll_list.removeAllViews();
        // lv is added to ll_list before getLayoutParams, which would return null for a view with
        // no parent.
        ll_list.addView(lv);
        int totalHeight = 0;
        for (int i = 0; i < adapterText.getCount(); i++) {
            View listItem = adapterText.getView(i, null, lv);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Rows of 48, 48 and 60 px give 156; the divider height is 0 here, so the divider term
        // adds nothing, even with no rows.
        params.height = totalHeight + (lv.getDividerHeight() * (adapterText.getCount() - 1));
        lv.setLayoutParams(params);
    }

    List<Map<String, Object>> getDataFields() throws JSONException {
        List<Map<String, Object>> listMaps = new ArrayList<>();
        // When the data table gives no field names, ten fixed names are used instead.
        String[] fields = IMJEditorGlobal.getLabel().dataTable.FieldNames();

        if(fields==null)fields=new String[]{"CODE", "TEXT1", "TEXT2", "TEXT3", "TEXT4", "TEXT5", "TEXT6", "TEXT7","TEXT8","TEXT9"};

        int i=0;
        for(String field : fields) {
            Map<String, Object> mp = new HashMap<>();
            // rowFm is filled with the field name and its 0-based index; getActivity needs the
            // fragment to be attached.
            mp.put("title", MessageFormat.format(getActivity().getString(R.string.rowFm), field, i));
            mp.put("index", i++);
            mp.put("name", field);
            mp.put("img", collist.contains(field)? R.drawable.pcircle_teal : R.drawable.pcircle_white);
            listMaps.add(mp);
        }


        return listMaps;
    }


    /**
     * Inner ListView with the usual three constructors; only measuring differs from a plain
     * ListView.
     */
    class ListViewForScrollView extends ListView {

        public ListViewForScrollView(Context context) {
            super(context);
        }

        public ListViewForScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ListViewForScrollView(Context context, AttributeSet attrs,
                                     int defStyle) {
            super(context, attrs, defStyle);
        }

        // Lets the list expand to its full height inside a scrolling parent
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // MAX_VALUE >> 2 is a very large size that still fits in a measure spec's size bits;
            // with AT_MOST the list may take as much height as its rows need.
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }


}
