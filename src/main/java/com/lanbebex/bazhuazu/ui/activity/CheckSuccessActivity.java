/*
 * Shows the result of a finished payment. onCreate reads an order id from the JSON "data" extra
 * and then calls getOrderInfo. getOrderInfo posts that id to one of two order-query endpoints,
 * chosen by Constant.isBuy, and fills the price and merchant name from the reply. A status of 999
 * opens LoginActivity once, guarded by the shared EBApplication.isopenlogin flag. Leaving by the
 * finish button or by back calls EBApplication.deleteNeedActivity first, while the header back
 * area only finishes.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityResOrder;
import com.lanbebex.bazhuazu.util.Constant;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.jaeger.library.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSuccessActivity extends Activity {

	/**
	 * title, price and con are bound in onCreate; price and con later receive the actual price and
	 * merchant name from the order reply.
	 */
	private TextView title, price, con, type, order_id, time_order, time_check;
	private TextView text_right, text_finish;
	/**
	 * Set in onCreate before getOrderInfo sends it; it stays null if the data extra cannot be
	 * parsed.
	 */
	private String orderId;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		setContentView(R.layout.activity_suc);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.c333));
		title = (TextView) findViewById(R.id.tv_title);
		LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
		// The header back area only finishes this screen, unlike the finish button and
		// onBackPressed.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		price = (TextView) findViewById(R.id.price);
		con = (TextView) findViewById(R.id.con);
		text_finish = (TextView) findViewById(R.id.finish);
		text_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same exit path as onBackPressed, so both leave through deleteNeedActivity.
				EBApplication.deleteNeedActivity();
				finish();
			}
		});

		Bundle bundle = getIntent().getExtras();
		bundle.getString(JPushInterface.EXTRA_MESSAGE);
		bundle.getString(JPushInterface.EXTRA_EXTRA);
		try {
			// cardPayInfo is itself a JSON string, so it is parsed a second time; for example
			// {"cardPayInfo":"{\"orderId\":\"A1\"}"} yields orderId A1.
			JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("data"));
			String payinfo = jsonObject.getString("cardPayInfo");
			JSONObject jsonObejct = new JSONObject(payinfo);
			orderId = jsonObejct.getString("orderId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.title.setText("交易成功");

		// Runs after orderId is parsed because the request carries it.
		getOrderInfo();

		super.onCreate(savedInstanceState);
	}

	private void getOrderInfo() {
		String orderinfo = "order/queryOrderCateenInfoByOrderId.aj";
		// Both endpoints take the same headers and params; only the path differs.
		if (Constant.isBuy) orderinfo = "order/queryOrderDirectPayByOrderId.aj";
		OkHttpUtils.post().addHeader("token", SPUtils.getToken(this)).addHeader("userId", SPUtils.getUserId(this))
				.url("https://api.payapp.example/web.app/" + orderinfo)
				.addParams("userId", SPUtils.getUserId(this))
				.addParams("orderId", orderId)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						// On failure price and con keep their layout text.
						ToastUtil.makeText(CheckSuccessActivity.this, "连接服务器失败，请稍后再试");
						EBLog.i("餐厅订单详情onError=" + e.getMessage());
					}

					@Override
					public void onResponse(String response, int id) {
						EBLog.i("餐厅订单详情=" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							boolean success = jsonObject.getBoolean("success");
							// Status is checked before success: 999 means the login is no longer
							// valid, 998 is ignored, and any other status lets a successful reply
							// fill the screen.
							int status = jsonObject.getInt("status");
							if (status == 999) {
								String errormessage = jsonObject.getString("message");
								// An empty server message is replaced by the app's own re-login
								// text.
								if (errormessage.length() <= 0) {
									errormessage = "用户失效请重新登陆";
								}
								ToastUtil.makeText(getApplicationContext(), errormessage);
								EBLog.i("启动登录=check");
								// isopenlogin stops repeated 999 replies from stacking login
								// screens; it is cleared at the next reply whose status is neither
								// 999 nor 998.
								if (!EBApplication.isopenlogin)
									startActivity(new Intent(CheckSuccessActivity.this, LoginActivity.class));
								EBApplication.isopenlogin = true;
							} else if (status != 998) {
								EBApplication.isopenlogin = false;
								if (success) {
									// The same reply is parsed again into EntityResOrder; missing
									// keys or null parts throw and are caught below.
									EntityResOrder enti = JSON.parseObject(response, EntityResOrder.class);
									if (enti.message.length() > 0) {
										ToastUtil.makeText(CheckSuccessActivity.this, enti.message);
									}
									price.setText(enti.value.orderInfo.actualPrice);
									con.setText(enti.value.orderInfo.merName);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		EBApplication.deleteNeedActivity();
		finish();
	}
}
