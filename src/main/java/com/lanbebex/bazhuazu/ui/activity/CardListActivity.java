/*
 * Shows a card web page in a WebView and lets the page start a purchase through a JavaScript
 * bridge. The page's load progress drives a loading image, and the title-bar back button and the
 * hardware back key both step back through web history before closing the screen. The
 * WebViewClient records in onHomeSite whether the page being loaded has the same scheme and host
 * as HOME_URL. The two payHandle bridge methods read that flag and do nothing unless it is set.
 * When the flag is set, they open the login screen if no userId is stored, and otherwise open
 * SubmitOrderActivity with the product data from the page.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.lanbebex.bazhuazu.util.Constant;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

public class CardListActivity extends Activity {
    /**
     * Assigned in onCreate, so it holds the most recently created instance for code outside this
     * class.
     */
    public static  CardListActivity instance=null;
    private static final String HOME_URL = "https://app.api.cardshop.example/shopList/#/cardFamily";
    /**
     * Written on the UI thread by onPageStarted and read by the bridge methods, which the WebView
     * calls on its own background thread; volatile makes the latest value visible there.
     */
    private volatile boolean onHomeSite = false;
    private WebView webView;
    private ImageView load;
    private ShopInfo shopInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_web_recharge);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c333));
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("卡片全家福");
        load=(ImageView)findViewById(R.id.lodingimage);
        Glide.with(this).load(R.drawable.jiazai).diskCacheStrategy(DiskCacheStrategy.ALL).into(load);
        // Sets the shared Constant.submitFrom to 1 before the page can open the order screen.
        Constant.submitFrom=1;
        instance=this;
        LinearLayout back_l = (LinearLayout) findViewById(R.id.back_l);
        back_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only closes the screen once the WebView has no earlier page to
                // return to.
                if (webView.canGoBack()) {
                    webView.goBack();//返回上一页面
                } else {
                    finish();
                }
            }
        });
        webView = (WebView) findViewById(R.id.web_recharge);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // JavaScript must be on for the page to run and to reach the "android" bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        // Wide viewport plus overview mode scale the page to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(HOME_URL);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                Log.e("wangye",title);
                // A title containing "error" in any letter case is only logged; nothing else on
                // screen changes.
                if (!TextUtils.isEmpty(title) && title.toLowerCase().contains("error")) {//判断加载的网页标题中是否包含error字段
                    Log.e("wangye","title有erro");
                }
                super.onReceivedTitle(view, title);
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // The loading image shows again for any progress below 100, so a new navigation
                // that starts at a low value brings it back.
                if(newProgress ==100){
                    load.setVisibility(View.GONE);
                }else {
                    load.setVisibility(View.VISIBLE);
                }

                super.onProgressChanged(view, newProgress);
            }
        });
        //自定义 JavaScrip
        webView.addJavascriptInterface(new CardListActivity.JavaScriptInterface(), "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                return false;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recomputed at the start of every navigation, so the bridge check always follows
                // the page now loading. For example, moving to another host sets the flag to
                // false.
                onHomeSite = isHomeSite(url);
                super.onPageStarted(view, url, favicon);
            }
            //页面加载完成
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("wangye","ok");
                super.onPageFinished(view, url);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.e("wangye","erro");
                super.onReceivedError(view, request, error);
            }
        });
        super.onCreate(savedInstanceState);
    }
    /**
     * Compares only scheme and host, ignoring case, path, port and fragment. A null URL gives
     * false. A URL without a scheme also gives false, because equalsIgnoreCase(null) is false.
     * Example: another path on the same HTTPS host matches, but the same host over plain http does
     * not.
     */
    private static boolean isHomeSite(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Uri home = Uri.parse(HOME_URL);
        return home.getScheme().equalsIgnoreCase(uri.getScheme())
                && home.getHost().equalsIgnoreCase(uri.getHost());
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the activity is closed only when the WebView has no
        // history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            //返回上一页面
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    class JavaScriptInterface {

        //供js调用的方法,方法要带上JavascriptInterface注解
        @JavascriptInterface
        public void payHandle(String id) {
            // Calls made while a page off the home scheme and host is loading are dropped
            // silently.
            if (!onHomeSite) {
                return;
            }
            Log.e("vvvvv","vvvvv");
            String userId = SPUtils.getParam(CardListActivity.this, "userId", "").toString();
            // An empty stored userId means no one is logged in, so the login screen opens and the
            // purchase is not resumed afterwards.
            if(userId.equals("")) {
                EBLog.i("启动登录=wel");
                startActivity(new Intent(CardListActivity.this, LoginActivity.class));
            }else {
                // The id argument is parsed as JSON text for a ShopInfo, which is passed on under
                // the extra key "shopInfo".
                shopInfo = new Gson().fromJson(id, ShopInfo.class);
                Intent intent = new Intent(CardListActivity.this, SubmitOrderActivity.class);
                intent.putExtra("shopInfo", shopInfo);
                startActivity(intent);
            }


        }
        @JavascriptInterface
        public void payHandle(String name,int id,String txtMoney,float preferentialPrice) {
            if (!onHomeSite) {
                return;
            }
            String userId = SPUtils.getParam(CardListActivity.this, "userId", "").toString();
            if(userId.equals("")) {
                EBLog.i("启动登录=wel");
                startActivity(new Intent(CardListActivity.this, LoginActivity.class));
            }else {
                Log.e("vvvvv","vvvvv");
            Intent intent = new Intent(CardListActivity.this, SubmitOrderActivity.class);
            intent.putExtra("name",name); //商品名称
            // SubmitOrderActivity gets name and id as strings, txtMoney under the key "img", and
            // preferentialPrice as a float under "price1".
            intent.putExtra("id", ""+id);//商品id
            intent.putExtra("img", txtMoney);
            intent.putExtra("price1", preferentialPrice);
            startActivity(intent);
            }

        }
    }
}
