/*
 * Binds coupons to a selection list and marks with a check image the coupon whose id matches a
 * stored selection id. getView caches the row views in a ViewHolder and sets the name, number,
 * validity range, image and mark on every bind. setmSelectId only stores the id, so visible rows
 * show the new mark only after they are bound again, for example after notifyDataSetChanged.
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

public class MyCouponSelectAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyCoupon> mList;	
	/**
	 * Compared with each coupon's cp_id. While it is null, no row is marked, because equals(null)
	 * is false.
	 */
	private String mSelectId;

	public String getmSelectId() {
		return mSelectId;
	}

	public void setmSelectId(String mSelectId) {
		this.mSelectId = mSelectId;
	}

	public MyCouponSelectAdapter(Context context, List<MyCoupon> list) {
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
					R.layout.list_item_caculate_coupon, null);
			holder = new ViewHolder();
			holder.cpt_name = (TextView) convertView
					.findViewById(R.id.coupon_textview);
			holder.cpt_sno = (TextView) convertView
					.findViewById(R.id.no_textview);
			holder.cp_etime = (TextView) convertView
					.findViewById(R.id.expire_e_textview);
			holder.cpt_bgimg = (ImageView) convertView
					.findViewById(R.id.coupon_image);
			
			holder.iv_coupon_right = (ImageView) convertView.findViewById(R.id.iv_coupon_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.cpt_name.setText(mMyCoupon.getCpt_name());
		holder.cpt_sno.setText(mMyCoupon.getCp_no());
		
		// Both times are seconds parsed with Long.parseLong, which throws on empty or non-numeric
		// text. Multiplying by 1000 gives the milliseconds that Date expects, and both dates go
		// into one view as start-end.
		long start_time = Long.parseLong(mMyCoupon.getCp_stime());
		long end_time = Long.parseLong(mMyCoupon.getCp_etime());
		
		holder.cp_etime.setText(DateUtils.SDF_yyyy_MM_dd.format(new Date(start_time * 1000)) + "-" +DateUtils.SDF_yyyy_MM_dd.format(new Date(end_time * 1000)));
		ImageLoader.getInstance().displayImage(mMyCoupon.getCpt_bgimg(), holder.cpt_bgimg, DisplayOpitionFactory.sSquareDisplayOption);

		// 显示被选中
		if (mList.get(position).getCp_id().equals(mSelectId)) {
			holder.iv_coupon_right.setVisibility(View.VISIBLE);
		} else {
			holder.iv_coupon_right.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView cpt_name;
		TextView cpt_sno;
		TextView cp_stime;
		TextView cp_etime;
		ImageView cpt_bgimg;
		ImageView iv_coupon_right;
	}
}
