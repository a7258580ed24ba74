/*
 * Displays a finished refund from intent extras only (price, pay way, time and order id), with no
 * network call. The price extra is a double that defaults to 0 and is printed after "¥ ". So 12.5
 * shows as "¥ 12.5", and a missing extra shows as "¥ 0.0".
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;

/**
 * 退款成功
 */
public class RefundSuccessActivity extends BaseActivity  {

	private Intent intent;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		setContentView(R.layout.refund_success);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onError(String errorMsg, String code) {

	}

	@Override
	public void initViews() {
		TextView text_title = (TextView) findViewById(R.id.tv_title);
		text_title.setText("餐卡充值");
		LinearLayout back= (LinearLayout) findViewById(R.id.back_l);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Any missing string extra comes back as null, which a TextView shows as empty text.
		intent = getIntent();
		((TextView)findViewById(R.id.price)).setText("¥ "+intent.getDoubleExtra("price",0));
		((TextView)findViewById(R.id.way)).setText(intent.getStringExtra("payway"));
		((TextView)findViewById(R.id.time)).setText(intent.getStringExtra("time"));
		((TextView)findViewById(R.id.order)).setText(intent.getStringExtra("orderId"));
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


}
