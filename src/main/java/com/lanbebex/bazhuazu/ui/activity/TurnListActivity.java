/*
 * Shows the service-outlet list as a web page inside a WebView. The header back button and the
 * hardware back key both step back through the page history first and close the activity only when
 * no earlier page is left. Links the page opens are loaded in the same view.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.jaeger.library.StatusBarUtil;

/**
 * 服务网点
 */
public class TurnListActivity extends Activity {
    private WebView webView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_web_recharge);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c333));
        TextView textView_title = (TextView)findViewById(R.id.tv_title);
        textView_title.setText("服务网点");
        LinearLayout back = (LinearLayout)findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The webView field is assigned below, but a click can only arrive after onCreate
                // returns, so the field is set by then.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        webView = (WebView)findViewById(R.id.web_recharge);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        //启用支持javascript
        webView.getSettings().setJavaScriptEnabled(true);

        // The page is requested before the WebChromeClient and WebViewClient below are attached.
        webView.loadUrl("https://app.api.pointsmall.example/shopList/#/serviceIndex");

        //设置Web视图
        //识别 触发JS alert dialog
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The link is loaded in this same view, so navigation stays inside the activity
                // and no external browser handles it.
                view.loadUrl(url);
                return false;

            }
        });
        super.onCreate(savedInstanceState);
    }

    /**
     * 处理返回键，重写的作用是不要退出activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back action, which would finish the
        // activity, runs only when the page has no history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {// 表示按返回键时的操作
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
