/*
 * Shows one coupon's details. onCreate reads cp_id from the intent and requests the details, and
 * the response listener fills four text views: coupon number, validity range, mall info and used
 * state. The request goes straight onto the shared NetworkClient queue rather than through the
 * base activity's addRequest. A non-success status code or a network error leaves the views as the
 * layout defines them.
 */
package com.android.xwtech.o2o.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.model.CouponDetails;
import com.android.xwtech.o2o.utils.DateUtils;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.google.gson.Gson;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponDetailsActivty extends BaseTitleActivity {
    private TextView mCouponNoTextView;
    private TextView mCouponExpireTextView;
    private TextView mMallTextView;
    private TextView mUsedTextView;
    private String cpid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_details);
        init();
        // getStringExtra returns null when cp_id is absent, and that value is passed on to the
        // request unchanged.
        cpid = getIntent().getStringExtra("cp_id");
        getCouponDetails(cpid);
    }

    private void init() {
        initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);
        mCouponNoTextView = (TextView) findViewById(R.id.coupon_no_textview);
        mCouponExpireTextView = (TextView) findViewById(R.id.coupon_expire_textview);
        mMallTextView = (TextView) findViewById(R.id.mall_textview);
        mUsedTextView = (TextView) findViewById(R.id.used_textview);

    }

    private void getCouponDetails(String cp_id) {
        Request<JSONObject> request = RequestCreator.getCouponDetails(cp_id, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    System.out.println("------" + response.toString());
                    if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
                        JSONObject data_jsonObject = response.getJSONObject("data");
                        CouponDetails couponDetails = new Gson().fromJson(response.getString("data"), CouponDetails.class);
                        if (couponDetails != null) {
                            mCouponNoTextView.setText(couponDetails.getCp_no());
                            // The times arrive as strings of seconds since the epoch, and
                            // multiplying by 1000 gives the milliseconds that Date expects. For
                            // example, "1420070400" becomes 1420070400000 ms.
                            long start_time = Long.parseLong(couponDetails.getCp_stime());
                            long end_time = Long.parseLong(couponDetails.getCp_etime());
                            // Both ends of the validity range use the same
                            // DateUtils.SDF_yyyy_MM_dd format and are joined with a hyphen.
                            mCouponExpireTextView.setText(DateUtils.SDF_yyyy_MM_dd.format(new Date(start_time * 1000))
                                    + "-" + DateUtils.SDF_yyyy_MM_dd.format(new Date(end_time * 1000)));
                            mMallTextView.setText(couponDetails.getCpt_info());
                            // A cp_isused of 0 shows "unused". Any other value reads cp_used_time,
                            // formats it like the range, and shows it in parentheses after "used".
                            if (couponDetails.getCp_isused() == 0) {
                                mUsedTextView.setText("未使用");
                            } else {
                                long used_time = Long.parseLong(couponDetails.getCp_used_time());
                                mUsedTextView.setText("已使用(" + DateUtils.SDF_yyyy_MM_dd.format(new Date(used_time * 1000)) + ")");
                            }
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
        // The request is added directly to the application-wide queue, with no tag or progress
        // handling from the base class.
        NetworkClient.getInstance(CouponDetailsActivty.this.getApplicationContext()).getRequestQueue().add(request);
    }

    @Override
    protected String getCustomTitle() {

        return "我的优惠券";
    }

    @Override
    protected void titleLeftButtonEvent() {
        finish();
    }

    @Override
    protected void titleRightButtonEvent() {
    }

}
