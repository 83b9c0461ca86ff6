/*
 * Shows the user's coupons split into two tabs, unused (status 0) and used (status 1), drawn as
 * two text views. onCreate requests the unused coupons; a tab click recolours both tabs, empties
 * the list, hides the empty-state views and requests that status. A success response replaces the
 * list contents, or shows the empty-state text and image when the parsed list has no items.
 * Tapping a row opens the coupon details screen with that row's cp_id.
 */
package com.android.xwtech.o2o.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.adapter.MyCouponAdapter;
import com.android.xwtech.o2o.model.MyCoupon;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponActivity extends BaseTitleActivity {
    private static final String DIALOG_TAG_COUPON = "dialog_coupon";
    /**
     * mTextView together with mNoCouponsImageView forms the empty state: hidden on every tab
     * switch and shown only when a success response has no coupons.
     */
    private TextView mUsedTextView, mNotUsedTextView, mTextView;
    private ListView mMyCouponListView;
    private MyCouponAdapter mMyCouponAdapter;
    private ImageView mNoCouponsImageView;
    /**
     * Backing list shared with the adapter and read by the row click handler, so its order must
     * match what the list shows.
     */
    private List<MyCoupon> mMyCouponList = new ArrayList<MyCoupon>();

    Intent intent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        init();
        // 获取我的优惠劵 is_used 状态码 0：未使用   1：已使用
        UserInfo userinfo = MainApplication.getInstance().getUserinfo();
        // The first screen is the unused tab, status 0, matching the colours a tab click would set
        // for it.
        getMyCouponList(userinfo.getU_id(), 0);
    }

    private void init() {
        initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);
        mUsedTextView = (TextView) findViewById(R.id.is_used_textview);
        mNotUsedTextView = (TextView) findViewById(R.id.not_used_textview);
        mTextView = (TextView) findViewById(R.id.textview);
        mNoCouponsImageView = (ImageView) findViewById(R.id.no_coupons_imageview);

        mMyCouponAdapter = new MyCouponAdapter(this.getApplicationContext(), mMyCouponList);
        mMyCouponListView = (ListView) findViewById(R.id.my_coupon_listview);
        mMyCouponListView.setAdapter(mMyCouponAdapter);
        mUsedTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void  onClick(View v) {
                // The selected tab is drawn white and the other grey; the not-used listener below
                // does the reverse.
                mUsedTextView.setTextColor(Color.parseColor("#ffffff"));
                mNotUsedTextView.setTextColor(Color.parseColor("#aaaaaa"));
                // Emptying the list before the request keeps the other tab's coupons from showing
                // while this one loads.
                mMyCouponList.clear();
                mMyCouponAdapter.notifyDataSetChanged();
                mTextView.setVisibility(View.INVISIBLE);
                mNoCouponsImageView.setVisibility(View.INVISIBLE);
                UserInfo userinfo = MainApplication.getInstance().getUserinfo();
                getMyCouponList(userinfo.getU_id(), 1);
            }
        });
        mNotUsedTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mUsedTextView.setTextColor(Color.parseColor("#aaaaaa"));
                mNotUsedTextView.setTextColor(Color.parseColor("#ffffff"));
                mMyCouponList.clear();
                mMyCouponAdapter.notifyDataSetChanged();
                mTextView.setVisibility(View.INVISIBLE);
                mNoCouponsImageView.setVisibility(View.INVISIBLE);
                UserInfo userinfo = MainApplication.getInstance().getUserinfo();
                getMyCouponList(userinfo.getU_id(), 0);
            }
        });
        mMyCouponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                // Subtracting the header count turns the list position into an index in
                // mMyCouponList; with no headers, position 2 maps to index 2.
                extras.putString("cp_id", String.valueOf(mMyCouponList.get(position - mMyCouponListView.getHeaderViewsCount()).getCp_id()));
                intent.putExtras(extras);
                intent.setClass(MyCouponActivity.this, CouponDetailsActivty.class);
                startActivity(intent);
            }

        });
    }

    /**
     * @param id 用户id
     * @param status 优惠券使用状态码0：未使用   1：已使用
     */
    private void getMyCouponList(int id, int status) {

        BaseCustomRequest<JSONObject> request = RequestCreator.getMyCouponList(id, status, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    int status_code = response.getInt("status_code");
                    if (status_code == StatusCode.STATUS_CODE_SUCCESS) {
                        response.getJSONArray("data");
                        // Clearing again on success means the list holds only the coupons of the
                        // response that arrived last, even if both tabs were tapped quickly.
                        mMyCouponList.clear();
                        mMyCouponAdapter.notifyDataSetChanged();
                        // 解析JSON数据
                        Type type = new TypeToken<List<MyCoupon>>() {
                        }.getType();
                        List<MyCoupon> couponlists = new Gson().fromJson(response.getString("data"), type);
                        // The empty case returns after showing the empty state; the list was
                        // already cleared above, so no stale rows remain.
                        if (couponlists.size() == 0) {
                            mTextView.setVisibility(View.VISIBLE);
                            mNoCouponsImageView.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            mMyCouponList.addAll(couponlists);
                            mMyCouponAdapter.notifyDataSetChanged();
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
        // The request is tied to this activity under the coupon dialog tag and then queued.
        request.init(this, DIALOG_TAG_COUPON);
        addRequest(request, true, true);

    }

    @Override
    protected String getCustomTitle() {
        return "我的优惠券";
    }

    @Override
    protected void titleLeftButtonEvent() {
        this.finish();
    }

    @Override
    protected void titleRightButtonEvent() {
    }

}
