/*
 * Shows a fixed failure screen titled 失败 whose back bar finishes it; initViews binds the title and
 * back button, and the other base-class hooks are empty.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;

//失败页面
public class CardFailActivity extends BaseActivity {
    private TextView tv_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The content view is set before the base class's onCreate runs, so tv_title and back_l
        // exist by the time initViews looks them up.
        setContentView(R.layout.activity_card_fail);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onError(String errorMsg, String code) {

    }

    @Override
    public void initViews() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("失败");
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
    public void onSuccess() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
