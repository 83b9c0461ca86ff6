/*
 * Binds the user's coupons to rows that show the coupon name, a validity range and a background
 * image. getView inflates a row once and caches its views in a ViewHolder. It then sets every
 * shown field on each bind, so a recycled row never keeps another coupon's data. The start and end
 * times arrive as strings of seconds and are shown as dates.
 */
package com.android.xwtech.o2o.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.imageloader.DisplayOpitionFactory;
import com.android.xwtech.o2o.model.MyCoupon;
import com.android.xwtech.o2o.utils.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

public class MyCouponAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyCoupon> mList;

	public MyCouponAdapter(Context context, List<MyCoupon> list) {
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyCoupon mMyCoupon = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_my_coupon, null);
			holder = new ViewHolder();
			holder.cpt_name = (TextView) convertView
					.findViewById(R.id.coupon_textview);
			holder.cp_stime = (TextView) convertView
					.findViewById(R.id.expire_s_textview);
			holder.cp_etime = (TextView) convertView
					.findViewById(R.id.expire_e_textview);
			holder.cpt_bgimg = (ImageView) convertView
					.findViewById(R.id.coupon_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.cpt_name.setText(mMyCoupon.getCpt_name());
		
		// Long.parseLong throws NumberFormatException on an empty or non-numeric string, so both
		// times must be digit strings.
		long start_time = Long.parseLong(mMyCoupon.getCp_stime());
		long end_time = Long.parseLong(mMyCoupon.getCp_etime());
		
		// Seconds are multiplied by 1000 because Date takes milliseconds; for example, 1500000000
		// becomes 1500000000000. The start text ends in a dash so that the two views read as one
		// range.
		holder.cp_stime.setText(DateUtils.SDF_yyyy_MM_dd.format(new Date(start_time * 1000)) + "-");
		holder.cp_etime.setText(DateUtils.SDF_yyyy_MM_dd.format(new Date(end_time * 1000)));
		
		ImageLoader.getInstance().displayImage(mMyCoupon.getCpt_bgimg(), holder.cpt_bgimg, DisplayOpitionFactory.sSquareDisplayOption);
		
		return convertView;
	}

	class ViewHolder {
		TextView cpt_name;
		TextView cpt_sno;
		TextView cp_stime;
		TextView cp_etime;
		ImageView cpt_bgimg;
	}
}
