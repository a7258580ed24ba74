/*
 * Shows a success screen with a title and a price passed in the intent, and closes when the back
 * row or the finish text is tapped.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;

public class SucActivity extends BaseActivity {
    private TextView con,price,finish,tv_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is in place before the base class's
        // onCreate runs.
        setContentView(R.layout.activity_suc);
        super.onCreate(savedInstanceState);

    }

    /**
     * This hook and the base class hooks below are left empty; this screen sends no requests.
     */
    @Override
    public void onError(String errorMsg, String code) {

    }

    @Override
    public void initViews() {
        con = (TextView) findViewById(R.id.con);
        price = (TextView) findViewById(R.id.price);
        finish = (TextView) findViewById(R.id.finish);
        tv_title= (TextView) findViewById(R.id.tv_title);
        // The "price" extra is shown as given, without formatting.
        price.setText(getIntent().getStringExtra("price"));
        tv_title.setText("成功");
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() here calls the Activity method, not the TextView field of the same
                // name.
                finish();
            }
        });
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
