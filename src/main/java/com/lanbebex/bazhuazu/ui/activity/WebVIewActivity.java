/*
 * Opens any URL passed in the intent, with the title also taken from the intent, and exposes a
 * JavaScript bridge named "android" that the page calls to start orders or open an order's ticket
 * page. Each bridge call first checks for a stored userId and sends a signed-out user to
 * LoginActivity. Back navigation walks the page history before closing, and the page reloads
 * whenever the activity resumes.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.ShopInfo;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

public class WebVIewActivity extends Activity {
	private WebView webView;
	private ShopInfo shopInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.c333));
		setContentView(R.layout.activity_webview);
		TextView textView = (TextView)findViewById(R.id.tv_title);

		// Logs the "title" extra before showing it in the header.
		Log.e("title",getIntent().getStringExtra("title"));
		textView.setText(getIntent().getStringExtra("title"));
		LinearLayout back = (LinearLayout)findViewById(R.id.back_l);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		webView = (WebView) findViewById(R.id.webView);

		webView.loadUrl(getIntent().getStringExtra("url"));

		WebSettings settings = webView.getSettings();

		settings.setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// MIXED_CONTENT_NEVER_ALLOW stops an HTTPS page from loading HTTP subresources.
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		//启用支持javascript
		webView.getSettings().setJavaScriptEnabled(true);
		//设置Web视图
		//识别 触发JS alert dialog
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());

		// The bridge object becomes the page's window.android, so page scripts call methods such
		// as android.payHandle(...); only methods marked @JavascriptInterface are visible to them.
		webView.addJavascriptInterface(new JavaScriptInterface(), "android");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {//点击回退按钮的响应事件
			//   返回网页的上一页
			webView.goBack();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Bridge methods are invoked on a WebView background thread, not the UI thread; they only
	 * start activities and set the shopInfo field.
	 */
	class JavaScriptInterface {
		@JavascriptInterface
		public void payHandle(String shopJson) {
			Log.e("vvvvv","vvvvv");
			if (SPUtils.getParam(WebVIewActivity.this, "userId", "").toString().equals("")){
				EBLog.i("启动登录=wel");
				startActivity(new Intent(WebVIewActivity.this, LoginActivity.class));
			}else {
				shopInfo = new Gson().fromJson(shopJson, ShopInfo.class);
				Intent intent = new Intent(WebVIewActivity.this, SubmitOrderActivity.class);
				intent.putExtra("shopInfo", shopInfo);
				startActivity(intent);
			}

		}
		@JavascriptInterface
		public void payHandle(String name,int id,String img,float price) {
			if (SPUtils.getParam(WebVIewActivity.this, "userId", "").toString().equals("")){
				EBLog.i("启动登录=wel");
				startActivity(new Intent(WebVIewActivity.this, LoginActivity.class));
			}else {
				Log.e("vvvvv","vvvvv");
				Intent intent = new Intent(WebVIewActivity.this, SubmitOrderActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("id", id+"");
				intent.putExtra("img", img);
				intent.putExtra("price1", price);
				startActivity(intent);
			}

		}
		@JavascriptInterface
		public void goTicketPage(String orderId) {
			Log.e("vvvvv","vvvvv");

			if (SPUtils.getParam(WebVIewActivity.this, "userId", "").toString().equals("")){
				EBLog.i("启动登录=wel");
				startActivity(new Intent(WebVIewActivity.this, LoginActivity.class));
			}else {
				Intent intent = new Intent(WebVIewActivity.this, MyBankCardActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onResume() {

		// Reloading on every resume, including the first one right after onCreate, means returning
		// from login or an order screen shows freshly loaded content.
		webView.reload();
		super.onResume();
	}
}
