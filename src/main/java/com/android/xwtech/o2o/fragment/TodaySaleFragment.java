/*
 * Builds the "today's sales" tab: a paged XListView of sale items with three header views, which
 * are an auto-scrolling promotion banner with indicator dots, a menu row (sign-in, card purchase,
 * point gifts) and an update strip. onCreateView calls initView to wire the headers, adapters and
 * listeners, then autoLoadData sends two independent requests. The banner response fills the list
 * shared with the pager adapter, creates one dot per banner and starts auto-scroll. The list
 * response replaces or appends sales and advances mPage only when a full page arrives, and
 * pull-to-refresh and load-more reuse that counter. While the fragment is resumed, a
 * CountDownThread repeatedly asks the list adapter to refresh its time views.
 */
package com.android.xwtech.o2o.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.Consts;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.activity.GoodsDetailsActivity;
import com.android.xwtech.o2o.activity.LoginActivity;
import com.android.xwtech.o2o.activity.WebNoTitleActivity;
import com.android.xwtech.o2o.activity.WebViewActivity;
import com.android.xwtech.o2o.activity.WeiCardBuyActivity;
import com.android.xwtech.o2o.adapter.ExtentionActivitiesPagerAdapter;
import com.android.xwtech.o2o.adapter.TodaySalesListAdapter;
import com.android.xwtech.o2o.imageloader.DisplayOpitionFactory;
import com.android.xwtech.o2o.model.ExtensionActivity;
import com.android.xwtech.o2o.model.TodaySale;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.timer.CountDownThread;
import com.android.xwtech.o2o.utils.CommonUtils;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.volley.JsonResponse;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.android.xwtech.o2o.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 今日特卖
 */
public class TodaySaleFragment extends Fragment implements XListView.IXListViewListener {

    /**
     * Banner image views, shared with the pager adapter. New items appear only after
     * notifyDataSetChanged.
     */
    private List<ImageView> mExtensionActivities = new ArrayList<ImageView>();
    /**
     * Backing list for mTodaySaleAdapter. A page-1 response clears it and later pages append to
     * it.
     */
    private List<TodaySale> mTodaySales = new ArrayList<TodaySale>();
    private XListView mLvTodaySale;
    private AutoScrollViewPager mViewPage;
    private LinearLayout mLayoutIndicator;
    private TodaySalesListAdapter mTodaySaleAdapter;
    /**
     * Indicator dots, one per banner. initIndicator builds them and onPageSelected reads them.
     */
    private ImageView[] mImageViews;
    private ExtentionActivitiesPagerAdapter mImageAdapter;
    private Button mBtnTop;

    /**
     * Created on the first onResume, restarted on later resumes and stopped in onPause.
     */
    private CountDownThread mCountDownThread;

    private View mSignView;
    private View headTitle;
    private View headerTen;
    private View mCardView;
    private View mPointView;

    private float mStartY = 0;
    private float mLastY = 0;
    private float mLastDeltaY;
    /**
     * Request code used when the sign-in or gift row sends a logged-out user to LoginActivity.
     */
    public static final int REQUEST_CODE_LOGIN = 1001;

    private View textEntryView;

    private FloatingWindowFragment fragment_float;

    /**
     * Items requested per page. A response with exactly this many items means another page may
     * exist.
     */
    public static final int mPageSize = 5;
    /**
     * Next 1-based page to request. Refresh resets it to 1, and only a full page increments it.
     */
    private int mPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(this, "onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i(this, "onCreateView()");
        View view = inflater.inflate(R.layout.fragment_today_sale, container, false);
        initView(view);
        // Data is requested every time the view is created.
        autoLoadData();
        return view;
    }

    private void initView(View view) {
        //浮动窗口
        fragment_float = new FloatingWindowFragment();
        // replace swaps out any fragment already in R.id.layout_floating, so a recreated view does
        // not stack a second floating window.
        this.getChildFragmentManager().beginTransaction().replace(R.id.layout_floating, fragment_float, "Today").commit();

        mBtnTop = (Button) view.findViewById(R.id.btn_top);
        mBtnTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Position 0 is the banner header, so this jumps to the very top, above the sale
                // items.
                mLvTodaySale.setSelection(0);
            }
        });

        View pagerHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_today_sales_header_view,
                null);

        mViewPage = (AutoScrollViewPager) pagerHeaderView.findViewById(R.id.autoScrollViewPager);
        mLayoutIndicator = (LinearLayout) pagerHeaderView.findViewById(R.id.layout_indicator);
        // Must run before autoLoadData, because the banner response uses mImageAdapter, which is
        // created there.
        setViewPagerProperty();

        mLvTodaySale = (XListView) view.findViewById(R.id.listView);
        mLvTodaySale.setHeaderDividersEnabled(false);
        mLvTodaySale.setFooterDividersEnabled(false);

        mLvTodaySale.setXListViewListener(this);
        mLvTodaySale.setPullRefreshEnable(true);
        // Load-more stays off until a response returns a full page.
        mLvTodaySale.setPullLoadEnable(false);

        mLvTodaySale.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float y = event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStartY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        float mDeltaYSum = y - mStartY;
                        break;
                }
                // Returning false leaves the touch to XListView's own pull handling.
                return false;
            }
        });

        // Headers are added in the order banner, menu, update strip. That order sets the offset
        // used by the item click handler below.
        mLvTodaySale.addHeaderView(pagerHeaderView, null, true);

        headerTen = LayoutInflater.from(getActivity()).inflate(R.layout.layout_everyday_update, null);

        headTitle = LayoutInflater.from(getActivity()).inflate(R.layout.layout_mian_menu, null);

        mLvTodaySale.addHeaderView(headTitle, null, true);

        mLvTodaySale.addHeaderView(headerTen, null, true);

        mSignView = headTitle.findViewById(R.id.rel_sign);
        mCardView = headTitle.findViewById(R.id.rel_weicard);
        mPointView = headTitle.findViewById(R.id.rel_point_gift);

        //签到
        mSignView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo user = MainApplication.getInstance().getUserinfo();

                // A logged-out user is sent to login. A logged-in user gets the sign-in page with
                // their user id appended as a path segment, shown without a title bar.
                if (user == null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    TodaySaleFragment.this.startActivityForResult(intent, REQUEST_CODE_LOGIN);
                } else {
                    String signUrl = "http://api.shop.example/point/sign" + "/" + user.getU_id();
                    Intent intentSign = new Intent(getActivity(), WebNoTitleActivity.class);
                    intentSign.putExtra("url", signUrl);
                    startActivity(intentSign);
                }
            }
        });

        //购买wi卡
        mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WeiCardBuyActivity.class);
                startActivity(intent);
            }
        });

        //积分礼品
        mPointView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo user = MainApplication.getInstance().getUserinfo();

                // Same login gate as the sign-in row, opening the gifts page for this user id.
                if (user == null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    TodaySaleFragment.this.startActivityForResult(intent, REQUEST_CODE_LOGIN);
                } else {
                    String giftsUrl = "http://api.shop.example/point/gifts" + "/" + user.getU_id();
                    Intent intentGifts = new Intent(getActivity(), WebNoTitleActivity.class);
                    intentGifts.putExtra("url", giftsUrl);
                    startActivity(intentGifts);

                }
            }
        });

        mTodaySaleAdapter = new TodaySalesListAdapter(getActivity(), mTodaySales, mLvTodaySale);
        mLvTodaySale.setAdapter(mTodaySaleAdapter);
        mLvTodaySale.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mLvTodaySale.getHeaderViewsCount()) {
                    // Clicks on header views are ignored. For example, if getHeaderViewsCount
                    // returns 3, position 5 opens mTodaySales item 2.
                    TodaySale sale = mTodaySales.get(position - mLvTodaySale.getHeaderViewsCount());// 减去HeadView的个数

                    Intent intent = new Intent(getActivity(), GoodsDetailsActivity.class);
                    intent.putExtra("goods_id", sale.getGoods_id());
                    startActivity(intent);

                }

            }
        });

        mLvTodaySale.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts header views too. For example, 6 shows the back-to-top
                // button and 5 hides it.
                if (firstVisibleItem > 5)
                    mBtnTop.setVisibility(View.VISIBLE);
                else
                    mBtnTop.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressWarnings("deprecation")
    private void setViewPagerProperty() {
        // 整个活动的宽度
        int width = CommonUtils.getScreenWidth(getActivity());
        // The cast requires the pager's parent in the header layout to be a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mViewPage.getLayoutParams();
        lp.width = width;
        // Height follows screen width. If the ratio were 0.5, a 1080 px width would give a 540 px
        // banner.
        lp.height = (int) (width * Consts.LENGTH_WIDTH_RADIO_ACTIVITY);
        mViewPage.setLayoutParams(lp);

        // A rebuilt view starts without the old pager's banners; the reload adds them anew.
        mExtensionActivities.clear();
        mImageAdapter = new ExtentionActivitiesPagerAdapter(getActivity(), mExtensionActivities);
        mViewPage.setAdapter(mImageAdapter);
        // Auto-scroll moves to the next page every 3000 ms once startAutoScroll is called.
        mViewPage.setInterval(3000);
        mViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Highlights the dot whose index equals the selected page and resets all the
                // others.
                for (int i = 0; i < mImageViews.length; i++) {
                    if (i == position) {
                        mImageViews[i].setBackgroundResource(R.drawable.page_indicator_solid_focus);
                    } else {
                        mImageViews[i].setBackgroundResource(R.drawable.page_indicator_solid);
                    }
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initIndicator(int length) {
        // An offscreen limit equal to the banner count keeps every banner page alive instead of
        // re-creating it.
        mViewPage.setOffscreenPageLimit(length);
        mImageViews = new ImageView[length];

        for (int i = 0; i < length; i++) {
            ImageView imageView = new ImageView(getActivity());

            LinearLayout.LayoutParams para;
            para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 10 px left margin spaces consecutive dots; setMargins takes pixels.
            para.setMargins(10, 0, 0, 0);

            imageView.setLayoutParams(para);

            mImageViews[i] = imageView;
            // The first dot starts highlighted to match the pager's initial page 0.
            if (i == 0) {
                mImageViews[i].setBackgroundResource(R.drawable.page_indicator_solid_focus);
            } else {
                mImageViews[i].setBackgroundResource(R.drawable.page_indicator_solid);
            }

            mLayoutIndicator.addView(mImageViews[i]);
        }
    }

    /**
     * 推广活动
     */
    private void extensionActivities(int width) {
        Request<JSONObject> request = RequestCreator.extensionActivities(width, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
                        // Throws JSONException if "data" is not an array, so nothing below runs in
                        // that case.
                        response.getJSONArray("data");

                        Type type = new TypeToken<List<ExtensionActivity>>() {
                        }.getType();
                        Gson gson = new Gson();
                        List<ExtensionActivity> activities = gson.fromJson(response.getString("data"), type);
                        // All views are built first and then added to the shared list in one step
                        // before the adapter is notified.
                        List<ImageView> temp = new ArrayList<ImageView>();
                        for (int i = 0; i < activities.size(); i++) {
                            // Final so each click listener captures its own banner's target URL.
                            final ExtensionActivity activity = activities.get(i);
                            ImageView imageView = new ImageView(getActivity());

                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            ImageLoader.getInstance().displayImage(activity.getSl_file(), imageView, DisplayOpitionFactory.sDisplayOptionOfActivity);
                            imageView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent it = new Intent(getActivity(), WebViewActivity.class);
                                    it.putExtra("title", "活动详情");
                                    it.putExtra("url", activity.getSl_url());
                                    getActivity().startActivity(it);
                                }
                            });
                            temp.add(imageView);
                        }
                        mExtensionActivities.addAll(temp);
                        mImageAdapter.notifyDataSetChanged();
                        // 初始化圆点
                        initIndicator(mExtensionActivities.size());
                        // Auto-scroll starts only after banners exist.
                        mViewPage.startAutoScroll();
                        Logger.i(TodaySaleFragment.class, "推广活动：" + activities.size());
                    }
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

        // Each attempt has a 3000 ms timeout and one retry is allowed. With a backoff multiplier
        // of 1.0 the retry also waits 3000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        // The tag lets onDestroy's cancelAll(this) drop this request.
        request.setTag(this);

        NetworkClient.getInstance(getActivity()).getRequestQueue().add(request);

    }

    /**
     * 今日特卖列表
     */
    private void todaySalesList(final int page, int per_page, int width) {
        Request<JsonResponse> request = RequestCreator.todaySalesList(page, per_page, width, new Response.Listener<JsonResponse>() {

            @Override
            public void onResponse(JsonResponse response) {
                if (response.isSuccess()) {
                    // Page 1 (initial load or refresh) replaces the list, and later pages append
                    // to it.
                    if (page == 1) {
                        mTodaySales.clear();
                    }
                    Gson gson = new Gson();
                    List<TodaySale> sales = gson.fromJson(response.getData(), new TypeToken<List<TodaySale>>() {
                    }.getType());
                    mTodaySales.addAll(sales);
                    mTodaySaleAdapter.notifyDataSetChanged();
                    Logger.i(TodaySaleFragment.class, "今日特卖列表：" + sales.size());
                    // For example, 5 items turns load-more on and moves mPage from 1 to 2. 3 items
                    // turns it off and leaves mPage unchanged.
                    if (sales.size() == mPageSize) {
                        mLvTodaySale.setPullLoadEnable(true);
                        mPage++;
                    } else {
                        mLvTodaySale.setPullLoadEnable(false);
                    }

                    // Both indicators are stopped because the callback cannot tell whether a
                    // refresh or a load-more started the request.
                    mLvTodaySale.stopRefresh();
                    mLvTodaySale.stopLoadMore();
                } else {
                    mLvTodaySale.stopRefresh();
                    mLvTodaySale.stopLoadMore();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(this, error.toString());
                mLvTodaySale.stopRefresh();
                mLvTodaySale.stopLoadMore();
                // The application context is used for the toast.
                ToastUtils.showToast(MainApplication.getInstance(), "网络请求失败，请检查网络是否连接");
            }
        });
        NetworkClient.getInstance(getActivity()).getRequestQueue().add(request);
    }

    private void autoLoadData() {
        // 推广活动
        extensionActivities(CommonUtils.getScreenWidth(getActivity()));
        // 今日特卖列表
        todaySalesList(mPage, mPageSize, CommonUtils.getScreenWidth(getActivity()));
    }

    private void startCountDown() {
        // Each tick calls the adapter's refreshTimeView.
        mCountDownThread = new CountDownThread() {
            @Override
            public void onRefresh() {
                mTodaySaleAdapter.refreshTimeView();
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

        // The existing thread is restarted rather than replaced. Only the first resume creates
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.i(this, "setUserVisibleHint() : " + isVisibleToUser);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.i(this, "onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every queued request tagged with this fragment.
        NetworkClient.getInstance(getActivity()).getRequestQueue().cancelAll(this);
        Logger.i(this, "onDestroy()");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.i(this, "onSaveInstanceState");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logger.i(this, "onViewStateRestored");
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the response clear the old items.
        mPage = 1;
        todaySalesList(mPage, mPageSize, CommonUtils.getScreenWidth(getActivity()));
    }

    @Override
    public void onLoadMore() {
        // Requests mPage, which the last full-page response has already advanced to the next page.
        todaySalesList(mPage, mPageSize, CommonUtils.getScreenWidth(getActivity()));
    }
}
