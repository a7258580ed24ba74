/*
 * Shows a fixed success screen whose back row closes it. It loads no data, and its other
 * BaseActivity callbacks are empty.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;

public class CardSucActivity extends BaseActivity {
    private TextView tv_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreate, in the same order as CardShowActivity, because
        // initViews looks up tv_title and back_l in it.
        setContentView(R.layout.activity_card_suc);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onError(String errorMsg, String code) {

    }

    @Override
    public void initViews() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The title is a fixed string, so the same text appears however this screen was reached.
        tv_title.setText("成功");
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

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
