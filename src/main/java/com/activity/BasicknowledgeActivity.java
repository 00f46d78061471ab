/*
 * Shows a web page for a learning topic chosen by the "title" intent extra, which also becomes the
 * header text. The title is matched against a fixed set of topic names to pick a URL. The page,
 * and every link followed from it, loads inside one WebView, and the Back key walks that WebView's
 * history before the screen closes.
 */
package com.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.bishe.R;
import com.myapplication.BaseActivity;

public class BasicknowledgeActivity extends BaseActivity {
	WebView webview;
	ImageButton back;
	String titleText;
	RelativeLayout parentlayout;
	TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.content);
		titleText=getIntent().getStringExtra("title");
		
		webview=(WebView)findViewById(R.id.webview);
		back=(ImageButton)findViewById(R.id.back);
		parentlayout=(RelativeLayout)findViewById(R.id.parentlayout);
		title=(TextView)findViewById(R.id.title);
		
		title.setText(titleText);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		initview();
		super.onCreate(savedInstanceState);
	}
	/**
	 * titleText must be non-null, since equals is called on it; a title that matches none of the
	 * branches leaves url null.
	 */
	private void initview() {
		
		String url=null;
		if(titleText.equals("C++基础")){
				url="http://learn.example/?cate=3";
		}else if(titleText.equals("JavaWeb基础")){
				url="http://learn.example/?cate=3";
		}else if(titleText.equals("Android基础")){
				url="http://learn.example/?cate=71";
		}else if(titleText.equals("C#基础")){
				url="http://learn.example/?cate=6";
		}else if(titleText.equals("Java基础")){
				url="http://learn.example/?cate=34";
		}else if(titleText.equals("DateBase基础")){
				url="http://learn.example/?cate=7";
		}else if(titleText.equals("php基础")){
				url="http://learn.example/?cate=5";
		}else if(titleText.equals("C语言基础")){
				url="http://learn.example/?cate=2";
		}
		webview.loadUrl(url);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// parentlayout is hidden after every finished page load and is never shown again
				// here.
				parentlayout.setVisibility(view.GONE);
				super.onPageFinished(view, url);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this same view and returning true keeps navigation inside
				// the WebView, which is what lets goBack in onKeyDown retrace it.
				view.loadUrl(url);
				return true;
			}
		});
	}
	
	/*WebView 拦截按键，返回网页后退*/
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first; only when there is none does the activity
		// finish. Other keys are left to the system.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (webview.canGoBack())) {
			webview.goBack(); 
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}
}
