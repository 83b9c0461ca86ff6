/*
 * Base activity that tracks its network requests and shows or dismisses a loading dialog keyed by
 * each request's dialog tag. addRequest records a request in mRequests, sends it to the shared
 * Volley queue and can show the dialog, and removeRequest drops it from the list. onPause detaches
 * this activity from every tracked request, and onResume reattaches completed ones and dismisses
 * their dialogs. The JPush resume and pause hooks run alongside.
 */
package com.android.xwtech.o2o.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;

import com.android.xwtech.o2o.dialog.LoadingDialogFragment;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.NetworkClient;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity {
    /**
     * Filled by addRequest and emptied only by removeRequest; onResume and onPause walk it.
     */
    public  List<BaseCustomRequest<?>> mRequests = new ArrayList<BaseCustomRequest<?>>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void showLoadingDialog(BaseCustomRequest<?> request, boolean isCanceledOnTouchOutside){

        if(request.getDialogTag()!=null){
            String tag = request.getDialogTag();
            Fragment df = getSupportFragmentManager()
                    .findFragmentByTag(tag);
            // A dialog is added only when no DialogFragment already holds this tag, so requests
            // that share a tag show one dialog; commitAllowingStateLoss lets the add go through
            // even after the state has been saved.
            if (df == null || !(df instanceof DialogFragment)) {
                DialogFragment fragment = new LoadingDialogFragment();
                fragment.setCancelable(isCanceledOnTouchOutside);
                getSupportFragmentManager().beginTransaction().add(fragment, tag)
                        .commitAllowingStateLoss();
            }

        }else Logger.e(this,"BaseActivity:showLoadingDialog() tag is null");
    }

    public void dismissLoadingDialog(BaseCustomRequest<?> request){
        if(request.getDialogTag()!=null){
            Fragment df = getSupportFragmentManager().findFragmentByTag(request.getDialogTag());
            if(df != null && df instanceof DialogFragment){
                ((DialogFragment)df).dismiss();
            }
        }else Logger.e(this,"BaseActivity:dismissLoadingDialog() tag is null");
    }

    public void addRequest(BaseCustomRequest<?> request,boolean isShowDialog, boolean isCanceledOnDialog){
        // The Volley tag is set equal to the dialog tag, so both lookups use the same string.
        request.setTag(request.getDialogTag());
        mRequests.add(request);
        NetworkClient.getInstance(this).getRequestQueue().add(request);
        if(isShowDialog){
            showLoadingDialog(request,isCanceledOnDialog);
        }
    }

    public void removeRequest(BaseCustomRequest<?> request) {
        mRequests.remove(request);
    }

    /**
     * 统计时长
     */
    @Override
    protected void onResume() {
        JPushInterface.onResume(this);
        super.onResume();
        for (BaseCustomRequest<?> request : mRequests) {
            // Only completed requests are reattached and have their dialog dismissed, so a dialog
            // left open while paused is closed on return.
            if (request!=null && request.isCompleted()) {
                request.setActivity(this);
                if (request.isCompleted())
                    dismissLoadingDialog(request);
            }
        }

    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
        for (BaseCustomRequest<?> request : mRequests) {
            if (request!=null) {
                Logger.i("loadingDialog","onPause dialogTag = "+request.getDialogTag());
                // Each request loses its activity reference while this activity is paused.
                request.setActivity(null);
            }
        }
    }
}
