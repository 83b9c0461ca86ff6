/*
 * Shows one order's details and lets the user cancel it or pay for it again through Alipay or
 * WeChat. onCreate reads the order id from the intent and calls getOrderDetails, whose response
 * fills mOrderDetails and drives updateViewByDetails. The pay button fetches the payment types,
 * the chosen type goes to rePay, and rePay's response stores mOrderSn and hands off to payByAlipay
 * or payByWX. Payment results come back either through mAliPayHandler, fed by a background PayTask
 * thread, or through onResume, which reads the code left in WXPayEntryActivity once
 * ACTIVITY_STATUS marks a pending WeChat payment. A successful payment calls changeOrderStatus,
 * which reloads the details and may open a web page from the server's answer.
 */
package com.android.xwtech.o2o.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.alipay.AlipayUtils;
import com.android.xwtech.o2o.alipay.Result;
import com.android.xwtech.o2o.dialog.CommonDialog;
import com.android.xwtech.o2o.dialog.PaymentSelectDialog;
import com.android.xwtech.o2o.imageloader.DisplayOpitionFactory;
import com.android.xwtech.o2o.model.Goods;
import com.android.xwtech.o2o.model.OrderDetails;
import com.android.xwtech.o2o.model.PayInfo;
import com.android.xwtech.o2o.model.PaymentType;
import com.android.xwtech.o2o.utils.DateUtils;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.android.xwtech.o2o.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single order. Most handlers read mOrderDetails, so they only work after the first
 * details response has arrived.
 */
public class OrderDetailsActivity extends BaseTitleActivity {
	private static final String TAG = OrderDetailsActivity.class.getSimpleName();
	
	private TextView mLogisiticsInformationTextView,mlogisiticsStatus;
	private TextView mLogisiticsZitiInformationTextView,mLogisiticsZitiStatusTextView,mZitiTip;
	private TextView mReceivePeopleTextView,mZitiNumber,mPhoneTextView,mReceiveAddressTextView;
	private TextView mPriceAmountTextView,mActivityPreferentonTextView,mFundPreferentationTextView,mSendPriceTextView,mTotalAmountTextView,mOrderPriceTextView,mStoreZitiStoreTextView,mOrderPayStatusTextView,mOrderRemarkTextView;
	private TextView mStoreZitiTextView,mOrderStatusTextView,mPayNameTextView,mOrderTimeTextView,mOrderSnTextView,mAccountPayTextView;
	private Button mCaculateButton,mCancleOrderButton;
	private TextView mTvTimeTip;
	
	private View mZitiCodeView,mLayoutPriceActivityDiscount,mLayoutAccountPay,
			mLayoutPriceFundDisount,mLayoutExpress,mLayoutTakeSelf,
			mLayoutBottom,mScrollView;
	/**
	 * mOrderId is the key used for every details reload. mPayStatus starts from the intent extra
	 * and is overwritten from the server's pay_status when the order is in progress.
	 */
	private String mOrderId,mPayStatus;
	private OrderDetails mOrderDetails;
	private LinearLayout mLayoutGoods;
	/**
	 * Tracks whether a WeChat payment request has been sent, so onResume knows to read the payment
	 * result. It is reset to ACTIVITY_STATUS_OTHER after reading, so a later resume does not
	 * report the same result again.
	 */
	private int ACTIVITY_STATUS = ACTIVITY_STATUS_OTHER;
	private static final int ACTIVITY_STATUS_WX_PAY = 1;
	private static final int ACTIVITY_STATUS_OTHER = 2;
	public static final String EXTRA_KEY_ORDER_ID = "order_id";
	public static final String EXTRA_KEY_PAY_STATUS = "pay_status";
	/**
	 * Message.what value that routes the Alipay result from the pay thread to mAliPayHandler.
	 */
	private static final int WHAT_ALIPAY_PAY = 1001;
	/**
	 * Order number returned by the repay request. Both payment callbacks pass it to
	 * changeOrderStatus, so it must be set before either payment path completes.
	 */
	private String mOrderSn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		// Views must be bound before the request is sent, because the response handler writes into
		// them.
		init();
		// The starting intent must carry extras holding the order id; if getExtras() returns null,
		// the activity stops here.
		mOrderId = getIntent().getExtras().getString(EXTRA_KEY_ORDER_ID);
		mPayStatus = getIntent().getExtras().getString(EXTRA_KEY_PAY_STATUS);
		getOrderDetails(mOrderId);
	}
	
	@Override
	protected String getCustomTitle() {
		return "订单详情";
	}
	
	private void init(){
		initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);
		mScrollView = findViewById(R.id.scrollView);
		mLayoutPriceActivityDiscount = findViewById(R.id.layout_activity_amount);
		mLayoutPriceFundDisount = findViewById(R.id.layout_fund_amount);
		mReceivePeopleTextView = (TextView) findViewById(R.id.receive_people_textview);
		mPriceAmountTextView = (TextView) findViewById(R.id.price_amount_textview);
		mActivityPreferentonTextView = (TextView) findViewById(R.id.activity_preferention_textview);
		mFundPreferentationTextView = (TextView) findViewById(R.id.fund_preferention_textview);
		mSendPriceTextView = (TextView) findViewById(R.id.send_price_textview);
		mLayoutAccountPay = findViewById(R.id.layout_account_pay);
		mAccountPayTextView = (TextView) findViewById(R.id.tv_account_pay);
		mOrderPriceTextView = (TextView) findViewById(R.id.order_price_textview);
		mPhoneTextView = (TextView) findViewById(R.id.phone_textview);
		mReceiveAddressTextView = (TextView) findViewById(R.id.receive_address_textview);
		mLogisiticsInformationTextView = (TextView) findViewById(R.id.logistics_information_textview);
		mlogisiticsStatus = (TextView) findViewById(R.id.logistics_status_textview);
		mLogisiticsZitiInformationTextView = (TextView) findViewById(R.id.logistics_ziti_information_textview);
		mLogisiticsZitiStatusTextView = (TextView) findViewById(R.id.logistics_ziti_status_textview);
		mStoreZitiTextView = (TextView) findViewById(R.id.store_ziti_textview);
		mZitiTip = (TextView) findViewById(R.id.tv_tip);
		mOrderStatusTextView = (TextView) findViewById(R.id.order_status_textview);
		mPayNameTextView = (TextView) findViewById(R.id.pay_name_textview);
		mOrderTimeTextView = (TextView) findViewById(R.id.order_time_textview);
		mOrderSnTextView = (TextView) findViewById(R.id.order_sn_textview);
		mTotalAmountTextView = (TextView) findViewById(R.id.total_amount_textview);
		mCaculateButton = (Button) findViewById(R.id.caculate_button);
		mCancleOrderButton = (Button) findViewById(R.id.order_cancel_button);
		mZitiNumber = (TextView) findViewById(R.id.number_ziti_textview);
		mZitiCodeView = findViewById(R.id.layout_ziti_detail4);
		mLayoutExpress = findViewById(R.id.receive_information_linearlayout);
		mLayoutTakeSelf = findViewById(R.id.receive_ziti_information_linearlayout);
		mLayoutBottom = findViewById(R.id.bottom_relativelayout);
		mStoreZitiStoreTextView = (TextView) findViewById(R.id.store_ziti_address_textview);
		mOrderPayStatusTextView = (TextView) findViewById(R.id.order_pay_status_textview);
		mOrderRemarkTextView = (TextView) findViewById(R.id.order_remark_textview);
		mTvTimeTip = (TextView) findViewById(R.id.tv_time_tip);
		// Pay button: it loads the payment types from the server first, then shows the selection
		// dialog from that response.
		mCaculateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getPayments();
			}
		});
		mCancleOrderButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
	}
	
	//显示删除确认对话框
	public void showDeleteDialog() {
		final CommonDialog exitDialog = new CommonDialog();
		exitDialog.init("提示",
				"您确定要取消该订单吗？", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the order number from the loaded details, so cancelling relies on
						// getOrderDetails having succeeded. The dialog is dismissed as soon as the
						// request is queued, not when the server answers.
						deleteSingleOrder(mOrderDetails.getOrder_sn());
						exitDialog.dismiss();
					}
				}, null);
		exitDialog.show(getSupportFragmentManager(), "deleteDialog");
	}
	
	/**
	 * Fetches the available payment methods and shows them only when status_code is success. Other
	 * codes and JSON errors leave the screen unchanged.
	 */
	private void getPayments() {
		BaseCustomRequest<JSONObject> request = RequestCreator.getPayments(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int status_code = response.getInt("status_code");
					if (status_code == StatusCode.STATUS_CODE_SUCCESS) {
						Gson gson = new Gson();
						ArrayList<PaymentType> paymentTypes = 
								gson.fromJson(response.getString("data"), new TypeToken<List<PaymentType>>(){}.getType());
						showPaymentSelectDialog(paymentTypes);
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
		request.init(this, "orders/payment/get");
		addRequest(request, true, true);
	}
	
	/**
	 * The list reaches the dialog through its arguments Bundle as a Serializable, so it is kept if
	 * the dialog fragment is recreated.
	 */
	private void showPaymentSelectDialog(ArrayList<PaymentType> list){
		PaymentSelectDialog dialog = new PaymentSelectDialog();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", list);
		dialog.setArguments(bundle);
		dialog.setOnPaymentTypeSelectedListener(new PaymentSelectDialog.OnPaymentTypeSelectedListener() {
			
			@Override
			public void onSelected(PaymentType type) {
				// Only the codes "alipay" and "weixin" lead to a repayment. Both pass the order
				// number and amount from the loaded details; any other code only shows a toast.
				if (type.getPmt_code().equals("alipay")) {
					rePay(type.getPmt_code(),mOrderDetails.getOrder_sn(),mOrderDetails.getOrder_amount());
				}else if (type.getPmt_code().equals("weixin")) {
					rePay(type.getPmt_code(),mOrderDetails.getOrder_sn(),mOrderDetails.getOrder_amount());
				}else {
					ToastUtils.showToast(getApplicationContext(), "未定义的支付方式");
				}
			}
		});
		dialog.show(getSupportFragmentManager(), "select_payment_dialog");
	}
		
	//删除单个订单
	private void deleteSingleOrder(String orderSn) {
		BaseCustomRequest<JSONObject> request = RequestCreator.deleteSingleOrder(orderSn, 
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						int status_code;
						try {
							status_code = response.getInt("status_code");
							if (status_code == StatusCode.STATUS_CODE_SUCCESS) {
								setResult(RESULT_OK);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showToast(getApplicationContext(), "网络异常网络异常");
			}
		});
		request.init(OrderDetailsActivity.this, "users/del_shopcart/get");
		addRequest(request, true, true);
	}

	
	/**
	 * Loads the order and renders it. It is called from onCreate and again after a successful
	 * status change, and each call replaces mOrderDetails.
	 */
	private void getOrderDetails(String order_id){
		BaseCustomRequest<JSONObject> request = RequestCreator.getOrderDetails(order_id, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("********************"+response.toString());
				int status_code;
				try {
					status_code = response.getInt("status_code");
				if (status_code == StatusCode.STATUS_CODE_SUCCESS) {
					// Throws JSONException when data is missing or is not a JSON object, which
					// skips the view update below.
					response.getJSONObject("data");
					Gson gson = new Gson();
					mOrderDetails = gson.fromJson(response.getString("data"), OrderDetails.class);
					// Rendering runs only when Gson produced an object.
					if (null != mOrderDetails) {
						updateViewByDetails(mOrderDetails);
					}
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showToast(getApplicationContext(), "获取详情失败");
				Logger.e(this, error);
			}
		});
		request.init(this, TAG);
		addRequest(request, true, true);
	}
	
	//重新支付
	private void rePay(String pay_type, String order_sn, String amount) {
		BaseCustomRequest<JSONObject> request = RequestCreator.rePay(pay_type, order_sn, amount, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					int status_code = response.getInt("status_code");
					if (status_code == StatusCode.STATUS_CODE_SUCCESS) {
						Gson gson = new Gson();
						PayInfo payInfo = gson.fromJson(response.getString("data"), PayInfo.class);
						// Stored so the later success handlers can mark this order as paid.
						mOrderSn = payInfo.getOrder_sn();
						Double amount_temp = Double.valueOf(payInfo.getAmount());
						// A zero or negative amount starts no payment; for example, an amount of
						// "0" skips both services.
						if (amount_temp > 0 ) {
							if (pay_type.equals("alipay")) {
								// Joins the goods names with commas to form both the subject and
								// the body: goods named "Tea" and "Cake" give "Tea,Cake". The
								// isEmpty check keeps a comma from being placed before the first
								// name.
								String object_temp = "";
								for (Goods cart : mOrderDetails.getGoods()) {
									if (!TextUtils.isEmpty(object_temp)) {
										object_temp += ",";
									}
									object_temp += cart.getGoods_name();
								}
								String alipayBody = object_temp,
										alipaySubject = object_temp;
								// Uses the order number from the repay response rather than the
								// one on screen, with the notify URL and sign taken from the
								// response's alipay_info.
								payByAlipay(mOrderSn, alipaySubject, alipayBody, payInfo.getAmount(), payInfo.getAlipay_info().getNotifyURL(), payInfo.getAlipay_info().getSign());
							}
							if (pay_type.equals("weixin")) {
								payByWX(payInfo.getWeixin_info());
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showToast(getApplicationContext(), "重新支付失败");
				Logger.e(this, error);
			}
		});
		request.init(this, TAG);
		addRequest(request, true, true);
	}
	
	/**
	 * The handler is created on the activity's thread, so handleMessage runs on the UI thread even
	 * though the Alipay call runs on a worker thread. The toasts and the status request below
	 * depend on that.
	 */
	private Handler mAliPayHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_ALIPAY_PAY:
				String result = (String)msg.obj;
	            Result alipay_result = new Result(result);
	            // The code treats result status 9000 as a completed payment and reports pay status
	            // 3 for the order. Any other status only shows a failure toast.
	            if (alipay_result.getStatus() == 9000) {
	            	ToastUtils.showToast(OrderDetailsActivity.this, "支付成功");
					changeOrderStatus(mOrderSn, 3);
				} else {
					ToastUtils
							.showToast(OrderDetailsActivity.this, "支付失败");
				}
	            Logger.i(this, result);
				break;
			}
		};
	};
	
	//支付宝支付
	private void payByAlipay(final String trade_no,final String subject,final String body,final String total_fee,String notify_url, String sign) {
		// Builds the order string, then appends the URL-encoded server sign in quotes followed by
		// the sign type. The result has the form info&sign="…"&sign_type="RSA".
		final String info = AlipayUtils.getNewOrderInfo(trade_no, subject, body, total_fee, notify_url);
		String info_encode = "";
		try {
			info_encode = URLEncoder.encode(sign, "utf-8");
			info_encode = info + "&sign=" + "\"" + info_encode
					+ "\"&" + getSignType();
			Logger.i(this, "重新支付：info : " +info_encode);
			final String orderInfo = info_encode;
			// PayTask.pay blocks until the payment UI finishes, so it runs on its own thread and
			// posts the raw result string back through mAliPayHandler.
			Thread payThread = new Thread(){
				
				@Override
				public void run() {
					PayTask alipay = new PayTask(OrderDetailsActivity.this);
					String result = alipay.pay(orderInfo);
					Message msg = new Message();
					msg.what = WHAT_ALIPAY_PAY;
					msg.obj = result;
					mAliPayHandler.sendMessage(msg);
				}
			};
			payThread.start();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Sends a WeChat pay request built from the server's fields. The result is not returned here;
	 * onResume reads it later from WXPayEntryActivity.WX_PAY_CODE.
	 */
	private void payByWX(PayInfo.WXPayInfo info){
		IWXAPI msgApi = WXAPIFactory.createWXAPI(OrderDetailsActivity.this, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		PayReq req = new PayReq();

		req.appId = info.getAppId();
		req.partnerId = info.getPartnerId();
		req.prepayId = info.getPrepayId();
		req.packageValue = info.getPackage_value();
		req.nonceStr = info.getNonceStr();
		req.timeStamp = info.getTimeStamp();
		req.sign = info.getSign();
		msgApi.sendReq(req);
		// Set after sendReq so that returning to this screen triggers the result check in
		// onResume.
		ACTIVITY_STATUS = ACTIVITY_STATUS_WX_PAY;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs only after a WeChat request. The code left by WXPayEntryActivity maps 0 to success,
		// -1 to error and -2 to cancel; any other value shows nothing.
		if (ACTIVITY_STATUS == ACTIVITY_STATUS_WX_PAY) {
			int code = WXPayEntryActivity.WX_PAY_CODE;
			if (code == 0) {
				// 支付成功
				ToastUtils.showToast(this, "支付成功");
				//改变状态为已支付
				changeOrderStatus(mOrderSn, 3);
			} else if (code == -1) {
				// 支付错误
				ToastUtils.showToast(this, "支付失败");
			} else if (code == -2) {
				// 支付取消
				ToastUtils.showToast(this, "支付失败");
			}
			// Reset on every path so the same code is not read again on the next resume.
			ACTIVITY_STATUS = ACTIVITY_STATUS_OTHER;
		}
	}

	/**
	 * Reports the new pay status to the server. On success it reloads the details, sets RESULT_OK
	 * for the caller and may open a game page. This request goes straight onto the shared
	 * NetworkClient queue rather than through addRequest.
	 */
	private void changeOrderStatus(String order_sn,int pay_status){
		Request<JSONObject> request = RequestCreator.changeOrderStatus(order_sn,pay_status,new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				int status_code;
				try {
					status_code = response.getInt("status_code");
					if (status_code == StatusCode.STATUS_CODE_SUCCESS) {
						getOrderDetails(mOrderId);
						setResult(RESULT_OK);
						// data must contain status, and also type when status is 1. Missing keys
						// lead to the JSONException branch and a format-error toast, after the
						// reload has already been queued.
						JSONObject data = response.getJSONObject("data");
						int status = data.getInt("status");
						if (status ==1 && data.getString("type").equals("playgames")) {
							//显示webview网页
							String info = data.getString("info");
							// Appends the user id and the order id as path segments: info "x/game"
							// with user id "7" and order id "9" gives "x/game/7/9".
							info = info + "/" + MainApplication.getInstance().getUserinfo().getU_id() + "/" + data.getString("order_id");
							Intent intent = new Intent(OrderDetailsActivity.this, WebViewActivity.class);
							intent.putExtra("title", "玩游戏");
							intent.putExtra("url", info);
							startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToast(getApplicationContext(), "数据格式错误");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.e(this, error);
				ToastUtils.showToast(getApplicationContext(), "网络异常网络异常");
			}
		});
		NetworkClient.getInstance(this).getRequestQueue().add(request);
	}
	
	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getNewOrderInfo(String trade_no, String subject, String body,
			String total_fee, String notify_url) {
		// Builds key="value" pairs joined by &, with each value wrapped in double quotes. Only
		// notify_url and return_url are URL-encoded; the other values are inserted as given.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append("YOUR_ALIPAY_PARTNER_ID");
		sb.append("\"&out_trade_no=\"");
		sb.append(trade_no);
		sb.append("\"&subject=\"");
		sb.append(subject);
		sb.append("\"&body=\"");
		sb.append(body);
		sb.append("\"&total_fee=\"");
		sb.append(total_fee);
		sb.append("\"&notify_url=\"");
		sb.append(URLEncoder.encode(notify_url));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append("payment@shop.example");
		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");
		return new String(sb);
	}
	
	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		// Appended after the sign field in payByAlipay, naming RSA as the signature algorithm.
		return "sign_type=\"RSA\"";
	}
		
	/**
	 * Maps order status "0", "1" and "2" to display text and returns null for any other value.
	 * number must not be null, since equals is called on it.
	 */
	public String judgeOrderStatus(String number){
		String order_status = null;
		if (number.equals("0")) {
			order_status = "进行中";
		}else if(number.equals("1")){
			order_status = "已取消";
		}else if(number.equals("2")){
			order_status = "交易完成";
		}
		return order_status;
	}
	
	@Override
	protected void titleLeftButtonEvent() {
		// The back button closes the screen without setting a result.
		finish();
	}

	@Override
	protected void titleRightButtonEvent() {
		
	}
	
	
	/**
	 * Called only with mOrderDetails, so details and mOrderDetails are the same object here. The
	 * content and bottom bar are shown first, and the order-status branch below may hide the bar
	 * again.
	 */
	private void updateViewByDetails(OrderDetails details){
		mScrollView.setVisibility(View.VISIBLE);
		mLayoutBottom.setVisibility(View.VISIBLE);
		List<Goods> goods = mOrderDetails.getGoods();
		createView(goods);
		mPriceAmountTextView.setText("￥"+mOrderDetails.getGoods_amount());
		// A discount row appears only for a non-empty value that is not exactly the string "0", so
		// "0.00" would still be shown.
		if(!TextUtils.isEmpty(mOrderDetails.getActivity_discount()) && !mOrderDetails.getActivity_discount().equals("0")){
			mLayoutPriceActivityDiscount.setVisibility(View.VISIBLE);
			mActivityPreferentonTextView.setText("￥"+mOrderDetails.getActivity_discount());
		}else{
			mLayoutPriceActivityDiscount.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(mOrderDetails.getFund_discount()) && !mOrderDetails.getFund_discount().equals("0")){
			mLayoutPriceFundDisount.setVisibility(View.VISIBLE);
			mFundPreferentationTextView.setText("￥"+mOrderDetails.getFund_discount());
		}else{
			mLayoutPriceFundDisount.setVisibility(View.GONE);
		}
		mSendPriceTextView.setText("￥"+mOrderDetails.getShip_fee());
		String account_amount = mOrderDetails.getAccount_amount();
		// Account payment row: an empty value hides it, "0.00" parses to zero and also hides it,
		// and "12.5" shows "￥12.5".
		if (TextUtils.isEmpty(account_amount)) {
			mLayoutAccountPay.setVisibility(View.GONE);
		} else {
			Double account_amount_d = Double.valueOf(account_amount);
			if (account_amount_d != 0) {
				mLayoutAccountPay.setVisibility(View.VISIBLE);
				mAccountPayTextView.setText("￥" + account_amount);
			} else {
				mLayoutAccountPay.setVisibility(View.GONE);
			}
		}
		mOrderPriceTextView.setText("￥"+mOrderDetails.getOrder_amount());
		// is_pickup "0" shows the delivery information and "1" shows the self-pickup information.
		// Any other value leaves both layouts as they were.
		if (details.getIs_pickup().equals("0")) {
			mLayoutExpress.setVisibility(View.VISIBLE);
			mLayoutTakeSelf.setVisibility(View.GONE);
			mReceivePeopleTextView.setText(mOrderDetails.getOs_receiver());
			mPhoneTextView.setText(mOrderDetails.getOs_phone());
			mReceiveAddressTextView.setText(mOrderDetails.getOs_address());
			mLogisiticsInformationTextView.setText(mOrderDetails.getDist_name());
			// Any ship_status other than "0" counts as shipped.
			if (details.getShip_status().equals("0")) {
				mlogisiticsStatus.setText("未配送");
			} else {
				mlogisiticsStatus.setText("已配送");
			}
		} else if (details.getIs_pickup().equals("1")) {
			mLayoutExpress.setVisibility(View.GONE);
			mLayoutTakeSelf.setVisibility(View.VISIBLE);
			mLogisiticsZitiInformationTextView.setText("自提");
			if (mOrderDetails.getPickup_status().equals("0")) {
				mLogisiticsZitiStatusTextView.setText("未自提");
			}else{
				mLogisiticsZitiStatusTextView.setText("已提");
			}
			// The pickup code row is shown only when the server sent a code.
			if (TextUtils.isEmpty(mOrderDetails.getOpu_code())) {
				mZitiCodeView.setVisibility(View.GONE);
			} else {
				mZitiCodeView.setVisibility(View.VISIBLE);
				mZitiNumber.setText(mOrderDetails.getOpu_code());
			}
			mStoreZitiTextView.setText(mOrderDetails.getStore_name());
			mStoreZitiStoreTextView.setText(mOrderDetails.getOs_address());
			mZitiTip.setText("温馨提示：请于" + mOrderDetails.getOpu_time() + "来本店提取货物");
		}
		// Only an in-progress order with pay_status "0" keeps the pay bar and the cancel button;
		// cancelled or completed orders hide both. An order_status outside "0"–"2" leaves the bar
		// visible from the top of this method.
		if (mOrderDetails.getOrder_status().equals("0")) {
			mOrderStatusTextView.setText("订单进行中");
			mPayStatus = mOrderDetails.getPay_status();
			if ("0".equals(mPayStatus)){
				mLayoutBottom.setVisibility(View.VISIBLE);
				mCancleOrderButton.setVisibility(View.VISIBLE);
			} else {
				mLayoutBottom.setVisibility(View.GONE);
				mCancleOrderButton.setVisibility(View.GONE);
			}
		} else if(mOrderDetails.getOrder_status().equals("1")){
			mOrderStatusTextView.setText("订单已取消");
			mLayoutBottom.setVisibility(View.GONE);
			mCancleOrderButton.setVisibility(View.GONE);
		} else if(mOrderDetails.getOrder_status().equals("2")){
			mOrderStatusTextView.setText("订单已完成");
			mLayoutBottom.setVisibility(View.GONE);
			mCancleOrderButton.setVisibility(View.GONE);
		}
		mPayNameTextView.setText(mOrderDetails.getPayment_name());
		if (!TextUtils.isEmpty(mOrderDetails.getOrder_time())) {
			System.out.println("*********下单时间" +mOrderDetails.getOrder_time());
			// order_time is in seconds, and multiplying by 1000 gives the milliseconds Date
			// expects.
			mOrderTimeTextView.setText(DateUtils.SDF_yyyy_MM_dd_HH_mm_through
					.format(new Date(Long.parseLong(mOrderDetails.getOrder_time()) * 1000)));
		}
		mOrderSnTextView.setText(mOrderDetails.getOrder_sn());
		System.out.println("*********pay_status"+mOrderDetails.getPay_status());
		// Only "0" and "2" change the pay-status text; other values keep whatever the view already
		// showed.
		if ("0".equals(mOrderDetails.getPay_status())) {
			mOrderPayStatusTextView.setText("未支付");
		} 
		if ("2".equals(mOrderDetails.getPay_status())) {
			mOrderPayStatusTextView.setText("已支付");
		}
		mOrderRemarkTextView.setText(mOrderDetails.getMemo());
		mTotalAmountTextView.setText("￥"+mOrderDetails.getOrder_amount());
		if (!TextUtils.isEmpty(mOrderDetails.getOrder_time())) {
			// The payment deadline is 30 minutes after ordering: an order_time of 1000 gives 2800
			// seconds, which is then formatted as hours and minutes.
			long time = Long.parseLong(mOrderDetails.getOrder_time())+30*60;
			mTvTimeTip.setText("请于今日"+DateUtils.SDF_HH_MM.format(new Date(time*1000))+"之前支付");
		}
	}
	
	/**
	 * Rebuilds the goods list. Removing the old rows first keeps a reload after payment from
	 * adding duplicate rows.
	 */
	private void createView(List<Goods> goods){
		mLayoutGoods = (LinearLayout) findViewById(R.id.order_details_active_linearlayout);
		mLayoutGoods.removeAllViews();
        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for(int i = 0; i < goods.size(); i++){
      	  RelativeLayout newSingleRL  =  generateSingleLayout(goods.get(i));
      	  mLayoutGoods.addView(newSingleRL, layoutParams);
        }
	}
	
	/**
	 * Inflates one goods row without a parent and fills it from a Goods item. Color and size get
	 * two trailing spaces as separators and are cleared when empty. A missing image URL shows the
	 * square loading drawable instead of starting a load.
	 */
	private RelativeLayout generateSingleLayout(Goods goods){
		LayoutInflater inflater = LayoutInflater.from(this);
		View new_layout = inflater.inflate(R.layout.list_item_order_details, null);
		RelativeLayout layout_item_relative = (RelativeLayout) new_layout.findViewById(R.id.goods_details_item_relative);
		
		ImageView goodsImageView = (ImageView) layout_item_relative.findViewById(R.id.goods_image);
		TextView goodsNameTextView = (TextView) layout_item_relative.findViewById(R.id.goods_name_textview);
		TextView goodsColorTextView = (TextView) layout_item_relative.findViewById(R.id.goods_color_textview);
		TextView goodsSizeTextView = (TextView) layout_item_relative.findViewById(R.id.goods_size_textview);
		TextView goodsPriceTextView = (TextView) layout_item_relative.findViewById(R.id.goods_order_price_textview);
		TextView goodsNumberTextView = (TextView) layout_item_relative.findViewById(R.id.goods_number_textview);
		
		goodsNameTextView.setText(goods.getGoods_name());
		if (!TextUtils.isEmpty(goods.getColor())) {
			goodsColorTextView.setText(goods.getColor()+"  ");
		} else {
			goodsColorTextView.setText("");
		}
		if (!TextUtils.isEmpty(goods.getSize())) {
			goodsSizeTextView.setText(goods.getSize()+"  ");
		} else {
			goodsSizeTextView.setText("");
		}
		goodsPriceTextView.setText(goods.getGoods_order_price());
		goodsNumberTextView.setText("数量："+goods.getGoods_number());
		if (!TextUtils.isEmpty(goods.getGoods_image())) {
			ImageLoader.getInstance()
			.displayImage(goods.getGoods_image(), goodsImageView,DisplayOpitionFactory.sSquareDisplayOption);
		}else{
			goodsImageView.setImageResource(R.drawable.icon_loading_square);
		}
		return layout_item_relative;
	}
}
