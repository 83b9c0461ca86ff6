/*
 * First step of claiming a card. The screen shows the user's stored mobile and the "number" extra,
 * sends an SMS code to that mobile, then submits the mobile and the typed code for confirmation. A
 * successful SMS request starts a 60-second TimeCount, which locks the send button and relabels it
 * each second until it finishes. A successful confirmation opens CardAcceptNextActivity and closes
 * this screen; any other status shows a wrong-code toast.
 */
package com.android.xwtech.o2o.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微礼卡认领界面
 */
@SuppressWarnings("unused")
public class CardAcceptActivity extends BaseTitleActivity {

    /**
     * Status of the latest SMS response; it keeps its previous value (0 before any response) when
     * the status cannot be parsed.
     */
    private int statusCode;
    private TextView mTel;
    private TextView mNumber;
    private EditText mMessage;
    private Button mGetMessageButtton;
    private Button mNextButton;
    /**
     * Shared between the SMS success handler, which starts it, and its own callbacks, which lock
     * and unlock the send button.
     */
    private TimeCount time;
    private static final String DIALOG_TAG_CONFIRM = "dialog_confirm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weicard_get);
        initView();
    }

    private void initView() {
        initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);
        mTel = (TextView) findViewById(R.id.et_tel);
        mMessage = (EditText) findViewById(R.id.et_message);
        mGetMessageButtton = (Button) findViewById(R.id.btn_send_message);
        mNextButton = (Button) findViewById(R.id.btn_next);
        mNumber = (TextView) findViewById(R.id.tv_number);


        UserInfo info = MainApplication.getInstance().getUserinfo();

        // 60000 ms in total with 1000 ms ticks, so the label counts down about 60 seconds.
        time = new TimeCount(60000, 1000);
        Bundle bundle = getIntent().getExtras();
        mNumber.setText(bundle.getString("number"));
        System.out.println("手机号码" + info.getU_mobile());

        // The number shown here is the one later sent to both requests, so both use the user's
        // stored mobile.
        mTel.setText(info.getU_mobile());

        mGetMessageButtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().getUserinfo();
                // Sends to the number currently displayed, passing 0 as isExist.
                sendSMS(mTel.getText().toString(), 0);
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is sent exactly as typed; whether it is right is decided only by the
                // response status.
                confirmNext(mTel.getText().toString(), mMessage.getText().toString());
            }
        });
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

    /*
     * 下一步
     */
    private void confirmNext(String number, String validCode) {
        // On success the next screen is started and this one finished, so Back from the card list
        // does not return to the code entry.
        BaseCustomRequest<JSONObject> request = RequestCreator.confirmNext(number, validCode,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int statusCodes = response.getInt("status_code");
                            if (statusCodes == StatusCode.STATUS_CODE_SUCCESS) {
                                Intent intent = new Intent();
                                intent.setClass(CardAcceptActivity.this, CardAcceptNextActivity.class);
                                CardAcceptActivity.this.startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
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
        // Both requests here use the same dialog tag.
        request.init(this, DIALOG_TAG_CONFIRM);
        addRequest(request, true, true);
    }


    /*
     * 发送验证码
     */
    private void sendSMS(final String number, int isExist) {

        // Success shows a toast and starts the countdown; a network error shows a connection
        // toast; other statuses give no feedback.
        BaseCustomRequest<JSONObject> request = RequestCreator.sendSMS(number, isExist,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            statusCode = response.getInt("status_code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (statusCode == StatusCode.STATUS_CODE_SUCCESS) {
                            Toast.makeText(getApplicationContext(), "请接收短信", Toast.LENGTH_SHORT).show();
                            // The button is locked by the timer's onTick, not by the click, so it
                            // stays clickable until a success response arrives.
                            time.start();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(getApplicationContext(), "网络请求失败，请检查网络是否连接", Toast.LENGTH_SHORT).show();

                    }
                });

        request.init(this, DIALOG_TAG_CONFIRM);
        // The loading dialog cannot be cancelled while the code is being sent.
        addRequest(request, true, false);
    }

    /*
     * 定时器
     */
    class TimeCount extends CountDownTimer {

        /**
         * Being an inner class lets the callbacks reach the enclosing activity's send button.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the original label and lets the user request another code.
            mGetMessageButtton.setText("发送验证码");
            mGetMessageButtton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mGetMessageButtton.setClickable(false);
            // Integer division truncates the remaining time, e.g. 59400 ms left shows 59 seconds.
            mGetMessageButtton.setText(millisUntilFinished / 1000 + "秒后重新发送");
        }

    }
}
