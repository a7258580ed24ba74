/*
 * Shows the result of a meal-card payment, choosing one of three layouts from payStatus in the
 * JSON passed as the "data" intent extra. Status "1" fills a success page with card, order, time,
 * balance, price and a breakdown of the charged amounts. Status "2" fills a failure page without
 * time or breakdown. Status "3" shows a no-card page whose WebView loads a payment-method page and
 * is made visible by the way button. The Back key first hides that WebView when it is showing, and
 * only then leaves the screen.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityCardPaySmall;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.util.log.EBLog;

public class NoCardActivity extends BaseActivity {
    /**
     * Each field is bound only in the branches whose layout holds that view, and way is bound only
     * for status "3".
     */
    private TextView card, order, time, balance, price, finish, way, des;
    /**
     * Assigned only in the status "3" branch, so it stays null otherwise and onBackPressed checks
     * for that.
     */
    private WebView web;

    private TextView tv_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The extra must be present and parse to an object with a non-null payStatus, since
        // payStatus.equals is called directly; any value other than "1", "2" or "3" sets no layout
        // at all.
        String data = getIntent().getStringExtra("data");
        EntityCardPaySmall enti = JSON.parseObject(data, EntityCardPaySmall.class);
        if (enti.payStatus.equals("1")) {
            EBLog.i("餐卡支付进来1");
            setContentView(R.layout.activity_card_suc);
            this.card = (TextView) findViewById(R.id.card);
            this.order = (TextView) findViewById(R.id.order);
            this.time = (TextView) findViewById(R.id.time);
            this.balance = (TextView) findViewById(R.id.balance);
            this.price = (TextView) findViewById(R.id.price);
            this.finish = (TextView) findViewById(R.id.finish);
            this.des = (TextView) findViewById(R.id.des);
            card.setText(enti.cardPayInfo.cardId);
            this.order.setText(enti.cardPayInfo.orderId);
            this.time.setText(enti.cardPayInfo.payTime);
            // The balance gets a 元 suffix, while the price text is shown exactly as received.
            this.balance.setText(enti.cardPayInfo.cardBalance + "元");
            // Example: actualPrice 20 and couponPrice 5 give the text "餐卡20元,饭票5元".
            this.des.setText("餐卡" + enti.cardPayInfo.actualPrice + "元,饭票" + enti.cardPayInfo.couponPrice + "元");
            this.price.setText(enti.cardPayInfo.initialPrice);
            this.finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else if (enti.payStatus.equals("2")) {
            EBLog.i("餐卡支付进来2");
            setContentView(R.layout.activity_card_fail);
            this.card = (TextView) findViewById(R.id.card);
            this.order = (TextView) findViewById(R.id.order);
            this.balance = (TextView) findViewById(R.id.balance);
            this.price = (TextView) findViewById(R.id.price);
            card.setText(enti.cardPayInfo.cardId);
            this.order.setText(enti.cardPayInfo.orderId);
            this.balance.setText(enti.cardPayInfo.cardBalance + "元");
            this.price.setText(enti.cardPayInfo.initialPrice);
            this.finish = (TextView) findViewById(R.id.finish);
            this.finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else if (enti.payStatus.equals("3")) {
            EBLog.i("餐卡支付进来3");
            setContentView(R.layout.activity_no_card);
            this.finish = (TextView) findViewById(R.id.finish);
            this.way = (TextView) findViewById(R.id.way);
            this.web = (WebView) findViewById(R.id.web);

            web.loadUrl("https://app.api.welfare-pay.example/paymethod/#/main");
            web.getSettings().setJavaScriptEnabled(true);//设置使用够执行JS脚本
            // Color 0 and alpha 0 make the WebView and its background transparent, so the page
            // draws over the layout beneath it.
            web.setBackgroundColor(0);
            web.getBackground().setAlpha(0);
            web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {//重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                    EBLog.i("点击");
                    view.loadUrl(url);
                    return true;
                }
            });
            this.finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            this.way.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EBLog.i("点击办卡方法");
                    // Only changes visibility, since the page has been loading since this branch
                    // ran in onCreate.
                    web.setVisibility(View.VISIBLE);
                }
            });

        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(String errorMsg, String code) {

    }

    @Override
    public void onBackPressed() {
        // web is non-null only for status "3"; while it is on screen, Back hides it instead of
        // closing the activity.
        if (web != null && web.isShown()) {
            web.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void initViews() {
        // Looks up tv_title and back_l in whichever layout onCreate set, and replaces the title
        // with 刷卡支付.
        this.tv_title = (TextView) findViewById(R.id.tv_title);
        this.tv_title.setText("刷卡支付");
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }


}
