/*
 * Shows a summary of the logged-in user's wallet and links each entry to its detail screen. The
 * user id from the application-wide user info drives getWalletDetails. On a success response, Gson
 * parses the data into a MyWallet, which is written into four text views. The fetch runs in
 * onCreate and again in onResume, so the values refresh each time the screen returns to the
 * foreground. onClick resolves a tapped row by comparing the clicked view against the four row
 * fields.
 */
package com.android.xwtech.o2o.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.model.MyWallet;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends BaseTitleActivity implements View.OnClickListener{

	private View mBalance;
	private View mWeiCard;
	private View mPoint;
	private View mPrivilege;
	private TextView mBalanceTextView;
	private TextView mCardTextView;
	private TextView mPointTextView;
	private TextView mPriviledgeTextView;
	
	private static final String DIALOG_TAG_WALLET = "dialog_wallet";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		initView();
		// getUserinfo must return a logged-in user here, because no null check guards the id
		// lookup.
		UserInfo userInfo = MainApplication.getInstance().getUserinfo();
		getWalletDetails(userInfo.getU_id());
		
	}
	private void initView() {
		initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);
		mBalance = findViewById(R.id.rel_balance);
		mWeiCard = findViewById(R.id.rel_weicard);
		mPoint = findViewById(R.id.rel_point);
		mPrivilege = findViewById(R.id.rel_privilege);
		mBalanceTextView = (TextView) findViewById(R.id.tv_money);
		mCardTextView = (TextView) findViewById(R.id.tv_weicard);
		mPointTextView = (TextView) findViewById(R.id.tv_point);
		mPriviledgeTextView = (TextView) findViewById(R.id.tv_priviledge);
	
		mBalance.setOnClickListener(this);
		mWeiCard.setOnClickListener(this);
		mPoint.setOnClickListener(this);
		mPrivilege.setOnClickListener(this);
	
	}
	/**
	 * Each call adds a new request for the given user id; the response overwrites whatever the
	 * text views showed before.
	 */
	private void getWalletDetails(int id) {

		BaseCustomRequest<JSONObject> request = RequestCreator.getWalletDetails(id, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				try {
					System.out.println("----我的钱包----"+response.toString());
					// Any other status code leaves the previous text in place, and the error
					// listener does nothing, so a failure shows no message.
					if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
						MyWallet myWallet = new Gson().fromJson(response.getString("data"), MyWallet.class);
						mBalanceTextView.setText(myWallet.getUc_balance());
						// Card and coupon counts get the "张" unit suffix; balance and points are
						// shown exactly as returned.
						mCardTextView.setText(myWallet.getWebCards()+"张");
						mPointTextView.setText(myWallet.getUc_points());
						mPriviledgeTextView.setText(myWallet.getCoupon()+"张");
					} 
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				
			}
		});
		
		request.init(this, DIALOG_TAG_WALLET);
		addRequest(request, true, true);
		
	}
	@Override
	protected void onResume() {
		// Fetching here as well as in onCreate means balances changed on a detail screen appear
		// once the user comes back.
		UserInfo userInfo = MainApplication.getInstance().getUserinfo();
		getWalletDetails(userInfo.getU_id());
		super.onResume();
	}
	@Override
	protected String getCustomTitle() {
		
		return "我的钱包";
	}

	@Override
	protected void titleLeftButtonEvent() {
		 finish();
		
	}

	@Override
	protected void titleRightButtonEvent() {
		

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		
		// Views are matched by identity, and each row maps to one activity: balance, card, points
		// or coupon. The intent started below carries only that class.
		if(v==mBalance){
			intent.setClass(this, MyBalanceActivity.class);
		}if(v==mWeiCard){
			intent.setClass(this, MyWeiCardActivity.class);
		}if(v==mPoint){
			intent.setClass(this, MyPointActivity.class);
		}if(v==mPrivilege){
			intent.setClass(this, MyCouponActivity.class);
		}
		
		startActivity(intent);
	}

}
