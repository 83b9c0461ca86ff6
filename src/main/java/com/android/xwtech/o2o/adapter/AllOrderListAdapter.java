/*
 * Shows AllOrder records as order rows with goods image, name, order date, status label, total
 * amount and merchant. Rows are recycled through a ViewHolder kept in the view tag. getView
 * formats the order time from epoch seconds, turns the status code into a label with
 * judgeOrderStatus, and loads the image through the shared Universal Image Loader instance.
 * deleteSingleOrder sends a delete request on the NetworkClient Volley queue. On a success status
 * code it removes the entry from the same list the adapter displays and refreshes the list.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.imageloader.DisplayOpitionFactory;
import com.android.xwtech.o2o.model.AllOrder;
import com.android.xwtech.o2o.utils.DateUtils;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部订单的listView
 * 
 */
public class AllOrderListAdapter extends BaseAdapter {
	private ImageView mDeleteImage;
	private Context mContext;
	private ImageLoader mImageLoader;
	/**
	 * Held by reference, so the removal in deleteSingleOrder also changes the caller's list.
	 */
	private List<AllOrder> mList;

	public AllOrderListAdapter(Context context, List<AllOrder> list) {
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
		// The row id is simply its position.
		return position;
	}

	/**
	 * 删除单个订单
	 * 
	 * @param order_sn
	 * @param position
	 */
	private void deleteSingleOrder(String order_sn, final int position) {
		// RequestCreator builds the request with both listeners attached. Nothing is sent until
		// the request is added to the queue at the end of the method.
		Request<JSONObject> request = RequestCreator.deleteSingleOrder(order_sn,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							System.out.println("--删除订单------------"
									+ response.toString());
							// Only a status_code equal to STATUS_CODE_SUCCESS removes the row. Any
							// other code, or a missing field (getInt throws JSONException), leaves
							// the list unchanged.
							if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
								mList.remove(position);
								// notifyDataSetChanged makes the ListView query getCount and
								// getView again, so the removed order disappears from the screen.
								AllOrderListAdapter.this.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					// A failed request changes nothing, and the row stays in the list.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		NetworkClient.getInstance(mContext).getRequestQueue().add(request);
	}

	/**
	 * 判断订单状态的方法
	 */
	public String judgeOrderStatus(String number) {

		// Maps the status code to a label: "0" is in progress, "1" is cancelled and "2" is
		// completed. Any other value returns null, which getView's string concatenation prints as
		// "(null)". number must be non-null because equals is called on it.
		if (number.equals("0")) {
			return "进行中";
		} else if (number.equals("1")) {
			return "已取消";
		} else if (number.equals("2")) {
			return "交易完成";
		}
		return null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 给data赋予集合里面对应位置的对象
		AllOrder mAllOrder = mList.get(position);

		final ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_order, null);
			holder = new ViewHolder();

			holder.goods_image = (ImageView) convertView
					.findViewById(R.id.goods_image);

			holder.goods_name_textview = (TextView) convertView
					.findViewById(R.id.goods_name_textview);
			holder.order_time_textview = (TextView) convertView
					.findViewById(R.id.order_time_textview);
			holder.order_status_textview = (TextView) convertView
					.findViewById(R.id.order_status_textview);
			holder.order_amount_textview = (TextView) convertView
					.findViewById(R.id.order_amount_textview);
			holder.tv_brand = (TextView) convertView
					.findViewById(R.id.tv_brand);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 商品的名称
		holder.goods_name_textview.setText(mAllOrder.getGoods_name()
				.toString());
		// 订单的时间
		if (!TextUtils.isEmpty(mAllOrder.getOrder_time())
				&& TextUtils.isDigitsOnly(mAllOrder.getOrder_time())) {
			// order_time holds epoch seconds, and Date wants milliseconds, hence * 1000. For
			// example, "1500000000" becomes 1,500,000,000,000 ms before it is formatted with
			// SDF_yyyy_MM_dd_through. isDigitsOnly has already ruled out signs and decimal points.
			long time = Long.parseLong(mAllOrder.getOrder_time());
			Date date = new Date(time * 1000);
			holder.order_time_textview
					.setText(DateUtils.SDF_yyyy_MM_dd_through.format(date));
		} else {
			// An empty or non-numeric time clears the field, so a recycled row does not show the
			// previous order's date.
			holder.order_time_textview.setText("");
		}
		// 订单的状态
		holder.order_status_textview.setText("("
				+ judgeOrderStatus(mAllOrder.getOrder_status()) + ")");

		// Uses the shared loader singleton with the square display options from
		// DisplayOpitionFactory, keyed by the order's image URL.
		ImageLoader.getInstance().displayImage(mAllOrder.getGood_image(),
				holder.goods_image, DisplayOpitionFactory.sSquareDisplayOption);

		// 订单总额
		holder.order_amount_textview.setText("￥"
				+ mAllOrder.getOrder_amount().toString());

		// 商户
		holder.tv_brand.setText(mAllOrder.getBd_name());
		return convertView;
	}

	/**
	 * Cached child views of one order row, stored as the row's tag.
	 */
	class ViewHolder {
		// 商品图片
		ImageView goods_image;
		// 删除订单标示
		ImageView mDeleteImage;
		// 商品名称
		TextView goods_name_textview;

		// 下单时间
		TextView order_time_textview;
		// 订单状态
		TextView order_status_textview;
		// 订单总金额
		TextView order_amount_textview;
		// 商户
		TextView tv_brand;

	}

}
