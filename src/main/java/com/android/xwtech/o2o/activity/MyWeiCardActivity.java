/*
 * Lists the user's cards with pull-to-refresh and offers a claim action for pending cards.
 * getCardList fetches a count of claimable cards and a card list. The count shows or hides a dot
 * marker and is kept in num, which the title's right button checks before it opens the claim
 * screen. The parsed list is copied into mCardList, the same list instance the adapter was built
 * with, so clearing and refilling it plus notifyDataSetChanged updates the view. onCreate,
 * onResume and onRefresh each request the list, and the last two clear it first.
 */
package com.android.xwtech.o2o.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.adapter.CardAdapter;
import com.android.xwtech.o2o.model.MyWeiCard;
import com.android.xwtech.o2o.model.UserInfo;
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

public class MyWeiCardActivity extends BaseTitleActivity implements XListView.IXListViewListener{
	/**
	 * Backing list shared with the adapter; it is cleared and refilled but never reassigned,
	 * because the adapter holds this reference.
	 */
	private List<MyWeiCard> mCardList = new ArrayList<MyWeiCard>();
	/**
	 * Holds the last parsed batch before it is copied into mCardList.
	 */
	private List<MyWeiCard> cardLists;
	private XListView mCardListView;
	private CardAdapter mCardAdapter;
	private static final String DIALOG_TAG_CARD = "dialog_card";
	/**
	 * Count of claimable cards as a string from the server; null until the first successful
	 * response.
	 */
	private String num;
	private ImageView mDotImageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_weicard);
		initView();
		UserInfo userInfo = MainApplication.getInstance().getUserinfo();
		
		if(userInfo != null){
			getCardList(userInfo.getU_id());
		}
		
	}
	private void initView() {
		initTitleBar(null, R.drawable.btn_back_selector, "认领    ", NO_RES_ID);
		mCardAdapter = new CardAdapter(getApplicationContext(), mCardList);
		mCardListView = (XListView) findViewById(R.id.ls_my_weicard);
		mDotImageView = (ImageView) findViewById(R.id.cart_dot);
		
		mCardListView.setXListViewListener(this);
		mCardListView.setPullRefreshEnable(true);
		// Only pull-to-refresh is enabled, because the whole list arrives in one response, which
		// is why onLoadMore is empty.
		mCardListView.setPullLoadEnable(false);
		mCardListView.setAdapter(mCardAdapter);
		mCardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Header views count as list positions, so with one header a tap at position 1
				// maps to mCardList index 0.
				MyWeiCard weiCard = mCardList.get(position-mCardListView.getHeaderViewsCount());
			      // The card id and status are passed so the detail screen can load and show that
			      // card.
			      bundle.putString("card_id", weiCard.getCard_id());
			      bundle.putString("status", weiCard.getCard_status());
			      intent.putExtras(bundle);
		          intent.setClass(MyWeiCardActivity.this, MyWeicardDetailsActivity.class);
			      startActivity(intent);
			}
		});
	
	}
	private void getCardList(int userId) {

		BaseCustomRequest<JSONObject> request = RequestCreator.getMyCardList(userId, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					System.out.println("微礼卡--- "+response.toString());
					if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
						String data = response.getString("data");
						JSONObject object = new JSONObject(data);
						num = object.getString("num");
						// 有可认领的微礼卡时显示提示小红点
						if(Integer.valueOf(num)>0){
							mDotImageView.setVisibility(View.VISIBLE);
						}else{
							mDotImageView.setVisibility(View.INVISIBLE);
						}
						object.getJSONArray("list");
							Type type = new TypeToken<List<MyWeiCard>>() {}.getType();
							// Cleared again right before adding, because onCreate and onResume
							// both start a request on launch; the second response replaces the
							// first instead of stacking duplicate rows.
							mCardList.clear();
							cardLists = new Gson().fromJson(object.getString("list"), type);
							mCardList.addAll(cardLists);
							mCardAdapter.notifyDataSetChanged();
					}
					// Only runs when parsing succeeded.
					mCardListView.stopLoadMore();
					mCardListView.stopRefresh();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mCardListView.stopLoadMore();
				mCardListView.stopRefresh();
				// The error path stops both indicators, just as a successful parse does, so the
				// list never stays stuck in a loading state.
				Toast.makeText(getApplicationContext(), "网络请求失败，请检查网络是否连接", Toast.LENGTH_SHORT).show();
			}
		});

		request.init(this, DIALOG_TAG_CARD);
		addRequest(request, true, true);
		
	}
	

	@Override
	protected String getCustomTitle() {
		return "我的微礼卡";
	}

	@Override
	protected void titleLeftButtonEvent() {
        finish();
	}

	@Override
	protected void titleRightButtonEvent() {
		
		
		// num is null until a list response has arrived; until then there is nothing to claim.
		if(num != null && Integer.valueOf(num)>0){
			Intent intent = new Intent();
			  Bundle bundle = new Bundle();
			  bundle.putString("number", num);
		      intent.putExtras(bundle);
	          intent.setClass(MyWeiCardActivity.this, CardAcceptActivity.class);
		      startActivity(intent);
			
				
			}else
	    	Toast.makeText(getApplicationContext(), "抱歉,您没有可以认领的微礼卡", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		// Clearing before the request leaves the list empty rather than stale while the reload is
		// pending.
		mCardList.clear();
		mCardAdapter.notifyDataSetChanged();
		UserInfo userInfo = MainApplication.getInstance().getUserinfo();
		if(userInfo != null){
			getCardList(userInfo.getU_id());
		}
		super.onResume();
	}
	@Override
	public void onRefresh() {
		mCardList.clear();
		mCardAdapter.notifyDataSetChanged();
		UserInfo userInfo = MainApplication.getInstance().getUserinfo();
		if(userInfo != null){
			getCardList(userInfo.getU_id());
		}else{
			// With no user, no request is sent, so the refresh indicator is stopped here or it
			// would keep spinning.
			mCardListView.stopRefresh();
		}
	}
	@Override
	public void onLoadMore() {

	}
}
