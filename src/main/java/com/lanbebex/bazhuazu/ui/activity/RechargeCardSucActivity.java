/*
 * Shows the outcome of a card recharge: the pay time, the order number or code, the amount and the
 * pay method. initViews picks one of two paths from the "isFromOrder" extra. A value of 1 fetches
 * the stored order with getOrderInfo. Any other value takes the card and the pay-way text from the
 * intent and calls getCode, whose reply also adds the paid amount to that card's balance. The
 * "goon" button hands the same card object to CardShowActivity, so it carries the raised balance
 * only if getCode has already answered. Both requests are tagged with this activity and cancelled
 * in onDestroy.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityCard;
import com.lanbebex.bazhuazu.bean.home.EntityOnlineCode;
import com.lanbebex.bazhuazu.bean.home.EntityResOrder;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.util.Arith;
import com.lanbebex.bazhuazu.util.DBundle;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeCardSucActivity extends BaseActivity {

	private Intent intent;
	private TextView time;
	private TextView order;
	private TextView price;
	private TextView way;
	/**
	 * Empty until initViews reads the "orderId" extra; both requests send it as their orderId
	 * parameter.
	 */
	private String orderId = "";
	/**
	 * Set only on the payment path, from the "data" extra. getCode adds the paid amount to its
	 * cardBalance, and the continue button forwards it.
	 */
	private EntityCard.val card;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// The content view is set before BaseActivity.onCreate runs, so the layout is already in
		// place during the base class's creation step.
		setContentView(R.layout.activity_recharge_card_suc);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onError(String errorMsg, String code) {

	}

	@Override
	public void initViews() {
		time = (TextView) findViewById(R.id.time);
		order = (TextView) findViewById(R.id.order);
		price = (TextView) findViewById(R.id.price);
		way = (TextView) findViewById(R.id.way);
		TextView text_title = (TextView) findViewById(R.id.tv_title);
		text_title.setText("充值成功");
		LinearLayout back= (LinearLayout) findViewById(R.id.back_l);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		intent = getIntent();
		orderId = getIntent().getStringExtra("orderId");
		// A missing extra reads as 0, so only an explicit 1 takes the order-lookup path; every
		// other value is treated as a fresh payment.
		if (intent.getIntExtra("isFromOrder", 0) == 1) {
			getOrderInfo();
		} else {
			card = (EntityCard.val) intent.getSerializableExtra("data");
			way.setText(intent.getStringExtra("payway"));
			getCode();
		}

	}

	/**
	 * 获取订单信息
	 */
	private void getOrderInfo() {
		// Posts userId and orderId with token and userId headers. A successful reply fills the
		// time, the order number and the price, and picks the pay-method label.
		OkHttpUtils.post()//
				.addHeader("token", SPUtils.getToken(RechargeCardSucActivity.this))
				.addHeader("userId", SPUtils.getUserId(RechargeCardSucActivity.this))
				.url("https://api.shop.example/web.app/order/queryOrderCateenCardByOrderId.aj")//
				.tag(this)//
				.addParams("userId", SPUtils.getUserId(RechargeCardSucActivity.this))
				.addParams("orderId", orderId)//
				.build()//
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						ToastUtil.makeText(RechargeCardSucActivity.this,
								"连接服务器失败，请稍后再试");
						EBLog.i("卡充值订单详情onError=" + e.getMessage());
					}

					@Override
					public void onResponse(String response, int id) {
						EBLog.i("卡充值订单详情=" + response);
						try {
							JSONObject jsonObject = new JSONObject(
									response);
							// getBoolean and getInt throw JSONException when the key is absent or
							// has the wrong type; the catch below only prints it and leaves the
							// views unchanged.
							boolean success = jsonObject.getBoolean("success");
							int status = jsonObject.getInt("status");
							// Status 999 shows the server message, or a default text when it is
							// empty. It opens LoginActivity only while EBApplication.isopenlogin
							// is still false, then sets the flag, so repeated 999 replies open the
							// login screen once.
							if(status == 999){
								String message=jsonObject.getString("message");
								if(message.length()<=0){
									message="用户失效请重新登陆";
								}
								ToastUtil.makeText(getApplicationContext(),message);
								EBLog.i("启动登录=recharge");
								if(!EBApplication.isopenlogin){
									startActivity(LoginActivity.class,null);
								}
								EBApplication.isopenlogin=true;
							}else if(status == 998){
								// status 998: nothing to do
							} else{
								// Any status other than 999 or 998 clears the flag, so a later 999
								// can open login again. The body is parsed only when success is
								// true.
								EBApplication.isopenlogin = false;
								if(success){
									EntityResOrder enti = JSON.parseObject(response,EntityResOrder.class);
									if(enti.message.length()>0){
										ToastUtil.makeText(RechargeCardSucActivity.this,enti.message);
									}
									time.setText(enti.value.orderInfo.payTime);
									order.setText(orderId);
									// The price is shown after "¥ ", so an actualPrice of "30"
									// displays as "¥ 30".
									price.setText("¥ "+enti.value.orderInfo.actualPrice);
									// card is only read from the intent on the payment path, so here
									// it is normally null and no balance is changed.
									if (card != null) {
										card.cardBalance = (Arith.add(Double.parseDouble(card.cardBalance),Double.parseDouble(enti.value.orderInfo.actualPrice))+"");
									}

									// 10微信支付 20支付宝支付 30餐卡支付 40公交币支付，其余按支付宝支付
									String payWayName=(enti.value.orderInfo.payTypeDetail==10)?"微信支付":(enti.value.orderInfo.payTypeDetail==20)?"支付宝支付":(enti.value.orderInfo.payTypeDetail==30)?"餐卡支付":(enti.value.orderInfo.payTypeDetail==40)?"公交币支付":"支付宝支付";
									way.setText(payWayName);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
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
		// Passes card, which stays null on the order path, together with isRecharge 1, then
		// finishes this page.
		findViewById(R.id.goon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(
						CardShowActivity.class,
						new DBundle()
								.putSerializable("data",
										card).putInt("isRecharge", 1)
								.get());
				finish();
			}
		});
	}

	@Override
	public void initData() {

	}

	/**
	 * 获取订单二维码
	 */
	private void getCode() {
		// Fetches the payment confirmation for orderId. A successful reply fills the pay time,
		// puts qrCode in the order field and shows the price.
		OkHttpUtils.post()//
				.addHeader("token", SPUtils.getToken(RechargeCardSucActivity.this))
				.addHeader("userId", SPUtils.getUserId(RechargeCardSucActivity.this))
				.url("https://api.shop.example/web.app/pay/queryOrderCateenCardConfirmByOrderId.aj")//
				.tag(this)//
				.addParams("userId", SPUtils.getUserId(RechargeCardSucActivity.this))
				.addParams("orderId", orderId)//
				.build()//
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						ToastUtil.makeText(RechargeCardSucActivity.this,
								"连接服务器失败，请稍后再试");
						EBLog.i("二维码onError=" + e.getMessage());
					}

					@Override
					public void onResponse(String response, int id) {
						EBLog.i("二维码=" + response);
						try {
							JSONObject jsonObject = new JSONObject(
									response);
							boolean success = jsonObject.getBoolean("success");
							int status = jsonObject.getInt("status");
							// Same 999/998 handling as getOrderInfo: the login screen is opened at
							// most once while the shared flag stays true.
							if(status == 999){
								String message=jsonObject.getString("message");
								if(message.length()<=0){
									message="用户失效请重新登陆";
								}
								ToastUtil.makeText(getApplicationContext(),message);
								EBLog.i("启动登录=recharge2");
								if(!EBApplication.isopenlogin){
									startActivity(LoginActivity.class,null);
								}
								EBApplication.isopenlogin=true;
							}else if(status == 998){
								// status 998: nothing to do
							} else{
								EBApplication.isopenlogin = false;
								if(success){

									EntityOnlineCode  enti = JSON.parseObject(response,EntityOnlineCode.class);
									if(enti.message.length()>0){
										ToastUtil.makeText(RechargeCardSucActivity.this,enti.message);
									}
									time.setText(enti.value.payTime);
									order.setText(enti.value.qrCode);
									price.setText("¥ "+enti.value.actualPrice);
									// Both the current balance and the paid amount are parsed as
									// doubles, and their Arith.add sum is stored back as a string.
									// For example, balance "10.5" with actualPrice "20" becomes
									// the text of Arith.add(10.5, 20.0).
									card.cardBalance = (Arith.add(Double.parseDouble(card.cardBalance),Double.parseDouble(enti.value.actualPrice))+"");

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

		// Cancels any request still in flight under this activity's tag when the page is
		// destroyed.
		OkHttpUtils.getInstance().cancelTag(this);

	}

}
