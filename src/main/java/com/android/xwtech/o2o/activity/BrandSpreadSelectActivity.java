/*
 * Lets the user pick one brand-spread coupon for an item and hands it back to the screen that
 * launched this one. onCreate reads the position, brand id, sg price and optional cp id from the
 * launching intent, then requests the coupon list for the current user. The response refills
 * mMyCouponList, which the adapter displays. Tapping a row checks the coupon's minimum against the
 * sg price. If the coupon qualifies, a confirm dialog sets RESULT_OK with the coupon and the
 * original position and closes the screen.
 */
package com.android.xwtech.o2o.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.adapter.BrandSpreadAdapter;
import com.android.xwtech.o2o.dialog.CommonDialog;
import com.android.xwtech.o2o.model.BrandSpread;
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

/**
 * 品牌推广券选择Activity
 */
@SuppressWarnings("unused")
public class BrandSpreadSelectActivity extends BaseTitleActivity {

    /**
     * Result extra that carries the chosen BrandSpread; putExtra accepts it only because
     * BrandSpread is Serializable or Parcelable.
     */
    public static final String EXTRA_RESULT_KEY = "result_key";
    /**
     * Used both as an input extra and as a result extra, so the caller gets back exactly the
     * position it sent in.
     */
    public static final String EXTRA_KEY_POSITION = "position";
    public static final String EXTRA_KEY_BRAND_ID = "brand_id";
    /**
     * The price the coupon minimum is compared with; it must hold an integer string, because the
     * click handler parses it with Integer.valueOf.
     */
    public static final String EXTRA_KEY_SG_PRICE = "sg_price";
    public static final String EXTRA_KEY_CP_ID = "cp_id";
    private static final String DIALOG_TAG_COUPON = "dialog_coupon";

    private ListView mMyCouponListView;
    private BrandSpreadAdapter mMyCouponAdapter;

    private int mPosition;
    private String mBrandId;
    private String mSgPrice;
    private String mCpId;

    /**
     * The list handed to the adapter in init; the response handler clears and refills this same
     * object instead of assigning a new one.
     */
    private List<BrandSpread> mMyCouponList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_spread_select);
        // init builds the adapter and click listener first; the listener reads mSgPrice and
        // mPosition only at click time, after the extras below are loaded.
        init();

        UserInfo info = MainApplication.getInstance().getUserinfo();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt yields 0 when the position extra is absent.
            mPosition = bundle.getInt(EXTRA_KEY_POSITION);
            mBrandId = bundle.getString(EXTRA_KEY_BRAND_ID);
            mSgPrice = bundle.getString(EXTRA_KEY_SG_PRICE);
            // cp id is optional; without it mCpId stays null and null is passed to the request.
            if (bundle.containsKey(EXTRA_KEY_CP_ID)) {
                mCpId = bundle.getString(EXTRA_KEY_CP_ID);
            }
        }
        getSpreadCouponList(info.getU_id(), mBrandId, mCpId);
    }

    Intent intent = new Intent();

    private void init() {
        initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);

        mMyCouponAdapter = new BrandSpreadAdapter(getApplicationContext(), mMyCouponList);

        mMyCouponListView = (ListView) findViewById(R.id.ls_brand_select);
        mMyCouponListView.setAdapter(mMyCouponAdapter);
        mMyCouponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter backing the list, so it is one of the
                // BrandSpread objects parsed from the response.
                final BrandSpread coupon = (BrandSpread) mMyCouponListView.getItemAtPosition(position);
                // Both strings are parsed as integers and the comparison is strict: a minimum of
                // 100 with price 150 opens the dialog, but a minimum of 150 with price 150 shows
                // the toast.
                if (Integer.valueOf(coupon.getCp_minmoney()) < Integer.valueOf(mSgPrice)) {
                    showUseDialog(coupon, mPosition);
                } else {
                    Toast.makeText(getApplicationContext(), "你暂时不能使用该优惠券", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 读品牌推广优惠券
     */
    private void getSpreadCouponList(int id, String brandId, String cpId) {
        // Fetches coupons for the user, brand and cp id. Only a success status replaces the list.
        // Other statuses leave it as it was, JSON errors are only printed, and network errors are
        // ignored.
        BaseCustomRequest<JSONObject> request = RequestCreator.getSpreadCouponList(id, brandId, cpId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            System.out.println("----**************品牌推广优惠券----" + response.toString());
                            int statusCode = response.getInt("status_code");
                            if (statusCode == StatusCode.STATUS_CODE_SUCCESS) {
                                // The returned array is discarded; the call throws JSONException
                                // when "data" is missing or not an array, which skips the clear
                                // and refill below.
                                response.getJSONArray("data");
                                mMyCouponList.clear();
                                mMyCouponAdapter.notifyDataSetChanged();
                                // The anonymous TypeToken subclass keeps the generic element type,
                                // so Gson builds BrandSpread objects despite erasure.
                                Type type = new TypeToken<List<BrandSpread>>() {
                                }.getType();
                                List<BrandSpread> couponlists = new Gson().fromJson(response.getString("data"), type);
                                mMyCouponList.addAll(couponlists);
                                mMyCouponAdapter.notifyDataSetChanged();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });

        request.init(this, DIALOG_TAG_COUPON);
        addRequest(request, true, true);
    }

    /**
     * Confirming dismisses the dialog, puts the coupon and position into a fresh result intent,
     * sets RESULT_OK and finishes.
     */
    public void showUseDialog(final BrandSpread coupon, final int position) {
        final CommonDialog useDialog = new CommonDialog();
        useDialog.init("提示", "确定使用该优惠券", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useDialog.dismiss();

                Intent data = new Intent();
                data.putExtra(EXTRA_RESULT_KEY, coupon);
                data.putExtra(EXTRA_KEY_POSITION, position);
                setResult(RESULT_OK, data);
                finish();
            }
        }, null);
        useDialog.show(getSupportFragmentManager(), "deleteDialog");
    }

    @Override
    protected String getCustomTitle() {
        return "品牌推广券选择";
    }

    @Override
    protected void titleLeftButtonEvent() {
        // Finishing without setResult makes the caller receive RESULT_CANCELED with no data.
        finish();
    }

    @Override
    protected void titleRightButtonEvent() {

    }
}
