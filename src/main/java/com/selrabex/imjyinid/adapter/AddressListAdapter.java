/*
 * Shows a list of delivery addresses and turns taps on them into screen launches. Each row is a
 * map read by the keys receiverName, phone, address, addressExpand, isDefault and id. getView
 * inflates a row or reuses one through the ViewHolders tag, fills the three text fields and
 * attaches two listeners. Tapping the whole row opens ConfirmPurchaseActivity with the chosen
 * address. Tapping the edit area opens AddBNewAddressActivity with the same fields plus the
 * address id.
 */
package com.selrabex.imjyinid.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_mall.AddBNewAddressActivity;
import com.selrabex.imjyinid.u_mall.ConfirmPurchaseActivity;

import java.util.List;
import java.util.Map;

/**
 * 地址列表界面的跳转
 */
public class AddressListAdapter extends BaseAdapter{
    /**
     * Used both to inflate rows and to start the target activities when a row is tapped.
     */
    private Context context;
    /**
     * Kept by reference. Every map must hold non-null values for all keys read below, because each
     * value is read with toString() and a missing key throws NullPointerException.
     */
    private List<Map<String,Object>> list;


    public AddressListAdapter(List<Map<String,Object>> list, Context context) {
        this.context = context;
        this.list = list;
    }


    @Override
    public int getCount() {
        // The row count comes straight from the list, so a list changed by the caller shows only
        // after notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an id follows the slot, not the address, when rows are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolders viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolders();
            // The row is inflated with a null parent, so layout parameters on the XML root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.address_list_item, null);
            viewHolder.tv_address_name = (TextView) convertView.findViewById(R.id.tv_address_name);//姓名
            viewHolder.tv_address_phone = (TextView) convertView.findViewById(R.id.tv_address_phone);//电话号码

            viewHolder.tv_address_detailed = (TextView) convertView.findViewById(R.id.tv_address_detailed);//详细地址


            viewHolder.ll_edit_address =  convertView.findViewById(R.id.ll_edit_address);//编辑地址

            viewHolder.ll_getAddress = (LinearLayout) convertView.findViewById(R.id.ll_getAddress);//整条地址

            // The holder is stored as the view's tag so that a recycled convertView skips the
            // findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolders) convertView.getTag();
        }

        viewHolder.tv_address_name.setText(list.get(position).get("receiverName").toString());
        viewHolder.tv_address_phone.setText(list.get(position).get("phone").toString());
        // The detail line joins address and addressExpand with no separator, so "Main St" plus
        // "No. 5" shows as "Main StNo. 5".
        viewHolder.tv_address_detailed.setText(list.get(position).get("address").toString()+list.get(position).get("addressExpand").toString());

        //具体地址
        viewHolder.ll_getAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners are replaced on every bind, so a recycled row always launches
                // with the data at the current position. isPretermit is always sent as "0" from
                // this path.
                Intent intent = new Intent(context, ConfirmPurchaseActivity.class);
                intent.putExtra("isPretermit","0");
                intent.putExtra("receiverName",list.get(position).get("receiverName").toString());
                intent.putExtra("phone",list.get(position).get("phone").toString());
                intent.putExtra("address",list.get(position).get("address").toString());
                intent.putExtra("addressExpand",list.get(position).get("addressExpand").toString());
                intent.putExtra("isDefault",list.get(position).get("isDefault").toString());
                context.startActivity(intent);
            }
        });
        //编辑地址
        viewHolder.ll_edit_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit path sends the same five fields as the purchase path, plus the id that
                // identifies the address being edited.
                Intent intent = new Intent(context, AddBNewAddressActivity.class);
                intent.putExtra("receiverName",list.get(position).get("receiverName").toString());
                intent.putExtra("phone",list.get(position).get("phone").toString());
                intent.putExtra("address",list.get(position).get("address").toString());
                intent.putExtra("addressExpand",list.get(position).get("addressExpand").toString());
                intent.putExtra("isDefault",list.get(position).get("isDefault").toString());
                intent.putExtra("id",list.get(position).get("id").toString());
                intent.putExtra("isNewAddress","1");//1：编辑收货地址
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the five child views of one row. The fields are filled once, when the row is first
     * inflated.
     */
    static class ViewHolders{
        //收货人姓名
        TextView tv_address_name;
        //收货人联系电话
        TextView tv_address_phone;
        //详细地址
        TextView tv_address_detailed;
        //整条地址
        LinearLayout ll_getAddress;
        //编辑地址
        LinearLayout ll_edit_address;
    }
}
