/*
 * Shows a full-screen web page, loaded from a URL or from an HTML string passed in the intent
 * extras. Scripts are enabled, and a progress bar hides when loading completes. Page scripts get a
 * bridge object named sign, and calling its signReturn with the flag url:gift closes the screen.
 */
package com.android.xwtech.o2o.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.android.xwtech.o2o.R;

public class WebNoTitleActivity extends Activity {

    public static final String EXTRA_KEY_URL = "url";
    public static final String EXTRA_KEY_TITLE = "title";
    public static final String EXTRA_KEY_DATA = "data";

    private String mTitle = "";
    private String mUrl;
    private String mData;
    private ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Each extra is optional; a missing key leaves its field at the default.
        if (bundle != null) {
            if (bundle.containsKey(EXTRA_KEY_URL)) {
                mUrl = bundle.getString(EXTRA_KEY_URL);
            }
            if (bundle.containsKey(EXTRA_KEY_TITLE)) {
                mTitle = bundle.getString(EXTRA_KEY_TITLE);
            }
            if (bundle.containsKey(EXTRA_KEY_DATA)) {
                mData = bundle.getString(EXTRA_KEY_DATA);
            }
        }
        setContentView(R.layout.activity_webview);
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
	private void initView() {
        pb = (ProgressBar) findViewById(R.id.pb);
        WebView webView =  (WebView) findViewById(R.id.webView);
        
        // 获取WebView的配置对象
        WebSettings webSettings = webView.getSettings();
        // 让WebView能够执行javascript脚本语言
        webSettings.setJavaScriptEnabled(true);
        // 给WebView添加一个方法
        webView.addJavascriptInterface(new JavaScriptInterface(), "sign");
        
        //设置WebChromeClient,(用于辅助Html页面完成一些功能：网页标题,进度,弹框....)
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb.setProgress(newProgress);
                // Progress runs from 0 to 100. The bar is hidden once the page reports 100 and is
                // not shown again for later loads.
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // If both extras are given, both loads run, with the HTML data issued after the URL.
        if (mUrl != null) {
            webView.loadUrl(mUrl);
        }
        if (!TextUtils.isEmpty(mData)) {
            webView.loadData(mData, "text/html; charset=UTF-8", null);
        }
    }

    class JavaScriptInterface {
        /**
         * Called by page script through the name sign. Only the exact flag url:gift closes the
         * screen, and any other value is ignored.
         */
        @JavascriptInterface  // 供js调用的方法需要此注解
        public void signReturn(String flag) {
        	if(flag.equals("url:gift")) {
        		finish();
        	}
        }
    }
}
