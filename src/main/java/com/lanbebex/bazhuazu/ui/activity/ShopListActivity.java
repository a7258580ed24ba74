/*
 * Hosts the shop listing web page in a WebView and bridges it to native screens. Page load
 * progress drives a loading animation, and back presses step through web history before closing
 * the activity. Navigation to a scheme or host other than the shop page's is handed to the system.
 * Scripts on the page call the object exposed as "android" to open a product detail page or the
 * order submission screen. The detail path and the JSON order path first require a non-empty
 * stored userId and open login otherwise.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.ShopInfo;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

public class ShopListActivity extends Activity {
    /**
     * Serves both as the first page loaded and as the reference whose scheme and host isShopUrl
     * compares against.
     */
    private static final String SHOP_LIST_URL = "https://app.api.mall.example/shopList/#/shopList";
    private WebView webView;
    private ImageView load;
    /**
     * Holds the product most recently parsed from the page's JSON order call.
     */
    private ShopInfo shopInfo;
    public static ShopListActivity instance = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_web_recharge);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c333));
        TextView textView_title = (TextView) findViewById(R.id.tv_title);
        textView_title.setText("会员商品专区");
        // Shows the loading drawable through Glide with full disk caching; it is hidden and shown
        // again as page progress changes.
        load = (ImageView) findViewById(R.id.lodingimage);
        Glide.with(this).load(R.drawable.jiazai).diskCacheStrategy(DiskCacheStrategy.ALL).into(load);
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // webView is assigned further down in onCreate, but a click can only arrive after
                // onCreate has returned, so it is set by then.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        webView = (WebView) findViewById(R.id.web_recharge);
        // JavaScript must be enabled for the page itself and for the "android" bridge added below.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);//开启JavaScript支持
        webView.getSettings().setSupportZoom(true);
        // Together with overview mode, this lets the page lay out at its own width and then scale
        // to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webView.getSettings().setDomStorageEnabled(true);

        webView.loadUrl(SHOP_LIST_URL);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                Log.e("wangye", title);
                // Title checks only write logs and change nothing on screen.
                if (TextUtils.isEmpty(title)) {
                } else {
                    if (title.toLowerCase().contains("error")) {
                        Log.e("wangye", "title有erro");
                    }
                }
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The indicator is hidden only at exactly 100; any later lower value, such as 30
                // when a new page starts, shows it again.
                if (newProgress == 100) {
                    load.setVisibility(View.GONE);
                } else {
                    load.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });


        // Exposes the bridge to page scripts as window.android, so the page can call
        // android.payHandle(...) or android.goDetailPage(id).
        webView.addJavascriptInterface(new JavaScriptInterface(), "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For example, a link to another host is sent to an ACTION_VIEW intent, and
                // returning true stops the WebView from loading it. If no app can handle the link,
                // it is only logged.
                if (!isShopUrl(url)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.e("wangye", "no activity for url");
                    }
                    return true;
                }
                // Links on the shop's scheme and host stay in this WebView.
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("wangye", "ok");

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.e("wangye", "erro");
                super.onReceivedError(view, request, error);

            }
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key pops web history while there is any; otherwise default handling
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            //  调用页面的后退事件


            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private static boolean isShopUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Uri shop = Uri.parse(SHOP_LIST_URL);
        return shop.getScheme().equalsIgnoreCase(uri.getScheme())
                && shop.getHost().equalsIgnoreCase(uri.getHost());
    }

    class JavaScriptInterface {
        @JavascriptInterface
        public void payHandle(String name, int id, String img, float price1) {
            Log.e("vvvvv", "vvvvv");
            Intent intent = new Intent(ShopListActivity.this, SubmitOrderActivity.class);
            intent.putExtra("name", name);
            intent.putExtra("id", id + "");
            intent.putExtra("img", img);
            intent.putExtra("price1", price1);
            startActivity(intent);

        }

        @JavascriptInterface
        public void goDetailPage(int id) {
            // An empty stored userId is treated as signed out; this is the same value that
            // SettingActivity's logout writes.
            if (SPUtils.getParam(ShopListActivity.this, "userId", "").toString().equals("")) {
                EBLog.i("启动登录=wel");
                startActivity(new Intent(ShopListActivity.this, LoginActivity.class));
            } else {
                Log.e("vvvvv", "vvvvv");
                Intent intent = new Intent(ShopListActivity.this, CardDetailWebActivity.class);
                intent.putExtra("title", "商品详情");
                // The product id is appended to the hash route's query; for example, id 42 gives
                // "...#/shopDetail?goodsid=42".
                intent.putExtra("url", "https://app.api.mall.example/shopList/#/shopDetail?goodsid=" + id);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void payHandle(String productInfo) {
            Log.e("vvvvv", "vvvvv");
            if (SPUtils.getParam(ShopListActivity.this, "userId", "").toString().equals("")) {
                EBLog.i("启动登录=wel");
                startActivity(new Intent(ShopListActivity.this, LoginActivity.class));
            } else {
                // Gson parses the page's JSON into ShopInfo, and the whole object is passed to the
                // order screen as the "shopInfo" extra.
                shopInfo = new Gson().fromJson(productInfo, ShopInfo.class);
                Intent intent = new Intent(ShopListActivity.this, SubmitOrderActivity.class);
                intent.putExtra("shopInfo", shopInfo);
                startActivity(intent);
            }
        }
    }
}
