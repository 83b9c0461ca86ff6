/*
 * Lets the user pick a coupon for the given goods and returns it to the caller. onCreate reads the
 * goods string, loads coupons for the current user, and marks a previously chosen coupon if one
 * was passed under "coupon". Tapping a row returns that MyCoupon under EXTRA_RESULT_KEY with
 * RESULT_OK and finishes. Pull-to-refresh clears the list and reloads, tapping the empty-state
 * view reloads without clearing, and load-more is switched off.
 */
package com.android.xwtech.o2o.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.adapter.MyCouponSelectAdapter;
import com.android.xwtech.o2o.model.MyCoupon;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.android.xwtech.o2o.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponsSelectActivity extends BaseTitleActivity implements XListView.IXListViewListener {

    public static final String EXTRA_KEY_GOODS = "goods";
    public static final String EXTRA_RESULT_KEY = "result";

    private static final String TAG = CouponsSelectActivity.class.getSimpleName();

    private XListView mListView;
    private View mLayoutEmptyTip;

    private MyCouponSelectAdapter mAdapter;
    private MyCoupon mCoupon;
    private String mGoods;

    /**
     * mCouponData is the adapter's backing list. It stays one instance so that
     * notifyDataSetChanged reflects its contents, while coupon_data holds only the latest
     * response.
     */
    private List<MyCoupon> mCouponData;
    private List<MyCoupon> coupon_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoods = getIntent().getExtras().getString(EXTRA_KEY_GOODS);
        setContentView(R.layout.activity_coupons_select);
        initView();
        getCouponsList(mGoods);
        // This must run after initView because mAdapter must exist. getCouponsList has only queued
        // the request at this point, so the selected id is set before any rows arrive.
        if (getIntent().getExtras().containsKey("coupon")) {
            mCoupon = (MyCoupon) getIntent().getExtras().getSerializable("coupon");
            mAdapter.setmSelectId(mCoupon.getCp_id());
        }
    }

    private void initView() {
        initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);
        mListView = (XListView) findViewById(R.id.lv_coupons);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mCouponData = new ArrayList<MyCoupon>();
        mAdapter = new MyCouponSelectAdapter(this, mCouponData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is fetched through the list view rather than by indexing mCouponData,
                // so any header rows the list adds do not shift the index.
                MyCoupon coupon = (MyCoupon) mListView.getItemAtPosition(position);
                Intent data = new Intent();
                data.putExtra(EXTRA_RESULT_KEY, coupon);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        mLayoutEmptyTip = findViewById(R.id.layout_empty_tip);
        // Reloading here does not clear mCouponData. The tip is visible only after a response with
        // no coupons, and every path that leads there starts from an empty list.
        mLayoutEmptyTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCouponsList(mGoods);
            }
        });
    }

    @Override
    protected String getCustomTitle() {
        return "优惠券选择";
    }

    @Override
    protected void titleLeftButtonEvent() {
        finish();

    }

    @Override
    protected void titleRightButtonEvent() {
    }

    private void getCouponsList(String goods) {
        UserInfo userInfo = MainApplication.getInstance().getUserinfo();
        // Without a logged-in user, only a toast appears; no request is made and the list keeps
        // its current rows.
        if (userInfo == null) {
            ToastUtils.showToast(this, "数据错误，请重新登录");
        } else {
            BaseCustomRequest<JSONObject> request = RequestCreator.getCouponsByGoods(goods, userInfo.getU_id(), new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject result) {
                    try {
                        System.out.println("***************" + result.toString());
                        if (result.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
                            coupon_data = new Gson().fromJson(result.getString("data"), new TypeToken<List<MyCoupon>>() {
                            }.getType());
                            // The empty tip's visibility follows the size of this response alone.
                            if (coupon_data.size() == 0) {
                                mLayoutEmptyTip.setVisibility(View.VISIBLE);
                            } else {
                                mLayoutEmptyTip.setVisibility(View.GONE);
                            }
                            // Rows are appended, not replaced; onRefresh clears the list first so
                            // a refresh does not duplicate them.
                            mCouponData.addAll(coupon_data);
                            mAdapter.notifyDataSetChanged();
                            // The pull-to-refresh header is stopped here after a successful load
                            // and also in the error listener.
                            mListView.stopRefresh();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e(TAG, error);
                    mListView.stopRefresh();
                }
            });

            // "promotion/coupons/get" is the tag passed to init along with this activity.
            request.init(this, "promotion/coupons/get");
            addRequest(request, true, true);
        }

    }

    @Override
    public void onRefresh() {
        mCouponData.clear();
        getCouponsList(mGoods);
    }

    @Override
    public void onLoadMore() {
    }

}
