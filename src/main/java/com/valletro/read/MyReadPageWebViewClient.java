/*
 * After a reading page finishes loading, injects a script that gives every img element a click
 * handler. A tap passes that image's src to the page's mWebViewImageListener JavaScript bridge
 * object.
 */
package com.valletro.read;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 阅读页WebView：页面加载完后为每张图片加上点击事件，
 * 点击时通过"mWebViewImageListener"回调onImageClick(图片地址)
 */
public class MyReadPageWebViewClient extends WebViewClient {
	private WebView webView;

	public MyReadPageWebViewClient(WebView webView, Context context) {
		this.webView = webView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Runs on the stored WebView rather than the view argument. The loop runs once, so only
		// images present when loading finishes get the handler.
		webView.loadUrl("javascript:(function(){"
				+ "var imgs = document.getElementsByTagName(\"img\");"
				+ "for (var i = 0; i < imgs.length; i++) {"
				+ "imgs[i].onclick = function() {"
				+ "window.mWebViewImageListener.onImageClick(this.src);"
				+ "};"
				+ "}"
				+ "})()");
	}
}
