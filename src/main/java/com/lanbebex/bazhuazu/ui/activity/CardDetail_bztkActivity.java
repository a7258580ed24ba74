/*
 * Shows a single card image under the title 卡相关权益, loaded from the oss base address plus the url
 * extra. If loading fails, R.drawable.zwtkjc is shown instead, and the back bar finishes the
 * screen.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.RechargeLocation_adapter;
import com.jaeger.library.StatusBarUtil;

public class CardDetail_bztkActivity extends Activity {
    private TextView balance, name, cardid, title;
    private ImageView img;
    private ListView listView;
    private RechargeLocation_adapter rechargeLocation_adapter;
    private LinearLayout line_background;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_bzt_carddetail);
        StatusBarUtil.setColor(CardDetail_bztkActivity.this, getResources().getColor(R.color.c_title));

        title = (TextView) findViewById(R.id.tv_title);

        title.setText("卡相关权益");
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img = (ImageView) findViewById(R.id.image);
        // The url extra is only a path; a missing extra is appended as the text null.
        Glide.with(this)
                .load("https://app.api.example/oss/" + getIntent().getStringExtra("url"))
                .error(R.drawable.zwtkjc)
                .into(img);
        super.onCreate(savedInstanceState);
    }
}
