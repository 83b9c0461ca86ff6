/*
 * Lists WeiCardAccept records as rows with a CheckBox and reports the current selection to
 * CardAcceptNextActivity. The selection lives in mSendId, indexed by list position: a checked row
 * stores that record's send_id, an unchecked row stores "0", and a row never touched stays null.
 * After each click the whole array goes to mActivity.setSendId. getView restores every recycled
 * row's check state from the same array.
 */
package com.android.xwtech.o2o.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.activity.CardAcceptNextActivity;
import com.android.xwtech.o2o.model.WeiCardAccept;

import java.util.List;

/**
 * 微卡领取的适配器
 * 
 */
public class CardAcceptAdapter extends BaseAdapter {
	private Context mContext;
	private List<WeiCardAccept> mList;
	/**
	 * Indexed by list position and created with 100 slots, so it covers positions 0 to 99. The
	 * same array object is passed to the activity on every change, so the activity also sees later
	 * edits.
	 */
	private String[] mSendId = new String[100];
	private CardAcceptNextActivity mActivity;

	public CardAcceptAdapter(Context context, List<WeiCardAccept> list,
			CardAcceptNextActivity cardAcceptNextActivity) {
		super();
		this.mContext = context;
		this.mList = list;
		this.mActivity = cardAcceptNextActivity;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		final WeiCardAccept mCardAccept = mList.get(position);

		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_weicard_get, null);
			holder = new ViewHolder();

			holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			holder.wc_price = (TextView) convertView
					.findViewById(R.id.tv_money);
			holder.send_note = (TextView) convertView
					.findViewById(R.id.tv_note);
			holder.cb_check = (CheckBox) convertView.findViewById(R.id.cb_get);
			// The listener is set only at inflation, so it reads the position that the row now
			// shows from the holder, which each bind sets.
			holder.cb_check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = holder.position;
					if (holder.cb_check.isChecked()) {
						// Reads send_id from the record at the row's current position, not from
						// the record captured when the listener was created.
						mSendId[position] = mList.get(position).getSend_id();
						System.out.println("***** mSendId[position]********"
								+ mSendId[position]);
						mActivity.setSendId(mSendId);
					} else {
						// "0" marks a deselected row; getView treats both null and "0" as
						// unchecked.
						mSendId[position] = "0";
						mActivity.setSendId(mSendId);
						}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;
		// This must run on every bind, because a recycled CheckBox otherwise keeps the check state
		// of the row it showed before.
		holder.cb_check.setChecked(mSendId[position] != null && !mSendId[position].equals("0"));
		holder.wc_price.setText(mCardAccept.getWc_price());
		// Shows the sender's mobile number from index 7 onward; an 11-character number yields its
		// last 4 characters. The value must be at least 7 characters long, or substring throws.
		holder.tv_info.setText("来自手机尾号"
				+ mCardAccept.getSend_u_mobile().substring(7) + ",距认领有效期结束还有"
				+ mCardAccept.getExpire_day() + "天");
		holder.send_note.setText(mCardAccept.getSend_note());

		return convertView;
	}

	/**
	 * Cached child views of one row, plus the position that row currently shows, which the click
	 * listener needs.
	 */
	class ViewHolder {
		TextView tv_info;// 微卡有效期限的说明
		TextView wc_price;// 微卡的价格
		TextView wc_name;// 微卡的名称
		TextView send_note;// 赠送人的备注
		CheckBox cb_check;// checkBox按钮
		int position;// 当前显示的行

	}

}
