/*
 * Binds reward records to rows that show the activity name, the prize name and the time, with
 * alternating row backgrounds. getView caches row views in a ViewHolder. It sets every field and
 * the background on each bind, since a recycled row would otherwise keep the previous record's
 * values.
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
import com.android.xwtech.o2o.model.RewardRecord;
import com.android.xwtech.o2o.utils.DateUtils;

import java.util.Date;
import java.util.List;

public class RewardRecordAdapter extends BaseAdapter {

	private Context mContext;
	private List<RewardRecord> mList;

	public RewardRecordAdapter(Context context, List<RewardRecord> list) {
		mContext = context;
		mList = list;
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
		RewardRecord mRewardRecord = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_reward_record, null);
			holder = new ViewHolder();
			holder.lott_name = (TextView) convertView
					.findViewById(R.id.lott_name_textview);
			holder.lotto_item_name = (TextView) convertView
					.findViewById(R.id.lotto_item_name_textview);
			holder.lott_time = (TextView) convertView
					.findViewById(R.id.lott_time_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.lott_name.setText("活动：" + mRewardRecord.getLott_name());
		holder.lotto_item_name.setText("奖品：" + mRewardRecord.getLotto_item_name());
		// An empty time shows blank. Any non-empty value must be a digit string of seconds,
		// because Long.parseLong throws NumberFormatException otherwise, and it is multiplied by
		// 1000 for Date.
		if (!TextUtils.isEmpty(mRewardRecord.getLott_time())) {
			long lott_time = Long.parseLong(mRewardRecord.getLott_time());			
			holder.lott_time.setText(DateUtils.SDF_yyyy_MM_dd_through.format(new Date(lott_time * 1000)));			
		} else {
			holder.lott_time.setText("");
		}
		
		// 设置背景色
		if (position % 2 != 0) {
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.bg_color));
		} else {
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.white_ffffff));
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView lott_name;
		TextView lotto_item_name;
		TextView lott_time;
	}
}
