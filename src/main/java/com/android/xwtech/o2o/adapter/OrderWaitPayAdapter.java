/*
 * Lists unpaid orders and lets the user cancel one. The delete icon on a row opens a confirmation
 * dialog, and confirming sends a delete request; a success reply removes that order from the
 * shared list and redraws it. getView caches row views in a ViewHolder and on each bind sets the
 * image, name, order time, amount, brand and click listener again. The context must be a
 * FragmentActivity because the dialog is shown through its support fragment manager, and requests
 * go through the app's shared Volley request queue.
 */
package com.android.xwtech.o2o.adapter;

import android.support.v4.app.FragmentActivity;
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
import com.android.xwtech.o2o.dialog.CommonDialog;
import com.android.xwtech.o2o.dialog.DeleteOrderDialog;
import com.android.xwtech.o2o.imageloader.DisplayOpitionFactory;
import com.android.xwtech.o2o.model.AllOrder;
import com.android.xwtech.o2o.utils.DateUtils;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderWaitPayAdapter extends BaseAdapter {

	private FragmentActivity mContext;
	private List<AllOrder> mList;
	
	private DeleteOrderDialog dialog;

	
	public OrderWaitPayAdapter(FragmentActivity context, List<AllOrder> list) {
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

	//删除订单
	private void deleteSingleOrder(String orderSn, final AllOrder order) {

		// Volley delivers the reply on the main thread, so the list and the adapter can be changed
		// here. Only a status_code equal to StatusCode.STATUS_CODE_SUCCESS removes the order. Any
		// other code leaves the list as it is, and a reply without an int status_code ends in the
		// JSONException branch.
		Request<JSONObject> request = RequestCreator.deleteSingleOrder(orderSn, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int status_code = response.getInt("status_code");
					if(status_code==StatusCode.STATUS_CODE_SUCCESS){
						// The order itself is removed, as positions shift if the list changed
						// before the reply arrives.
						mList.remove(order);
						notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network failure the list stays unchanged and only a toast is shown.
				ToastUtils.showToast(mContext, "网络请求失败，请检查网络是否连接");
			}
		});
		NetworkClient.getInstance(mContext).getRequestQueue().add(request);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AllOrder mAllOrder = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_order, null);
			holder = new ViewHolder();
			holder.goods_image = (ImageView) convertView.findViewById(R.id.goods_image);
			holder.goods_name_textview = (TextView) convertView.findViewById(R.id.goods_name_textview);
			holder.order_time_textview = (TextView) convertView.findViewById(R.id.order_time_textview);
			holder.order_amount_textview = (TextView) convertView.findViewById(R.id.order_amount_textview);
			holder.mDeleteImage=(ImageView) convertView.findViewById(R.id.delete_image);	
			// The icon is made visible once for each inflated row, and no bind hides it, so every
			// row in this list shows it.
			holder.mDeleteImage.setVisibility(View.VISIBLE);
			holder.tv_brand = (TextView) convertView.findViewById(R.id.tv_brand);
			convertView.setTag(holder);
			
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//删除订单
		final int pos = position;
		// A new listener is attached on every bind so that a recycled row deletes the order it now
		// shows, not the one it was first built for.
		holder.mDeleteImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeleteDialog(mAllOrder, pos);
			}
			private void dissMissDialog(){
				dialog.dismiss();
			}
		});
		ImageLoader.getInstance().displayImage(mAllOrder.getGood_image(), holder.goods_image, DisplayOpitionFactory.sSquareDisplayOption);
		holder.goods_name_textview.setText(mAllOrder.getGoods_name().toString());
		
		// The time is parsed only when it is non-empty and all digits, so other text shows a blank
		// instead of throwing. The value is in seconds and is multiplied by 1000 for Date.
		if (!TextUtils.isEmpty(mAllOrder.getOrder_time()) && TextUtils.isDigitsOnly(mAllOrder.getOrder_time())) {
			long order_time = Long.parseLong(mAllOrder.getOrder_time());
			Date d = new Date(order_time * 1000);
			holder.order_time_textview.setText(DateUtils.SDF_yyyy_MM_dd_through.format(d));
		}
		else{
			holder.order_time_textview.setText("");
		}
		holder.order_amount_textview.setText("￥"+ mAllOrder.getOrder_amount().toString());
		
		holder.tv_brand.setText(mAllOrder.getBd_name());
		return convertView;
	}

	class ViewHolder {
		ImageView goods_image;
		TextView  goods_name_textview;
		TextView  order_time_textview;
		TextView  order_amount_textview;
		ImageView mDeleteImage;
		TextView tv_brand;
	}
	public void showDeleteDialog(final AllOrder order, final int pos) {
		final CommonDialog exitDialog = new CommonDialog();
		// Confirming sends the delete request for this order's order_sn and then dismisses the
		// dialog. The list changes only later, when the success reply arrives.
		exitDialog.init("提示", "您确定要取消该订单吗？", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteSingleOrder(order.getOrder_sn(),order);
				exitDialog.dismiss();
			}
		}, null);
		exitDialog.show(mContext.getSupportFragmentManager(), "deleteDialog");
	}
}
