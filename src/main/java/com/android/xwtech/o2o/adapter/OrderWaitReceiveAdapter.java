/*
 * Lists orders awaiting receipt, each row showing the image, name, order time, amount, brand and a
 * status in brackets. The status comes from either the pickup code or the shipping code. judgeWays
 * treats an empty ship id as a pickup order, and getView then maps the code through
 * judgePickupStatus or judgeShipStatus. Row views are cached in a ViewHolder, and every field is
 * rewritten on each bind.
 */
package com.android.xwtech.o2o.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.imageloader.DisplayOpitionFactory;
import com.android.xwtech.o2o.model.AllOrder;
import com.android.xwtech.o2o.utils.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

public class OrderWaitReceiveAdapter extends BaseAdapter {

	private Context mContext;
	private List<AllOrder> mList;

	public OrderWaitReceiveAdapter(Context context, List<AllOrder> list) {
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
	//判断配送状态
    public String judgeShipStatus(String number){
    	// Maps only the codes "0" and "1". Any other string returns null, which getView's string
    	// concatenation shows as (null). A null argument throws NullPointerException.
    	if(number.equals("0")){
    		return "未发货";
    	}
    	else if(number.equals("1")) {
    		return "已发货";
    	}
    	return null;
    }
    //判断提货状态
    public String judgePickupStatus(String number){
    	// Uses the same two-code mapping as judgeShipStatus, applied to the pickup code.
    	if(number.equals("0")){
    		return "未提";
    	}
    	else if(number.equals("1")){
    		return "已提";
    	}
    	return null;
    }
    //判断提货还是配送
    public String judgeWays(String shipId) {
    	// Returns "" for an empty ship id and "1" for anything else, so callers only test for the
    	// empty result. A null id throws NullPointerException.
    	if(shipId.equals("")){
    	   return "";
    	}
    	return "1";
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AllOrder mAllOrder = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_order, null);
			holder = new ViewHolder();
			holder.goods_image = (ImageView) convertView.findViewById(R.id.goods_image);
			holder.goods_name_textview = (TextView) convertView.findViewById(R.id.goods_name_textview);
			holder.order_time_textview = (TextView) convertView.findViewById(R.id.order_time_textview);
			holder.order_status_textview = (TextView) convertView.findViewById(R.id.order_status_textview);
			holder.order_amount_textview = (TextView) convertView.findViewById(R.id.order_amount_textview);
			holder.tv_brand = (TextView) convertView.findViewById(R.id.tv_brand);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
	    
		ImageLoader.getInstance().displayImage(mAllOrder.getGood_image(), holder.goods_image, DisplayOpitionFactory.sSquareDisplayOption);
		holder.goods_name_textview.setText(mAllOrder.getGoods_name().toString());

		// The time is parsed only when it is non-empty and all digits, so other text leaves it
		// blank rather than throwing. The value is in seconds and is multiplied by 1000 for Date.
		if (!TextUtils.isEmpty(mAllOrder.getOrder_time()) && TextUtils.isDigitsOnly(mAllOrder.getOrder_time())) {
			long order_time = Long.parseLong(mAllOrder.getOrder_time());
			Date d = new Date(order_time * 1000);
			holder.order_time_textview.setText(DateUtils.SDF_yyyy_MM_dd_through.format(d));
			
		}
		else{
			holder.order_time_textview.setText("");
		}
		// Example: a ship_id of "" with pickup_status "1" shows (已提), and a non-empty ship_id with
		// ship_status "0" shows (未发货).
		if(judgeWays(mAllOrder.getShip_id()).equals("")){
			holder.order_status_textview.setText("("+judgePickupStatus(mAllOrder.getPickup_status().toString())+")");
		}
		else{
			holder.order_status_textview.setText("("+judgeShipStatus(mAllOrder.getShip_status().toString())+")");
		}
		holder.order_amount_textview.setText("￥"+ mAllOrder.getOrder_amount().toString());
		
		holder.tv_brand.setText(mAllOrder.getBd_name());
		return convertView;
	}

	class ViewHolder {
		ImageView goods_image;
		TextView  goods_name_textview;
		TextView  order_time_textview;
		TextView  order_status_textview;
		TextView  order_amount_textview;
		TextView  tv_brand;
	}
}
