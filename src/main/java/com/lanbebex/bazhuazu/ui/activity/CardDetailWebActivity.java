/*
 * Hosts a shop web page in a WebView and lets that page hand a purchase back to the app through a
 * JavaScript bridge named android. onCreate stores this activity in the static instance field and
 * sets Constant.submitFrom to 2. It enables JavaScript and DOM storage, and loads the url extra
 * only if isShopUrl accepts it. The WebViewClient sorts link clicks: tel: links open the dialer,
 * shop links stay in the WebView, and all others go to the system. The bridge's payHandle methods
 * send a user with no stored userId to LoginActivity and everyone else to SubmitOrderActivity.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.ShopInfo;
import com.lanbebex.bazhuazu.util.Constant;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

public class CardDetailWebActivity extends Activity {
    private WebView webView;
    public static CardDetailWebActivity instance = null;
    private ShopInfo shopInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_web_recharge);

        StatusBarUtil.setColor(CardDetailWebActivity.this, getResources().getColor(R.color.c333));
        TextView textView = (TextView) findViewById(R.id.tv_title);
        Constant.submitFrom = 2;
        // Holds the most recently created instance in a static field.
        instance = this;
        textView.setText(getIntent().getStringExtra("title"));
        webView = (WebView) findViewById(R.id.webView);
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardDetailWebActivity.this.finish();
            }
        });
        webView = (WebView) findViewById(R.id.web_recharge);
        // JavaScript is needed for the bridge calls; wide viewport with overview mode fits the
        // page width to the screen.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setDomStorageEnabled(true);
        // Only the shop's own pages load here, so only they reach the "android" bridge below.
        if (isShopUrl(getIntent().getStringExtra("url"))) {
            // A missing url, or one that fails the check, leaves the WebView empty.
            webView.loadUrl(getIntent().getStringExtra("url"));
        }
        webView.setWebChromeClient(new WebChromeClient());

        // Exposes the inner class to page scripts as window.android; only its @JavascriptInterface
        // methods are callable from the page.
        webView.addJavascriptInterface(new JavaScriptInterface(), "android");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // Links off the shop's hosts go to the system as ACTION_VIEW, not into this WebView.
                if (!isShopUrl(url)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        EBLog.i("no activity for url=" + url);
                    }
                    return true;
                }
                return false;
            }

        });
        super.onCreate(savedInstanceState);
    }

    /** True for an https URL on one of the shop hosts that open this screen (ShopListActivity, NearFragment). */
    private static boolean isShopUrl(String url) {
        // A null url is rejected. Scheme and host are compared case-insensitively, so the same
        // host over http is refused and handed out by shouldOverrideUrlLoading.
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme())
                && ("app.api.mall.example".equalsIgnoreCase(uri.getHost()) || "h5.example".equalsIgnoreCase(uri.getHost()));
    }

    /**
     * Bridge for page scripts; its methods are called from JavaScript on a WebView thread rather
     * than the main thread.
     */
    class JavaScriptInterface {

        @JavascriptInterface
        public void payHandle(String content) {
            Log.e("vvvvv", "vvvvv");
            if (SPUtils.getParam(CardDetailWebActivity.this, "userId", "").toString().equals("")) {
                EBLog.i("启动登录=wel");
                startActivity(new Intent(CardDetailWebActivity.this, LoginActivity.class));
            } else {
                shopInfo = new Gson().fromJson(content, ShopInfo.class);

                Intent i = new Intent(CardDetailWebActivity.this, SubmitOrderActivity.class);
                i.putExtra("shopInfo", shopInfo);
                startActivity(i);
            }

        }

        //跳转本地提交订单页面
        @JavascriptInterface
        public void payHandle(String name, int id, String img, float price1) {

            // Same login check as the one-argument form; here the item arrives as separate values,
            // and each goes into its own extra.
            if (SPUtils.getParam(CardDetailWebActivity.this, "userId", "").toString().equals("")) {
                EBLog.i("启动登录=wel");
                startActivity(new Intent(CardDetailWebActivity.this, LoginActivity.class));
            } else {
                Log.e("vvvvv", "vvvvv");
                Intent i = new Intent(CardDetailWebActivity.this, SubmitOrderActivity.class);
                i.putExtra("name", name);
                // id is sent as a String extra, so 42 becomes "42"; price1 stays a float extra.
                i.putExtra("id", id + "");
                i.putExtra("img", img);
                i.putExtra("price1", price1);
                startActivity(i);
            }
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks through the WebView's history; only when there is none does the default
        // handling close the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
