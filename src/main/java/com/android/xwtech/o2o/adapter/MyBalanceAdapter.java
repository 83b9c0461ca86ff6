/*
 * Binds MyBalance records to list_item_balance rows, recycling rows through a ViewHolder stored in
 * the view tag; the list is the caller's, so changes to it show only after notifyDataSetChanged.
 */
package com.android.xwtech.o2o.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.model.MyBalance;
import com.android.xwtech.o2o.utils.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * Rows of the balance or points log: description, time and signed amount.
 */
public class MyBalanceAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyBalance> mList;

	public MyBalanceAdapter(Context context, List<MyBalance> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyBalance balance = mList.get(position);
		ViewHolder holder;
		// A new row is inflated once and its three TextViews are looked up and cached; a recycled
		// row takes them back from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_balance, null);
			holder = new ViewHolder();
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_change_desc);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_change_time);
			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_change_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_desc.setText(balance.getChange_desc());
		holder.tv_amount.setText(balance.getChange_amount());
		// The time is in seconds.
		if (!TextUtils.isEmpty(balance.getChange_time())) {
			// Multiplying by 1000 turns seconds into the milliseconds Date expects, e.g.
			// 1400000000 becomes 1400000000000.
			long time = Long.parseLong(balance.getChange_time());
			holder.tv_time.setText(DateUtils.SDF_yyyy_MM_dd_HH_mm_through.format(new Date(time * 1000)));
		} else {
			// Recycled rows still carry the previous record's time, so an empty time must clear
			// the text.
			holder.tv_time.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_desc;
		TextView tv_time;
		TextView tv_amount;
	}
}
