/*
 * Shows goods going on sale tomorrow and the day after as groups of an expandable list, with a
 * live countdown on the visible items. onCreateView builds date-stamped group titles, sets up the
 * list and requests day 1. A successful day-1 response then requests day 2, so tomorrow's group
 * comes before the day-after group. Both responses append to mGroupData and mChildData, which the
 * adapter reads by reference, so each append is followed by notifyDataSetChanged. Pull-to-refresh
 * clears both lists and restarts the chain, and a countdown thread runs between onResume and
 * onPause to repaint the times of visible rows.
 */
package com.android.xwtech.o2o.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.Consts;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.activity.GoodsDetailsActivity;
import com.android.xwtech.o2o.model.UpcommingSale;
import com.android.xwtech.o2o.timer.CountDownThread;
import com.android.xwtech.o2o.utils.CommonUtils;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.utils.ViewUtils;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.android.xwtech.o2o.widget.xlistview.XExpandableListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即将开售
 */
public class UpcomingSaleFragment extends Fragment implements XExpandableListView.IXListViewListener {

	private View view;
	private XExpandableListView mListView;
	private UpcommingSalesAdapter mUpcommingSalesAdapter; // 适配器
	private List<String> mGroupData; // GroupView数据源
	private List<List<UpcommingSale>> mChildData; // ChildView数据源
	private CountDownThread mCountDownThread;
	
	/**
	 * Both titles are overwritten in onCreateView with the real dates. getChildView tells the
	 * groups apart by their first two characters, so both formats must keep their leading 明日 or
	 * 后日.
	 */
	private static String TOMORROW_SALE ="明日开售";
	private static String DAY_AFTER_TOMORROW_SALE="后日开售";
	private View mLayoutEmpty;
	/**
	 * Kept from the day-1 response so the day-2 handler knows whether tomorrow's group exists,
	 * which decides whether its own group sits at index 0 or 1.
	 */
	private List<UpcommingSale> mTomorrowSales;
	private float mStartY = 0;
	private Button mBtnTop;
	private float mLastY = 0;
	private float mLastDeltaY;
	private FloatingWindowFragment fragment_float;
    private View windowFrament;
    private Fragment fragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_upcoming_sale, container,
				false);	
		// Calendar rolls over month and year ends, and MONTH is zero-based, hence the +1. For
		// example, on 31 Jan the first add gives 1 Feb, titled 明日(2月1日)起售, and the second add
		// gives 2 Feb.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		int month = c.get(Calendar.MONTH) + 1;
		TOMORROW_SALE = "明日("+month+"月"+c.get(Calendar.DAY_OF_MONTH)+"日)起售";
		c.add(Calendar.DAY_OF_MONTH, 1);
		month = c.get(Calendar.MONTH) + 1;
		DAY_AFTER_TOMORROW_SALE = "后日("+month+"月"+c.get(Calendar.DAY_OF_MONTH)+"日)起售";
		
		initView(view);
		// Only day 1 is requested here; the day-2 request is issued from the day-1 response.
		getUpcommingSalesList(CommonUtils.getScreenWidth(getActivity()),1);
		return view;
	}
	@SuppressLint("ClickableViewAccessibility")
	private void initView(View view) {
		fragment_float = new FloatingWindowFragment(); 
		getChildFragmentManager().beginTransaction().replace(R.id.layout_floating, fragment_float,"UpComing").commit();
		mLayoutEmpty = view.findViewById(R.id.layout_empty_tip);
		// The empty tip is shown only when no group has loaded, and tapping it retries the whole
		// chain from day 1.
		mLayoutEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getUpcommingSalesList(CommonUtils.getScreenWidth(getActivity()),1);
			}
		});
		mListView = (XExpandableListView) view.findViewById(R.id.elv_upcomming);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		// Load-more stays off because nothing pages, and getChildView relies on it being off to
		// show the bottom margin under the last item.
		mListView.setPullLoadEnable(false);
		// Index i of mGroupData must always match index i of mChildData; both are appended
		// together in the response handler and cleared together in onRefresh.
		mGroupData = new ArrayList<String>();
		mChildData = new ArrayList<List<UpcommingSale>>();
		mUpcommingSalesAdapter = new UpcommingSalesAdapter(
				mGroupData, mChildData, getActivity());
		mListView.setAdapter(mUpcommingSalesAdapter);
		
		// Returning false leaves the touch to the list, so scrolling and pull-to-refresh still
		// work; only the start position is recorded.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float y = event.getY();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mStartY = y;
						break;
					case MotionEvent.ACTION_MOVE:
						float deltaY = y - mStartY;
						break;
				}
				return false;
			}
		});
		
		// Returning true consumes the click, so a tap cannot collapse a group; groups are expanded
		// in code once their data arrives.
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// 不创建响应，只允许显示不允许收缩
				return true;
			}
		});
		mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});
		mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				
			}
		});
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				
				// The positions index the same lists the adapter reads, so they match the row that
				// was tapped.
				UpcommingSale upcommingSale = mChildData.get(groupPosition).get(childPosition);
				
				Intent intent = new Intent(getActivity(),GoodsDetailsActivity.class);
				intent.putExtra("goods_id", upcommingSale.getGoods_id());
				startActivity(intent);
				return false;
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
                // The back-to-top button appears once the first visible row index exceeds 5.
                // Header and group rows count toward that index.
                if (firstVisibleItem > 5) {
                    mBtnTop.setVisibility(View.VISIBLE);
                } else {
                    mBtnTop.setVisibility(View.GONE);
                }
            }
        });
	}

	private void startCountDown() {
		// A new thread is built on every resume; the onPause call stops the previous one, so at
		// most one should be running.
		mCountDownThread = new CountDownThread() {
			@Override
			public void onRefresh() {
				// Runs on each countdown tick and rewrites the time text of the rows on screen.
				mUpcommingSalesAdapter.refreshTimeView();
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
		startCountDown();
		Logger.i(this, "onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
		stopCountDown();
		Logger.i(this, "onPause()");
	}

	/**
	 * day is 1 for tomorrow and 2 for the day after; width is the screen width passed on to the
	 * request. The empty tip is hidden while the request is pending.
	 */
	private void getUpcommingSalesList(int width,final int day) {
		mLayoutEmpty.setVisibility(View.GONE);
		Request<JSONObject> request = RequestCreator.upcommingSaleList(width,day, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Only status 200 updates the list. Any other status stops the refresh and
					// load-more indicators and shows the empty tip when the list is empty.
					if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
						List<UpcommingSale> sales = new Gson().fromJson(
								response.getString("data"),
								new TypeToken<List<UpcommingSale>>() {
								}.getType());
						Logger.i(UpcomingSaleFragment.this, response.toString());
						// For day 1 the group goes at index 0 if non-empty. The next request needs
						// getActivity, which is why the fragment must still be attached.
						if(day == 1){
							mTomorrowSales = sales;
							if (sales != null && sales.size() > 0) {
								mGroupData.add(TOMORROW_SALE);
								mChildData.add(sales);
								mUpcommingSalesAdapter.notifyDataSetChanged();
								mListView.expandGroup(0);
							}
							// 明日数据加载后继续请求后日数据，页面已关闭则不再请求
							if (isAdded()) {
								getUpcommingSalesList(CommonUtils.getScreenWidth(getActivity()), 2);
							}
						}else if(day == 2){
							if (sales != null && sales.size() > 0) {
								mGroupData.add(DAY_AFTER_TOMORROW_SALE);
								mChildData.add(sales);
								mUpcommingSalesAdapter.notifyDataSetChanged();
								// Example: tomorrow returned nothing and the day after returned 3
								// items, so the new group is the only one and sits at index 0.
								if(mTomorrowSales != null && mTomorrowSales.size() > 0){
									mListView.expandGroup(1);
								}else{									
									mListView.expandGroup(0);
								}
							}
						}
						// Checked after every successful response, so after an empty day 1 the tip
						// shows until day 2 adds a group and hides it again.
						if (mChildData != null && mChildData.size() > 0) {
							mLayoutEmpty.setVisibility(View.GONE);
							mListView.setPullRefreshEnable(true);
						}else{
							mListView.setPullRefreshEnable(false);
							mLayoutEmpty.setVisibility(View.VISIBLE);
						}
						// Indicators stop after each day's response, so the refresh spinner ends
						// when day 1 arrives even though day 2 is still loading.
						mListView.stopLoadMore();
						mListView.stopRefresh();
					} else {
						stopLoading();
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					stopLoading();
				} catch (JSONException e) {
					e.printStackTrace();
					stopLoading();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failure stops the indicators, shows the empty tip if nothing is loaded,
				// and toasts with the application context.
				Logger.e(this, error);
				stopLoading();
				ToastUtils.showToast(MainApplication.getInstance(), "网络请求失败，请检查网络是否连接");
			}
		});
		// Volley delivers both listeners on the main thread by default, which is why they can
		// touch the views and the shared lists directly.
		NetworkClient.getInstance(getActivity()).getRequestQueue()
				.add(request);
	}

	/** A failed load stops the indicators; an empty list shows the empty tip, which reloads when tapped. */
	private void stopLoading() {
		mListView.stopLoadMore();
		mListView.stopRefresh();
		if (mChildData.size() == 0) {
			mLayoutEmpty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds the fragment's own lists rather than copies, so changes made by the response handler
	 * show after notifyDataSetChanged.
	 */
	private class UpcommingSalesAdapter extends BaseExpandableListAdapter {

		private List<String> mTimes;
		private List<List<UpcommingSale>> mChildList;
		private Context mContext;

		public UpcommingSalesAdapter(List<String> group_data,
				List<List<UpcommingSale>> child_data, Context context) {
			this.mTimes = group_data;
			this.mChildList = child_data;
			this.mContext = context;
		}

		@Override
		public int getGroupCount() {
			return mTimes.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mChildList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mTimes.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mChildList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are just positions, and hasStableIds returns false, so ids carry no identity
			// across data changes.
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

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String timeStr = mTimes.get(groupPosition);
			GroupViewHolder viewHolder;
			// A recycled view already carries its holder in the default tag; only new views are
			// inflated and looked up.
			if (null == convertView) {
				viewHolder = new GroupViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_upcomming_sale_group, null);
				viewHolder.tv_mall_name = (TextView) convertView
						.findViewById(R.id.tv_mall_name);
				viewHolder.iv_arrow = (ImageView) convertView
						.findViewById(R.id.iv_arrow);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GroupViewHolder) convertView.getTag();
			}
			viewHolder.tv_mall_name.setText(timeStr);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			UpcommingSale sale = mChildList.get(groupPosition).get(
					childPosition);
			ChildViewHolder holder = null;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_upcomming_sale_child, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_discount = (TextView) convertView
						.findViewById(R.id.tv_discount);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				
				// The image is sized once, when the view is inflated. For example, a 1080px screen
				// with a 10px margin on each side gives a 1060px width. Height is that width times
				// LENGTH_WIDTH_RATIO, plus one pixel.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView
						.getLayoutParams();
                float marginInPx = mContext.getResources().getDimension(R.dimen.dp_5) * 2;     //2表示左右两边的 margin
                params.width = CommonUtils.getScreenWidth((Activity)mContext) - (int)marginInPx;
                
                params.height = (int) (Consts.LENGTH_WIDTH_RATIO * params.width) + 1;
				holder.imageView.setLayoutParams(params);
				holder.iv_bottom_margin = (ImageView) convertView.findViewById(R.id.iv_bottom_margin);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			// Set on every bind, not only on inflation, so a recycled row points at its current
			// sale when refreshTimeView reads this second tag.
			convertView.setTag(R.id.about_365, sale);
			ImageLoader.getInstance().displayImage(sale.getImg_url(),
					holder.imageView);

			holder.tv_name.setText(sale.getGoods_name());
		    holder.tv_discount.setText(String.valueOf(sale.getDiscount()) + "折");
		    
		    // This fixed label is only the first text; the countdown thread's next tick overwrites
		    // it with the remaining time.
		    if(mTimes.get(groupPosition).substring(0,2).equals("明日")){
		    	holder.tv_time.setText("明日起售");
		    }else{
		    	holder.tv_time.setText("后日起售");
		    }
			// The bottom margin is shown only under the last child of the last group, and only
			// while load-more is off.
			if(groupPosition == getGroupCount() -1 && childPosition == getChildrenCount(groupPosition) -1 && mListView.isPullLoadEnable() == false){
				holder.iv_bottom_margin.setVisibility(View.VISIBLE);
			}else{
				holder.iv_bottom_margin.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public void refreshTimeView() {
			// Walks only the row views currently on screen. Group rows hold a GroupViewHolder and
			// other rows hold other tags, so the instanceof check keeps child rows only.
			int childCount = mListView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View v = mListView.getChildAt(i);
				Object tag = v.getTag();
				if (tag != null && tag instanceof ChildViewHolder) {
					ChildViewHolder holder = (ChildViewHolder) tag;
					UpcommingSale sale = (UpcommingSale) (v.getTag(R.id.about_365));
					// The sale comes from the second tag set in getChildView, so the countdown
					// matches the item drawn in that row.
					ViewUtils.setCountdownViewByTime(mContext,
							holder.tv_time,0,sale.getTime());
				}
			}
		}
	}

	/**
	 * Only the fields that getChildView fills are read during binding.
	 */
	private class ChildViewHolder {
		ImageView imageView;
		TextView tv_name;
		TextView tv_discount;
		TextView tv_price;
		TextView tv_sg_price;
		TextView tv_time;
		ImageView iv_bottom_margin;
	}

	private class GroupViewHolder {
		private TextView tv_mall_name;
		private ImageView iv_arrow;
	}

	@Override
	public void onRefresh() {
		// Clearing and notifying before the new request keeps the list from drawing rows against
		// removed data. mTomorrowSales is replaced by the next day-1 response.
		mGroupData.clear();
		mChildData.clear();
		mUpcommingSalesAdapter.notifyDataSetChanged();
		getUpcommingSalesList(CommonUtils.getScreenWidth(getActivity()),1);
	}

	/**
	 * Left empty because load-more is disabled in initView, so the list should never call it.
	 */
	@Override
	public void onLoadMore() {
	}
}
