/*
 * Shows promotional goods from nearby malls in a pull-to-refresh expandable list, with one group
 * per mall and one child row per sale, filtered by a distance chosen in a radio group.
 * onCreateView builds the views and calls loadData. loadData reads the location held in
 * MainApplication and turns the checked radio button into a distance string for getNearbySaleList.
 * That method empties the shared mMalls list, sends a Volley request and refills mMalls from the
 * JSON reply. The adapter reads mMalls directly, so each change to it is followed by
 * notifyDataSetChanged. A CountDownThread runs between onResume and onPause, and each of its
 * onRefresh callbacks redraws the countdown text of the visible sale rows.
 */
package com.android.xwtech.o2o.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.Consts;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.activity.GoodsDetailsActivity;
import com.android.xwtech.o2o.imageloader.DisplayOpitionFactory;
import com.android.xwtech.o2o.model.Mall;
import com.android.xwtech.o2o.model.NearbySale;
import com.android.xwtech.o2o.timer.CountDownThread;
import com.android.xwtech.o2o.utils.CommonUtils;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.utils.ViewUtils;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.android.xwtech.o2o.widget.xlistview.XExpandableListView;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 附近促销页面
 * 
 * 
 */
@SuppressLint("ShowToast")
public class NearbySaleFragment extends BaseFragment implements
		XExpandableListView.IXListViewListener {

	/**
	 * Root of the inflated layout; initView looks up its views through this field rather than its
	 * parameter, so it must be assigned before initView runs.
	 */
	View view;
	private XExpandableListView mListView;
	private NearbySalesAdapter mNearbySalesAdapter;
	private RadioGroup mRgDistance;
	/**
	 * Groups shown by the list; the adapter holds this same list object, so it is always cleared
	 * and filled in place, never replaced.
	 */
	private List<Mall> mMalls;
	private Button mBtnTop;

	/** 地图X坐标 */
	public static String sNewMapX = null;

	/** 地图Y坐标 */
	public static String sNewMapY = null;
	private LocationClient mLocationClient;
	/**
	 * Created on the first onResume, stopped in each onPause and started again on later resumes.
	 */
	private CountDownThread mCountDownThread;

	/**
	 * Y position of the last ACTION_DOWN on the list, recorded by the touch listener.
	 */
	private float mStartY = 0;
	private float mLastY = 0;
	private float mLastDeltaY;
	private FloatingWindowFragment fragment_float;
	private android.support.v4.app.Fragment fragment;
	private View windowFrament, mLayoutEmpty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_nearby_sale, container, false);
		// loadData reads mRgDistance and mListView, so initView must run before it.
		initView(view);
		loadData();
		return view;
	}

	/** 初始化界面 */
	@SuppressLint("ClickableViewAccessibility")
	private void initView(View parent) {
		// The floating window fragment goes into layout_floating through the child fragment
		// manager, under the tag "Near".
		fragment_float = new FloatingWindowFragment();
		getChildFragmentManager().beginTransaction()
				.replace(R.id.layout_floating, fragment_float, "Near")
				.commit();
		mLayoutEmpty = view.findViewById(R.id.layout_empty_tip);
		// The empty tip doubles as a retry control: tapping it runs loadData again with the
		// current distance.
		mLayoutEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		mListView = (XExpandableListView) view.findViewById(R.id.elv_nearby);
		// Pull-down refresh is on and load-more is off, which matches the empty onLoadMore.
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mMalls = new ArrayList<Mall>();
		mNearbySalesAdapter = new NearbySalesAdapter(mMalls, getActivity());
		mListView.setAdapter(mNearbySalesAdapter);

		// Returning false leaves every touch event to the list, so scrolling and clicks still work
		// while the listener records where the touch went down.
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float y = event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mStartY = y;
					break;
				case MotionEvent.ACTION_MOVE:
					final float deltaY = y - mStartY;
					break;

				default:
					break;
				}
				return false;
			}
		});

		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The group position picks the mall in mMalls and the child position picks the
				// sale in that mall's group; its goods id is passed under the key "goods_id".
				NearbySale sale = mMalls.get(groupPosition).getMall_group()
						.get(childPosition);
				// 跳转到商品详情页
				Intent intent = new Intent(getActivity(),
						GoodsDetailsActivity.class);
				intent.putExtra("goods_id", sale.getGoods_id());
				startActivity(intent);
				return false;
			}
		});

		mRgDistance = (RadioGroup) view.findViewById(R.id.rg_distance);
		// Any change of distance reloads. This also fires when loadData calls check on a first
		// run, which is how the first request gets sent.
		mRgDistance
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						loadData();
					}
				});

		mBtnTop = (Button) view.findViewById(R.id.btn_top);
		mBtnTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.setSelection(0);
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// firstVisibleItem is the index of the top row, counting group and child rows
				// alike. A top row at index 6 or more shows the button; 5 or less hides it.
				if (firstVisibleItem > 5) {
					mBtnTop.setVisibility(View.VISIBLE);
				} else {
					mBtnTop.setVisibility(View.GONE);
				}
			}
		});
	}

	private void startCountDown() {
		// Each onRefresh callback from the thread redraws the countdown text of the rows currently
		// on screen.
		mCountDownThread = new CountDownThread() {
			@Override
			public void onRefresh() {
				mNearbySalesAdapter.refreshTimeView();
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
		// A thread left from an earlier pause is started again; only the first resume builds a new
		// one.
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

	/**
	 * Adapter over mMalls: each Mall is a group and each NearbySale in its mall_group is a child,
	 * read by position with no copying.
	 */
	private class NearbySalesAdapter extends BaseExpandableListAdapter {

		private List<Mall> mList;
		private Context mContext;

		public NearbySalesAdapter(List<Mall> list, Context context) {
			mList = list;
			mContext = context;
		}

		@Override
		public int getGroupCount() {
			return mList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Expects every kept mall to have a non-null mall_group, which the response handler
			// ensures by dropping malls whose group is null or empty.
			return mList.get(groupPosition).getMall_group().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mList.get(groupPosition).getMall_group().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, which is why hasStableIds reports false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@SuppressLint("NewApi")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			Mall mall = mList.get(groupPosition);
			GroupViewHolder viewHolder;
			// A new row is inflated and its view lookups are cached in a GroupViewHolder tag; a
			// recycled row reuses that holder.
			if (convertView == null) {
				viewHolder = new GroupViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_nearby_sale_group, null);
				viewHolder.tv_mall_name = (TextView) convertView
						.findViewById(R.id.tv_mall_name);
				viewHolder.iv_arrow = (ImageView) convertView
						.findViewById(R.id.iv_arrow);
				viewHolder.iv_arrow.setVisibility(View.GONE);
				viewHolder.tv_store_num = (TextView) convertView
						.findViewById(R.id.tv_store_num);
				viewHolder.iv_store_icon = (ImageView) convertView
						.findViewById(R.id.iv_store_icon);
				viewHolder.tv_store_distance = (TextView) convertView
						.findViewById(R.id.tv_store_distance);
				viewHolder.layout_margin = convertView
						.findViewById(R.id.iv_bottom_margin);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GroupViewHolder) convertView.getTag();
			}

			viewHolder.tv_store_distance.setText("距您"
					+ mall.getMall_distance());
			ImageLoader.getInstance().displayImage(mall.getMall_logo(),
					viewHolder.iv_store_icon,
					DisplayOpitionFactory.sSquareDisplayOption);
			viewHolder.tv_mall_name.setText(mall.getMall_name());
			// The background and bottom margin below are set on every bind, so a recycled row
			// never keeps an earlier row's red border or margin. Only the last group shows the
			// margin, and only while collapsed; with 4 groups, group 3 collapsed shows it and
			// group 2 does not.
			viewHolder.tv_store_num.setText(mall.getSt_nums() + "家门店");

			// isExpanded == true时，线条颜色为红色
			if (!isExpanded) {
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				convertView.setBackground(getResources().getDrawable(
						R.drawable.bg_red_border));
			}
			// 是最后一项则多显示margin
			if (groupPosition == getGroupCount() - 1 && !isExpanded) {
				viewHolder.layout_margin.setVisibility(View.VISIBLE);
			} else {
				viewHolder.layout_margin.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			NearbySale sale = mList.get(groupPosition).getMall_group()
					.get(childPosition);
			ChildViewHolder holder;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_nearby_sale_child, null);
				holder.tv_notify = (TextView) convertView
						.findViewById(R.id.tv_notify);
				holder.tv_notify1 = (TextView) convertView
						.findViewById(R.id.tv_notify1);
				holder.tv_notify2 = (TextView) convertView
						.findViewById(R.id.tv_notify2);
				holder.tv_store_name_address = (TextView) convertView
						.findViewById(R.id.tv_store_name);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_discount = (TextView) convertView
						.findViewById(R.id.tv_discount);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.iv_recommend = (ImageView) convertView
						.findViewById(R.id.iv_recommend);
				holder.tv_sell_out = (TextView) convertView
						.findViewById(R.id.tv_sell_out);

				// Image sizing runs once per inflated row. Width is the screen width minus two
				// dp_5 margins; for example, a 1080 px screen with dp_5 at 15 px gives 1050 px.
				// Height is that width times Consts.LENGTH_WIDTH_RATIO. The cast needs the
				// adapter's context to be an Activity, which getActivity supplies.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView
						.getLayoutParams();
				int marginInPx = (int) (mContext.getResources().getDimension(
						R.dimen.dp_5) * 2);
				params.width = CommonUtils
						.getScreenWidth((Activity) mContext)
						- marginInPx;
				params.height = (int) (params.width * Consts.LENGTH_WIDTH_RATIO);
				holder.imageView.setLayoutParams(params);

				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			// Stores the bound sale under a second tag key so refreshTimeView can recompute its
			// countdown without adapter positions, while the plain tag stays the holder.
			convertView.setTag(R.id.about_365, sale);

			ImageLoader.getInstance().displayImage(sale.getImg_url(),
					holder.imageView);
			// Stock arrives as a string that must parse as an integer; 0 shows the sold-out label.
			// INVISIBLE rather than GONE keeps the label's space in the layout.
			if (Integer.valueOf(sale.getStock()) == 0) {
				holder.tv_sell_out.setVisibility(View.VISIBLE);
			} else {
				holder.tv_sell_out.setVisibility(View.INVISIBLE);
			}
			holder.tv_store_name_address.setText(sale.getSt_name() + "   ("
					+ sale.getSt_address() + ")");
			holder.tv_name.setText(sale.getGoods_name());
			holder.tv_discount.setText(sale.getDiscount() + "折");
			ViewUtils.setCountdownViewByTime(mContext, holder.tv_time,
					sale.getIs_start(), sale.getTime());

			// Only the first sale of each mall shows the notice lines, the recommend icon and the
			// mall name. Other rows hide them, which also clears them from recycled rows.
			if (childPosition == 0) {
				holder.tv_notify.setVisibility(View.VISIBLE);
				holder.tv_notify1.setVisibility(View.VISIBLE);
				holder.tv_notify2.setVisibility(View.VISIBLE);
				holder.iv_recommend.setVisibility(View.VISIBLE);
				holder.tv_notify.setText(mList.get(groupPosition).getMall_name());
			} else {
				holder.tv_notify.setVisibility(View.GONE);
				holder.tv_notify1.setVisibility(View.GONE);
				holder.tv_notify2.setVisibility(View.GONE);
				holder.iv_recommend.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public void refreshTimeView() {
			// Walks only the rows attached to the list right now. Group rows carry a
			// GroupViewHolder tag, so the instanceof test skips them.
			int childCount = mListView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View v = mListView.getChildAt(i);
				Object tag = v.getTag();
				if (tag != null && tag instanceof ChildViewHolder) {
					ChildViewHolder holder = (ChildViewHolder) tag;
					NearbySale sale = (NearbySale) v.getTag(R.id.about_365);
					ViewUtils.setCountdownViewByTime(mContext, holder.tv_time,
							sale.getIs_start(), sale.getTime());
				}
			}
		}
	}

	/**
	 * Caches a child row's view lookups so that recycled rows skip findViewById.
	 */
	private class ChildViewHolder {
		TextView tv_notify;
		TextView tv_notify1;
		TextView tv_notify2;
		private TextView tv_store_name_address;
		ImageView imageView;
		TextView tv_name;
		TextView tv_discount;
		TextView tv_time;
		ImageView iv_recommend;
		TextView tv_sell_out,tv_sg_price,tv_price,tv_stock_bought_number;
		ImageView iv_bottom_margin;
	}

	private class GroupViewHolder {
		private TextView tv_mall_name;
		private ImageView iv_arrow;
		private TextView tv_store_num;
		private ImageView iv_store_icon;
		private TextView tv_store_distance;
		private View layout_margin;
	}

	/**
	 * 获取附近促销商品信息
	 * 
	 * @param mapX
	 * @param mapY
	 * @param distance
	 */
	private void getNearbySaleList(String mapX, String mapY, String distance) {
		// The tip is hidden while the request runs; the callbacks show it again if nothing
		// arrives.
		mLayoutEmpty.setVisibility(View.GONE);

		// Cancels queued requests tagged "goods/sale_stores/get", then empties the list and
		// redraws it, so the previous distance's results vanish while the new ones load.
		NetworkClient.getInstance(getActivity()).getRequestQueue()
				.cancelAll("goods/sale_stores/get");
		mMalls.clear();
		mNearbySalesAdapter.notifyDataSetChanged();

		// The loading dialog is keyed "goods/category/get", and both callbacks dismiss it with
		// that same key.
		showLoadingDialog("goods/category/get", false);
		Request<JSONObject> request = RequestCreator.nearbySaleList(
				CommonUtils.getScreenWidth(getActivity()), mapX, mapY,
				distance, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						dismissLoadingDialog("goods/category/get");
						try {
							// Any status other than 200 leaves the list empty, stops the refresh
							// header and shows the empty tip, which reloads when tapped.
							if (result.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
								// The "data" field is read as a JSON string and parsed by Gson
								// into a list of Mall objects.
								Gson gson = new Gson();
								List<Mall> list = gson.fromJson(
										result.getString("data"),
										new TypeToken<List<Mall>>() {
										}.getType());
								// Malls with a null or empty group are dropped, so no group
								// expands to zero children.
								for (Mall mall : list) {
									if (mall.getMall_group() != null && mall.getMall_group().size() > 0) {
										mMalls.add(mall);
									}
								}
								// When no mall is left, pull-to-refresh is switched off and the
								// empty tip, which reloads on tap, becomes the way to retry.
								if (mMalls.size() > 0) {
									mLayoutEmpty.setVisibility(View.GONE);
									mListView.setPullRefreshEnable(true);
								} else {
									mListView.setPullRefreshEnable(false);
									mLayoutEmpty.setVisibility(View.VISIBLE);
								}
								mNearbySalesAdapter.notifyDataSetChanged();
								for (int i = 0; i < mNearbySalesAdapter
										.getGroupCount(); i++) {
								}
								// Ends both the footer and header animations whether or not any
								// malls arrived.
								mListView.stopLoadMore();
								mListView.stopRefresh();
							} else {
								mListView.stopLoadMore();
								mListView.stopRefresh();
								mLayoutEmpty.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog("goods/category/get");
						Logger.e(NearbySaleFragment.this, error);
						mListView.stopLoadMore();
						mListView.stopRefresh();
						mLayoutEmpty.setVisibility(View.VISIBLE);
						Toast.makeText(MainApplication.getInstance(), "网络请求失败，请检查网络是否连接",
								Toast.LENGTH_SHORT).show();
					}
				});
		// The timeout starts at 5000 ms with Volley's default retry count, and the multiplier 2.0
		// grows it on each retry; for example, a second attempt waits 5000 + 5000 × 2 = 15000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(5000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 2.0f));
		NetworkClient.getInstance(getActivity()).getRequestQueue()
				.add(request);
	}

	@Override
	public void onRefresh() {
		// If the location is missing, loadData returns early, so the list stays empty after this
		// clear and the empty tip is not shown.
		mMalls.clear();
		mNearbySalesAdapter.notifyDataSetChanged();
		loadData();

	}

	/**
	 * 设置fragment可见时加载数据
	 * 
	 * @param isVisibleToUser
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Logger.i(NearbySaleFragment.class.getSimpleName(), "setUserVisibleHint "+ isVisibleToUser);
		// Data loads on becoming visible only when the list is empty. mMalls is created in
		// initView; before the view is built there is nothing to do, as onCreateView loads then.
		if (isVisibleToUser && mMalls != null && mMalls.size() == 0) {
			loadData();
		}
	}

	@Override
	public void onLoadMore() {
	}

	/** 定位信息获取后，可从此获取附近促销信息 */
	private void loadData() {
		// -1 means no button is checked. Checking rb_distance_half then fires the change listener,
		// which calls loadData again with a checked id, so this branch sends no request itself.
		int checkedId = mRgDistance.getCheckedRadioButtonId();
		if (checkedId == -1) {
			mRgDistance.check(R.id.rb_distance_half);
		} else {
			// Below, the checked button becomes the distance string: half gives "0.5", one gives
			// "1", three gives "3" and all gives "1000". Any other id sends nothing.
			String sMapX = MainApplication.sMapX;
			// Only the X coordinate is tested for null; the Y coordinate is passed along as it
			// stands. When it is null the list is left as it was, a pull-to-refresh ends and a
			// toast asks the user to turn on location.
			if (MainApplication.sMapX == null) {
				Logger.i(this, "位置信息获取失败");
				mListView.stopRefresh();
				Toast.makeText(getActivity(), "无法获取您的位置，请开启定位功能",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (checkedId == R.id.rb_distance_half) {
				getNearbySaleList(MainApplication.sMapX, MainApplication.sMapY,
						"0.5");
			} else if (checkedId == R.id.rb_distance_one) {
				getNearbySaleList(MainApplication.sMapX, MainApplication.sMapY,
						"1");
			} else if (checkedId == R.id.rb_distance_three) {
				getNearbySaleList(MainApplication.sMapX, MainApplication.sMapY,
						"3");
			} else if (checkedId == R.id.rb_distance_all) {
				getNearbySaleList(MainApplication.sMapX, MainApplication.sMapY,
						"1000");
			}
		}
	}
}
