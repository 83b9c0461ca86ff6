/*
 * Shows a titled screen with the exchange-goods layout and a back button that finishes it.
 * initView is empty, so no data is loaded or bound.
 */
package com.android.xwtech.o2o.activity;

import android.os.Bundle;

import com.android.xwtech.o2o.R;

public class ExchangeGoodDetailsActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_goods_details);
        initView();

    }

    private void initView() {
    }

    @Override
    protected String getCustomTitle() {

        return "商品详情";
    }

    @Override
    protected void titleLeftButtonEvent() {
        finish();
    }

    @Override
    protected void titleRightButtonEvent() {
    }

}
