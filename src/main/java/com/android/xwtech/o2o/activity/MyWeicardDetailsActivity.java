/*
 * Shows one card's details and lets the user either add its value to the account balance or pass
 * it on through a send screen. The card id from the launching intent's extras, together with the
 * logged-in user's id, drives getCardDetails, which runs on create and again on each resume. The
 * success response fills in the number, status label, expiry and image, stores the card's price in
 * money, and hides both action buttons while the status is "1". The charge button opens a
 * confirmation dialog whose confirm action calls chargeCard, which closes the screen on success.
 * The send button forwards the card id and money to the send screen.
 */
package com.android.xwtech.o2o.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.dialog.CommonDialog;
import com.android.xwtech.o2o.imageloader.DisplayOpitionFactory;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.model.WeiCardDetails;
import com.android.xwtech.o2o.utils.DateUtils;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWeicardDetailsActivity extends BaseTitleActivity{

	private Button mChargeButton;
	private Button mSendButton;
	private ImageView mImageView;
	private TextView mNumTextView;
	private TextView mExpireTextView;
	private TextView mStatusTextView;
	private static final String DIALOG_TAG_CARD_DETAILS = "dialog_details";
	/**
	 * Card price from the latest details response; it is null until a response arrives, and it is
	 * shown in the charge dialog text and passed in the send extras.
	 */
	private String money;
	private String cardId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weicard_details);
		initView();
		cardId = getIntent().getExtras().getString("card_id");
		UserInfo userInfo = MainApplication.getInstance().getUserinfo();
		if(userInfo!=null){
			System.out.println("cardId********"+cardId);
			getCardDetails(cardId, String.valueOf(userInfo.getU_id()));
		}
		 
	}

	private void initView() {
		initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);
		mChargeButton = (Button) findViewById(R.id.btn_charge);
		mSendButton = (Button) findViewById(R.id.btn_send);
		mImageView = (ImageView) findViewById(R.id.iv_card);
		mNumTextView = (TextView) findViewById(R.id.tv_number);
		mExpireTextView = (TextView) findViewById(R.id.tv_expire);
		mStatusTextView = (TextView) findViewById(R.id.tv_status);
		// One intent is created here and reused for every send tap; its target class and extras
		// are set again on each tap.
		final Intent intent = new Intent();
		mChargeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showChargeDialog();
			}
		});
		
		mSendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent.setClass(MyWeicardDetailsActivity.this, CardSendActivity.class);
				String card_id = getIntent().getExtras().getString("card_id");
				Bundle bundle = new Bundle();
				bundle.putString("card_id", card_id);
				bundle.putString("money", money);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	
	}

	/**
	 * Maps "0" and "1" to their labels and any other code to an empty string; status must not be
	 * null, because equals is called on it.
	 */
	public String judgeStatus(String status){
		String statusText = "";
		if(status.equals("0")){
			statusText = "未使用";
		}else if(status.equals("1")){
			statusText="转赠中";
		}else{
			statusText = "";
		}	
		return statusText;
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		UserInfo userInfo = MainApplication.getInstance().getUserinfo();
		if(userInfo != null){
			System.out.println("cardId------------"+cardId);
			getCardDetails(cardId, String.valueOf(userInfo.getU_id()));
		}
		
	}
	private void getCardDetails(String cardId, String userId) {

		BaseCustomRequest<JSONObject> request = RequestCreator.getCardDetails(cardId, userId, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					System.out.println("微礼卡详情--- "+response.toString());
					if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
						WeiCardDetails cardDetails = new Gson().fromJson(response.getString("data"), WeiCardDetails.class);
						// Saved before the views update so that the charge and send actions use
						// this card's price.
						money = cardDetails.getWc_price();
						mNumTextView.setText(cardDetails.getCard_no());
						mStatusTextView.setText(judgeStatus(cardDetails.getCard_status()));
						System.out.println("*************"+cardDetails.getCard_status());
						// In status "1" both actions are hidden, and otherwise both are shown
						// again, because a refresh on resume can change the status.
						if(cardDetails.getCard_status().equals("1")){
							mChargeButton.setVisibility(View.INVISIBLE);
							mSendButton.setVisibility(View.INVISIBLE);
						}else{
							mChargeButton.setVisibility(View.VISIBLE);
							mSendButton.setVisibility(View.VISIBLE);
						}
						// The creation time is in seconds, so it is multiplied by 1000 to give the
						// milliseconds that Date expects.
						long createTime = Long.parseLong(cardDetails.getCard_createtime());
						String time = DateUtils.SDF_yyyy_MM_dd_HH_mm_ss.format(new Date(createTime * 1000L));
						// 有效期：创建年份加三年
						mExpireTextView.setText(String.valueOf(Integer.valueOf(time.substring(0, 4))+Integer.valueOf("3"))+"年"+time.substring(5, 7)+"月"+time.substring(8, 10)+"日  ");
						ImageLoader.getInstance().displayImage(cardDetails.getWc_img_b(),
								mImageView,DisplayOpitionFactory.sSquareRoundDisplayOption);
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
                 System.out.println("失败"+error.toString());
			}
		});

		request.init(this, DIALOG_TAG_CARD_DETAILS);
		addRequest(request, true, true);
		
	}
	
	private void chargeCard(String cardId, String userId) {

		BaseCustomRequest<JSONObject> request = RequestCreator.chargeCard(cardId, userId, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
						// Any other status code leaves the activity open with no message.
						Toast.makeText(getApplicationContext(), "充值成功", Toast.LENGTH_SHORT).show();
                            finish();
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

		request.init(this, DIALOG_TAG_CARD_DETAILS);
		addRequest(request, true, true);
		
	}
	public void showChargeDialog(){
		final CommonDialog chargeDialog = new CommonDialog();
		// On confirm, charges the card id from the extras for the current user and then dismisses
		// the dialog.
		chargeDialog.init("提示", "即将为您的账户余额充入"+money+"元，该操作无法撤销并且充入账户的余额无法提现，确定继续吗", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String card_id = getIntent().getExtras().getString("card_id");
				UserInfo userInfo = MainApplication.getInstance().getUserinfo();
				chargeCard(card_id, String.valueOf(userInfo.getU_id()));
				chargeDialog.dismiss();
			
			}
		}, null);
		chargeDialog.show(getSupportFragmentManager(), "sendDialog");

	}
	
	@Override
	protected String getCustomTitle() {
		return "微礼卡详情";
	}

	@Override
	protected void titleLeftButtonEvent() {
		finish();
		
	}

	@Override
	protected void titleRightButtonEvent() {
		
	}

}
