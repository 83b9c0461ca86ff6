/*
 * Shows the signed-in user's favorited goods in a pull-to-refresh list, lets the user tick items
 * and delete them on the server, and keeps each row's sale status and countdown text current. The
 * fragment fetches the list through Volley using the user's id and login token, and on success
 * fills the inner adapter, which holds the goods plus a map from each item's ufg_id to its checked
 * flag. The title-right button toggles edit mode, kept as a Boolean tag on that button, which
 * shows the row check boxes and the check-all bar. A CountDownThread started or restarted in
 * onResume and stopped in onPause calls the adapter's refreshTimeView to rewrite only the visible
 * rows. Deletion sends the checked ids joined by commas, then removes them locally and leaves edit
 * mode once the server reports success.
 */
package com.android.xwtech.o2o.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.activity.GoodsDetailsActivity;
import com.android.xwtech.o2o.activity.MainActivity;
import com.android.xwtech.o2o.imageloader.DisplayOpitionFactory;
import com.android.xwtech.o2o.model.FavoriteGoods;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.timer.CountDownThread;
import com.android.xwtech.o2o.utils.CommonUtils;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.utils.ToastUtils;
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

public class MyFavoriteFragment extends BaseTitleFragment implements View.OnClickListener{

	/**
	 * Doubles as the Volley request tag and loading-dialog key, so onDestroy can cancel the list
	 * request by this value.
	 */
	private static final String TAG = MyFavoriteFragment.class.getSimpleName();
	
	private static final String BUNDLE_KEY_USERINFO = "userinfo";
	
	private UserInfo mUserinfo;
	
	private CheckBox mCbCheckAll;
	private XListView mListView;
	private MyFavoriteAdapter mAdapter;
	private CountDownThread mCountDownThread;
	private View mLayoutEmptyTip;
	private View mLayoutCheckAll;
	private Button mBtnArrow;
	private Button mBtnDelete;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Prefers the user info saved by onSaveInstanceState, so a recreated fragment keeps the
		// same user; otherwise it reads the user currently held by the application.
		if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_KEY_USERINFO)) {
			mUserinfo = (UserInfo) savedInstanceState.getSerializable(BUNDLE_KEY_USERINFO);
		} else {
			mUserinfo = MainApplication.getInstance().getUserinfo();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View rootView = inflater.inflate(R.layout.fragment_my_favorite, null);
		initTitleBar(rootView, null, R.drawable.btn_menu_selector, null, NO_RES_ID);
		
		mLayoutEmptyTip = rootView.findViewById(R.id.layout_empty_tip);
		mListView = (XListView) rootView.findViewById(R.id.listView);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads the whole list; load-more is disabled above, so
				// onLoadMore stays empty.
				myFavoriteList(mUserinfo);
			}
			
			@Override
			public void onLoadMore() {
				
			}

		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Asks the list's own adapter rather than mAdapter, because the position passed
				// here counts any header rows of the XListView.
				FavoriteGoods goods = (FavoriteGoods) parent.getAdapter().getItem(position);
				Intent intent = new Intent(getActivity(), GoodsDetailsActivity.class);
				intent.putExtra("goods_id", goods.getGoods_id());
				startActivity(intent);
			}
		});
		mAdapter = new MyFavoriteAdapter(getActivity(), mListView);
		mListView.setAdapter(mAdapter);
		
		mLayoutCheckAll = rootView.findViewById(R.id.layout_check_all);
		mCbCheckAll = (CheckBox) rootView.findViewById(R.id.cb_check_all);
		// Checking the box marks every entry in the checked map and unchecking clears them all;
		// the adapter redraws the rows either way.
		mCbCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mAdapter.checkAll();
				} else {
					mAdapter.clearChecked();
				}
			}
		});
		
		mBtnArrow = (Button) rootView.findViewById(R.id.btn_arrow_down);
		mBtnArrow.setOnClickListener(this);
		
		mBtnDelete = (Button) rootView.findViewById(R.id.btn_delete);
		mBtnDelete.setOnClickListener(this);
		
		mBtnTitleRight.setText("编辑");
		mBtnTitleRight.setVisibility(View.VISIBLE);
		// The Boolean tag is the single record of edit mode; titleRightButtonEvent reads it and
		// updateViewByEditStatus writes it.
		mBtnTitleRight.setTag(false);
		
		// The first load starts here, so every new view triggers a fresh fetch with a loading
		// dialog.
		myFavoriteList(mUserinfo);
		
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putSerializable(BUNDLE_KEY_USERINFO, mUserinfo);
	}

	@Override
	protected String getCustomTitle() {
		return "我的收藏";
	}
	
	@Override
	protected void titleLeftButtonEvent() {
		// Assumes the host activity is MainActivity; any other host fails this cast.
		MainActivity activity = (MainActivity) getActivity();
		activity.getSlidingMenu().toggle();
	}
	
	@Override
	protected void titleRightButtonEvent() {
		Object tag = mBtnTitleRight.getTag();
		if (tag != null) {
			boolean editting = (Boolean) tag;
			// XOR with true flips the flag, for example a tag of false turns into edit mode true.
			updateViewByEditStatus(true ^ editting);
		}
	}
	
	/**
	 * Leaving edit mode also clears every checked flag, so a later edit session always starts with
	 * nothing selected.
	 */
	private void updateViewByEditStatus(boolean editting) {
		mAdapter.setEditStatus(editting);
		mBtnTitleRight.setTag(editting);
		if (editting) {
			mBtnTitleRight.setText("取消");
			mLayoutCheckAll.setVisibility(View.VISIBLE);
		} else {
			mBtnTitleRight.setText("编辑");
			mAdapter.clearChecked();
			mLayoutCheckAll.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Each tick of the thread calls refreshTimeView, which touches only the rows on screen.
	 */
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
		if (mCountDownThread != null) {
			mCountDownThread.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Resuming restarts the existing thread when one exists and builds one only on the first
		// resume.
		if (mCountDownThread != null) {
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
		
		NetworkClient.getInstance(getActivity()).getRequestQueue().cancelAll(TAG);
	}

	private void myFavoriteList(UserInfo info) {
		showLoadingDialog(TAG, true);
		// The response handlers run on Volley's delivery path and use mAdapter and mListView, so
		// the view must exist before this call.
		Request<JSONObject> request = RequestCreator.favoriteList(info.getU_id(), info.getU_app_logintoken(),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject result) {
						dismissLoadingDialog(TAG);
						// The list is cleared before the status is checked, so a non-success
						// status leaves it empty while the empty tip keeps its previous
						// visibility.
						mAdapter.clear();
						try {
							int statusCode = result.getInt("status_code");
							if (statusCode == StatusCode.STATUS_CODE_SUCCESS) {
								List<FavoriteGoods> favorities = new Gson().fromJson(result.getString("data"), 
										new TypeToken<List<FavoriteGoods>>() {}.getType());
								// A null or zero-length data array shows the empty tip instead of
								// the list.
								if (favorities != null && favorities.size() > 0) {
									mAdapter.addAll(favorities);
									mLayoutEmptyTip.setVisibility(View.GONE);
								} else {
									mLayoutEmptyTip.setVisibility(View.VISIBLE);
								}
							}
							// Ends the pull-to-refresh animation; a JSONException thrown earlier
							// skips these two calls.
							mListView.stopRefresh();
							mListView.stopLoadMore();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog(TAG);
						Logger.e(this, error);
						mListView.stopRefresh();
						mListView.stopLoadMore();
						ToastUtils.showToast(mListView.getContext(), "网络请求失败，请检查网络是否连接");
					}
		});
		// Tagging lets cancelAll(TAG) in onDestroy drop this request if it is still pending.
		request.setTag(TAG);
		NetworkClient.getInstance(getActivity()).getRequestQueue().add(request);
	}

	class MyFavoriteAdapter extends BaseAdapter {

		private Context mContext;
		private List<FavoriteGoods> mList;
		private ListView mListView;
		
		/**
		 * Maps each ufg_id to its checked flag; items sharing an ufg_id share one entry, and the
		 * map is what checkAll, clearChecked and getCheckIds work on.
		 */
		HashMap<String, Boolean> mCheckedMap;
		
		private boolean mEditting = false;
		private Drawable mDrawableLeft;
		
		//初始化，加入上下文和要绑定的数据源
		public MyFavoriteAdapter(Context context, ListView listview) {
			mContext = context;
			mList = new ArrayList <FavoriteGoods>();
			mCheckedMap = new HashMap<String, Boolean>();
			mListView = listview;
			
			mDrawableLeft = mContext.getResources().getDrawable(R.drawable.icon_time_gray); 
			mDrawableLeft.setBounds(0, 0, mDrawableLeft.getIntrinsicWidth(), mDrawableLeft.getIntrinsicHeight());
		}
		
		public void add(FavoriteGoods favorite){
			mList.add(favorite);
			mCheckedMap.put(favorite.getUfg_id(), false);
			notifyDataSetChanged();
		}
		
		public void addAll(List<FavoriteGoods> list){
			mList.addAll(list);
			for(int i=0; i<list.size(); i++){
				mCheckedMap.put(list.get(i).getUfg_id(), false);
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Removes every list entry whose ufg_id matches one of the given ids, together with its
		 * checked-map entry, then redraws.
		 */
		public void delete(List<String> ids){
			for(int i=0; i<ids.size(); i++){
				for(int j=0; j<mList.size(); j++) {
					if(mList.get(j).getUfg_id().equals(ids.get(i))){
						mCheckedMap.remove(ids.get(i));
						mList.remove(j);
					}
				}
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Returns only ids that are checked and still have a matching item in the list, so stale
		 * map keys are left out.
		 */
		public List<String> getCheckIds(){
			List<String> ids = new ArrayList<String>();
			for(String key:mCheckedMap.keySet()){
				if(mCheckedMap.get(key)){
					for(int j=0; j<mList.size(); j++) {
						if(mList.get(j).getUfg_id().equals(key)){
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
		 * Switching mode in either direction resets every check, so hidden boxes never carry
		 * selections across modes.
		 */
		public void setEditStatus(boolean editting) {
			mEditting = editting;
			clearChecked();
		}
		
		public void clearChecked(){
			for(String key:mCheckedMap.keySet()){
				mCheckedMap.put(key, false);
			}
			notifyDataSetChanged();
		}
		
		public void checkAll(){
			for(String key:mCheckedMap.keySet()){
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
			return 0;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FavoriteGoods favorite= mList.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_my_favorite, null);
				
				holder = new ViewHolder();
				holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
				holder.tv_brand_name = (TextView) convertView.findViewById(R.id.tv_brand_name);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.imageview = (ImageView) convertView.findViewById(R.id.imageView);
				holder.cb_delete = (CheckBox) convertView.findViewById(R.id.cb_delete);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_goods_name.setText(favorite.getGoods_name());
			holder.tv_brand_name.setText(favorite.getBd_name());
			if (!TextUtils.isEmpty(favorite.getGoods_image())) {
				ImageLoader.getInstance().displayImage(favorite.getGoods_image(), holder.imageview, DisplayOpitionFactory.sSquareDisplayOption);
			} else {
				holder.imageview.setImageResource(R.drawable.icon_loading_square);
			}
			if(mEditting){
				holder.cb_delete.setVisibility(View.VISIBLE);
			}else{
				holder.cb_delete.setVisibility(View.GONE);
			}
			// The listener is replaced before setChecked so that, on a recycled row, setting the
			// box writes to the current item's key rather than the previous item's; it just stores
			// the value it was given.
			holder.cb_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mCheckedMap.put(favorite.getUfg_id(), isChecked);
				}
			});
			// Unboxes the stored flag, which relies on every listed item having an entry, as add
			// and addAll ensure.
			boolean checked = mCheckedMap.get(favorite.getUfg_id());
			holder.cb_delete.setChecked(checked);
			
			return convertView;
		}

		class ViewHolder {
			private TextView tv_goods_name;
			private TextView tv_brand_name;
			private TextView tv_status;
			private TextView tv_time;
			private CheckBox cb_delete;
			private ImageView imageview;
		}

		/**
		 * Updates the status and time views of the visible rows in place instead of calling
		 * notifyDataSetChanged on every tick.
		 */
		public void refreshTimeView() {
			int firstPosition = mListView.getFirstVisiblePosition();
			int childCount = mListView.getChildCount();
			int headerCount = mListView.getHeaderViewsCount();
			for (int i = 0 ; i < childCount ; i++) {
				int position = firstPosition + i;
				// Counts only data rows: with one header, three items and one footer the adapter
				// reports 5, so dataSize is 3 and positions 1 to 3 pass the check below.
				int dataSize = mListView.getAdapter().getCount() - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount();
				if (position >= headerCount && position < headerCount + dataSize) {
					// getItemAtPosition goes through the list's adapter, which takes the header
					// offset into account, so position is used as is.
					FavoriteGoods favorite = (FavoriteGoods) mListView.getItemAtPosition(position);
					View view = mListView.getChildAt(i);
					TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
					TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
					
					int status = favorite.getIs_start();
					if (status == 0) {
						tv_status.setText("未开始");
						tv_status.setBackgroundColor(getResources().getColor(R.color.bg_gray_disable));
						// The item's time is parsed as seconds and today's milliseconds are
						// divided by 1000, so the difference is the seconds left; a time 3600
						// seconds ahead yields 3600.
						String time_str = CommonUtils.getTimeStringByStatus(favorite.getIs_start(), Long.parseLong(favorite.getTime()) - System.currentTimeMillis() / 1000);
						tv_time.setText(time_str);
						tv_time.setCompoundDrawables(mDrawableLeft, null, null, null);
					} else if (status == 1) {
						tv_status.setText("特卖中");
						tv_status.setBackgroundColor(getResources().getColor(R.color.red_f12e7f));
						String time_str = CommonUtils.getTimeStringByStatus(favorite.getIs_start(), Long.parseLong(favorite.getTime()) - System.currentTimeMillis() / 1000);
						tv_time.setText(time_str);
						tv_time.setCompoundDrawables(mDrawableLeft, null, null, null);
					}  else {
						tv_status.setText("无特卖活动");
						tv_status.setBackgroundColor(getResources().getColor(R.color.bg_gray_disable));
						tv_time.setText("");
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnArrow) {
			updateViewByEditStatus(false);
		}
		else if (v == mBtnDelete) {
			// An empty selection only shows a toast and sends no request.
			List <String> ids = mAdapter.getCheckIds(); 
			if(ids.size()>0){
				deleteFavorite(mAdapter.getCheckIds());
			}else{
				ToastUtils.showToast(getActivity(), "请选择要删除的收藏商品");
			}
		}
	}
	
	public void deleteFavorite(final List <String> ids){
		// Joins the ids with commas and no trailing comma, so ["7", "9"] becomes "7,9".
		String ids_str="";
		for(int i=0;i<ids.size();i++){
			ids_str += ids.get(i);
			if(i!=ids.size()-1){
				ids_str += ",";
			}
		}
		Request<JSONObject> request = RequestCreator.deleteFavorite(mUserinfo.getU_id(), mUserinfo.getU_app_logintoken(), ids_str, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject result) {
				dismissLoadingDialog(TAG);
				try {
					int statusCode = result.getInt("status_code");
					if (statusCode == StatusCode.STATUS_CODE_SUCCESS) {
						ToastUtils.showToast(getActivity(), "删除成功");
						// Local removal and leaving edit mode happen only after the server returns
						// the success status; any other status leaves the list unchanged.
						mAdapter.delete(ids);
						updateViewByEditStatus(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoadingDialog(TAG);
				
			}
			
		});
		showLoadingDialog(TAG, false);
		NetworkClient.getInstance(getActivity()).getRequestQueue().add(request);
		
	}
}
