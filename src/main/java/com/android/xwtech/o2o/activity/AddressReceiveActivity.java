/*
 * Lists the user's saved delivery addresses and opens the edit screen for a tapped item, or the
 * add screen from the title bar. getAddressList fetches the list for the logged-in user and parses
 * "data" with Gson. It then either shows an empty-state image or appends the items to
 * mAddressList, which backs the adapter. Both child screens are started with REQUEST_CODE_RECEIVE.
 * A RESULT_OK sets isNeedToRefresh, and onResume then clears the list and fetches it again, as
 * pull-to-refresh also does.
 */
package com.android.xwtech.o2o.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.adapter.AddressReceiveAdapter;
import com.android.xwtech.o2o.model.AddressReceive;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.utils.EncryptUtils;
import com.android.xwtech.o2o.utils.SignatureUtils;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.CustomRequest;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.android.xwtech.o2o.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：收货地址
 */
public class AddressReceiveActivity extends BaseTitleActivity implements XListView.IXListViewListener {
    /**
     * Backs the adapter. It is cleared before each refetch and appended to on each successful
     * fetch.
     */
    private List<AddressReceive> mAddressList = new ArrayList<AddressReceive>();
    /**
     * Latest parsed response. Item clicks index into this list, not mAddressList, so the two must
     * hold the same items in the same order.
     */
    private List<AddressReceive> addressLists;
    private AddressReceiveAdapter mAddressReceiveAdapter;
    private XListView mAddressListView;
    private ImageView mNoAddressImageView;
    private TextView mTextView;

    private static final String DIALOG_TAG_ADDRESS = "dialog_address";
    /**
     * Shared by the edit and add screens; onActivityResult reacts only to this code together with
     * RESULT_OK.
     */
    public static final int REQUEST_CODE_RECEIVE = 1008;
    /**
     * Set in onActivityResult and consumed in onResume, which runs after it when the user returns
     * from a child screen.
     */
    private boolean isNeedToRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_receive);
        init();
        UserInfo userInfo = MainApplication.getInstance().getUserinfo();
        getAddressList(userInfo.getU_id());
    }

    /**
     * 初始化控件
     */
    private void init() {
        initTitleBar(null, R.drawable.btn_back_selector, null, R.drawable.btn_add_selector);
        mAddressReceiveAdapter = new AddressReceiveAdapter(getApplicationContext(), mAddressList);
        mAddressListView = (XListView) findViewById(R.id.address_receive_listview);
        mAddressListView.setXListViewListener(this);
        // Pull-to-refresh only. Load-more is off, which is why onLoadMore is empty.
        mAddressListView.setPullRefreshEnable(true);
        mAddressListView.setPullLoadEnable(false);
        mAddressListView.setAdapter(mAddressReceiveAdapter);
        mAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // XListView counts its header views in position, so they are subtracted to reach
                // the data index. For example, with one header the first address arrives as
                // position 1 and maps to index 0.
                bundle.putString("us_id", addressLists.get(position - mAddressListView.getHeaderViewsCount()).getUs_id());
                intent.putExtras(bundle);
                intent.setClass(AddressReceiveActivity.this,AddressEditManageActivity.class);
                startActivityForResult(intent, REQUEST_CODE_RECEIVE);
            }
        });
    }

    /**
     * 获得地址list
     */
    private void getAddressList(int id) {

        BaseCustomRequest<JSONObject> request = RequestCreator.getAddressList(id,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Every path through this callback stops both the refresh and load-more
                        // indicators, including failures and the JSON catch.
                        try {
                            System.out.println("--获得地址列表--" + response.toString());
                            if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
                                // Throws JSONException if "data" is not an array, which sends
                                // control to the catch. The returned value is not used.
                                response.getJSONArray("data");

                                Type type = new TypeToken<List<AddressReceive>>() {
                                }.getType();
                                addressLists = new Gson().fromJson(response.getString("data"), type);

                                // Empty result: shows the message and image, and a tap on the
                                // image fetches the list again.
                                if (addressLists.size() == 0) {

                                    mTextView = (TextView) findViewById(R.id.textview);
                                    mNoAddressImageView = (ImageView) findViewById(R.id.no_address_imageview);
                                    mTextView.setVisibility(View.VISIBLE);
                                    mNoAddressImageView.setVisibility(View.VISIBLE);
                                    mNoAddressImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            UserInfo userInfo = MainApplication.getInstance().getUserinfo();
                                            getAddressList(userInfo.getU_id());
                                        }
                                    });

                                } else {
                                    // Hides the empty-state views in case an earlier empty result
                                    // showed them.
                                    findViewById(R.id.textview).setVisibility(View.GONE);
                                    findViewById(R.id.no_address_imageview).setVisibility(View.GONE);
                                    // This appends, so each reload path clears mAddressList before
                                    // fetching to avoid doubling the items.
                                    mAddressList.addAll(addressLists);
                                    mAddressReceiveAdapter.notifyDataSetChanged();
                                }
                                mAddressListView.stopLoadMore();
                                mAddressListView.stopRefresh();
                            } else {
                                mAddressListView.stopLoadMore();
                                mAddressListView.stopRefresh();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mAddressListView.stopLoadMore();
                            mAddressListView.stopRefresh();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mAddressListView.stopLoadMore();
                        mAddressListView.stopRefresh();
                        ToastUtils.showToast(getApplicationContext(), "网络请求失败，请检查网络是否连接");
                    }
                });
        request.init(this, DIALOG_TAG_ADDRESS);
        addRequest(request, true, true);
    }

    /**
     * 设置收货地址
     */
    public static Request<JSONObject> setShipAddress(int id, int usid, Response.Listener<JSONObject> listener,
                                                      Response.ErrorListener errorListener) {
        // Puts id and us_id into the form fields, builds the unsigned string for the path with
        // SignatureUtils, and signs it with EncryptUtils.HMAC_SHA1. The signature is computed
        // before "sign" is added, so it covers only the two fields. The request is returned
        // without being queued.
        Map<String, String> requestData = new HashMap<String, String>();
        requestData.put("id", String.valueOf(id));
        requestData.put("us_id", String.valueOf(usid));
        String result = SignatureUtils.getUnsignedContent("users/shipping_setting/post", requestData);
        String sign = EncryptUtils.HMAC_SHA1(result, "APP_SECRET_KEY_PLACEHOLDER");
        requestData.put("sign", sign);
        Request<JSONObject> request = new CustomRequest(requestData, listener, Request.Method.POST,
                "https://api.shop.example/users/shipping_setting/post", errorListener);
        return request;

    }
    @Override
    protected String getCustomTitle() {
        return "收货地址";
    }

    /**
     * 标题栏点击返回事件
     */
    @Override
    protected void titleLeftButtonEvent() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 标题栏新增地址事件
     */
    @Override
    protected void titleRightButtonEvent() {
        Intent intent = new Intent();
        intent.setClass(this,AddressAddActivity.class);
        startActivityForResult(intent, REQUEST_CODE_RECEIVE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_RECEIVE && resultCode == RESULT_OK) {
            // Only sets a flag here; the reload happens in onResume.
            isNeedToRefresh = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*********
     * 上拉下拉事件
     *********/
    @Override
    public void onRefresh() {
        // Clearing and notifying first empties the visible list while the new request runs.
        mAddressList.clear();
        mAddressReceiveAdapter.notifyDataSetChanged();
        UserInfo userInfo = MainApplication.getInstance().getUserinfo();
        getAddressList(userInfo.getU_id());
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("-----***************--------" + isNeedToRefresh);
        if (isNeedToRefresh) {
            isNeedToRefresh = false;
            mAddressList.clear();
            mAddressReceiveAdapter.notifyDataSetChanged();
            UserInfo userInfo = MainApplication.getInstance().getUserinfo();
            getAddressList(userInfo.getU_id());
        }
    }
}
