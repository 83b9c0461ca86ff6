/*
 * Lists the cards the current user can claim and submits the chosen ones. initView fetches the
 * list for the user's id, and the response is parsed with Gson into WeiCardAccept objects and
 * appended to mMyCardList, which the adapter displays. setSendId is public and receives this
 * activity's selection array from outside this class; it joins the non-null ids into a
 * comma-separated string stored in mSendId. The accept button submits that string. A success
 * status shows a dialog whose button opens MyWalletActivity and closes this screen.
 */
package com.android.xwtech.o2o.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.adapter.CardAcceptAdapter;
import com.android.xwtech.o2o.dialog.CommonSingleDialog;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.model.WeiCardAccept;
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

/**
 * 认领微礼卡列表界面
 */
public class CardAcceptNextActivity extends BaseTitleActivity implements XListView.IXListViewListener {

    private static final String DIALOG_TAG_ACCEPT_CARD = "dialog_accept_card";

    /**
     * Holds only the most recent parsed response; mMyCardList is the list that accumulates and is
     * displayed.
     */
    private List<WeiCardAccept> cardLists;

    private XListView mMyCardListView;
    private CardAcceptAdapter mMyCardAdapter;

    /**
     * Appended to without clearing; within this class it is filled once, from the fetch started in
     * initView.
     */
    private List<WeiCardAccept> mMyCardList = new ArrayList<>();

    private Button mAcceptButton;
    /**
     * Null until setSendId runs; the accept button submits whatever value it holds at click time.
     */
    private String mSendId;
    /**
     * Scratch list rebuilt on every setSendId call.
     */
    private List<String> lSendId = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weicard_get_next);
        initView();
    }

    private void initView() {
        initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);

        // The adapter receives this activity as well as the shared list.
        mMyCardAdapter = new CardAcceptAdapter(getApplicationContext(), mMyCardList, CardAcceptNextActivity.this);

        mAcceptButton = (Button) findViewById(R.id.btn_accept);
        mMyCardListView = (XListView) findViewById(R.id.ls_my_weicard_accept);
        mMyCardListView.setXListViewListener(this);
        mMyCardListView.setPullRefreshEnable(true);
        // Only pull-to-refresh is turned on; load-more stays off.
        mMyCardListView.setPullLoadEnable(false);
        mMyCardListView.setAdapter(mMyCardAdapter);

        UserInfo info = MainApplication.getInstance().getUserinfo();
        // Without user info no request is made and the list stays empty.
        if (info != null) {
            String uid = String.valueOf(info.getU_id());
            getAcceptCard(uid);
        }

        mAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("*****确认选中msENDiD******" + mSendId);
                getSelectedCard(mSendId);
            }
        });

    }

    /*
     * 点击认领提交后
     */
    private void getSelectedCard(String sendId) {

        // A success status opens the success dialog; other statuses, JSON errors and network
        // errors give the user no feedback.
        BaseCustomRequest<JSONObject> request = RequestCreator.getCard(sendId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int statusCode = response.getInt("status_code");
                            if (statusCode == StatusCode.STATUS_CODE_SUCCESS) {
                                showSingelDialog();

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

        request.init(CardAcceptNextActivity.this, DIALOG_TAG_ACCEPT_CARD);
        addRequest(request, true, true);
    }

    /*
     * 获取可认领的微礼卡
     */
    private void getAcceptCard(String uid) {
        BaseCustomRequest<JSONObject> request = RequestCreator.getAcceptCard(uid,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            System.out.println(response.toString());
                            int statusCode = response.getInt("status_code");
                            if (statusCode == StatusCode.STATUS_CODE_SUCCESS) {
                                // The returned array is discarded; the call throws JSONException
                                // when "data" is not an array, which skips the append.
                                response.getJSONArray("data");
                                Type type = new TypeToken<List<WeiCardAccept>>() {
                                }.getType();
                                cardLists = new Gson().fromJson(response.getString("data"), type);
                                mMyCardList.addAll(cardLists);
                                mMyCardAdapter.notifyDataSetChanged();
                                // Both loading states are reset after the list is filled.
                                mMyCardListView.stopLoadMore();
                                mMyCardListView.stopRefresh();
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
        request.init(this, DIALOG_TAG_ACCEPT_CARD);
        addRequest(request, true, true);
    }


    /*
     * 设置选中的id
     */
    public String setSendId(String[] sendId) {

        // Drops null entries and joins the rest with commas, e.g. {"12", null, "34"} gives
        // "12,34".
        StringBuilder id = new StringBuilder();
        lSendId.clear();
        for (int i = 0; i < sendId.length; i++) {
            if (sendId[i] != null) {
                lSendId.add(sendId[i]);
            }
        }
        for (int j = 0; j < lSendId.size(); j++) {
            id.append(lSendId.get(j));
            id.append(",");
        }
        // Removes the trailing comma; with no non-null ids the builder is empty and
        // deleteCharAt(-1) throws StringIndexOutOfBoundsException.
        id.deleteCharAt(id.length() - 1);
        mSendId = id.toString();
        return id.toString();
    }

    // 认领成功消息
    public void showSingelDialog() {
        final CommonSingleDialog successDialog = new CommonSingleDialog();
        // The button starts the wallet screen, then dismisses the dialog and finishes, so Back
        // from the wallet skips this list.
        successDialog.init("", "已经认领成功", "我知道啦", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CardAcceptNextActivity.this, MyWalletActivity.class);
                CardAcceptNextActivity.this.startActivity(intent);
                successDialog.dismiss();
                finish();
            }
        });

        successDialog.show(getSupportFragmentManager(), "sendDialog");
    }


    @Override
    protected String getCustomTitle() {
        return "微礼卡认领";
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

    }

    @Override
    public void onLoadMore() {

    }
}
