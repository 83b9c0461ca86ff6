/*
 * Shows a paged list of sale goods for one category, with a hidden side list for switching to its
 * subcategories. onCreateView reads the category id and title from the arguments and wires the
 * title bar, the XListView and its back-to-top button. initCategoryView then seeds the side list
 * with an "全部" entry for that id and loads page 1, while getGoodsCategory appends the
 * subcategories fetched from the server. getCategorySales is the one loader behind the first load,
 * pull refresh, load more, empty-tip tap and category switch, and mPage and mGoodsCategory hold
 * the paging position and current category between those calls. A countdown thread redraws the
 * adapter's time views from onResume until onPause, and a floating child fragment lives from
 * onActivityCreated to onDestroyView.
 */
package com.android.xwtech.o2o.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.activity.GoodsDetailsActivity;
import com.android.xwtech.o2o.activity.MainActivity;
import com.android.xwtech.o2o.adapter.CategorySalesListAdapter;
import com.android.xwtech.o2o.model.CategorySale;
import com.android.xwtech.o2o.model.GoodsCategory;
import com.android.xwtech.o2o.timer.CountDownThread;
import com.android.xwtech.o2o.utils.CommonUtils;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.android.xwtech.o2o.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: CategorySalesFragment
 * @Description: 分类特卖
 */
@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
public class CategorySalesFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {

    // Tag that pairs showLoadingDialog with dismissLoadingDialog for the sales request.
    private static final String REQUEST_TAG_SALES = "category_sales";

    // Rows asked for per page; a page shorter than this is taken as the last one, which turns load
    // more off.
    private static final int PER_PAGE_SIZE = 10;

    // Argument keys the caller must set; onCreateView reads both through getArguments(), so the
    // fragment needs an arguments bundle.
    public static final String BUNDLE_KEY_CAT_ID = "cat_id";
    public static final String BUNDLE_KEY_TITLE = "title";

    private MainActivity mActivity;
    private FloatingWindowFragment fragment_float;
    private String mCatId;
    private String mTitle;
    private Button mBtnTitleLeft;
    private TextView mTvTitle;
    private Button mBtnTop;
    private XListView mLvSales;
    private CategorySalesListAdapter mSalesAdapter;
    private List<CategorySale> mSales;
    private View mLayoutEmpty;

    private CountDownThread mCountDownThread;
    // Next page to request: reset to 1 on refresh, retry or category switch, and raised only after
    // a full page arrives.
    private int mPage = 1;
    // Y of the last ACTION_DOWN on the list.
    private float mStartY = 0.0f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Becomes the id of the "全部" entry, the parent id for the subcategory request and the
            // id used by the empty-tip reload.
            mCatId = getArguments().getString(BUNDLE_KEY_CAT_ID);
            mTitle = getArguments().getString(BUNDLE_KEY_TITLE);

            View convertView = inflater.inflate(R.layout.fragment_category_sales, null);

            mBtnTop = (Button) convertView.findViewById(R.id.btn_top);
            mBtnTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLvSales.setSelection(0);
                }
            });

            mLayoutEmpty = convertView.findViewById(R.id.layout_empty_tip);
            // Tapping the empty tip goes to onClick, which reloads page 1 of mCatId.
            mLayoutEmpty.setOnClickListener(CategorySalesFragment.this);

            // 更新标题显示。
            mBtnTitleLeft = (Button) convertView.findViewById(R.id.btn_title_left);
            mBtnTitleLeft.setOnClickListener(this);

            mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mTvTitle.setText(mTitle);
            mTvTitle.setOnClickListener(this);

            mLvSales = (XListView) convertView.findViewById(R.id.listView);
            mLvSales.setXListViewListener(this);
            // Pull refresh starts on; load more stays off until a full page shows there may be
            // more.
            mLvSales.setPullRefreshEnable(true);
            mLvSales.setPullLoadEnable(false);
            mSales = new ArrayList<CategorySale>();
            // The adapter gets the same mSales list, so the response code fills that list and then
            // calls notifyDataSetChanged.
            mSalesAdapter = new CategorySalesListAdapter(getActivity(), mSales, mLvSales);
            mLvSales.setAdapter(mSalesAdapter);
            // Only records the touch-down Y; returning false leaves every event to the list, so
            // scrolling and pull refresh keep working.
            mLvSales.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    float currentY = event.getY();
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStartY = currentY;
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float offset = currentY - mStartY;
                        break;
                    }
                    return false;
                }
            });
            
            mLvSales.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    
                    CategorySale item = (CategorySale) mLvSales.getItemAtPosition(position);
                    // A null item is skipped; otherwise its goods id opens GoodsDetailsActivity
                    // under the "goods_id" extra.
                    if (item != null) {
                        
                        Intent intentDetails = new Intent(getActivity(),GoodsDetailsActivity.class);
                        intentDetails.putExtra("goods_id",item.getGoods_id());
                        
                        startActivity(intentDetails);
                    }

                }
            }); 
            
            mLvSales.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {

                    // The top button shows once the first visible row is past index 5:
                    // firstVisibleItem 6 shows it, 5 or less hides it; its click selects row 0.
                    if(firstVisibleItem > 5) {
                        mBtnTop.setVisibility(View.VISIBLE);
                    } else {
                        mBtnTop.setVisibility(View.GONE);
                    }

                }
            });

            // Must run before getGoodsCategory, because it creates mCategories and
            // mCategoryAdapter, which the category response appends to and refreshes.
            initCategoryView(convertView);

            getGoodsCategory(mCatId);

            return convertView;

    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each time the activity is created a new floating fragment is added to the child manager
        // in R.id.layout_floating; onDestroyView removes it.
        fragment_float = new FloatingWindowFragment();
        getChildFragmentManager().beginTransaction().add(R.id.layout_floating, fragment_float,"category").commit();
    }
    

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(fragment_float != null) {
             // commitAllowingStateLoss lets the removal go through even after the state has been
             // saved, where commit would throw.
             getChildFragmentManager().beginTransaction().remove(fragment_float).commitAllowingStateLoss();
        }
    }
    
    // Builds the side list with one "全部" entry carrying mCatId, highlights it, applies the current
    // hidden state and requests page 1 for it; subcategories are appended later by
    // getGoodsCategory.
    private void initCategoryView(View convertView) {
        
        mLvCategory = (ListView) convertView.findViewById(R.id.lv_category);
        mCategories = new ArrayList<GoodsCategory>();
        final GoodsCategory category = new GoodsCategory();
        category.setGc_id(mCatId);
        category.setGc_name("全部");
        mCategories.add(category);

        mCategoryAdapter = new CategoryAdapter(getActivity(), mCategories);
        mLvCategory.setAdapter(mCategoryAdapter);
        mCategoryAdapter.setSelectedPosition(0);
        mLvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                mCategoryAdapter.setSelectedPosition(position);
                mCategoryAdapter.notifyDataSetChanged();

                updateCategoryView(false);

                GoodsCategory gc = (GoodsCategory) parent.getItemAtPosition(position);
                // Makes the tapped category current so pull refresh and load more follow it,
                // starting again at page 1 so the old rows are cleared on success.
                mGoodsCategory = gc;
                mPage = 1;
                getCategorySales(mPage, CommonUtils.getScreenWidth(getActivity()), gc.getGc_id());

            }
        });

        // isCategoryViewShowing is still false here, so the panel starts hidden with the down
        // arrow.
        updateCategoryView(isCategoryViewShowing);
        mGoodsCategory = mCategories.get(0);
        getCategorySales(mPage, CommonUtils.getScreenWidth(getActivity()), mGoodsCategory.getGc_id());

    }

    @Override
    public void onClick(View v) {
        if (v == mBtnTitleLeft) {
            getActivity().finish();
        } else if (v == mTvTitle) {
            // Each title tap flips the panel between shown and hidden.
            updateCategoryView(isCategoryViewShowing ? false : true);
        } else  if (v == mLayoutEmpty) {
            mPage = 1;
            // Reloads with mCatId, the argument id, rather than mGoodsCategory; page resets to 1
            // so the list is replaced on success.
            getCategorySales(mPage, CommonUtils.getScreenWidth(getActivity()), mCatId);
        }
    }

    private void startCountDown() {
        // On each tick the thread's onRefresh redraws the adapter's time views, so they change
        // without a reload.
        mCountDownThread = new CountDownThread() {
            @Override
            public void onRefresh() {
                mSalesAdapter.refreshTimeView();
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

        // After a pause the same thread object is started again; only the first resume creates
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

    private void getGoodsCategory(String cat_id) {
        final Request<JSONObject> request = RequestCreator.goodsCategory(cat_id,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject result) {
                        try {

                            // Only a success status appends; any other status, a parse error or a
                            // network error leaves the list with "全部" and any items added earlier.
                            if(result.getInt("status_code")==StatusCode.STATUS_CODE_SUCCESS)
                            {
                                Gson gson = new Gson();

                                List<GoodsCategory> categorys = gson.fromJson(result.getString("data")
                                        , new TypeToken<List<GoodsCategory>>(){}.getType());

                                // Appended after "全部", so position 0 stays the whole-category
                                // entry.
                                mCategories.addAll(categorys);
                                mCategoryAdapter.notifyDataSetChanged();
                            }

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        NetworkClient.getInstance(getActivity()).getRequestQueue().add(request);
    }

    private void getCategorySales(final int page, int size,String cat_id) {

        // The tip is hidden while loading and shown again by the response only if the list ends up
        // empty.
        mLayoutEmpty.setVisibility(View.GONE);
        showLoadingDialog(REQUEST_TAG_SALES, false);

        // Sends the page number, page size 10, the screen width passed in by the caller and the
        // category id.
        final Request<JSONObject> request = RequestCreator.goodsCategorySales(page, PER_PAGE_SIZE,size,cat_id,
                new Response.Listener<JSONObject>() {


                    @Override
                    public void onResponse(JSONObject result) {
                        // Dismissed before parsing so the dialog closes whatever the status.
                        dismissLoadingDialog(REQUEST_TAG_SALES);
                        System.out.println("分类列表返回的数据——————————————>>>>"+result.toString());
                        try {
                            if(result.getInt("status_code")==StatusCode.STATUS_CODE_SUCCESS)
                            {
                                // Page 1 replaces the list and later pages append; page is the
                                // final parameter captured for this request, not the current
                                // mPage.
                                if (page == 1) {
                                    mSales.clear();
                                    mLvSales.setRefreshTime("刚刚");
                                }

                                Gson gson  = new Gson();
                                // 商品分类特卖列表。
                                List<CategorySale> sales = gson.fromJson(result.getString("data"), new TypeToken<List<CategorySale>>(){}.getType());
                                mSales.addAll(sales);
                                mSalesAdapter.notifyDataSetChanged();

                                // An empty result also turns pull refresh off, leaving the tip as
                                // the way to reload.
                                if (mSales.isEmpty()) {
                                    mLayoutEmpty.setVisibility(View.VISIBLE);
                                    mLvSales.setPullRefreshEnable(false);
                                } else {
                                    mLayoutEmpty.setVisibility(View.GONE);
                                    mLvSales.setPullRefreshEnable(true);
                                }

                                // Example: page 1 returns 10 rows, so load more turns on and mPage
                                // becomes 2; page 2 returns 4, so load more turns off and mPage
                                // stays 2. A last page of exactly 10 rows leaves load more on, and
                                // the next request returns 0 rows.
                                if (sales.size() < PER_PAGE_SIZE) {
                                    mLvSales.setPullLoadEnable(false);
                                } else {
                                    mLvSales.setPullLoadEnable(true);
                                    mPage++;
                                }

                                // Both indicators are stopped whichever gesture started the
                                // request.
                                mLvSales.stopRefresh();
                                mLvSales.stopLoadMore();


                            } else {
                                // On a failure status the rows already shown stay and mPage is
                                // unchanged.
                                if (mSales.isEmpty()) {
                                    mLayoutEmpty.setVisibility(View.VISIBLE);
                                }
                                mLvSales.stopRefresh();
                                mLvSales.stopLoadMore();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e(this, error);
                        // On a network error the list and mPage stay as they were; an empty list
                        // shows the tip, whose tap retries.
                        dismissLoadingDialog(REQUEST_TAG_SALES);
                        if (mSales.isEmpty()) {
                            mLayoutEmpty.setVisibility(View.VISIBLE);
                        }
                        mLvSales.stopRefresh();
                        mLvSales.stopLoadMore();
                        ToastUtils.showToast(mLvSales.getContext(), "网络请求失败，请检查网络是否连接");
                    }
                });
        NetworkClient.getInstance(getActivity()).getRequestQueue().add(request);
    }

    // 商品分类界面显隐处理。
    private ListView mLvCategory;
    // Position 0 is always the "全部" entry for mCatId; subcategories from the server follow it.
    private List<GoodsCategory> mCategories;
    private CategoryAdapter mCategoryAdapter;
    // Category whose sales are listed; onRefresh and onLoadMore read its id, so it must be set
    // before either gesture, which initCategoryView does.
    private GoodsCategory mGoodsCategory;
    private boolean isCategoryViewShowing = false;
    private void updateCategoryView(boolean show) {

        Drawable upDrawable = getResources().getDrawable(R.drawable.icon_category_arrow_up);
        // setCompoundDrawables draws nothing without bounds, so both arrows get the up arrow's
        // intrinsic size.
        upDrawable.setBounds(0, 0, upDrawable.getIntrinsicWidth(), upDrawable.getIntrinsicHeight());
        Drawable downDrawable = getResources().getDrawable(R.drawable.icon_category_arrow_down);
        downDrawable.setBounds(0, 0, upDrawable.getIntrinsicWidth(), upDrawable.getIntrinsicHeight());

        isCategoryViewShowing = show;
        if (isCategoryViewShowing) {
            mLvCategory.setVisibility(View.VISIBLE);
            mTvTitle.setCompoundDrawables(null, null, upDrawable, null);
        } else {
            // INVISIBLE keeps the panel's layout space, unlike GONE.
            mLvCategory.setVisibility(View.INVISIBLE);
            mTvTitle.setCompoundDrawables(null, null, downDrawable, null);
        }
    }


    //下拉刷新
    @Override
    public void onRefresh() {
        // Pull refresh starts over at page 1 of the current category, replacing the list on
        // success.
        mPage = 1;
        getCategorySales(mPage, CommonUtils.getScreenWidth(getActivity()), mGoodsCategory.getGc_id());
    }

    //加载更多
    @Override
    public void onLoadMore() {
        // Requests mPage as left by the last full page.
        getCategorySales(mPage, CommonUtils.getScreenWidth(getActivity()), mGoodsCategory.getGc_id());
    }

    // Adapter for the side list; it holds the fragment's own mCategories list and highlights one
    // row by position.
    class CategoryAdapter extends BaseAdapter {

        private List<GoodsCategory> mList;
        private Context mContext;
        /**
         * -1 highlights no row until setSelectedPosition is called.
         */
        private int mSelectedPosition = -1;

        public CategoryAdapter(Context context, List<GoodsCategory> list) {
            mList = list;
            mContext = context;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            final GoodsCategory category = mList.get(position);
            // Reused rows only have their TextView looked up again, not reinflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_category, null);
                tv = (TextView) convertView.findViewById(R.id.tv_categroy_name);
            } else {
                tv = (TextView) convertView.findViewById(R.id.tv_categroy_name);
            }

            tv.setText(category.getGc_name());
            // The selected row gets a red background and white text, the rest the selector
            // background and dark text; both branches set every colour because rows are reused.
            if (mSelectedPosition == position) {
                convertView.setBackgroundColor(CategorySalesFragment.this.getResources()
                        .getColor(R.color.red_f12e7f));
                tv.setTextColor(CategorySalesFragment.this.getResources()
                        .getColor(R.color.white_f4f1f2));
            } else {
                convertView.setBackgroundResource(R.drawable.bg_category_item_selector);
                tv.setTextColor(CategorySalesFragment.this.getResources()
                        .getColor(R.color.text_black_535353));
            }
            return convertView;
        }

        public void setSelectedPosition(int selectedPosition) {
            mSelectedPosition = selectedPosition;
        }

    }

}
