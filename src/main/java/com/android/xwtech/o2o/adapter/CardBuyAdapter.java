/*
 * Lets the user pick quantities of WeicardList cards with add and subtract buttons while keeping a
 * running price total. Quantities live in number and are mirrored as strings in cardNumber, both
 * indexed by list position; sum holds the total price of all cards added. Each effective click
 * updates the row's count text and pushes the new total and the whole cardNumber array to
 * WeiCardBuyActivity through setTotalAmount and setContent. getView rebuilds the count text from
 * number on every bind, so recycled rows show the right quantity.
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
import com.android.xwtech.o2o.activity.WeiCardBuyActivity;
import com.android.xwtech.o2o.imageloader.DisplayOpitionFactory;
import com.android.xwtech.o2o.model.WeicardList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 购卡listView的Adapter
 */
public class CardBuyAdapter extends BaseAdapter {
	private List<WeicardList> mList;
	private Context mContext;
	/**
	 * The count per position, kept between 0 and 99 by the click handlers. The array has 1000
	 * slots, and untouched entries start at 0.
	 */
	private int[] number = new int[1000];
	/**
	 * The running total in the same unit as wc_price. Each counted add or subtract changes it by
	 * exactly one unit price.
	 */
	private int sum = 0;

	public CardBuyAdapter(Context context, List<WeicardList> list,
			WeiCardBuyActivity activity) {
		super();
		this.mContext = context;
		this.mList = list;
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	private WeiCardBuyActivity mActivity;
	/**
	 * String copies of the counts for the activity. An entry stays null until that row's buttons
	 * are first pressed, and the array has 300 slots.
	 */
	private String[] cardNumber = new String[300];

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
		// Maps "0" to unused and "1" to being transferred, and anything else to an empty string.
		// type must be non-null.
		if (type.equals("0")) {
			return "未使用";
		} else if (type.equals("1")) {
			return "转赠中";
		}
		return "";
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final WeicardList mCard = mList.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_weicard_buy, null);
			holder = new ViewHolder();
			holder.wc_img_s = (ImageView) convertView
					.findViewById(R.id.imageview);

			holder.iv_sub = (ImageView) convertView.findViewById(R.id.tv_sub);
			holder.iv_add = (ImageView) convertView.findViewById(R.id.tv_add);
			holder.tv_amount = (TextView) convertView
					.findViewById(R.id.tv_amount);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// ---------------------------------给视图赋值------

		holder.tv_amount.setText(String.valueOf(number[position]));

		ImageLoader.getInstance().displayImage(mCard.getWc_img_s(),
				holder.wc_img_s, DisplayOpitionFactory.sSquareDisplayOption);

		// The listeners are replaced on every bind, so on a recycled row they use this bind's
		// position and mCard.
		holder.iv_sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Subtract does nothing at 0, so neither the count nor the sum goes negative.
				// wc_price must be a whole-number string for Integer.valueOf. For example, at
				// price "30" and count 2 the sum drops from 60 to 30.
				if (number[position] > 0) {
					number[position]--;
					holder.tv_amount.setText(String.valueOf(number[position]));
					sum = sum - Integer.valueOf(mCard.getWc_price()).intValue();
					mActivity.setTotalAmount(String.valueOf(sum));
					cardNumber[position] = String.valueOf(number[position]);
					System.out.println(cardNumber[position]);
					mActivity.setContent(cardNumber);
				}
			}
		});

		holder.iv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Counts stop at 99. At the cap, a press leaves number and sum alone but still
				// re-sends the unchanged values to the activity, while subtract at 0 sends
				// nothing.
				if (number[position] < 99) {
					number[position]++;
					sum = sum + Integer.valueOf(mCard.getWc_price()).intValue();
				}
				holder.tv_amount.setText(String.valueOf(number[position]));
				mActivity.setTotalAmount(String.valueOf(sum));
				cardNumber[position] = String.valueOf(number[position]);
				System.out.println(cardNumber[position]);
				mActivity.setContent(cardNumber);
			}
		});

		return convertView;
	}

	/**
	 * Cached child views of one purchase row, stored as the row's tag.
	 */
	class ViewHolder {
		ImageView wc_img_s;// 微卡图片

		ImageView iv_add;// 加1个

		ImageView iv_sub;// 减1个

		TextView tv_amount;// 购卡的数量

	}

}
