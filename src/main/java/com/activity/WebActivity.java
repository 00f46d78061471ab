/*
 * Shows a web page from the Intent's "url" extra in a WebView with JavaScript on, file access off
 * and built-in zoom. The client hides the parentlayout view when a page finishes loading, and it
 * keeps followed links in the same WebView. The back key steps through that history before
 * closing.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.example.bishe.R;

public class WebActivity extends Activity {

	public RelativeLayout relativelayout;
	 private WebView webview;
	String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		// The Intent must carry a "url" extra; it is read before the layout is inflated.
		url=(String)intent.getExtras().get("url");
		
		setContentView(R.layout.web_activity);
		relativelayout=(RelativeLayout) findViewById(R.id.parentlayout);
		webview = (WebView) findViewById(R.id.webview);
		
		WebSettings webSettings=webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(true);
	
		
		webview.loadUrl(url);
	
		webview.setWebViewClient(new webViewClient());
	}

	/**
	 * 返回键：网页可后退则后退，否则关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rutrnValue;
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			rutrnValue = true;
			webview.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// After finish the key is reported as not consumed.
			rutrnValue = false;
		} else {
			rutrnValue = super.onKeyDown(keyCode, event);
		}
		return rutrnValue;
	}

	private class webViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides parentlayout after each page load; later loads leave it hidden.
			relativelayout.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps navigation inside this WebView, which
			// builds the history that goBack in onKeyDown walks.
			view.loadUrl(url);
			return true;
		}
	}
	
	
}
