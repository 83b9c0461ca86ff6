/*
 * Shows the current user's orders in a paged pull-to-refresh list that is loaded from the server
 * one page at a time. Creation, pull-to-refresh, tapping the empty-state image and load-more all
 * call getOrderList. Its response appends the parsed page to the shared mAllOrderList, and mPage
 * advances only when a full page of 10 arrives. Refresh and the image tap reset mPage to 1, and
 * refresh also clears the list first. Tapping a row opens OrderDetailsActivity with that order's
 * id and pay status.
 */
package com.android.xwtech.o2o.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.adapter.AllOrderListAdapter;
import com.android.xwtech.o2o.model.AllOrder;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.utils.ToastUtils;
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

public class AllOrderActivity extends BaseTitleActivity implements XListView.IXListViewListener {

    /**
     * Passed as the status argument of every order-list request made here.
     */
    private static final int ORDER_STATUS_ALL = 0;

    private AllOrderListAdapter mAllOrderListAdapter;
    private XListView mAllOrderListView;
    private ImageView mNoOrderImageView;
    private TextView mTextView;
    private List<AllOrder> mAllOrderList = new ArrayList<AllOrder>();
    /**
     * The next page to request, counted from 1; it advances only after a response returns exactly
     * 10 orders.
     */
    private int mPage = 1;
    private final static String DIALOG_TAG_ORDER = "dialog_order";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_order);
        init();
        UserInfo userInfo = MainApplication.getInstance().getUserinfo();
        getOrderList(userInfo.getU_id(),mPage);
    }

    private void init() {
        initTitleBar(null, R.drawable.btn_back_selector,null, BaseTitleActivity.NO_RES_ID);
        mAllOrderListAdapter = new AllOrderListAdapter(getApplicationContext(),mAllOrderList);
        mAllOrderListView = (XListView) findViewById(R.id.all_order_listview);
        mAllOrderListView.setXListViewListener(this);
        mAllOrderListView.setPullRefreshEnable(true);
        // Load-more stays off until a response returns a full page.
        mAllOrderListView.setPullLoadEnable(false);

        mAllOrderListView.setAdapter(mAllOrderListAdapter);
        mAllOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is ignored, and the data index subtracts the header count, e.g. with
                // one header, position 3 reads mAllOrderList index 2.
                if (position != 0){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    AllOrder order = mAllOrderList.get(position - mAllOrderListView.getHeaderViewsCount());
                    bundle.putString("order_id", order.getOrder_id());
                    bundle.putString("pay_status", order.getPay_status());
                    intent.putExtras(bundle);
                    intent.setClass(AllOrderActivity.this, OrderDetailsActivity.class);
                    startActivity(intent);
                }
            }
        });
        mNoOrderImageView = (ImageView)findViewById(R.id.no_order_imageview);
        mTextView = (TextView)findViewById(R.id.textview);
        // Both stay hidden until a successful response leaves the whole list empty.
        mNoOrderImageView.setVisibility(View.GONE);
        mTextView.setVisibility(View.GONE);
        mNoOrderImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts paging at page 1 for the current user.
                mPage = 1;
                UserInfo userInfo = MainApplication.getInstance().getUserinfo();
                getOrderList(userInfo.getU_id(),mPage);
            }
        });
    }

    private void getOrderList(int u_id, int page){
        BaseCustomRequest<JSONObject> orderListRequest = RequestCreator.getOrderList(u_id, page, ORDER_STATUS_ALL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
                        // The result is unused, but getJSONArray throws JSONException when data is
                        // absent or not an array, which sends control to the catch before any list
                        // change.
                        response.getJSONArray("data");
                        Type type = new TypeToken<List<AllOrder>>(){}.getType();
                        List<AllOrder> orderlists = new Gson().fromJson(response.getString("data"), type);
                        // A page of exactly 10 is taken to mean more may follow: e.g. page 1
                        // returning 10 enables load-more and sets mPage to 2, while 7 disables
                        // load-more and leaves mPage alone.
                        if (orderlists.size() == 10){
                            mAllOrderListView.setPullLoadEnable(true);
                            mPage ++;
                        }else{
                            mAllOrderListView.setPullLoadEnable(false);
                        }
                        mAllOrderList.addAll(orderlists);
                        mAllOrderListAdapter.notifyDataSetChanged();
                        // The empty state depends on the accumulated list, not just this page.
                        if (mAllOrderList.size() == 0){
                            mNoOrderImageView.setVisibility(View.VISIBLE);
                            mTextView.setVisibility(View.VISIBLE);
                        }else{
                            mNoOrderImageView.setVisibility(View.GONE);
                            mTextView.setVisibility(View.GONE);
                        }
                        // Calling both ends whichever indicator, refresh or load-more, started
                        // this request.
                        mAllOrderListView.stopLoadMore();
                        mAllOrderListView.stopRefresh();
                    } else {
                        // A non-success status leaves the list and mPage unchanged and only stops
                        // the indicators.
                        mAllOrderListView.stopLoadMore();
                        mAllOrderListView.stopRefresh();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mAllOrderListView.stopLoadMore();
                mAllOrderListView.stopRefresh();
                ToastUtils.showToast(getApplicationContext(), "网络请求失败，请检查网络是否连接");
            }
        });
        // BaseActivity uses this tag both to find the loading dialog fragment and as the request's
        // Volley tag.
        orderListRequest.init(this, DIALOG_TAG_ORDER);
        // Queued with a loading dialog, passing true as the dialog's cancelable flag.
        addRequest(orderListRequest, true, true);
    }

    @Override
    protected String getCustomTitle() {
        return "全部订单";
    }

    @Override
    protected void titleLeftButtonEvent() {
        finish();
    }

    @Override
    protected void titleRightButtonEvent() {

    }

    @Override
    public void onRefresh() {
        // Clearing first makes the page-1 result replace the rows instead of being appended.
        mAllOrderList.clear();
        mAllOrderListAdapter.notifyDataSetChanged();
        UserInfo userInfo = MainApplication.getInstance().getUserinfo();
        mPage = 1;
        getOrderList(userInfo.getU_id(),mPage);
    }

    @Override
    public void onLoadMore() {
        UserInfo userInfo = MainApplication.getInstance().getUserinfo();
        // Uses mPage as advanced by the last full-page response.
        getOrderList(userInfo.getU_id(),mPage);
    }
}
