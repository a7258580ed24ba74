/*
 * Shows the recharge-methods page in a WebView with JavaScript and JS dialogs enabled. Its back
 * button closes the activity straight away, without walking the page history.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.jaeger.library.StatusBarUtil;

/**
 * 充值方式
 */
public class WebRechargeActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        setContentView(R.layout.activity_web_recharge);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c333));
        TextView textView_title = (TextView)findViewById(R.id.tv_title);
        LinearLayout back = (LinearLayout)findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textView_title.setText("充值方法");
        webView = (WebView)findViewById(R.id.web_recharge);

        // The page load is requested before JavaScript is enabled and before the clients are
        // attached below.
        webView.loadUrl("https://app.api.shopmall.example/paymethod/#/main");

        //启用支持javascript
        webView.getSettings().setJavaScriptEnabled(true);
        //设置Web视图
        //识别 触发JS alert dialog
        webView.setWebChromeClient(new WebChromeClient());
        // A default WebViewClient makes links open inside this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        super.onCreate(savedInstanceState);
    }
}
