/*
 * WebView that keeps the chrome client it is handed and, after each page load, passes
 * onPageFinished on to that client when it is an SBWebChromeClient.
 */
package com.android.xwtech.o2o.sbwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面加载完成后通知SBWebChromeClient的WebView
 */
public class SBWebView extends WebView {

	private WebChromeClient mChromeClient;

	public SBWebView(Context context) {
		super(context);
		init();
	}

	public SBWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The forwarding lives in this WebViewClient, so a caller that later calls setWebViewClient
	 * replaces it and the page-finished calls stop.
	 */
	private void init() {
		// 页面在本控件内打开，加载完成后交给SBWebChromeClient
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mChromeClient instanceof SBWebChromeClient) {
					((SBWebChromeClient) mChromeClient).onPageFinished(view, url);
				}
			}
		});
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		mChromeClient = client;
		super.setWebChromeClient(client);
	}
}
