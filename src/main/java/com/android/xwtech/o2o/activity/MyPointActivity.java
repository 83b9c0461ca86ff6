/*
 * Lists the signed-in user's points change records in a pull-to-refresh list, fetched with the
 * account-details request and type "points". getMyBalance appends each successful reply's records
 * to mBalanceList, the list object MyBalanceAdapter was built with, and then notifies the adapter.
 * onRefresh clears that list and fetches again. Load-more is disabled, so after the first fetch
 * only a pull-to-refresh requests data.
 */
package com.android.xwtech.o2o.activity;

import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.adapter.MyBalanceAdapter;
import com.android.xwtech.o2o.model.MyBalance;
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
 * 我的积分
 *
 */
public class MyPointActivity extends BaseTitleActivity  implements XListView.IXListViewListener{

	/**
	 * Volley tag passed to request.init for the records request.
	 */
	private static final String DIALOG_TAG_BALANCE = "dialog_BALANCE";
	
	/**
	 * Holds the most recently parsed reply; the rows themselves come from mBalanceList.
	 */
	private List<MyBalance> balanceLists;
	/**
	 * Shared with the adapter, so changing it and then calling notifyDataSetChanged updates the
	 * rows.
	 */
	private List<MyBalance> mBalanceList = new ArrayList<MyBalance>();
	private MyBalanceAdapter mBalanceAdapter;
	private XListView mBalanceListView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_balance);
		initView();
		UserInfo info = MainApplication.getInstance().getUserinfo();
		// The user id is sent as a string together with the fixed type "points".
		getMyBalance(String.valueOf(info.getU_id()), "points");
	}

	private void initView() {
		initTitleBar(null, R.drawable.btn_back_selector, null,
				NO_RES_ID);

		mBalanceAdapter = new MyBalanceAdapter(getApplicationContext(),
				mBalanceList);

		mBalanceListView = (XListView) findViewById(R.id.ls_balance);
		mBalanceListView.setXListViewListener(this);
		mBalanceListView.setPullRefreshEnable(true);
		mBalanceListView.setPullLoadEnable(false);
		mBalanceListView.setAdapter(mBalanceAdapter);

	}
	
	
	private void getMyBalance(String id, String type) {
		BaseCustomRequest<JSONObject> request = RequestCreator.getAcountDetails(id, type,new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					System.out.println(response.toString());
					if(response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
						// throws if "data" is not an array
						response.getJSONArray("data");
						
						Type listType = new TypeToken<List<MyBalance>>() {}.getType();
						Gson gson = new Gson();
						balanceLists = gson.fromJson(response.getString("data"),
								listType);
						// Appends rather than replaces; onRefresh clears the list first so that a
						// refresh does not duplicate rows.
						mBalanceList.addAll(balanceLists);
						mBalanceAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try so the refresh header stops even when parsing throws.
				mBalanceListView.stopLoadMore();
				mBalanceListView.stopRefresh();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mBalanceListView.stopLoadMore();
				mBalanceListView.stopRefresh();
				ToastUtils.showToast(getApplicationContext(), "网络请求失败，请检查网络是否连接");
			}
		});
		request.init(this, DIALOG_TAG_BALANCE);
		addRequest(request, true, true);
	}
	
	

	@Override
	protected String getCustomTitle() {
		return "积分变动记录";
	}

	@Override
	protected void titleLeftButtonEvent() {
		finish();
	}

	@Override
	protected void titleRightButtonEvent() {
	}

	@Override
	public void onRefresh() {
		// The list is emptied and redrawn before the fetch, so the screen stays blank until the
		// reply arrives.
		mBalanceList.clear();
		mBalanceAdapter.notifyDataSetChanged();
		UserInfo info = MainApplication.getInstance().getUserinfo();
		getMyBalance(String.valueOf(info.getU_id()), "points");

	}

	@Override
	public void onLoadMore() {

	}

}
