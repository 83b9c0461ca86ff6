/*
 * Collects an invoice choice for an order, submits it, then sends the user onward. A checkbox
 * shows or hides the title field and decides whether the request flags an invoice. The finish
 * button passes the order number from the launching intent, the flag and the typed title to
 * getTicket. The button stays unclickable while a request is in flight, and either callback turns
 * it back on. On a success status the activity either opens a game page or returns to the user
 * center, depending on extras set by the caller.
 */
package com.android.xwtech.o2o.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTicketActivity extends BaseTitleActivity{

	private EditText mContent;
	private CheckBox mCb;
	private Button mButton;
	private View mTicketView;
	private static final String DIALOG_TAG_TICKET = "dialog_ticket";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		initView();
	}

	private void initView() {
		initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);
		mContent = (EditText) findViewById(R.id.et_ticket_text);
		mCb = (CheckBox) findViewById(R.id.cb_need_ticket);
		mButton = (Button) findViewById(R.id.btn_finish);
		mTicketView = findViewById(R.id.rel_ticket_text);
		
		// INVISIBLE rather than GONE keeps the title row's space, so the layout does not shift
		// when the box is toggled.
		mCb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCb.isChecked()){
					mTicketView.setVisibility(View.VISIBLE);
				}else{
					mTicketView.setVisibility(View.INVISIBLE);
				}
			}
		});
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Disabled before sending so repeated taps cannot queue duplicate submissions;
				// both the response and error listeners turn it back on.
				mButton.setClickable(false);
				// Checked sends order_isinvoice "1" and unchecked sends "0"; the title text is
				// sent in both cases, even when it is empty or hidden.
				if(mCb.isChecked()){
					getTicket(getIntent().getExtras().getString("order_sn"), "1", mContent.getText().toString());
				}else{
					getTicket(getIntent().getExtras().getString("order_sn"), "0", mContent.getText().toString());
				}
			}
		});
		
	}
	private void getTicket(String order_sn, String order_isinvoice,
			String invoice_title) {
		
		// Builds the request with a success listener that routes by the intent extras and an error
		// listener that only restores the button.
		BaseCustomRequest<JSONObject> request = RequestCreator.getTicket(order_sn, order_isinvoice, invoice_title, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.out.println("*******fapiao*********"+response.toString());
				mButton.setClickable(true);
				try {
					if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
						
						/*---------------------发票信息录入完成--------------------*/
						/*---------------------判断是否跳转游戏页面--------------------*/
						if(getIntent().getExtras().getInt("status")==1){
							String type = getIntent().getExtras().getString("type");
							String info = getIntent().getExtras().getString("info");
							if(type.equals("playgames")){
								Bundle bundle = new Bundle();
								Intent gameIntent = new Intent(MyTicketActivity.this, BlowUpBallonActivity.class);
								gameIntent.putExtra("extra_url", info);
								gameIntent.putExtras(bundle);
								startActivity(gameIntent);
								finish();
							}
						}else{
							
							Intent intent = new Intent(MyTicketActivity.this,UserCenterActivity.class);
							// CLEAR_TOP brings an existing user center instance forward and drops
							// the activities above it, including this one.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					} else {
						ToastUtils.showToast(MyTicketActivity.this, "获取发票失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				mButton.setClickable(true);
			}
		});
		
		request.init(this, DIALOG_TAG_TICKET);
		addRequest(request, true, true);
		
	}

	@Override
	protected String getCustomTitle() {
		return "我的发票";
	}

	@Override
	protected void titleLeftButtonEvent() {
		finish();
	}

	@Override
	protected void titleRightButtonEvent() {

	}
}
