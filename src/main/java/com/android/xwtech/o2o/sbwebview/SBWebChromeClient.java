package com.android.xwtech.o2o.sbwebview;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.xwtech.o2o.utils.Logger;

public abstract class SBWebChromeClient extends WebChromeClient {
	
	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		Logger.i(this, "onJsPromt :" + url + "message = " + message);
		
		// Every prompt is handed to onReceiveMessage; a prompt it takes over is confirmed here, so the
		// page's script goes on.
		if (onReceiveMessage(url, message)) {
			result.confirm();
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		Logger.i(this, url);
		//return true就会自己拦截alter
		return super.onJsAlert(view, url, message, result);
	}
	
	/**
	 * Not a WebChromeClient callback, so it runs only if the owner calls it after a page load.
	 */
	public void onPageFinished(WebView view, String url) {
		view.loadUrl("javascript:SmallBridge.setPlatform('android')");
	}
	
	/**
	 * Return true to take over the prompt; url and msg are passed through unchanged.
	 */
	public abstract boolean onReceiveMessage(String url, String msg);
}
