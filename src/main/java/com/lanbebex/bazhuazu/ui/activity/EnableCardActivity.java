/*
 * Screen titled 激活权益. It is a plain Activity, so onCreate itself sets the layout, the status bar
 * color c333, the title and a back button that finishes. It also holds an address query that posts
 * the stored user id.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.jaeger.library.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 激活权益
 */

public class EnableCardActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_enable_card);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.c333));
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("激活权益");  //设置title
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        super.onCreate(savedInstanceState);
    }

    /**
     * Posts the user id from SPUtils, alongside token and userId headers, to the address query. A
     * failure toasts and logs, and a reply is only logged with the user id in front; nothing is
     * parsed or shown.
     */
    private void getAddress() {
        // Logs only the base URL, not the endpoint path used below.
        EBLog.i("url=https://app.api.example/web.app/");
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/uc/address/queryAddressByUserId.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(EnableCardActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("我的订单列表reeor=====" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("我的订单列表==" + SPUtils.getUserId(EnableCardActivity.this) + response);
                    }
                });
    }
}
