/*
 * Builds a shared title bar for fragments: initTitleBar finds the layout_title view inside the
 * given root, shows or hides a left and a right button from the text and background resource
 * passed in, and routes their clicks to abstract hooks that each subclass supplies. The title text
 * comes from the subclass's getCustomTitle hook. The right button is kept in a field so subclasses
 * can reach it after setup, and it stays null until initTitleBar has run.
 */
package com.android.xwtech.o2o.fragment;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.xwtech.o2o.R;

@SuppressLint("NewApi")
public abstract class BaseTitleFragment extends BaseFragment
{

    /**
     * Sentinel for "no background resource"; passing it with empty or null text hides that button.
     */
    public final static int NO_RES_ID = -1;

    protected Button mBtnTitleRight;

    /**
     * Precondition: view must contain layout_title holding both buttons and the title view. A
     * button is hidden only when its text is empty or null and its resource is NO_RES_ID;
     * otherwise it is shown, and text and background are each applied only when given. For
     * example, text "Back" with NO_RES_ID sets the label and keeps the layout's own background.
     */
    public void initTitleBar(View view, String leftText, int leftResId, String rightText, int rightResId)
    {
        View layout_title = view.findViewById(R.id.layout_title);
        Button btnLeft = (Button) layout_title.findViewById(R.id.btn_title_left);
        mBtnTitleRight = (Button) layout_title.findViewById(R.id.btn_title_right);
        TextView tvTitle = (TextView) layout_title.findViewById(R.id.tv_title);

        // 设置左侧按钮
        if (TextUtils.isEmpty(leftText) && (leftResId == NO_RES_ID))
        {
            // 不显示
            btnLeft.setVisibility(View.GONE);
        }
        else
        {
            btnLeft.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(leftText))
            {
                btnLeft.setText(leftText);
            }
            if (leftResId != NO_RES_ID)
            {
                btnLeft.setBackgroundResource(leftResId);
            }
        }

        // 设置右侧按钮
        if (TextUtils.isEmpty(rightText) && (rightResId == NO_RES_ID))
        {
            // 不显示
            mBtnTitleRight.setVisibility(View.GONE);
        }
        else
        {
            mBtnTitleRight.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(rightText))
            {
                mBtnTitleRight.setText(rightText);
            }
            if (rightResId != NO_RES_ID)
            {
                mBtnTitleRight.setBackgroundResource(rightResId);
            }
        }

        // 设置事件
        btnLeft.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                titleLeftButtonEvent();
            }
        });
        mBtnTitleRight.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                titleRightButtonEvent();
            }
        });

        // 设置标题
        if (!TextUtils.isEmpty(getCustomTitle()))
        {
            tvTitle.setText(getCustomTitle());
        }
    }

    /**
     * 左侧按钮事件
     */
    protected abstract void titleLeftButtonEvent();

    /**
     * 自定义标题
     */
    protected abstract String getCustomTitle();

    /**
     * 右侧按钮事件
     */
    protected abstract void titleRightButtonEvent();

}
