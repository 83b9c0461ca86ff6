/*
 * Lets the user give a gift card to another phone number. onCreate reads the card id and amount
 * from the launching intent, and the send button runs judgeInput; when that passes, showSendDialog
 * asks for confirmation. Confirming calls confirmSend with the current user's id and the message
 * text, and confirmSend queues a request through addRequest. On a success status, showSingelDialog
 * offers to open an SMS compose screen that mentions the amount, then opens MyWalletActivity and
 * closes this screen. card_id and money are set once in onCreate and read later by these
 * callbacks.
 */
package com.android.xwtech.o2o.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.dialog.CommonDialog;
import com.android.xwtech.o2o.dialog.CommonSingleDialog;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.model.WeicardSend;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CardSendActivity extends BaseTitleActivity {
    private EditText mTel;
    private EditText mConfirmTel;
    private EditText mSayings;
    private Button mConfirmButton;
    private static final String DIALOG_TAG_SUCCESS = "dialog_success";
    private String mInfo;
    private String card_id;
    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weicard_send);
        initView();
        // These extras are read after initView, which is fine because nothing reads card_id or
        // money until the user taps send. getExtras() must be non-null, so the launching intent
        // has to carry them.
        card_id = getIntent().getExtras().getString("card_id");
        money = getIntent().getExtras().getString("money");
    }

    private void initView() {
        initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);
        mTel = (EditText) findViewById(R.id.et_tel);
        mConfirmTel = (EditText) findViewById(R.id.et_confirm_tel);
        mSayings = (EditText) findViewById(R.id.et_sayings);
        mConfirmButton = (Button) findViewById(R.id.btn_send);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirmation dialog opens only when judgeInput returns true, so no request
                // is built from phone input that failed the checks.
                if (judgeInput())
                    showSendDialog();
            }
        });
    }

    /**
     * Success is recognised only when the body's status_code equals
     * StatusCode.STATUS_CODE_SUCCESS. Any other code shows a "transfer failed" toast, and a body
     * without the expected keys ends in the JSONException catch.
     */
    private void confirmSend(String card_id, String phone, String u_id, String send_note) {
        BaseCustomRequest<JSONObject> request = RequestCreator.confirmSend(card_id, phone, u_id, send_note, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
                        WeicardSend weicardSend = new Gson().fromJson(response.getString("data"), WeicardSend.class);
                        showSingelDialog();
                    } else {
                        Toast.makeText(getApplicationContext(), "转赠失败", Toast.LENGTH_SHORT).show();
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
        // The request is tagged with DIALOG_TAG_SUCCESS and tied to this activity before it is
        // handed to the base class queue.
        request.init(this, DIALOG_TAG_SUCCESS);
        addRequest(request, true, true);

    }

    @Override
    protected String getCustomTitle() {

        return "微礼卡转赠";
    }

    @Override
    protected void titleLeftButtonEvent() {
        finish();
    }

    @Override
    protected void titleRightButtonEvent() {
    }

    /**
     * The checks run in order: either field empty, then the two fields differ, then both exactly
     * 11 characters. Only the last case sets flag, and each failing branch shows exactly one
     * toast. For example, the same 10-digit number in both fields passes the first two checks and
     * lands on the length toast.
     */
    public boolean judgeInput() {
        boolean flag = false;
        if (mTel.getText().toString().equals("") || mConfirmTel.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (!mTel.getText().toString().equals(mConfirmTel.getText().toString())) {
            Toast.makeText(getApplicationContext(), "两次输入的手机号不一样", Toast.LENGTH_SHORT).show();
        } else if (mTel.getText().toString().length() == 11 && mConfirmTel.getText().toString().length() == 11) {
            flag = true;
        } else {
            Toast.makeText(getApplicationContext(), "手机号的长度不正确", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    /**
     * The message embeds the confirmed number. The user id is read from MainApplication at click
     * time, not when the dialog is built, and confirmSend is called before dismiss so the request
     * is queued first.
     */
    public void showSendDialog() {
        final CommonDialog sendDialog = new CommonDialog();
        sendDialog.init("提示", "您将转赠微礼卡给" + mConfirmTel.getText().toString() + "且该操作无法撤销，确定要继续吗", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserInfo userInfo = MainApplication.getInstance().getUserinfo();
                confirmSend(card_id, mConfirmTel.getText().toString(), String.valueOf(userInfo.getU_id()), mSayings
                        .getText().toString());
                sendDialog.dismiss();
            }
        }, null);
        sendDialog.show(getSupportFragmentManager(), "sendDialog");
    }

    /**
     * Shown only after a successful transfer. Its button opens the SMS app for the recipient with
     * a body naming the amount in money, then opens MyWalletActivity and finishes, so Back does
     * not return to this filled-in form.
     */
    public void showSingelDialog() {

        final CommonSingleDialog sendDialog = new CommonSingleDialog();
        sendDialog.init("", "恭喜，您的微礼卡已转赠成功。", "立即把这个喜讯告诉Ta!", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The recipient number is supplied twice, in the smsto URI and again in the
                // "address" extra.
                Uri smsToUri = Uri.parse("smsto:" + mConfirmTel.getText().toString());
                Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
                intent.putExtra(
                        "sms_body",
                        "我刚刚送了一张" + money + "元的微奥莱礼金卡给你。想要享受更多超值折扣商品？就快去认领试试看吧!http://t.cn/RAV4R3c");
                // 微奥莱礼金卡
                intent.putExtra("address", mConfirmTel.getText().toString());
                intent.setType("vnd.android-dir/mms-sms");
                startActivity(intent);
                sendDialog.dismiss();
                Intent intentCard = new Intent();
                intentCard.setClass(CardSendActivity.this, MyWalletActivity.class);
                startActivity(intentCard);
                finish();

            }
        });
        sendDialog.show(getSupportFragmentManager(), "sendDialog");
    }

}
