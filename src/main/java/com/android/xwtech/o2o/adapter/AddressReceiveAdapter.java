/*
 * Binds a list of AddressReceive records to rows of list_item_address, reusing inflated rows
 * through a ViewHolder stored as each row view's tag. getView looks up the record by position,
 * fills name, address and phone, and picks one of two colour schemes. The first row is drawn red
 * with white text only when its us_is_default is "1"; every other row gets a white background with
 * dark and grey text. The list is held by reference, so edits to it appear after
 * notifyDataSetChanged.
 */
package com.android.xwtech.o2o.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.model.AddressReceive;

import java.util.List;

/**
 * 
 * @Description: 收货地址列表适配器
 */
public class AddressReceiveAdapter extends BaseAdapter {
    /**
     * Shared with the caller. getCount and getView read it directly on each call.
     */
    private List<AddressReceive> mList;

    private Context mContext;

    public AddressReceiveAdapter(Context context, List<AddressReceive> list) {
        super();
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // position indexes mList directly, so callers pass values from 0 to getCount() - 1.
        final AddressReceive mAddressReceive = mList.get(position);

        final ViewHolder holder;
        // Inflation and findViewById happen only for a new row. A recycled row brings its holder
        // back through getTag, so both branches leave holder pointing at this row's child views.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_address, null);
            holder = new ViewHolder();

            holder.mCheckBoxImageView = (ImageView) convertView
                    .findViewById(R.id.iv_location);
            holder.us_name = (TextView) convertView
                    .findViewById(R.id.tv_receive_name);
            holder.us_address = (TextView) convertView
                    .findViewById(R.id.tv_receive_address);
            holder.us_phone = (TextView) convertView
                    .findViewById(R.id.tv_receive_phone);
            holder.mImageView = (ImageView) convertView
                    .findViewById(R.id.iv_choose);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only row 0 can be highlighted, so a default address elsewhere in the list is drawn
        // plainly. equals is called on the field itself, so us_is_default must not be null.
        if (position == 0 && mAddressReceive.getUs_is_default().equals("1")) {
            convertView.setBackgroundColor(mContext.getResources().getColor(
                    R.color.red_f12e7f));

            // 白色文字
            holder.us_name.setTextColor(Color.WHITE);
            holder.us_address.setTextColor(Color.WHITE);
            holder.us_phone.setTextColor(Color.WHITE);

        } else {
            // Every colour is reset here because a recycled row may still carry the red background
            // and white text from the highlighted branch.
            convertView.setBackgroundColor(mContext.getResources().getColor(
                    R.color.white_ffffff));

            holder.us_name.setTextColor(mContext.getResources().getColor(
                    R.color.text_black_535353));
            holder.us_name.setTextColor(mContext.getResources().getColor(
                    R.color.text_black_535353));
            holder.us_address.setTextColor(mContext.getResources().getColor(
                    R.color.text_gray_7e7e7e));
            holder.us_phone.setTextColor(mContext.getResources().getColor(
                    R.color.text_black_535353));
        }
        // Texts are written on every bind, so a recycled row never keeps the previous record's
        // values.
        holder.us_name.setText(mAddressReceive.getUs_name());
        holder.us_address.setText(mAddressReceive.getUs_address());
        holder.us_phone.setText(mAddressReceive.getUs_phone());

        return convertView;
    }

    /**
     * Cached child views of one inflated row. It is kept as the row's tag so that reuse skips the
     * findViewById lookups.
     */
    class ViewHolder {
        ImageView mCheckBoxImageView;// 默认地址的标示

        ImageView mImageView;// 选择标示

        TextView us_name;// 姓名

        TextView us_phone;// 电话
        TextView phone;// 手机
        TextView us_is_default;// 是否默认

        TextView us_address;// 地址
    }
}
