/*
 * Base for the app's Volley requests that binds a request to a BaseActivity, so the activity can
 * drop the request from its tracking and close its loading dialog once a response or an error is
 * delivered. Subclasses parse the reply and must call super.deliverResponse after notifying their
 * own listener, so that the completion flag is set and cleanup runs. Call init or setActivity
 * before delivery for cleanup to happen; with no activity, only the flag changes.
 */
package com.android.xwtech.o2o.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.activity.BaseActivity;
import com.android.xwtech.o2o.utils.Logger;

/**
 * Volley请求封装类
 */
public abstract class BaseCustomRequest<T> extends Request<T> {
    /**
     * Becomes true on either success or error delivery and is never reset.
     */
    private boolean isCompleted;
    private BaseActivity mActivity;
    private String mDialogTag;

    public BaseCustomRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
        // 25000 ms timeout with one retry; the backoff multiplier of 1.0 gives the retry the same
        // 25000 ms.
        setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
    }

    @Override
    protected void deliverResponse(T response) {
        isCompleted = true;
        if (mActivity != null) {
            mActivity.removeRequest(this);
            mActivity.dismissLoadingDialog(this);
        }
    }


    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    public void deliverError(VolleyError error) {
        // The superclass passes the error to the ErrorListener first; the activity cleanup runs
        // afterwards.
        super.deliverError(error);
        isCompleted = true;
        if (mActivity != null) {
            mActivity.removeRequest(this);
            mActivity.dismissLoadingDialog(this);
        }
    }

    /**
     * 配置显示进度条的Activity及Dialog显示的TAG
     *
     * @param pActivity 需要添加LoadingDialog的Activity
     * @param pTag      LoadingDialog对应的Tag
     */
    public void init(BaseActivity pActivity, String pTag) {
        mActivity = pActivity;
        mDialogTag = pTag;
    }

    public void setActivity(BaseActivity activity) {
        Logger.i(this, "setActivity "+activity);
        mActivity = activity;
    }

    public String getDialogTag() {
        return mDialogTag;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

}
