/*
 * Lists the signed-in user's orders awaiting receipt, paged from the server into a pull-to-refresh
 * list. Replies are appended to one list shared with the adapter. A reply of exactly ten orders
 * bumps the page counter and turns on load-more, and any shorter reply turns it off. The first
 * load, pull-to-refresh and a tap on the empty-state image request page one; load-more requests
 * whichever page the counter holds. Returning from an order's details does not reload the list.
 */
package com.android.xwtech.o2o.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.adapter.OrderWaitReceiveAdapter;
import com.android.xwtech.o2o.model.AllOrder;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.android.xwtech.o2o.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待收货订单界面
 */
public class WaitReceiveActivity extends BaseTitleActivity implements XListView.IXListViewListener{
	
	private static final String DIALOG_TAG_ORDER = "dialog_order";
	
	private XListView mWaitReceiveListView;
	/**
	 * Backing list for the adapter. Refresh clears it, and every successful reply appends to it.
	 */
	private List<AllOrder> mWaitReceiveList = new ArrayList<AllOrder>();
	private OrderWaitReceiveAdapter mWaitReceiveListAdapter;
    private ImageView mNoOrderImageView;
	
	private TextView mTextView;//暂无信息文本
	
	/**
	 * Page to request next. It advances only after a full page of ten.
	 */
	private int mPage = 1;//请求订单页
	/**
	 * Sent with each request so that only orders awaiting receipt come back.
	 */
	private final static int ORDER_STATUS_WAIT_RECEIVE = 1;//待收货订单状态码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waitfor_receive);
		init();
		UserInfo userinfo = MainApplication.getInstance().getUserinfo();
		getOrderList(userinfo.getU_id(),mPage);
	}

	private void init() {
		
		initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);
		
		mWaitReceiveListAdapter = new OrderWaitReceiveAdapter(getApplicationContext(), mWaitReceiveList);
		mWaitReceiveListView = (XListView) findViewById(R.id.waitfor_receive_listview);
		mWaitReceiveListView.setXListViewListener(this);
		mWaitReceiveListView.setPullRefreshEnable(true);
		mWaitReceiveListView.setPullLoadEnable(false);
		mWaitReceiveListView.setAdapter(mWaitReceiveListAdapter);
		
		mWaitReceiveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Position 0 is skipped. Later positions minus the header count index the backing
				// list.
				if(position != 0){
					Intent intent = new Intent();
					Bundle bundle = new Bundle(); 
					AllOrder allorder = mWaitReceiveList.get(position - mWaitReceiveListView.getHeaderViewsCount());
					bundle.putString("order_id", allorder.getOrder_id());
					bundle.putString("pay_status", allorder.getPay_status());
					intent.putExtras(bundle); 
					intent.setClass(WaitReceiveActivity.this, OrderDetailsActivity.class);
					// A plain start rather than one for a result, so coming back from details
					// keeps the list as it was.
					WaitReceiveActivity.this.startActivity(intent);
				}
			}
			
		});
		
        mNoOrderImageView = (ImageView) findViewById(R.id.no_order_imageview);
		mTextView = (TextView) findViewById(R.id.textview);
		
		mNoOrderImageView.setVisibility(View.GONE);
		mTextView.setVisibility(View.GONE);
		
		mNoOrderImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The image shows only while the list is empty, so resetting the page alone
				// reloads from the start.
				mPage = 1;
				UserInfo userinfo = MainApplication.getInstance().getUserinfo();
				getOrderList(userinfo.getU_id(),mPage);
			}
		});
	}

	private void getOrderList(int u_id, int page) {
		BaseCustomRequest<JSONObject> request = RequestCreator.getOrderList(u_id, page, ORDER_STATUS_WAIT_RECEIVE, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
						// Fails with JSONException, handled below, when data is absent or not an
						// array; no rows are added then.
						response.getJSONArray("data");
						Type orderType = new TypeToken<List<AllOrder>>() {
						}.getType();
						List<AllOrder> orderlists = new Gson().fromJson(response.getString("data"), orderType);
						// For example, 10 orders on page 1 set the counter to 2 and enable
						// load-more; 7 orders on page 2 then disable it, giving 17 rows.
						if(orderlists.size() == 10){
							mWaitReceiveListView.setPullLoadEnable(true);
							mPage ++;
						}else{
							mWaitReceiveListView.setPullLoadEnable(false);
						}
						mWaitReceiveList.addAll(orderlists);
						mWaitReceiveListAdapter.notifyDataSetChanged();
						// Tested on the full list after appending, so the placeholder appears only
						// when no orders at all have been loaded.
						if(mWaitReceiveList.size() == 0){
							mNoOrderImageView.setVisibility(View.VISIBLE);
							mTextView.setVisibility(View.VISIBLE);
						}else{
							mNoOrderImageView.setVisibility(View.GONE);
							mTextView.setVisibility(View.GONE);
						}
						mWaitReceiveListView.stopLoadMore();
						mWaitReceiveListView.stopRefresh();
					} else {
						mWaitReceiveListView.stopLoadMore();
						mWaitReceiveListView.stopRefresh();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Both animations are stopped because this one path serves both refresh and
				// load-more.
				mWaitReceiveListView.stopLoadMore();
				mWaitReceiveListView.stopRefresh();
				ToastUtils.showToast(getApplicationContext(), "网络请求失败，请检查网络是否连接");
			}
		});
		// 加入加载动画，用户体验较好
		request.init(this, DIALOG_TAG_ORDER);
		addRequest(request, true, true);
	}

	@Override
	protected String getCustomTitle() {
		return "待收货订单";
	}

	@Override
	protected void titleLeftButtonEvent() {
		this.finish();
	}

	@Override
	protected void titleRightButtonEvent() {
		
	}

	@Override
	public void onRefresh() {
		mPage = 1;
		// Emptied before requesting, so the reply rebuilds the list from page one.
		mWaitReceiveList.clear();
		mWaitReceiveListAdapter.notifyDataSetChanged();
		UserInfo userinfo =  MainApplication.getInstance().getUserinfo();
		getOrderList(userinfo.getU_id(), mPage);
		
	}

	@Override
	public void onLoadMore() {
		UserInfo userinfo =  MainApplication.getInstance().getUserinfo();
		// Uses the counter left by the last full page, so it asks for the page after the rows
		// already shown.
		getOrderList(userinfo.getU_id(), mPage);
	}
}
