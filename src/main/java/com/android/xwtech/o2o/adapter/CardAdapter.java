/*
 * Shows the user's MyWeiCard records as rows with card number, status label, card image and an
 * expiry date. The expiry is computed as three years after the card's creation time. Rows are
 * recycled through a ViewHolder kept in the view tag, and every bind rewrites all four views.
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
import com.android.xwtech.o2o.model.MyWeiCard;
import com.android.xwtech.o2o.utils.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/***
 * 
 * 我的微卡的适配器
 * 
 */
public class CardAdapter extends BaseAdapter {
	private List<MyWeiCard> mList;
	private Context mContext;

	public CardAdapter(Context context, List<MyWeiCard> list) {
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

	/**
	 * 
	 * 判断微卡的状态
	 * 
	 */
	public String judgeStatus(String type) {
		// Maps "0" to unused and "1" to being transferred. Any other code gives an empty string,
		// so the status view is blank. type must be non-null because equals is called on it.
		if (type.equals("0")) {
			return "未使用";
		} else if (type.equals("1")) {
			return "转赠中";
		}
		return "";
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final MyWeiCard mCard = mList.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_my_weicard, null);
			holder = new ViewHolder();
			holder.card_createtime = (TextView) convertView
					.findViewById(R.id.tv_expire);
			holder.card_no = (TextView) convertView
					.findViewById(R.id.tv_number);
			holder.status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.wc_img_s = (ImageView) convertView
					.findViewById(R.id.goods_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// ---------------------------------给视图赋值------

		long time = Long.parseLong(mCard.getCard_createtime());

		// 有效期为创建时间起三年
		Calendar c = Calendar.getInstance();
		c.clear();
		// card_createtime is epoch seconds, hence * 1000. A non-numeric value makes the parseLong
		// above throw NumberFormatException.
		c.setTime(new Date(time * 1000));
		// Adding three years keeps the month and day of month. When the target month is shorter,
		// the day is clamped to its last valid day.
		c.add(Calendar.YEAR, 3);

		// The computed expiry, not the creation time, is what gets formatted and shown after "有效期
		// ".
		String subTime = DateUtils.SDF_yyyy_MM_dd_through.format(c.getTime());

		holder.card_createtime.setText("有效期 " + subTime);// 微卡的有效期
		holder.card_no.setText(mCard.getCard_no());// 微卡的号码
		holder.status.setText(judgeStatus(mCard.getCard_status()));// 微卡的状态
		// The card image is loaded asynchronously through the shared loader with the square
		// display options.
		ImageLoader.getInstance().displayImage(mCard.getWc_img_s(),
				holder.wc_img_s, DisplayOpitionFactory.sSquareDisplayOption);// 微卡的图片

		return convertView;
	}

	class ViewHolder {
		TextView card_createtime;// 微卡的有效期

		TextView card_no;// 微卡的编号

		TextView status;// 微卡的状态

		ImageView wc_img_s;
	}

}
