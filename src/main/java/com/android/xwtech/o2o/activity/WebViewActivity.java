/*
 * Shows a web page from an intent URL or HTML string under the app's title bar. The title comes
 * from the title extra, and the left button closes the screen. A progress bar tracks loading and
 * is hidden when loading completes. This code does not enable JavaScript.
 */
package com.android.xwtech.o2o.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.android.xwtech.o2o.R;

/**
 * 内嵌html页面
 */
public class WebViewActivity extends BaseTitleActivity {

    public static final String EXTRA_KEY_URL = "url";
    public static final String EXTRA_KEY_TITLE = "title";
    public static final String EXTRA_KEY_DATA = "data";

    /**
     * Defaults to empty, so the title bar gets an empty string when no title extra is sent.
     */
    private String mTitle = "";
    private String mUrl;
    private String mData;
    private ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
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
        setContentView(R.layout.activity_grab_red_invelope);
        initView();
    }

	private void initView() {
		initTitleBar(null,R.drawable.btn_back_selector,null,NO_RES_ID);
		
        pb = (ProgressBar) findViewById(R.id.pb);
        WebView webView =  (WebView) findViewById(R.id.webView);

        //设置WebChromeClient,(用于辅助Html页面完成一些功能：网页标题,进度,弹框....)
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb.setProgress(newProgress);
                // Hidden at 100 and not shown again for later loads in this view.
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // If both extras exist, both loads run, with the HTML data issued after the URL.
        if (mUrl != null) {
            webView.loadUrl(mUrl);
        }
        if (!TextUtils.isEmpty(mData)) {
            webView.loadData(mData, "text/html; charset=UTF-8", null);
        }
    }

	@Override
	protected String getCustomTitle() {
		// Read from the title extra in onCreate, which runs before initView builds the title bar.
		return mTitle;
	}

	@Override
	protected void titleLeftButtonEvent() {
		finish();
	}
	
	@Override
	protected void titleRightButtonEvent() {
	}
}
