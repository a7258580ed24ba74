/*
 * Static promotions page. Each of three images opens WebVIewActivity on its own fixed external
 * page under the title 福利专区. Everything is wired in onCreate, and the class keeps no state except
 * the three image views.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.jaeger.library.StatusBarUtil;

public class CuXiaoActivity extends Activity {
    /**
     * Promotion images, each bound to one fixed link in onCreate.
     */
    private ImageView i1, i2, i3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuxiao);
        // This is a plain Activity rather than a BaseActivity, so it sets its own status bar
        // color, c333, after the layout is set.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c333));
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("福利专区");  //设置title
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        i1 = (ImageView) findViewById(R.id.i1);
        i2 = (ImageView) findViewById(R.id.i2);
        i3 = (ImageView) findViewById(R.id.i3);
        // Each listener builds a fresh Intent with "url" and "title" extras. The three handlers
        // differ only in the url value, so another promotion needs another image id and another
        // copy of this listener.
        i1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CuXiaoActivity.this, WebVIewActivity.class);
                i.putExtra("url", "https://img.yun.01zhuanche.com/frontapp/activity/2018/01/newcomer_0125.html?channel=qmmq2411_1 ");
                i.putExtra("title", "福利专区");
                startActivity(i);
            }
        });
        i2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CuXiaoActivity.this, WebVIewActivity.class);
                i.putExtra("url", "https://d.qunar.com/9epm1D");
                i.putExtra("title", "福利专区");
                startActivity(i);
            }
        });
        i3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CuXiaoActivity.this, WebVIewActivity.class);
                i.putExtra("url", "https://vip.iqiyi.com/VIP60yuanlibao-pc.html?fv=zz_57b2d4c27f403-49781899-185");
                i.putExtra("title", "福利专区");
                startActivity(i);
            }
        });
    }
}
