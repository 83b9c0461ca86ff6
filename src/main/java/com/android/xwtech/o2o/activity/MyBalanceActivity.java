/*
 * Lists the logged-in user's balance change records in a pull-to-refresh list. onCreate builds the
 * list and requests the records for the user id held by the application, with account type
 * "balance". A pull refresh clears the list and sends the same request again. On a success status
 * the "data" array is parsed with Gson and appended to the list that backs the adapter, and both
 * the success and error callbacks stop the list's refresh and load-more indicators.
 */
package com.android.xwtech.o2o.activity;

import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.adapter.MyBalanceAdapter;
import com.android.xwtech.o2o.model.MyBalance;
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

public class MyBalanceActivity extends BaseTitleActivity implements XListView.IXListViewListener {
    private static final String DIALOG_TAG_BALANCE = "dialog_BALANCE";

    private XListView mBalanceListView;
    /**
     * Backing list handed to the adapter; it is only cleared and appended in place, never
     * reassigned, so the adapter always sees the current rows.
     */
    private List<MyBalance> mBalanceList = new ArrayList<MyBalance>();
    private MyBalanceAdapter mBalanceAdapter;
    /**
     * Holds the most recently parsed response; its items are copied into mBalanceList right after
     * parsing.
     */
    private List<MyBalance> balanceLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_balance);
        initView();
        // Needs a logged-in user: getU_id is called directly on what the application returns.
        UserInfo userinfo = MainApplication.getInstance().getUserinfo();
        getMyBalance(String.valueOf(userinfo.getU_id()),"balance");

    }

    /**
     * 界面初始化
     */
    private void initView() {
        initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);

        mBalanceAdapter = new MyBalanceAdapter(getApplicationContext(), mBalanceList);
        mBalanceListView = (XListView) findViewById(R.id.ls_balance);
        mBalanceListView.setXListViewListener(this);
        mBalanceListView.setPullRefreshEnable(true);
        // Load-more is off and onLoadMore is empty, so all records come from the single request
        // per refresh.
        mBalanceListView.setPullLoadEnable(false);
        mBalanceListView.setAdapter(mBalanceAdapter);
    }

    /**
     * 获取余额变动记录
     * @param userid 用户ID
     * @param accountType 请求参数
     */
    private void getMyBalance(String userid, String accountType) {
        BaseCustomRequest<JSONObject> request = RequestCreator.getAcountDetails(userid, accountType,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            System.out.println("余额变动记录" + response.toString());
                            int status_code = response.getInt("status_code");
                            if (status_code == StatusCode.STATUS_CODE_SUCCESS) {
                                response.getJSONArray("data");
                                // 解析JSON数据
                                Type type = new TypeToken<List<MyBalance>>() {
                                }.getType();
                                // The anonymous TypeToken subclass keeps the generic
                                // List<MyBalance> type at runtime, so Gson builds MyBalance
                                // elements instead of plain maps.
                                balanceLists = new Gson().fromJson(response.getString("data"), type);
                                // Appends rather than replaces; onRefresh clears the list first so
                                // a refresh does not show records twice.
                                mBalanceList.addAll(balanceLists);
                                mBalanceAdapter.notifyDataSetChanged();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after both a parsed response and a JSONException, so the pull
                        // indicator never stays spinning on a success reply.
                        mBalanceListView.stopLoadMore();
                        mBalanceListView.stopRefresh();

                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mBalanceListView.stopLoadMore();
                        mBalanceListView.stopRefresh();
                        ToastUtils.showToast(getApplicationContext(), "网络请求失败，请检查网络是否连接");
                    }
                });

        request.init(this, DIALOG_TAG_BALANCE);
        addRequest(request, true, true);

    }

    @Override
    protected String getCustomTitle() {
        return "余额变动记录";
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
        // Clearing and notifying before the request removes the old rows at once instead of when
        // the new data arrives.
        mBalanceList.clear();
        mBalanceAdapter.notifyDataSetChanged();
        UserInfo userinfo = MainApplication.getInstance().getUserinfo();
        getMyBalance(String.valueOf(userinfo.getU_id()),"balance");
    }

    @Override
    public void onLoadMore() {

    }

}
