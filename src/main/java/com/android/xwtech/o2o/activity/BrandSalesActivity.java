/*
 * Shows one brand's sale items in a pull-to-refresh list, loaded page by page from the server and
 * sorted by price or by distance. onCreate reads the brand id and an optional title from the
 * intent extras, builds the views, then asks for page one. getBrandSales first cancels any pending
 * request with the same tag; on success it replaces the list for page 1 or appends to it
 * otherwise, then advances mPage. The two sort headers reset paging and fetch again, and the inner
 * adapter draws rows from the shared mBrandSales list according to mCheckedKey. A CountDownThread,
 * started in onResume and stopped in onPause, redraws the countdown text of the visible rows on
 * each tick.
 */
package com.android.xwtech.o2o.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.Consts;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.fragment.FloatingWindowFragment;
import com.android.xwtech.o2o.model.BrandSale;
import com.android.xwtech.o2o.timer.CountDownThread;
import com.android.xwtech.o2o.utils.CommonUtils;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.utils.ViewUtils;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.android.xwtech.o2o.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class BrandSalesActivity extends BaseTitleActivity implements
		View.OnClickListener {
	/**
	 * Intent extra keys: the brand id is required and the title is optional.
	 */
	public static final String EXTRA_KEY_BRAND_ID = "brand_id";
	public static final String EXTRA_KEY_TITLE = "title";

	/**
	 * Sort keys and directions, sent to the server as the sortKey and sortType of each request.
	 */
	private static final String SORT_KEY_PRICE = "price";
	private static final String SORT_KEY_DISTANCE = "distance";

	private static final String SORT_TYPE_ASC = "asc";
	private static final String SORT_TYPE_DESC = "desc";
	/**
	 * Number of items asked for in each page request.
	 */
	private static final int PER_PAGE_SIZE = 10;

	private View layoutPrice, layoutDistance;
	private TextView tvPrice, tvDistance;
	private FloatingWindowFragment fragment_float;
	/**
	 * mCheckedKey picks the active sort. It also decides which sort type refresh and load-more
	 * send and how the adapter lays out each row.
	 */
	private String mTitle = "品牌专场", mCheckedKey = SORT_KEY_PRICE;
	private String mPriceSortType = SORT_TYPE_ASC, mDistanceSortType = SORT_TYPE_ASC;
	/**
	 * The adapter is given this same list instance, so it must be cleared and appended to in place
	 * and never replaced.
	 */
	private List<BrandSale> mBrandSales;
	private float mStartY = 0, mLastY = 0, mLastDeltaY;
	private BrandSalesAdapter mAdapter, mNearestAdapter;
	/**
	 * mPage is the next page to request. It goes back to 1 on refresh or a sort change and goes up
	 * by one after each successful response.
	 */
	private int tag = 1, mPage = 1;
	private String mBrandId;
	private CountDownThread mCountDownThread;
	private Button mBtnTop;
	private XListView mListView;
	private ImageView mIvLogo;
	private Fragment fragment;
	private View mLayoutContent, mLayoutEmpty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Without a brand id no request can be built, so the screen shows a toast and closes.
		// Returning here skips setContentView and all view setup.
		if (bundle == null || !bundle.containsKey(EXTRA_KEY_BRAND_ID)) {
			ToastUtils.showToast(getBaseContext(), "数据错误");
			finish();
			return;
		}
		mBrandId = bundle.getString(EXTRA_KEY_BRAND_ID);
		if (bundle.containsKey(EXTRA_KEY_TITLE))
			mTitle = bundle.getString(EXTRA_KEY_TITLE);
		// The layout must be set before initView looks up views, and initListViewData relies on
		// mListView, which initView assigns.
		setContentView(R.layout.activity_brand_sales);
		initView();
		initListViewData();
		System.out.println("经纬度--------------------" + MainApplication.sMapX);
		System.out.println("经纬度--------------------" + MainApplication.sMapY);
		// Colours the price header as active before the first request, to match the default
		// mCheckedKey.
		updateViewBySortType(mCheckedKey, mPriceSortType, mDistanceSortType);
		getBrandSales(mPage, PER_PAGE_SIZE, mCheckedKey, mPriceSortType,
				mBrandId, MainApplication.sMapX, MainApplication.sMapY);

	}

	private void initView() {
		initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);
		fragment_float = new FloatingWindowFragment();
		// The floating fragment goes into layout_floating under the tag "brand".
		getSupportFragmentManager().beginTransaction()
				.add(R.id.layout_floating, fragment_float, "brand").commit();
		mLayoutContent = findViewById(R.id.layout_content);
		mListView = (XListView) findViewById(R.id.listView);
		// Records the touch start Y on ACTION_DOWN. Returning false leaves scrolling and item
		// clicks to the list itself.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float motionY = event.getY();
				float deltaY = 0;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mStartY = motionY;
					break;
				case MotionEvent.ACTION_MOVE:
					deltaY = motionY - mStartY;
					break;
				}
				return false;
			}
		});

		layoutPrice = findViewById(R.id.layout_price);
		layoutDistance = findViewById(R.id.layout_discount);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvDistance = (TextView) findViewById(R.id.tv_distance);
		layoutPrice.setOnClickListener(this);
		layoutDistance.setOnClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position counts the list's header rows, so the item is read through the
				// parent's adapter rather than by indexing mBrandSales.
				BrandSale item = (BrandSale) parent.getAdapter().getItem(position);
				Intent intent = new Intent(BrandSalesActivity.this,
						GoodsDetailsActivity.class);
				intent.putExtra("goods_id", item.getGoods_id());
				startActivity(intent);
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The back-to-top button shows once the first visible position is past 5. For
				// example, position 6 at the top shows it, and position 5 hides it.
				if (firstVisibleItem > 5)
					mBtnTop.setVisibility(View.VISIBLE);
				else
					mBtnTop.setVisibility(View.GONE);
			}

		});

		mIvLogo = (ImageView) findViewById(R.id.iv_brand_logo);

		mBtnTop = (Button) findViewById(R.id.btn_top);
		mBtnTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps straight to the first position; this scrolls the list, it does not reload
				// it.
				mListView.setSelection(0);
			}
		});

		mLayoutEmpty = findViewById(R.id.layout_empty_tip);
		// The empty tip also serves as the retry button after an empty or failed load.
		mLayoutEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getBrandSales(mPage, PER_PAGE_SIZE, mCheckedKey,
						mPriceSortType, mBrandId, MainApplication.sMapX,
						MainApplication.sMapY);
			}
		});
	}

	private void initListViewData() {
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts at page 1, so the response clears the list before it adds rows.
				mPage = 1;
				if (mCheckedKey.equals(SORT_KEY_PRICE)) {
					getBrandSales(mPage, PER_PAGE_SIZE, mCheckedKey,
							mPriceSortType, mBrandId, MainApplication.sMapX,
							MainApplication.sMapY);
				} else {
					getBrandSales(mPage, PER_PAGE_SIZE, mCheckedKey,
							mDistanceSortType, mBrandId,
							MainApplication.sMapX, MainApplication.sMapY);
				}

			}
			@Override
			public void onLoadMore() {
				// Load-more asks for mPage, which the last successful response has already moved
				// past the loaded page.
				if (mCheckedKey.equals(SORT_KEY_PRICE)) {
					getBrandSales(mPage, PER_PAGE_SIZE, mCheckedKey,
							mPriceSortType, mBrandId, MainApplication.sMapX,
							MainApplication.sMapY);
				} else {
					getBrandSales(mPage, PER_PAGE_SIZE, mCheckedKey,
							mDistanceSortType, mBrandId,
							MainApplication.sMapX, MainApplication.sMapY);
				}

			}
		});

		mListView.setPullRefreshEnable(true);
		// Load-more starts disabled; while it stays disabled, the adapter shows a bottom margin
		// under the last row.
		mListView.setPullLoadEnable(false);
		mBrandSales = new ArrayList<BrandSale>();
		mAdapter = new BrandSalesAdapter(BrandSalesActivity.this, mBrandSales,
				mListView);
		mListView.setAdapter(mAdapter);
	}

	private void startCountDown() {
		mCountDownThread = new CountDownThread() {
			@Override
			public void onRefresh() {
				// Called on each countdown tick; only the rows now on screen are redrawn.
				mAdapter.refreshTimeView();

			}
		};
		mCountDownThread.start();
	}

	private void stopCountDown() {
		// The null check covers a pause that comes before any onResume has created the thread.
		if (mCountDownThread != null)
			mCountDownThread.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume creates the thread; later resumes restart the one already kept.
		if (null != mCountDownThread) {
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

	private void getBrandSales(final int page, int per_page,
			String sortKey, String sortType, String brand_id, String mapx,
			String mapy) {
		String requestTag = "goods/brand_sale/get";
		// Cancelling by tag drops an older pending load, such as page 1 of the previous sort, so
		// it can't land after the new request.
		NetworkClient.getInstance(this).getRequestQueue()
				.cancelAll(requestTag);
		// Paging, sort, brand and location values go into the request together with the screen
		// width in pixels.
		BaseCustomRequest<JSONObject> request = RequestCreator.brandSales(
				page, per_page, CommonUtils.getScreenWidth(this), sortKey,
				sortType, brand_id, mapx, mapy,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							System.out.println("___价格地理位置__________" + response.toString());
							// Only a success status changes the list; any other status code leaves
							// the screen as it is.
							if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
								String data = response.getString("data");
								List<BrandSale> brandSales = new Gson()
										.fromJson(
												data,
												new TypeToken<List<BrandSale>>() {
												}.getType());
								// This checks the captured page argument, not mPage, so it tells
								// which page this response answers even if mPage has changed
								// since.
								if (page == 1) {
									// Clearing and notifying at once keeps the adapter from
									// showing rows of the previous sort or the previous refresh.
									mBrandSales.clear();
									mAdapter.notifyDataSetChanged();
									if (brandSales != null
											&& brandSales.size() > 0) {
										// The brand logo comes from the first item of page one.
										// The default drawable is shown while it loads and if it
										// fails.
										BrandSale bs = brandSales.get(0);
										if (!TextUtils.isEmpty(bs
												.getBd_logo())) {
											DisplayImageOptions options = new DisplayImageOptions.Builder()
													.cacheInMemory(true)
													.cacheOnDisk(true)
													.showImageOnLoading(
															R.drawable.icon_brand_logo_default)
													.showImageOnFail(
															R.drawable.icon_brand_logo_default)
													.build();
											ImageLoader.getInstance()
													.displayImage(
															bs.getBd_logo(),
															mIvLogo,
															options);
										}
									}
								}
								// A null parse result adds no rows, but mPage still advances
								// below.
								if (brandSales != null)
									mBrandSales.addAll(brandSales);
								mAdapter.notifyDataSetChanged();
								mPage++;
								mListView.stopLoadMore();
								mListView.stopRefresh();
								// Total list size decides between content and the empty tip. An
								// empty later page keeps the rows already shown visible.
								if (mBrandSales.size() > 0) {
									mLayoutEmpty.setVisibility(View.GONE);
									mLayoutContent.setVisibility(View.VISIBLE);
								} else {
									mLayoutEmpty
											.setVisibility(View.VISIBLE);
									mLayoutContent.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.e(this, error);
						// On a network error the refresh or load-more ends and the empty tip is shown
						// in place of the content; tapping it retries with the current mPage and sort.
						mListView.stopLoadMore();
						mListView.stopRefresh();
						mLayoutEmpty.setVisibility(View.VISIBLE);
						mLayoutContent.setVisibility(View.GONE);
					}
				});
		// Binding the request to the same tag used above is what lets the next call cancel it.
		request.init(this, requestTag);
		addRequest(request, true, true);
	}

	@Override
	protected String getCustomTitle() {
		return mTitle;
	}

	@Override
	protected void titleLeftButtonEvent() {
		finish();
	}

	@Override
	protected void titleRightButtonEvent() {

	}

	/**
	 * Rows come from the list passed in, which is mBrandSales. The adapter also reads the outer
	 * mCheckedKey to choose which shop fields each row shows.
	 */
	private class BrandSalesAdapter extends BaseAdapter {
		private Activity mContext;
		private List<BrandSale> mList;
		private Drawable mDrawableLeft;
		private XListView mListView;

		public BrandSalesAdapter(Activity context, List<BrandSale> list,
				XListView listview) {
			mList = list;
			mContext = context;
			mListView = listview;
			mDrawableLeft = mContext.getResources().getDrawable(
					R.drawable.icon_time);
			mDrawableLeft.setBounds(0, 0,
					mDrawableLeft.getIntrinsicWidth(),
					mDrawableLeft.getIntrinsicHeight());
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public BrandSale getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BrandSale item = mList.get(position);
			ViewHolder holder = new ViewHolder();
			// A view is inflated only when no recycled view is given; the holder is stored with
			// setTag and read back for recycled views.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_most_near, null);
				holder.tv_shop_name = (TextView) convertView
						.findViewById(R.id.tv_shop_name);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_discount = (TextView) convertView
						.findViewById(R.id.tv_discount);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_shop_distance = (TextView) convertView
						.findViewById(R.id.tv_shop_distance);
				holder.iv_bottom_margin = (ImageView) convertView
						.findViewById(R.id.iv_bottom_margin);
				holder.tv_sell_out = (TextView) convertView
						.findViewById(R.id.tv_sell_out);

				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imageView
						.getLayoutParams();
				// The image width is the screen width minus two dp_5 margins, and its height is
				// that width times Consts.LENGTH_WIDTH_RATIO. For example, a 1080 px screen with
				// dp_5 of 15 px gives 1050 px, and a ratio of 0.5 would give 525 px.
				int width = (int) (mContext.getResources().getDimension(R.dimen.dp_5) * 2);
				lp.width = CommonUtils.getScreenWidth(mContext) - width;
				lp.height = (int) (lp.width * Consts.LENGTH_WIDTH_RATIO);
				holder.imageView.setLayoutParams(lp);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImageLoader.getInstance().displayImage(item.getImg_url(),
					holder.imageView);
			// Stock is parsed from text. Zero shows the sold-out label; any other value hides it
			// with INVISIBLE, which keeps its space in the layout.
			if (Integer.valueOf(item.getStock()) == 0) {
				holder.tv_sell_out.setVisibility(View.VISIBLE);
			} else {
				holder.tv_sell_out.setVisibility(View.INVISIBLE);
			}
			// Price sort hides the shop name, and distance sort shows it as name(address).
			if (mCheckedKey.equals(SORT_KEY_PRICE)) {
				holder.tv_shop_name.setVisibility(View.GONE);
				holder.tv_shop_distance.setVisibility(View.GONE);
			} else {
				holder.tv_shop_name.setVisibility(View.VISIBLE);
				holder.tv_shop_name.setText(item.getSt_name() + "("
						+ item.getSt_address() + ")");
			}
			holder.tv_name.setText(item.getGoods_name());
			holder.tv_discount.setText(item.getDiscount() + "折");
			holder.tv_shop_distance.setVisibility(View.VISIBLE);
			holder.tv_shop_distance.setText("距您 " + item.getDistance());
			// The countdown text is built from is_start and time; refreshTimeView repeats this
			// same call on every tick.
			ViewUtils.setCountdownViewByTime(mContext, holder.tv_time,
					item.getIs_start(), item.getTime());
			// Only the last row can show the bottom margin, and only while load-more is disabled.
			if (position == getCount() - 1) {
				if (!mListView.isPullLoadEnable()) {
					holder.iv_bottom_margin.setVisibility(View.VISIBLE);
				} else {
					holder.iv_bottom_margin.setVisibility(View.GONE);
				}
			} else {
				holder.iv_bottom_margin.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * 刷新当前可见列表项的倒计时显示
		 */
		public void refreshTimeView() {
			// Visible child i stands for list position first + i, a position that counts header
			// rows.
			int firstVisibleIndex = mListView.getFirstVisiblePosition();
			int visibleCount = mListView.getChildCount();
			int headerViewCount = mListView.getHeaderViewsCount();
			for (int i = 0; i < visibleCount; i++) {
				int index = firstVisibleIndex + i;
				int itemCount = mListView.getAdapter().getCount()
						- mListView.getHeaderViewsCount()
						- mListView.getFooterViewsCount();
				// Skips header and footer positions. With one header and 10 items, positions 0 and
				// 11 are skipped and positions 1 to 10 are updated.
				if (index < headerViewCount
						|| index >= headerViewCount + itemCount) {
					continue;
				}
				// getItemAtPosition takes the same header-inclusive index, so no offset is
				// subtracted.
				BrandSale info = (BrandSale) mListView.getItemAtPosition(index);
				TextView tv = (TextView) mListView.getChildAt(i).findViewById(
						R.id.tv_time);
				// Until the list lays out new data, a child may still be the footer.
				if (tv == null) {
					continue;
				}
				ViewUtils.setCountdownViewByTime(mContext, tv,
						info.getIs_start(), info.getTime());
			}
		}

		private class ViewHolder {
			ImageView imageView, iv_bottom_margin;
			TextView tv_time, tv_discount, tv_name, tv_shop_name,
					tv_shop_distance, tv_sell_out;

		}

	}

	@Override
	public void onClick(View v) {
		// Tapping a header sets that sort to ascending, makes it the active key, restarts at page
		// one, fetches again and then recolours the headers.
		if (v == layoutPrice) {
			mPriceSortType = SORT_TYPE_ASC;
			tag = 1;
			mCheckedKey = SORT_KEY_PRICE;
			mPage = 1;
			getBrandSales(mPage, PER_PAGE_SIZE, mCheckedKey, mPriceSortType,
					mBrandId, MainApplication.sMapX, MainApplication.sMapY);
			updateViewBySortType(mCheckedKey, mPriceSortType,
					mDistanceSortType);
		} else if (v == layoutDistance) {
			mDistanceSortType = SORT_TYPE_ASC;
			tag = 2;
			mCheckedKey = SORT_KEY_DISTANCE;
			mPage = 1;
			getBrandSales(mPage, PER_PAGE_SIZE, mCheckedKey,
					mDistanceSortType, mBrandId, MainApplication.sMapX,
					MainApplication.sMapY);
			updateViewBySortType(mCheckedKey, mPriceSortType,
					mDistanceSortType);
		}
	}

	private void updateViewBySortType(String checkSortKey,
			String priceSortType, String distanceSortType) {
		// The active sort's header text is white and the other header's text is gray.
		if (checkSortKey.equals(SORT_KEY_PRICE)) {
			tvPrice.setTextColor(getResources().getColor(R.color.white_f4f1f2));
			tvDistance.setTextColor(getResources().getColor(R.color.gray_a1a1a1));
		} else {
			tvDistance.setTextColor(getResources().getColor(R.color.white_f4f1f2));
			tvPrice.setTextColor(getResources().getColor(R.color.gray_a1a1a1));
		}

	}
}
