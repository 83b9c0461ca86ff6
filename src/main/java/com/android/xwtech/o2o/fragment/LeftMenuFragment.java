/*
 * Builds the sliding left menu, whose header and body switch between a logged-in view and a
 * logged-out view based on MainApplication's current user info. When a user is present, it fetches
 * the account over Volley and fills in the balance, points and sign-in text. It loads the avatar
 * with ImageLoader and crops it to a circle. A news list is fetched once in onCreateView and each
 * row opens WebViewActivity. onResume repeats the user check, so the menu follows logins made
 * elsewhere, and the views it touches must already exist from onCreateView.
 */
package com.android.xwtech.o2o.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.activity.LoginActivity;
import com.android.xwtech.o2o.activity.MainActivity;
import com.android.xwtech.o2o.activity.UserCenterActivity;
import com.android.xwtech.o2o.activity.WebViewActivity;
import com.android.xwtech.o2o.adapter.NewsAdapter;
import com.android.xwtech.o2o.model.MyAccount;
import com.android.xwtech.o2o.model.News;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.utils.ConvertToCircle;
import com.android.xwtech.o2o.utils.DateUtils;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.android.xwtech.o2o.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftMenuFragment extends Fragment{

	private ImageView mImageView;
	private SlidingFragmentActivity mActivity;
	private View mHeadView;
	private View mBodyView;
	private TextView mTimeTextView;
	private TextView mDaysTextView;
	private TextView mBalanceTextView;
	private TextView mPointTextView;
	private TextView mTelTextView;
	private XListView mListView;
	private NewsAdapter mAdapter;
	/**
	 * Backing list handed to NewsAdapter. getNews clears and refills this same list object, so the
	 * adapter sees new items after notifyDataSetChanged without being rebuilt.
	 */
	private List<News> mNews;
	private ImageView mUnLoginImageView;
	private Button unLoginButton;
	/**
	 * Every click handler uses this to close the sliding menu before starting another activity.
	 */
	private MainActivity mMainActivity;
	public static final int INVALID_LIST_POSITION = Integer.MIN_VALUE;
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // The host must be a MainActivity; otherwise one of these casts throws ClassCastException
	    // and the fragment cannot attach.
	    this.mActivity = (SlidingFragmentActivity)activity;
	    mMainActivity = (MainActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                    Bundle savedInstanceState) {
		Logger.i(LeftMenuFragment.class.getSimpleName(), "左侧栏onCreateView()");
		// The layout is inflated with a null parent, so any layout params on its root are not
		// applied from a container.
		View v = inflater.inflate(R.layout.fragment_menu_frame_left, null);
		mImageView = (ImageView) v.findViewById(R.id.head_photo);
		mTimeTextView = (TextView) v.findViewById(R.id.tv_time);
		mDaysTextView = (TextView) v.findViewById(R.id.tv_sign_times);
		mBalanceTextView = (TextView) v.findViewById(R.id.tv_balance_amount);
		mPointTextView = (TextView) v.findViewById(R.id.tv_point_amount);
		mTelTextView = (TextView) v.findViewById(R.id.tv_tel);
		mListView = (XListView) v.findViewById(R.id.lv_news);
		mBodyView=v.findViewById(R.id.rel_body);
		mHeadView=v.findViewById(R.id.rel_head);
		//未登陆视图
		mUnLoginImageView=(ImageView) v.findViewById(R.id.unlogin_head_photo);
		unLoginButton=(Button) v.findViewById(R.id.login_button);
		unLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the content pane first, so the menu is already closed when the user comes
				// back from LoginActivity.
				mMainActivity.getSlidingMenu().showContent();
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		});
		// Both pull gestures are turned off, which is why the XListView listener further down can
		// leave both callbacks empty.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		// A null user info is treated as logged out; that choice drives the visibility block
		// below, the phone text and the account and avatar requests.
		UserInfo userinfo = MainApplication.getInstance().getUserinfo();
		//未登陆状态视图
		if (userinfo==null){
			mUnLoginImageView.setVisibility(View.VISIBLE);
			unLoginButton.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.GONE);
			 //隐藏body视图
			mBodyView.setVisibility(View.GONE);
			//登陆状态视图
		}else{
			mUnLoginImageView.setVisibility(View.GONE);
			unLoginButton.setVisibility(View.GONE);
			mImageView.setVisibility(View.VISIBLE);
			mBodyView.setVisibility(View.VISIBLE);	
		}
		    // The avatar, the logged-out avatar, the header and the body all run the same steps:
		    // close the menu, then open UserCenterActivity.
		    mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(getActivity(), UserCenterActivity.class);
					mMainActivity.getSlidingMenu().showContent();
					startActivity(intent);
				}
			});
		    
		    //未登陆头像跳转到用户中心
		    	mUnLoginImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.setClass(getActivity(), UserCenterActivity.class);
						mMainActivity.getSlidingMenu().showContent();
						startActivity(intent);
					}
				});
		    //顶部视图
		    	mHeadView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.setClass(getActivity(), UserCenterActivity.class);
						mMainActivity.getSlidingMenu().showContent();
						startActivity(intent);
					}
				});
		    //body部分视图
		    mBodyView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(getActivity(), UserCenterActivity.class);
					mMainActivity.getSlidingMenu().showContent();
					startActivity(intent);
				}
			});
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {

			}
			
		});
		mNews = new ArrayList<News>();
		mAdapter = new NewsAdapter(getActivity(), mNews);
		mListView.setAdapter(mAdapter);
		if (userinfo != null) {
			mTelTextView.setText(userinfo.getU_mobile());
		}
		if (userinfo != null) {
			getAccount(userinfo.getU_id());

			if (!TextUtils.isEmpty(userinfo.getU_avator())) {
				// Loads the avatar asynchronously. Only a successful non-null bitmap changes
				// mImageView, so failed or cancelled loads leave whatever image the layout
				// supplies.
				ImageLoader.getInstance().loadImage(userinfo.getU_avator(),
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								if (loadedImage != null){
									ConvertToCircle mCTC = new ConvertToCircle();
									Bitmap bitmap =mCTC.toRoundBitmap(loadedImage);
									mImageView.setImageBitmap(bitmap);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			}
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// intent and bundle are built but not used. Only intentNews is started.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// XListView can have header rows ahead of the data, so the adapter index is the
				// clicked position minus the header count; with one header, a click at position 1
				// reads mNews.get(0).
				int realPostion = position
						- mListView.getHeaderViewsCount();
				News news = mNews.get(realPostion);
				Intent intentNews = new Intent(getActivity(),
						WebViewActivity.class);
				intentNews.putExtra("title", news.getNews_title());
				intentNews.putExtra("url", news.getUrl());
				startActivity(intentNews);
			}

		});
		// The news request runs whether or not a user is logged in.
		getNews();
		return v;
	}

	/**
	 * Requests the account for userId and fills the balance, points and sign-in views from the
	 * reply. Replies whose status_code is not success change nothing, and network errors are
	 * ignored.
	 */
	private void getAccount(int userId) {
		BaseCustomRequest<JSONObject> accountRequest = RequestCreator
				.getAccount(userId, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							int code = response.getInt("status_code");
							if (code == StatusCode.STATUS_CODE_SUCCESS) {
								String data = response.getString("data");
								Gson gson = new Gson();
								MyAccount account = gson
										.fromJson(data, MyAccount.class);
								// The balance is shown behind a currency sign, and the points
								// string is set directly as the text.
								mBalanceTextView.setText("￥"
										+ account.getUc_balance());
								mPointTextView.setText(account.getUc_points());
								if (!TextUtils.isEmpty(account.getUsign_time())) {
									//更改上次签到时间
									long longtime=Long.parseLong(account.getUsign_time());
									String subTime=DateUtils.SDF_yyyy_MM_dd_HH_mm_ss.format
											(new Date(longtime*1000L));
									// Cuts fixed character ranges from the formatted string, 5–7,
									// 8–10, 11–13 and 14–16, to build the month, day, hour and
									// minute text, so it depends on the formatter putting those
									// fields at exactly those positions.
									mTimeTextView.setText("上次签到于"+subTime.substring(5, 7)+"月"+subTime.substring(8, 10)+"日  "+subTime.substring(11, 13)+":"+subTime.substring(14, 16));
									mDaysTextView.setText("已连续签到"
											+ account.getUsign_number() + "天");
								}else{
									mTimeTextView.setText("您还没有签到过");
									mDaysTextView.setText("签到可赚积分，首次签到即送大礼！");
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
		// The request goes on the shared NetworkClient queue; the listeners above run when the
		// reply arrives.
		NetworkClient.getInstance(getActivity()).getRequestQueue()
				.add(accountRequest);
	}

	/**
	 * Fetches the news list and replaces the contents of mNews with the parsed data array.
	 */
	private void getNews() {
		Request<JSONObject> newsRequest = RequestCreator.getNews(
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							int code = response.getInt("status_code");
							if (code == StatusCode.STATUS_CODE_SUCCESS) {
								System.out.println("-------获取新闻列表--------"
										+ response.toString());
								// Clearing before addAll makes each successful response replace
								// the list rather than append to it.
								mNews.clear();
								Gson gson = new Gson();
								List<News> news = gson.fromJson(
										response.getString("data"),
										new TypeToken<List<News>>() {
										}.getType());
								mNews.addAll(news);
								mAdapter.notifyDataSetChanged();
							}
							// Any reply whose status_code parses stops the list's loading
							// indicators, whether or not the code is success.
							mListView.stopLoadMore();
							mListView.stopRefresh();
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures are only logged, so the list keeps whatever it showed
						// before.
						Logger.e(this, error);
					}
				});
		NetworkClient.getInstance(getActivity()).getRequestQueue()
				.add(newsRequest);
	}
	
	//更新数据源
		@Override
		public void onResume() {
			// Because onResume follows onCreateView, this also runs on first display, and it
			// updates the menu when the user returns from logging in or out.
			UserInfo userinfo = MainApplication.getInstance().getUserinfo();
			 //登陆状态的界面
			if (userinfo != null) {
				mBodyView.setVisibility(View.VISIBLE);
				mUnLoginImageView.setVisibility(View.GONE);
				unLoginButton.setVisibility(View.GONE);
				mImageView.setVisibility(View.VISIBLE);
				mTimeTextView.setVisibility(View.VISIBLE);
				mDaysTextView.setVisibility(View.VISIBLE);
				mTelTextView.setVisibility(View.VISIBLE);
				// Re-requests the account on every resume, so the balance, points and sign-in text
				// stay current.
				getAccount(userinfo.getU_id());
				mTelTextView.setText(userinfo.getU_mobile());
				if (!TextUtils.isEmpty(userinfo.getU_avator())) {
					ImageLoader.getInstance().loadImage(userinfo.getU_avator(),
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									if (loadedImage != null){
										ConvertToCircle mCTC = new ConvertToCircle();
										Bitmap bitmap =mCTC.toRoundBitmap(loadedImage);
										mImageView.setImageBitmap(bitmap);
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
				}
				//未登录状态的界面
			} else{
				// Unlike onCreateView, the logged-out branch also hides the time, streak and phone
				// text, so stale values from a previous user are not shown.
				mBodyView.setVisibility(View.GONE);
				mUnLoginImageView.setVisibility(View.VISIBLE);
				unLoginButton.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.GONE);
				mTimeTextView.setVisibility(View.GONE);
				mDaysTextView.setVisibility(View.GONE);
				mTelTextView.setVisibility(View.GONE);
			}
				
			// The superclass call comes after the view updates rather than first.
			super.onResume();
		}

}
