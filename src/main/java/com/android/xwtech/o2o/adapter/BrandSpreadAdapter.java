/*
 * Shows BrandSpread coupon records as rows of list_item_brand_sread_coupon: coupon name, code,
 * validity range, background image and an optional minimum-spend note. Rows are recycled through a
 * ViewHolder stored as the view tag. Each bind rewrites every field, including the note's
 * visibility, so nothing carries over from the row's previous coupon.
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
import com.android.xwtech.o2o.model.BrandSpread;
import com.android.xwtech.o2o.utils.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

/***
 * 品牌推广适配器
 * 
 */
public class BrandSpreadAdapter extends BaseAdapter {
	private List<BrandSpread> mList;
	private Context mContext;

	public BrandSpreadAdapter(Context context, List<BrandSpread> list) {
		super();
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
		// position must be between 0 and getCount() - 1.
		BrandSpread brandSpread = mList.get(position);

		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_brand_sread_coupon, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_number = (TextView) convertView
					.findViewById(R.id.tv_number);
			holder.cp_stime = (TextView) convertView
					.findViewById(R.id.tv_s_expire);
			holder.cp_etime = (TextView) convertView
					.findViewById(R.id.tv_e_expire);
			holder.iv_coupon = (ImageView) convertView
					.findViewById(R.id.coupon_image);
			holder.tv_notify = (TextView) convertView
					.findViewById(R.id.tv_notify);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// A cp_minmoney of "0" means there is no minimum, and the note is hidden with INVISIBLE,
		// which keeps its space in the layout. Any other value shows the text, e.g. "50" gives
		// "满￥50可用一张，不可累计". Visibility is set in both branches because a recycled row may arrive in
		// the other state.
		if (brandSpread.getCp_minmoney().equals("0")) {
			holder.tv_notify.setVisibility(View.INVISIBLE);
		} else {
			holder.tv_notify.setVisibility(View.VISIBLE);
			holder.tv_notify.setText("满￥" + brandSpread.getCp_minmoney()
					+ "可用一张，不可累计");
		}
		holder.tv_name.setText(brandSpread.getCpt_name());
		holder.tv_number.setText(brandSpread.getCpt_sno());

		// cp_stime and cp_etime are epoch seconds, multiplied by 1000 for Date. Both must be plain
		// digit strings, or parseLong throws NumberFormatException. The start date ends in "-" so
		// the two TextViews read as one range.
		long start_time = Long.parseLong(brandSpread.getCp_stime());
		long end_time = Long.parseLong(brandSpread.getCp_etime());
		holder.cp_stime.setText(DateUtils.SDF_yyyy_MM_dd
				.format(new Date(start_time * 1000)) + "-");
		holder.cp_etime.setText(DateUtils.SDF_yyyy_MM_dd
				.format(new Date(end_time * 1000)));
		// The coupon background is loaded asynchronously through the shared loader with the square
		// display options.
		ImageLoader.getInstance().displayImage(brandSpread.getCpt_bgimg(),
				holder.iv_coupon, DisplayOpitionFactory.sSquareDisplayOption);
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;// 优惠券名称
		TextView tv_number;// 优惠码
		TextView cp_stime;// 开始时间
		TextView cp_etime;// 结束时间
		ImageView iv_coupon;// 优惠券图片
		TextView tv_notify; // 优惠说明
	}

}
