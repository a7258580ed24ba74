/*
 * Shows one card's balance, id, merchant name and icon, all taken from a serialized EntityCard.val
 * extra. It also asks the server to create an online security code for that card. initViews reads
 * the extra, fills the views and starts getCardCode. initListeners sends a recharge tap to
 * CardShowActivity with the same card and closes this screen. Requests are tagged with the
 * activity, and onDestroy cancels any that are still pending.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityCard;
import com.lanbebex.bazhuazu.bean.home.EntityOnlineCode;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BrushCardPayCodeActivity extends BaseActivity {

    private TextView price, recharge, num, tv_title, restaurant_name;
    private ImageView img;
    private EntityCard.val data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_brush_card_pay_code);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        // The data extra is a precondition: every later line dereferences it, including the
        // request parameters.
        data = (EntityCard.val) getIntent().getSerializableExtra("data");
        recharge = (TextView) findViewById(R.id.recharge);
        img = (ImageView) findViewById(R.id.img);
        restaurant_name = (TextView) findViewById(R.id.restaurant_name);
        num = (TextView) findViewById(R.id.num);
        price = (TextView) findViewById(R.id.price);
        // The balance is shown with a yuan suffix. For example, a cardBalance of 12.5 appears as
        // "12.5元".
        price.setText(data.cardBalance + "元");
        num.setText(data.cardId);
        // The request starts before the remaining views are set. Its response arrives
        // asynchronously, after initViews has returned.
        getCardCode();
        restaurant_name.setText(data.merName);
        //修改标题
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("刷卡支付");
        LinearLayout back = findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The card's icon field is appended to a fixed image base address. If loading fails, Glide
        // shows the defalut drawable instead.
        Glide.with(this).load("https://api.cardpay.example/oss/" + data.icon).error(R.drawable.defalut).into(img);
    }

    @Override
    public void initListeners() {
        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes isRecharge=1, isFromCode=1 and the same card object, then finishes, so
                // going back from CardShowActivity does not return here.
                Intent in = new Intent(BrushCardPayCodeActivity.this, CardShowActivity.class);
                in.putExtra("isRecharge", 1);
                in.putExtra("isFromCode", 1);
                in.putExtra("data", data);
                startActivity(in);
                finish();
            }
        });
    }


    /**
     * This and the following overrides have empty bodies, so no extra loading, result or
     * loading-indicator handling happens on this screen.
     */
    @Override
    public void initData() {

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(String errorMsg, String code) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * Sends the header userId from SPUtils.getUserId, but the form userId from the preference key
     * userId with an empty-string fallback. Also sends the card's id.
     */
    public void getCardCode() {
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://api.cardpay.example/web.app/card/createOnlineSecurityCodeForCard.aj")
                .tag(this)
                .addParams("userId", (String) SPUtils.getParam(this, "userId", ""))
                .addParams("cardId", data.cardId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("CardCode的onError=" + e.getMessage());
                        ToastUtil.makeText(BrushCardPayCodeActivity.this, "连接服务器失败，请稍后再试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("在线二维码" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            // The status and message go to the inherited isError before success is
                            // checked, whatever the status is.
                            isError(status, jsonObject.getString("message"));
                            if (success) {
                                EntityOnlineCode enti = JSON.parseObject(response, EntityOnlineCode.class);
                                // On success only the server's message is shown, and only when it
                                // is non-empty. The parsed code object is not displayed here.
                                if (enti.message.length() > 0) {
                                    ToastUtil.makeText(BrushCardPayCodeActivity.this, enti.message);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by this activity's tag stops pending requests, so their callbacks do not run
        // against a destroyed screen.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
