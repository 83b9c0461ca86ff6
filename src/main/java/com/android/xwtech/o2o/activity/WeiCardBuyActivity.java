/*
 * Lets a user buy cards: it loads the card list into an XListView, keeps a quantity for each card
 * in numberCart (indexed like mCardList), and on the buy button asks the server for payment
 * methods, shows a picker, submits the order and passes the returned payment data to WeChat Pay or
 * Alipay. The two payment flows report back differently. Alipay runs on a worker thread and posts
 * its result to mAliPayHandler, which then sends the outcome to the server. WeChat Pay only sets
 * ACTIVITY_STATUS, so that onResume reads the static result code held by WXPayEntryActivity.
 * Quantities must be set through setContent and the card list must be loaded before buying,
 * because pay and the Alipay subject both index numberCart alongside the list.
 */
package com.android.xwtech.o2o.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.adapter.CardBuyAdapter;
import com.android.xwtech.o2o.alipay.AlipayUtils;
import com.android.xwtech.o2o.alipay.Result;
import com.android.xwtech.o2o.dialog.PaymentSelectDialog;
import com.android.xwtech.o2o.model.CardBuy;
import com.android.xwtech.o2o.model.PayInfo;
import com.android.xwtech.o2o.model.PaymentType;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.model.WeicardList;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.android.xwtech.o2o.widget.xlistview.XListView;
import com.android.xwtech.o2o.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiCardBuyActivity extends BaseTitleActivity implements XListView.IXListViewListener{

	/**
	 * Card types shown by the list; position i here matches numberCart[i] and, after a load,
	 * cardLists.get(i).
	 */
	private List<WeicardList> mCardList = new ArrayList<WeicardList>();
	private CardBuyAdapter mCardAdapter;
	private XListView mCardListView;
	private View footView;
	private static final String DIALOG_TAG_CARD_LIST = "dialog_card_list";

	private UserInfo mUserinfo;
	/**
	 * The last list parsed by getCardList; null until the first successful load, and read by the
	 * Alipay branch to build the order subject.
	 */
	private List<WeicardList> cardLists;

	/**
	 * Order lines rebuilt by pay on each purchase; only cards with a non-null, non-"0" quantity
	 * are added.
	 */
	private List<CardBuy> cardBuyList = new ArrayList<CardBuy>();
	private TextView mTotalMoney;
	private Button mBuyButton;
	private static final int ACTIVITY_STATUS_WX_PAY = 1;
	private static final int ACTIVITY_STATUS_OTHER = 2;
	/**
	 * Set to ACTIVITY_STATUS_WX_PAY when a WeChat request is sent, so that the next onResume shows
	 * its result once and then resets it.
	 */
	private int ACTIVITY_STATUS = ACTIVITY_STATUS_OTHER;
	/**
	 * Quantity strings per card position, filled by setContent; null or empty entries are skipped
	 * when summing.
	 */
	String[] numberCart = new String[300];

	/**
	 * Order number returned by buyCard, passed to Alipay as out_trade_no.
	 */
	private String mOrderSn;

	private String money;

	private static final int WHAT_ALIPAY_PAY = 1001;

	public static final int REQUEST_CODE_LOGIN=1001;

	private String amount;

	/**
	 * Last Alipay status parsed by mAliPayHandler; -1 until a payment returns.
	 */
	private int mPayStatus = -1;
	
	@Override
	protected String getCustomTitle() {
		return "微礼卡购买";
	}

	@Override
	protected void titleLeftButtonEvent() {
		finish();
	}

	@Override
	protected void titleRightButtonEvent() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserinfo = MainApplication.getInstance().getUserinfo();
		setContentView(R.layout.activity_weicard_buy);
		initView();
		MainApplication.getInstance().getUserinfo();
		// The card list is fetched once here; pull refresh and load more are disabled in initView,
		// so onRefresh and onLoadMore do nothing.
		getCardList();
	}
	/**
	 * 初始化
	 *
	 */
	private void initView(){
		footView=LayoutInflater.from(this).inflate(R.layout.layout_footview,null);
		initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);
		mTotalMoney = (TextView) findViewById(R.id.tv_total_pay_amount);
		mBuyButton = (Button)findViewById(R.id.btn_buy);
		mCardAdapter = new CardBuyAdapter(getApplicationContext(), mCardList, this);
		mCardListView = (XListView) findViewById(R.id.ls_weicard);
		// The footer is added as not selectable, so taps on it do not reach the item listener.
		mCardListView.addFooterView(footView, null, false);
		mCardListView.setXListViewListener(this);
		mCardListView.setPullRefreshEnable(false);
		mCardListView.setPullLoadEnable(false);
		mCardListView.setAdapter(mCardAdapter);
		mBuyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The user is read again on each tap, so a login finished through LoginActivity is
				// seen without restarting this screen.
				UserInfo userInfo = MainApplication.getInstance().getUserinfo();
				if(userInfo!=null){
					int tempSum=0;
					// Example: quantities {"2", null, "3"} give tempSum 5; a non-numeric entry
					// would throw NumberFormatException.
					for (int i = 0; i < numberCart.length ; i++) {
						if(!TextUtils.isEmpty(numberCart[i])){
							tempSum+=Integer.valueOf(numberCart[i]);
						}
					}
					// With nothing selected the tap does nothing; otherwise the button stays
					// disabled until getPayments gets a reply or an error, so a second request
					// cannot start meanwhile.
					if(tempSum!=0){
						mBuyButton.setClickable(false);
						getPayments();
					}
				}else{
					Intent intent=new Intent();
					intent.setClass(WeiCardBuyActivity.this, LoginActivity.class);
					startActivityForResult(intent, REQUEST_CODE_LOGIN);
				}
			}
		});
		mCardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The header count is subtracted because XListView positions include its header
				// rows.
				WeicardList weicardList = mCardList.get(position - mCardListView.getHeaderViewsCount());
			}
		});
	}
	
	/**
	 * 设置支付金额
	 * @param money
	 */
	public void setTotalAmount(String money){
		this.money = money;
		// Display only; the amount actually charged comes from the server in buyCard.
		mTotalMoney.setText("￥"+ money);
	}

	/**
	 * 设置数据
	 * @param number
	 */

	public void setContent(String[] number){
		MainApplication.getInstance().getUserinfo();
		// Copies position by position without clearing first, so entries beyond number.length keep
		// earlier values; an array longer than 300 throws ArrayIndexOutOfBoundsException.
		for(int i=0;i<number.length;i++){
			this.numberCart[i] = number[i];
		}			
	}
	
	/**
	 * 变更支付状态
	 * @param uid 用户ID
	 * @param pay_status 支付状态
	 */
	private void changePayStatus(String uid, int pay_status) {
		// Reports the Alipay outcome for the user, 1 after success and 0 otherwise, as called from
		// mAliPayHandler; the reply is only logged and its status code read.
		Request<JSONObject> request = RequestCreator.changeWeiCardPayStatus(uid,pay_status,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("***response******"+ response.toString());
						try {
							response.getInt("status_code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.e(this, error);

					}
				});
		NetworkClient.getInstance(this).getRequestQueue().add(request);
	}

	/***
	 * 使用支付宝进行支付
	 * @param out_trade_no 商户订单号
	 * @param subject 商品名称
	 * @param body 商品描述
	 * @param total_fee 价格
	 * @param notify_url 通知地址
	 * @param sign 签名
	 */
	private void payByAlipay(String out_trade_no, String subject, String body, String total_fee, String notify_url, String sign) {
		Logger.i(this, "签名后：" + sign);
		// Builds the order string, then appends the URL-encoded signature in quotes and the sign
		// type, giving the string handed to PayTask.pay.
		String alipayInfo = AlipayUtils.getNewOrderInfo(out_trade_no, subject, body, total_fee, notify_url);
		String info;
		try {
			info = alipayInfo + "&sign=\"" + URLEncoder.encode(sign, "utf-8") + "\"&"
					+ AlipayUtils.getSignType();
			Logger.i(this, "info : "+info);
			final String orderInfo = info;
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// PayTask.pay blocks until the user leaves the Alipay screen, so it runs on
					// this worker thread and sends the raw result string to mAliPayHandler.
					PayTask alipay = new PayTask(WeiCardBuyActivity.this);
					String result = alipay.pay(orderInfo);
					Message msg = new Message();
					msg.what = WHAT_ALIPAY_PAY;
					msg.obj = result;
					mAliPayHandler.sendMessage(msg);
				}
			};
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 使用微信进行支付
	 * @param wxPayInfo 微信支付信息
	 */
	private void payByWX(final PayInfo.WXPayInfo wxPayInfo) {
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("YOUR_WX_APP_ID");  
		// Every request field comes from the weixin_info returned by the server; this method only
		// forwards them.
		final PayReq payReq = new PayReq();
		payReq.appId           = wxPayInfo.getAppId();    
		payReq.partnerId       = wxPayInfo.getPartnerId();         
		payReq.prepayId        = wxPayInfo.getPrepayId();           
		payReq.packageValue    = wxPayInfo.getPackage_value();              
		payReq.nonceStr        = wxPayInfo.getNonceStr();          
		payReq.timeStamp       = wxPayInfo.getTimeStamp();  
		payReq.sign            = wxPayInfo.getSign();     
		msgApi.sendReq(payReq);
		// The WeChat result arrives outside this activity, so only a flag is set here for onResume
		// to check.
		ACTIVITY_STATUS = ACTIVITY_STATUS_WX_PAY;
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		if(ACTIVITY_STATUS == ACTIVITY_STATUS_WX_PAY){
			// Reads the static code kept by WXPayEntryActivity: 0 shows success, -1 failure, -2
			// cancel; any other value shows nothing.
			int payResult = WXPayEntryActivity.WX_PAY_CODE;
			if(payResult == 0){
				ToastUtils.showToast(this, "支付成功");				
			}else if(payResult == -1){
				ToastUtils.showToast(this, "支付失败");				
			}else if(payResult == -2){
				ToastUtils.showToast(this, "支付取消");				
			}
			// Reset so the result toast appears only on the first resume after the payment.
			ACTIVITY_STATUS = ACTIVITY_STATUS_OTHER;
		}
	}

	/**
	 * 请求支付
	 * @param uid 用户ID
	 * @param payment_code 支付方式
	 */
	private void pay(int uid, String payment_code){
		cardBuyList.clear();
		// Walks mCardList by index, pairing each card with numberCart[i]; example: quantities
		// {"2","0"} produce one CardBuy for the first card with wc_num "2".
		for(int i = 0;i<mCardList.size();i++){
			CardBuy cardBuy = new CardBuy();
			if(numberCart[i]!=null&&!numberCart[i].equals("0")){
				cardBuy.setType_id(mCardList.get(i).getType_id());
				cardBuy.setWc_num(numberCart[i]);
				cardBuy.setU_id(uid + "");
				cardBuy.setWc_price(mCardList.get(i).getWc_price());
				cardBuyList.add(cardBuy);
			}
		}
		buyCard("andr", cardBuyList, payment_code);
	}

	/**
	 * 支付请求
	 * @param payClient 支付客户端
	 * @param cardBuyList 要购买的卡
	 * @param payment_code 支付方式
	 */
	private void buyCard(String payClient, List<CardBuy> cardBuyList, final String payment_code) {
		BaseCustomRequest<JSONObject> request = RequestCreator.buyCard(payClient, cardBuyList, payment_code, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int status_code = response.getInt("status_code");
					if(status_code == StatusCode.STATUS_CODE_SUCCESS){
						MainApplication.getInstance().getUserinfo();
						Type type = new TypeToken<PayInfo>(){}.getType();
						Gson gson = new Gson();
						PayInfo payInfo = gson.fromJson(response.getString("data"), type);
						mOrderSn = payInfo.getOrder_sn();
						// Payment starts only when the server amount is not the string "0"; the
						// comparison is textual, so a value such as "0.00" still proceeds.
						if(!payInfo.getAmount().equals("0")){
							amount = payInfo.getAmount();
							if(payment_code.equals("weixin")){
								payByWX(payInfo.getWeixin_info());
							}else if(payment_code.equals("alipay")){
								String object_temp="";
								// Joins the names of cards with a non-zero quantity, putting a
								// comma only once something is already joined; example: quantities
								// {"2","0","1"} for cards A, B, C give "A,C".
								for(int i = 0;i<mCardList.size();i++){
									if(!TextUtils.isEmpty(object_temp)&&numberCart[i]!=null&&!numberCart[i].equals("0")){
										object_temp+=",";
									}
									if(numberCart[i]!=null&&!numberCart[i].equals("0")){
										object_temp+=cardLists.get(i).getWc_name();
									}
								}
								String mAlipaySubject = object_temp;
								String mAlipayBody = object_temp;
								System.out.println("******object_temp**********"+object_temp);
								// The same joined names serve as both subject and body, while
								// amount, notify URL and signature come from the server reply.
								payByAlipay(mOrderSn, mAlipaySubject, mAlipayBody, payInfo.getAmount(), payInfo.getAlipay_info().getNotifyURL(), payInfo.getAlipay_info().getSign());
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

			}
		});
		request.init(this, DIALOG_TAG_CARD_LIST);
		addRequest(request, true, true);
	}

	@SuppressLint("HandlerLeak") 
	private Handler mAliPayHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_ALIPAY_PAY:
				String resultInfo = (String) msg.obj;
				Result result = new Result(resultInfo);
				mPayStatus = result.getStatus();
				// Only status 9000 counts as success; any other status is reported to the server
				// as pay_status 0.
				if(mPayStatus == 9000){
					ToastUtils.showToast(WeiCardBuyActivity.this, "支付成功");
					changePayStatus(String.valueOf(MainApplication.getInstance().getUserinfo().getU_id()), 1);
				}else{
					ToastUtils.showToast(WeiCardBuyActivity.this, "支付失败");
					changePayStatus(String.valueOf(MainApplication.getInstance().getUserinfo().getU_id()), 0);
				}
				Logger.i(this, ""+resultInfo);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 获取卡列表
	 */
	private void getCardList() {
		BaseCustomRequest<JSONObject> request = RequestCreator.getCardList(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					int status_code = response.getInt("status_code");
					if(status_code == StatusCode.STATUS_CODE_SUCCESS){
						response.get("data");
						Type type = new TypeToken<List<WeicardList>>(){}.getType();
						Gson gson = new Gson();
						// The list contents are replaced, not the reference, because the adapter
						// was built around mCardList.
						cardLists = gson.fromJson(response.getString("data"), type);
						mCardList.clear();
						mCardList.addAll(cardLists);
						mCardAdapter.notifyDataSetChanged();
					}
					// The load indicators stop for any parsed reply, but not on a JSON or network
					// error.
					mCardListView.stopLoadMore();
					mCardListView.stopRefresh();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		request.init(this, DIALOG_TAG_CARD_LIST);
		addRequest(request, true, true);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}


	/**
	 * 打开选择支付方式对话框
	 * @param list
	 */
	private void showPaymentSelectDialog(ArrayList<PaymentType> list) {
		PaymentSelectDialog dialog = new PaymentSelectDialog();
		Bundle bundle = new Bundle();
		// The payment types go to the dialog as a Serializable argument under the key "data".
		bundle.putSerializable("data", list);
		dialog.setArguments(bundle);
		// Refreshed so that the uid used by pay is the user logged in right now.
		mUserinfo = MainApplication.getInstance().getUserinfo();
		dialog.setOnPaymentTypeSelectedListener(new PaymentSelectDialog.OnPaymentTypeSelectedListener() {
			@Override
			public void onSelected(PaymentType type) {
				// Both supported codes take the same path here; buyCard later branches on the
				// code.
				if(type.getPmt_code().equals("alipay")){
					pay(mUserinfo.getU_id(), type.getPmt_code());
				}else if(type.getPmt_code().equals("weixin")){
					pay(mUserinfo.getU_id(), type.getPmt_code());
				}else{
					ToastUtils.showToast(getApplicationContext(), "未定义的支付方式");
				}
			}
		});
		dialog.show(getSupportFragmentManager(),"select_payment_dialog");
	}

	/**
	 * 获取支付方式
	 */
	private void getPayments() {
		BaseCustomRequest<JSONObject> request = RequestCreator.getPayments(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Re-enabled first, so the button works again whatever the reply holds.
				mBuyButton.setClickable(true);
				try {
					int status_code = response.getInt("status_code");
					if(status_code == StatusCode.STATUS_CODE_SUCCESS){
						Type type = new TypeToken<List<PaymentType>>(){}.getType();
						Gson gson = new Gson();
						ArrayList<PaymentType> list = gson.fromJson(response.getString("data"), type);
						showPaymentSelectDialog(list);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mBuyButton.setClickable(true);
				ToastUtils.showToast(getApplicationContext(), "网络请求失败，请检查网络是否连接");
			}
		});
		request.init(this, "orders/payment/get");
		addRequest(request, true, true);
	}
}
