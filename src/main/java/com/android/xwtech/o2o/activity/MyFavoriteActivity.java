/*
 * Shows the signed-in user's favourite goods in a pull-to-refresh list. It lets the user tick and
 * delete entries, and keeps each visible row's sale status and countdown text current.
 * myFavoriteList fetches the goods, and its reply refills the inner MyFavoriteAdapter. The title's
 * right button toggles an edit mode whose on/off state lives in the button's Boolean tag; in that
 * mode, row checkboxes and the check-all box write into the adapter's checked map, and the delete
 * button sends the checked ids to deleteFavorite, which refetches on success. A CountDownThread
 * started in onResume and stopped in onPause drives refreshTimeView.
 */
package com.android.xwtech.o2o.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.Consts;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.imageloader.DisplayOpitionFactory;
import com.android.xwtech.o2o.model.FavoriteGoods;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.timer.CountDownThread;
import com.android.xwtech.o2o.utils.CommonUtils;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.android.xwtech.o2o.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteActivity extends BaseTitleActivity implements View.OnClickListener{
	/**
	 * Passed to request.init for both requests and cancelled in onDestroy, so Volley drops replies
	 * that arrive after the activity is destroyed.
	 */
	private static final String TAG = MyFavoriteActivity.class.getSimpleName();
	private MyFavoriteAdapter mAdapter;
	private XListView mListView;
	/**
	 * Empty-state panel, made visible only when a successful fetch returns no goods; its image
	 * then acts as a retry button.
	 */
	private View mLayoutEmptyTip;
	private ImageView mNoCollectImageView;
	
	/**
	 * Row holding the check-all box, visible only while edit mode is on.
	 */
	private View mLayoutCheckAll;
	private CheckBox mCbCheckAll;
	private Button mBtnArrow;
	private Button mBtnDelete;
	private UserInfo mUserinfo;
	private static final String BUNDLE_KEY_USERINFO = "userinfo";
	
	/**
	 * Created on the first resume and reused on later resumes; its callback rewrites the rows'
	 * time and status text.
	 */
	private CountDownThread mCountDownThread;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favourite);
		// A saved UserInfo takes precedence, so a recreated activity keeps the user it was showing
		// instead of rereading the application's current one.
		if(savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_KEY_USERINFO)) {
			mUserinfo = (UserInfo)savedInstanceState.getSerializable(BUNDLE_KEY_USERINFO);
		} else {
			mUserinfo = MainApplication.getInstance().getUserinfo();
		}
		init();
	}
	
	public void init() {
		// No right-side text yet; the 编辑 label is added only after a fetch returns at least one
		// item.
		initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);
		mLayoutEmptyTip = findViewById(R.id.layout_empty_tip);
		mNoCollectImageView=(ImageView)findViewById(R.id.iv_empty_tip);
		mListView = (XListView) findViewById(R.id.listView);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				myFavoriteList(mUserinfo);
			}
			
			@Override
			public void onLoadMore() {}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// The item is read through the parent's adapter so it matches the position the
				// list reports, which includes any header rows the list adds.
				Adapter adapter=parent.getAdapter();
				FavoriteGoods goods=(FavoriteGoods)adapter.getItem(position);
				Intent intent=new Intent(MyFavoriteActivity.this,GoodsDetailsActivity.class);
				intent.putExtra("goods_id", goods.getGoods_id());
				startActivity(intent);
			}
		});
		mAdapter = new MyFavoriteAdapter(this, mListView);
		mListView.setAdapter(mAdapter);
		mLayoutCheckAll = findViewById(R.id.layout_check_all);
		mCbCheckAll = (CheckBox) findViewById(R.id.cb_check_all);
		// Check-all marks or clears every id at once, so unticking it also drops checks made row
		// by row.
		mCbCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked) {
					mAdapter.checkAll();
				} else {
					mAdapter.clearChecked();
				}
			}
		});
		mBtnArrow = (Button) findViewById(R.id.btn_arrow_down);
		mBtnArrow.setOnClickListener(this);
		mBtnDelete = (Button) findViewById(R.id.btn_delete);
		mBtnDelete.setOnClickListener(this);
		// Seeds the edit-state tag; titleRightButtonEvent does nothing while the tag is null.
		btnRight.setTag(false);
		myFavoriteList(mUserinfo);
	}
	 public void onSaveInstanceState(Bundle savedInstanceState) {
		 super.onSaveInstanceState(savedInstanceState);
		 savedInstanceState.putSerializable(BUNDLE_KEY_USERINFO, mUserinfo);
	 }
	@Override
	protected String getCustomTitle() {
		return "我的收藏";
	}

	@Override
	protected void titleLeftButtonEvent() {
		finish();
	}

	@Override
	protected void titleRightButtonEvent() {
		Object tag = btnRight.getTag();
		// The tag holds the current edit state, and the click switches to its opposite: false
		// becomes true, and true becomes false.
		if(tag != null) {
			boolean editting = (Boolean)tag;
			if(editting) {
				editting = false;
			} else {
				editting = true;
			}
			updateViewByEditStatus(editting);
		}
	}
	
	/**
	 * Applies edit mode to the adapter, the tag, the button label and the check-all row.
	 * setEditStatus clears the checks in both directions, so every entry into edit mode starts
	 * with nothing ticked.
	 */
	private void updateViewByEditStatus(boolean editing) {
		mAdapter.setEditStatus(editing);
		btnRight.setTag(editing);
		if(editing) {
			btnRight.setText("取消    ");
			mLayoutCheckAll.setVisibility(View.VISIBLE);
		} else {
			btnRight.setText("编辑    ");
			mAdapter.clearChecked();
			mLayoutCheckAll.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private void startCountDown() {
		mCountDownThread = new CountDownThread() {
			
			@Override
			public void onRefresh() {
				mAdapter.refreshTimeView();
			}
		};
		mCountDownThread.start();
	}
	
	private void stopCountDown() {
		if(mCountDownThread != null) {
			mCountDownThread.stop();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A thread kept from an earlier resume is restarted rather than replaced, so the activity
		// holds one instance.
		if(mCountDownThread != null) {
			mCountDownThread.start();
		} else {
			startCountDown();
		}
		Logger.i(this, "onResume()");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		stopCountDown();
		Logger.i(this, "onPause()");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		NetworkClient.getInstance(this).getRequestQueue().cancelAll(TAG);
	}
	
	/**
	 * Requests the favourites for the given user id and login token; the reply replaces the
	 * adapter's contents and also decides the title button and the empty tip.
	 */
	private void myFavoriteList(UserInfo info) {
		BaseCustomRequest<JSONObject> request = RequestCreator.favoriteList(info.getU_id(), info.getU_app_logintoken(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						// Cleared before the status check, so a reply with a non-success code
						// leaves the list empty without showing the empty tip.
						mAdapter.clear();
						try {
							if(result.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
								Gson gson = new Gson();
								List<FavoriteGoods> favorities = gson.fromJson(result.getString("data"),
										new TypeToken<List<FavoriteGoods>>(){}.getType());
								// The title bar is rebuilt so that the 编辑 button appears only when
								// there is something to edit.
								if(favorities == null || favorities.size() == 0) {
									initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);
								} else {
									initTitleBar(null, R.drawable.btn_back_selector, "编辑    ", NO_RES_ID);
								}

								if(favorities != null && favorities.size() > 0) {
									mAdapter.addAll(favorities);
									mLayoutEmptyTip.setVisibility(View.GONE);
								} else {
									mLayoutEmptyTip.setVisibility(View.VISIBLE);
									// Tapping the empty-state image refetches with the current
									// user.
									mNoCollectImageView.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View v) {
											myFavoriteList(mUserinfo);
											
										}
									});
								}
								
							}
							// Ends the pull-to-refresh animation after a parsed reply, whatever
							// its status code.
							mListView.stopRefresh();
							mListView.stopLoadMore();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request keeps the current rows and only stops the refresh header and
				// shows a network toast.
				Logger.e(this, error);
				mListView.stopRefresh();
				mListView.stopLoadMore();
				ToastUtils.showToast(getApplicationContext(), "网络请求失败，请检查网络是否连接");
			}
		});
		request.init(this, TAG);
		addRequest(request, true, true);
	}

	@Override
	public void onClick(View v) {
		// The arrow button leaves edit mode without deleting anything.
		if(v == mBtnArrow) {
			updateViewByEditStatus(false);
		} else if(v == mBtnDelete) {
			// Only ids that are checked and still present in the list are sent; an empty result
			// shows a prompt instead of a request.
			List<String> ids = mAdapter.getCheckIds();
			if(ids.size() > 0) {
				deleteFavorite(mAdapter.getCheckIds());
			} else {
				ToastUtils.showToast(this, "请选择要删除的收藏商品");
			}
		}
	}
	
	/**
	 * Joins the ids with commas and no trailing separator: ["12", "15"] becomes "12,15", and a
	 * single id is sent as is.
	 */
	public void deleteFavorite(final List<String> ids) {
		String ids_str = "";
		for(int i=0; i<ids.size(); i++) {
			ids_str += ids.get(i);
			if(i != ids.size() - 1) {
				ids_str += ",";
			}
		}
		BaseCustomRequest<JSONObject> request = RequestCreator.deleteFavorite(mUserinfo.getU_id(),
				mUserinfo.getU_app_logintoken(),
				ids_str,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						try {
							if(result.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
								ToastUtils.showToast(MyFavoriteActivity.this, "删除成功");
								// Removes the rows locally at once, then refetches to match the
								// server's list.
								mAdapter.delete(ids);
								myFavoriteList(mUserinfo);
								updateViewByEditStatus(false);								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors are only logged; the rows and edit mode stay as they were.
				Logger.e(TAG, error);
			}
		});
		request.init(this, TAG);
		addRequest(request, true, true);
	}
	
	/**
	 * Holds the favourite goods plus a checked flag per item, keyed by ufg_id. The list and map
	 * are kept in step by add, addAll, delete and clear.
	 */
	class MyFavoriteAdapter extends BaseAdapter {
		
		private Context mContext;
		private List<FavoriteGoods> mList;
		private Drawable mDrawableLeft;
		private boolean mEditting = false;
		private ListView mListView;
		/**
		 * Every id added through add or addAll starts as false, which lets getView unbox the value
		 * without a null check.
		 */
		HashMap<String, Boolean> mCheckedMap;
		
		public MyFavoriteAdapter(Context context, ListView listview) {
			this.mContext = context;
			mList = new ArrayList<FavoriteGoods>();
			mCheckedMap = new HashMap<String, Boolean>();
			mListView = listview;
			mDrawableLeft = this.mContext.getResources()
	                .getDrawable(R.drawable.icon_time_gray);
			mDrawableLeft.setBounds(0, 0,
					mDrawableLeft.getIntrinsicWidth(),
					mDrawableLeft.getIntrinsicHeight());
		}
		
		public void add(FavoriteGoods favorite) {
			mList.add(favorite);
			mCheckedMap.put(favorite.getUfg_id(), false);
			notifyDataSetChanged();
		}
		
		public void addAll(List<FavoriteGoods> list) {
			mList.addAll(list);
			for(int i=0; i<list.size(); i++) {
				mCheckedMap.put(list.get(i).getUfg_id(), false);
			}
			notifyDataSetChanged();
		}
		
		/**
		 * For each requested id, removes the matching items and their checked entries, then
		 * redraws.
		 */
		public void delete(List<String> ids) {
			for(int i=0; i<ids.size(); i++) {
				for(int j=0; j<mList.size(); j++) {
					if(mList.get(j).getUfg_id().equals(ids.get(i))) {
						mCheckedMap.remove(ids.get(i));
						mList.remove(j);
					}
				}
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Order follows the HashMap's key iteration, not list order; a checked key with no
		 * matching item is skipped.
		 */
		public List<String> getCheckIds() {
			List<String> ids = new ArrayList<String>();
			for (String key : mCheckedMap.keySet()) {
				if(mCheckedMap.get(key)) {
					for(int j=0; j<mList.size(); j++) {
						if(mList.get(j).getUfg_id().equals(key)) {
							ids.add(key);
							break;
						}
					}
				}
			}
			return ids;
		}
		
		public void clear() {
			mList.clear();
			mCheckedMap.clear();
			notifyDataSetChanged();
		}
		
		/**
		 * Changing mode always clears every check, so ticks never carry over between edit
		 * sessions.
		 */
		public void setEditStatus(boolean editting) {
			mEditting = editting;
			clearChecked();
		}
		
		public void clearChecked() {
			for (String key : mCheckedMap.keySet()) {
				mCheckedMap.put(key, false);
			}
			notifyDataSetChanged();
		}
		
		public void checkAll() {
			for (String key : mCheckedMap.keySet()) {
				mCheckedMap.put(key, true);
			}
			notifyDataSetChanged();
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
			// Every row reports id 0; callers use the position and getItem instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FavoriteGoods favorite = mList.get(position);
			ViewHolder holder;
			// Rows are recycled: a new view is inflated only when none is offered, and its child
			// lookups are cached in a ViewHolder tag.
			if(convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_my_favorite, null);
				holder = new ViewHolder();
				holder.tv_goods_name = (TextView)convertView.findViewById(R.id.tv_goods_name);
				holder.tv_brand_name = (TextView)convertView.findViewById(R.id.tv_brand_name);
				holder.tv_status = (TextView)convertView.findViewById(R.id.tv_status);
				holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
				holder.imageview = (ImageView)convertView.findViewById(R.id.imageView);
				holder.cb_delete = (CheckBox) convertView.findViewById(R.id.cb_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Status and time are not set here; refreshTimeView fills them on each countdown tick.
			holder.tv_goods_name.setText(favorite.getGoods_name());
			holder.tv_brand_name.setText(favorite.getBd_name());
			//设置商品图片
			if (!TextUtils.isEmpty(favorite.getGoods_image())) {
				ImageLoader.getInstance().displayImage(
						favorite.getGoods_image(),
						holder.imageview,
						DisplayOpitionFactory.sSquareDisplayOption);
			} else {
				holder.imageview.setImageResource(R.drawable.icon_loading_square);
			}
			if(mEditting) {
				holder.cb_delete.setVisibility(View.VISIBLE);
			} else {
				holder.cb_delete.setVisibility(View.GONE);
			}
			// The listener is replaced before setChecked so that a recycled view's old listener
			// cannot write this row's state into the previous item's entry.
			holder.cb_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					mCheckedMap.put(favorite.getUfg_id(), isChecked);
				}
			});
			// Restores the stored state; the listener set above writes the same value back for
			// this item.
			boolean checked = mCheckedMap.get(favorite.getUfg_id());
			holder.cb_delete.setChecked(checked);
			return convertView;
		}
		
		/**
		 * Rewrites the status and time of the rows now on screen only, without a full
		 * notifyDataSetChanged. Child i sits at list position firstPosition + i, and only
		 * positions inside the data range are treated as goods.
		 */
		public void refreshTimeView() {
			int firstPosition = mListView.getFirstVisiblePosition();
			int childCount = mListView.getChildCount();
			int headerCount = mListView.getHeaderViewsCount();
			for (int i = 0; i < childCount; i++) {
				int position = firstPosition + i;
				int dataSize = mListView.getAdapter().getCount()
						- mListView.getHeaderViewsCount()
						- mListView.getFooterViewsCount();
				// With 1 header and 5 goods, positions 1 to 5 are data; a header at position 0 or
				// a footer at position 6 is skipped.
				if (position >= headerCount && position < headerCount + dataSize) {
					
					FavoriteGoods favorite = (FavoriteGoods)mListView.getItemAtPosition(position);
					View view = mListView.getChildAt(i);
					TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
					TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
					int status = favorite.getIs_start();
					if(status == Consts.ACTIVITY_STATUS_NOT_STARTED) {
						tv_status.setText("未开始");
						tv_status.setBackgroundColor(getResources().getColor(R.color.bg_gray_disable));
						// Remaining seconds are the item time minus the current time in seconds;
						// if the item time is 1000 seconds after now, 1000 is passed.
						String time_str = CommonUtils.getTimeStringByStatus(
								favorite.getIs_start(),
								(Long.parseLong(favorite.getTime())
										- System.currentTimeMillis() / 1000));
						tv_time.setText(time_str);
					} else if(status == Consts.ACTIVITY_STATUS_STARTED) {
						tv_status.setText("特卖中");
						tv_status.setBackgroundColor(getResources().getColor(R.color.red_f12e7f));
						String time_str = CommonUtils.getTimeStringByStatus(
								favorite.getIs_start(),
								(Long.parseLong(favorite.getTime())
										- System.currentTimeMillis() / 1000));
						tv_time.setText(time_str);
					} else {
						// Any status other than not started or started is shown as having no sale,
						// with the fixed text 已结束 and no countdown.
						tv_status.setText("无特卖活动");
						tv_time.setText("已结束");
						tv_status.setBackgroundColor(getResources().getColor(R.color.bg_gray_disable));
					}
				}
			}
		}
		
		/**
		 * Caches a row's child views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			private TextView tv_goods_name;
			private TextView tv_brand_name;
			private TextView tv_status;
			private TextView tv_time;
			private ImageView imageview;
			private CheckBox cb_delete;
		}
	}
}
