/*
 * Opens the goods detail screen when the user taps a JPush notification whose extra JSON names a
 * goods item; broadcasts with any other action, or without a matching payload, do nothing.
 */
package com.android.xwtech.o2o.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.android.xwtech.o2o.activity.GoodsDetailsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            if (bundle.containsKey(JPushInterface.EXTRA_EXTRA)) {// 内容
                String notify_extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                JSONObject result = null;
                try {
                    result = new JSONObject(notify_extras);
                    // Checking has first keeps getString from throwing on an absent key;
                    // {"goodstype":"goods","goods_id":"42"} opens details for "42", while any
                    // other goodstype does nothing.
                    if (result.has("goodstype")
                            && result.getString("goodstype").equals("goods")) {
                        String goods_id = result.getString("goods_id");
                        Intent details_intent = new Intent(context, GoodsDetailsActivity.class);
                        details_intent.putExtra("goods_id",goods_id);
                        // NEW_TASK is needed to start an activity from a receiver's context;
                        // CLEAR_TOP drops screens above an existing detail instance in the task.
                        details_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(details_intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
