package com.selrabex.imjyinid.personal.bean;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.TUserInfo;

import java.util.List;

/**
 * Rows of users: the saved sign-ins (the current one ticked) or the members of a group. Each
 * shows the picture, the name (else the account) and the user id.
 */
public class UserAdapter extends BaseAdapter {
    private final List<TUserInfo> m_list;
    private final Activity m_context;

    public UserAdapter(List<TUserInfo> list, Activity context) {
        m_list = list;
        m_context = context;
    }

    @Override
    public int getCount() {
        return m_list.size();
    }

    @Override
    public Object getItem(int position) {
        return m_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.item_user, parent, false);
        }
        TUserInfo user = m_list.get(position);
        ImageView iv_photo = convertView.findViewById(R.id.iv_user_photo);
        String photo = user.getPhotoUrl();
        Glide.with(m_context).clear(iv_photo);
        if (IMJString.isEmpty(photo)) {
            iv_photo.setImageResource(R.drawable.man);
        } else if (photo.startsWith("http")) {
            Glide.with(m_context).load(photo).placeholder(R.drawable.man).into(iv_photo);
        } else {
            iv_photo.setImageBitmap(IMJBitmap.loadBmpFromFile(photo));
        }
        String name = user.getUName();
        if (IMJString.isEmpty(name)) {
            name = user.getAccount();
        }
        ((TextView) convertView.findViewById(R.id.tv_user_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.tv_user_id)).setText(user.getUid());
        convertView.findViewById(R.id.iv_user_current).setVisibility(user.bcurrent ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
