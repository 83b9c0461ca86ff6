/*
 * Shows the current user's fund page in a WebView with JavaScript and DOM storage enabled, and
 * exposes JavaScriptInterface to page scripts under the name "colorful". The page can call
 * aboutFund to open an introduction URL in WebViewActivity, or fundAmout to log an amount and
 * close this screen. A progress bar tracks page loading and is hidden once progress reaches 100.
 */
package com.android.xwtech.o2o.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.sbwebview.SBWebView;
import com.android.xwtech.o2o.utils.Logger;

/**
 * 365基金
 * 
 * */
public class GrabRedInvelopeActivity extends BaseTitleActivity {

    private ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserInfo userInfo = MainApplication.getInstance().getUserinfo();

        setContentView(R.layout.activity_grab_red_invelope);

        initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);
        pb = (ProgressBar) findViewById(R.id.pb);

        final SBWebView wv = (SBWebView) findViewById(R.id.webView);
        wv.getSettings().setJavaScriptEnabled(true);
        // On API 17 and later, page scripts can call only methods annotated with
        // @JavascriptInterface, and both methods of JavaScriptInterface carry it.
        wv.addJavascriptInterface(new JavaScriptInterface(), "colorful");
        wv.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb.setProgress(newProgress);
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        wv.getSettings().setDomStorageEnabled(true);
        // The user id is appended as the last path segment, so getUserinfo must return a logged-in
        // user before this screen starts.
        wv.loadUrl("https://api.shop.example/fund/change/" + userInfo.getU_id());
    }

    class JavaScriptInterface {
        @JavascriptInterface
        public void aboutFund(String fundIntroductionUrl) {
            Logger.i("GrabRedInvelopeActivity", "365基金url = " + fundIntroductionUrl);
            Intent intent = new Intent(GrabRedInvelopeActivity.this, WebViewActivity.class);
            intent.putExtra("title", "关于365基金");
            intent.putExtra("url", fundIntroductionUrl);
            startActivity(intent);
        }

        @JavascriptInterface
        public void fundAmout(String amount) {
            Logger.i("GrabRedInvelopeActivity", "抢到的金额:" + amount);
            finish();
        }
    }

    @Override
    protected String getCustomTitle() {
        return "365基金";
    }

    @Override
    protected void titleLeftButtonEvent() {
        finish();
    }

    @Override
    protected void titleRightButtonEvent() {

    }

}
