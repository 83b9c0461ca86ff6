/*
 * Base for screens with a shared title bar. initTitleBar must run after setContentView: it finds
 * the bar's views, shows each side button only when text or a drawable is given, and routes clicks
 * on the left and right areas to the subclass hooks. The title text comes from getCustomTitle when
 * it is not empty. setCustomTitle needs initTitleBar to have run first, because tvTitle is
 * assigned there.
 */
package com.android.xwtech.o2o.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.xwtech.o2o.R;

public abstract class BaseTitleActivity extends BaseActivity {
    /**
     * Marker for no drawable; a button given no text and this value is hidden.
     */
    public static final int NO_RES_ID = -1;
    private TextView tvTitle;

    protected Button btnRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //有的Activity需要交互性的则可以复写该方法
    protected abstract void titleLeftButtonEvent();
    protected abstract void titleRightButtonEvent();


    protected abstract String getCustomTitle();

    protected void setCustomTitle(String title){
        tvTitle.setText(title);
    }

    public void initTitleBar(String leftBtn, int drawableResId, String rightBtn, int rightDrawableResId) {
        View layout_title = findViewById(R.id.layout_title);

        View layout_title_left = layout_title.findViewById(R.id.layout_title_left);
        View layout_title_right = layout_title.findViewById(R.id.layout_title_right);

        Button btnLeft = (Button) layout_title.findViewById(R.id.btn_title_left);
        btnRight = (Button) layout_title.findViewById(R.id.btn_title_right);
        tvTitle = (TextView) layout_title.findViewById(R.id.tv_title);
        // e.g. AllOrderActivity passes null text with the back drawable, so its left button shows
        // the drawable without text.
        if (TextUtils.isEmpty(leftBtn) && drawableResId == NO_RES_ID) {
            btnLeft.setVisibility(View.GONE);
        } else {
            btnLeft.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(leftBtn)) {
                btnLeft.setText(leftBtn);
            }
            if (drawableResId != NO_RES_ID) {
                btnLeft.setBackgroundResource(drawableResId);
            }
        }

        if (TextUtils.isEmpty(rightBtn) && rightDrawableResId == NO_RES_ID) {
            btnRight.setVisibility(View.GONE);
        } else {
            btnRight.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(rightBtn)) {
                btnRight.setText(rightBtn);
            }
            if (rightDrawableResId != NO_RES_ID) {
                btnRight.setBackgroundResource(rightDrawableResId);
            }
        }

        // Listeners sit on the left and right layouts rather than the buttons, so the hooks stay
        // wired even when a button is hidden.
        layout_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleLeftButtonEvent();
            }
        });

        layout_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleRightButtonEvent();
            }
        });

        //用于自定义title
        if(!TextUtils.isEmpty(getCustomTitle())){
            tvTitle.setText(getCustomTitle());
        }
    }
}
