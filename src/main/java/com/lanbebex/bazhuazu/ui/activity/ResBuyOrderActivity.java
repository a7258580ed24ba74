/*
 * Shows the details of one restaurant direct-pay order and lets the user pay an unpaid one through
 * Alipay or WeChat. initViews reads the order id, status, card flag and order type from the
 * launching Intent and fills the header labels and a QR image of the order id. getOrderInfo then
 * fetches the order from the server to fill amounts, times, merchant and pay-way labels. The
 * recharge button opens a pay-way dialog and then a confirmation, after which zfbPay or wxPay
 * requests a pay code and hands it to PayAPI. Alipay reports success through its listener, WeChat
 * through EBApplication.resBuyListPayed read in onResume; both end in a reload that switches to
 * the paid layout, and needRefOrder makes back navigation return result code 3.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityOnlineCode;
import com.lanbebex.bazhuazu.bean.home.EntityResOrder;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.util.DialogUtil;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.ZXingUtils;
import com.lanbebex.bazhuazu.util.alipayD.AliPayReq;
import com.lanbebex.bazhuazu.util.alipayD.PayAPI;
import com.lanbebex.bazhuazu.util.alipayD.WechatPayReq;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.lanbebex.bazhuazu.util.security.Utils;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;

public class ResBuyOrderActivity extends BaseActivity implements OnClickListener {
    /**
     * Created lazily in showProgressDialog and shared by the order load and both pay flows, so any
     * callback may hide a dialog that another step showed.
     */
    private ProgressDialog progressDialog;
	private AutoLinearLayout obj_layout, pay_layout, paytime_layout, complete_layout;
	private TextView price, cardprice, ticket, refund, top, obj, alert, recharge, fin;
	private TextView status, time, order, paytime, complete, refundtime, way;
	private ImageView img, ref_img, top_img;
	/**
	 * orderId comes from the Intent and is sent with every request and encoded in the QR image;
	 * payTime and merName are refilled from each server response.
	 */
	private String payTime = "", merName = "", orderId = "";
	private Intent intent;
	private String createTime;
	private Dialog dialog;
	private View refund_view;
	private TextView ref_tv, ref_con;
	/**
	 * needRefOrder makes both back paths call setResult(3); isPayed makes the next getOrderInfo
	 * response override the Intent-based status with the paid layout.
	 */
	private boolean needRefOrder, isPayed;
	private boolean sIsWXAppInstalledAndSupported;
	/**
	 * Lets onResume skip the reload on the first resume, since initViews has already started one.
	 */
	private boolean isFirst = true;
	/**
	 * Records which gateway the last confirmation used; onResume trusts the app-wide paid flag
	 * only when this is false, i.e. for WeChat.
	 */
	private boolean isZfbPay = true;
	/**
	 * 0 means Alipay and 1 means WeChat; reset to 0 each time the pay-way dialog opens.
	 */
	private int payWay;
	private ImageView zfb_img, wx_img;
	private String actualPrice = "";
	/**
	 * Regenerated each time the confirmation dialog opens and sent as randomKey with the WeChat
	 * request only.
	 */
	private String uuid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_restaurant_pay_order);
		EBApplication.isorderList = true;
		EBApplication.isResBuyList = true;
		EBApplication.needDelActivitys.add(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {

		// The API object is created with a null app id and used only to check whether WeChat is
		// installed; the result gates the WeChat choice in the pay-way dialog.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled();
		EBLog.i("微信是否可用=" + sIsWXAppInstalledAndSupported);
		// Shown before the order request; both getOrderInfo callbacks hide it, so it also covers
		// the initial load despite its 正在支付 message.
		showProgressDialog();
		TextView text_title = (TextView) findViewById(R.id.tv_title);
		LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		price = (TextView) findViewById(R.id.price);
		refund_view = findViewById(R.id.refund_view);
		ref_tv = (TextView) findViewById(R.id.ref_tv);
		ref_con = (TextView) findViewById(R.id.ref_con);
		cardprice = (TextView) findViewById(R.id.cardprice);
		ticket = (TextView) findViewById(R.id.ticket);
		refund = (TextView) findViewById(R.id.refund);
		top = (TextView) findViewById(R.id.top);
		obj = (TextView) findViewById(R.id.obj);
		alert = (TextView) findViewById(R.id.alert);
		recharge = (TextView) findViewById(R.id.recharge);
		fin = (TextView) findViewById(R.id.fin);
		status = (TextView) findViewById(R.id.status);
		time = (TextView) findViewById(R.id.time);
		order = (TextView) findViewById(R.id.order);
		paytime = (TextView) findViewById(R.id.paytime);
		complete = (TextView) findViewById(R.id.complete);
		refundtime = (TextView) findViewById(R.id.refundtime);
		img = (ImageView) findViewById(R.id.img);
		ref_img = (ImageView) findViewById(R.id.ref_img);
		top_img = (ImageView) findViewById(R.id.top_img);

		obj_layout = (AutoLinearLayout) findViewById(R.id.obj_layout);
		pay_layout = (AutoLinearLayout) findViewById(R.id.pay_layout);
		paytime_layout = (AutoLinearLayout) findViewById(R.id.paytime_layout);
		complete_layout = (AutoLinearLayout) findViewById(R.id.complete_layout);
		way = (TextView) findViewById(R.id.way);

		intent = getIntent();
		orderId = getIntent().getStringExtra("orderId");
		// A missing status defaults to 0, which matches no branch, so the label stays empty and
		// the layout keeps its default visibilities.
		int stat = intent.getIntExtra("status", 0);
		String statusText = "";
		// The Intent status picks label, color and visibilities; for example 9000 shows 交易完成 and
		// hides the QR image and alert, while 5000 and 5005 only set label and color.
		if (stat == 1000) {
			statusText = "待支付";
			status.setTextColor(getResources().getColor(R.color.paying));
			// Only an unpaid order offers 去支付.
			recharge.setVisibility(View.VISIBLE);
			fin.setVisibility(View.GONE);
			img.setVisibility(View.GONE);
			alert.setVisibility(View.GONE);
		} else if (stat == 5000) {
			statusText = "已支付";
			status.setTextColor(getResources().getColor(R.color.payed));
		} else if (stat == 9000) {
			statusText = "交易完成";
			status.setTextColor(getResources().getColor(R.color.paysuc));
			img.setVisibility(View.GONE);
			alert.setVisibility(View.GONE);
		} else if (stat == 5005) {
			statusText = "未核销";
			status.setTextColor(getResources().getColor(R.color.payed));
		}
		status.setText(statusText);
		String orderBusinessType = "餐厅买单";
		top_img.setImageResource(R.drawable.stmd_order);
		// iscard 1 switches both the business label and the header icon to the card variant; any
		// other value keeps the restaurant variant.
		if (intent.getIntExtra("iscard", 0) == 1) {
			orderBusinessType = "餐卡买单";
			top_img.setImageResource(R.drawable.stck_order);
		}
		String orderType = "消费";// 消费 充值 兑换 退款
		// Any value other than 10, 20, 30 or 40, including the default 0, keeps 消费.
		int oType = intent.getIntExtra("orderType", 0);
		if (oType == 10) {
			orderType = "消费";
		} else if (oType == 20) {
			orderType = "充值";
		} else if (oType == 30) {
			orderType = "兑换";
		} else if (oType == 40) {
			orderType = "退款";
		}
		// For example iscard 1 with orderType 20 gives "【餐卡买单】 充值".
		top.setText("【" + orderBusinessType + "】 " + orderType);

		// The QR image encodes only the order id and is built before the server request, so it
		// appears even if the load fails.
		img.setImageBitmap(ZXingUtils.createQRImage(orderId));
		// Asynchronous: the remaining labels are filled in onResponse, while the lines below run
		// at once.
		getOrderInfo();

		EBLog.i("拿到的orderid=" + orderId);
		text_title.setText("订单详情");
		order.setText(orderId);
	}

	/**
	 * Posts the order id with token and userId headers, tagging the request with this activity so
	 * onDestroy can cancel it. Called from initViews, after an Alipay success, and on every
	 * onResume after the first.
	 */
	private void getOrderInfo() {
		OkHttpUtils.post()
				.addHeader("token", SPUtils.getToken(ResBuyOrderActivity.this))
				.addHeader("userId",
						SPUtils.getUserId(ResBuyOrderActivity.this))
				.url("https://app.api.payservice.example/web.app/order/queryOrderDirectPayByOrderId.aj")
				.tag(this)
				.addParams("userId", SPUtils.getUserId(this))
				.addParams("orderId", orderId)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						// Hiding first in both callbacks means the progress dialog never outlives
						// a finished load.
						hideProgressDialog();
						ToastUtil.makeText(ResBuyOrderActivity.this,
								"连接服务器失败，请稍后再试");
						EBLog.i("餐厅买单订单详情onError=" + e.getMessage());
					}

					@Override
					public void onResponse(String response, int id) {
						hideProgressDialog();
						EBLog.i("餐厅买单订单详情=" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							boolean success = jsonObject.getBoolean("success");
							int statusInt = jsonObject.getInt("status");
							// isError receives the status and message before success is checked,
							// whatever success holds.
							isError(statusInt, jsonObject.getString("message"));
							if (success) {
								EntityResOrder enti = JSON.parseObject(
										response, EntityResOrder.class);
								if (enti.message.length() > 0) {
									ToastUtil.makeText(
											ResBuyOrderActivity.this,
											enti.message);
								}
								actualPrice = enti.value.orderInfo.actualPrice;
								// The card price is the paid amount plus the coupon, e.g.
								// actualPrice "18.5" with couponPrice 1.5 shows "¥20.00". A null or
								// empty actualPrice leaves it at 0.00.
								Double cardPriceAmount = 0.0;
								if (actualPrice != null
										&& actualPrice.length() > 0) {
									cardPriceAmount = Double.parseDouble(actualPrice)
											+ enti.value.orderInfo.couponPrice;
								}

								price.setText(enti.value.orderInfo.actualPrice);
								cardprice.setText("¥" + new DecimalFormat("##0.00").format(cardPriceAmount));
								EBLog.i("餐厅买单的金额="
										+ enti.value.orderInfo.actualPrice);
								payTime = enti.value.orderInfo.payTime;
								time.setText(payTime);
								merName = enti.value.orderInfo.merName;
								ticket.setText("¥"
										+ enti.value.orderInfo.couponPrice);
								String payWayName = "支付宝支付";
								// payTypeDetail values 10, 20, 30 and 40 map to four labels; any
								// other value keeps the Alipay label set above.
								if (enti.value.orderInfo.payTypeDetail == 10) {
									payWayName = "微信支付";
								} else if (enti.value.orderInfo.payTypeDetail == 20) {
									payWayName = "支付宝支付";
								} else if (enti.value.orderInfo.payTypeDetail == 30) {
									payWayName = "餐卡支付";
								} else if (enti.value.orderInfo.payTypeDetail == 40) {
									payWayName = "公交币支付";
								}
								way.setText(payWayName);
								// isPayed is set only after an Alipay success or a WeChat success
								// seen in onResume; the response then replaces the Intent-based
								// status with 已支付, hides the pay button and shows the QR image and
								// alert.
								if (isPayed) {
									recharge.setVisibility(View.GONE);
									img.setVisibility(View.VISIBLE);
									alert.setVisibility(View.VISIBLE);
									status.setText("已支付");
									status.setTextColor(getResources().getColor(
											R.color.payed));
								}
								// The paytime row shows the same payTime value as the time row.
								paytime.setText(payTime);
								// Setting createTime here is what unlocks the pay-way dialog in
								// the recharge listener.
								createTime = enti.value.orderInfo.createTime;
								complete
										.setText(enti.value.orderInfo.verificationTime);
								obj.setText(merName + "("
										+ enti.value.orderInfo.boothName + ")");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void initListeners() {
		recharge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// createTime is only set once the order details have loaded
				if (createTime != null) {
					// Resetting to 0 keeps an earlier WeChat choice from carrying into a newly
					// opened dialog.
					payWay = 0;
					final View view = getLayoutInflater().inflate(
							R.layout.dialog_pay_way, null);
					zfb_img = (ImageView) view.findViewById(R.id.zfb_img);
					wx_img = (ImageView) view.findViewById(R.id.wx_img);
					// Kept in a field so the confirmation dialog's buttons can dismiss it.
					dialog = DialogUtil.toShowSeclectPayWayDialog(
							ResBuyOrderActivity.this, view);
					view.findViewById(R.id.zfb).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									payWay = 0;
									zfb_img.setImageResource(R.drawable.right_pay_select);
									wx_img.setImageResource(R.drawable.right_pay);
								}
							});
					view.findViewById(R.id.wx).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Without WeChat installed the tap only shows a toast and
									// payWay keeps its previous value.
									if (sIsWXAppInstalledAndSupported) {
										payWay = 1;
										zfb_img.setImageResource(R.drawable.right_pay);
										wx_img.setImageResource(R.drawable.right_pay_select);
									} else {
										ToastUtil
												.makeText(
														ResBuyOrderActivity.this,
														"您还没有安装微信");
									}
								}
							});
					// The go button opens a confirmation instead of paying directly.
					view.findViewById(R.id.go).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									MaterialDialogDefault();
								}
							});

				} else {
					ToastUtil.makeText(ResBuyOrderActivity.this, "正在加载.请稍后");
				}
			}
		});

		// Both this button and the hardware back key return result 3 after a payment; the back_l
		// button set in initViews only finishes.
		findViewById(R.id.ll_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (needRefOrder) {
					setResult(3);
				}
				finish();
			}
		});
		fin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Handled locally with no server request: it sets the refund text and hides the refund
		// controls, status, QR image and alert.
		refund.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ref_con.setText("申请退款时间,退款金额¥，预计一天内返回您的支付账户");
				refund.setVisibility(View.GONE);
				refund_view.setVisibility(View.GONE);
				status.setVisibility(View.GONE);
				img.setVisibility(View.GONE);
				alert.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * These callbacks are left empty; this screen reports errors through toasts in its own request
	 * callbacks.
	 */
	@Override
	public void onError(String errorMsg, String code) {

	}

	@Override
	public void onSuccess() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void showLoading() {

	}

	@Override
	public void hideLoading() {

	}

	/**
	 * Builds a fresh uuid and a two-button confirmation. 取消 finishes the activity and dismisses
	 * both dialogs; 确定 shows progress, starts the gateway chosen by payWay and dismisses both
	 * dialogs.
	 */
	private void MaterialDialogDefault() {
		uuid = Utils.getMyUUID();
		final MaterialDialog materialdialog = new MaterialDialog(this);
		materialdialog.content("确认是否支付？").btnText("取消", "确定").show();
		materialdialog.setOnBtnClickL(new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				finish();
				materialdialog.dismiss();
				dialog.dismiss();
			}
		}, new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				showProgressDialog();
				// payWay 0 goes to Alipay and any other value to WeChat; isZfbPay records the
				// choice for onResume.
				if (payWay == 0) {
					isZfbPay = true;
					zfbPay();
				} else {
					isZfbPay = false;
					wxPay();
				}
				materialdialog.dismiss();
				dialog.dismiss();
			}
		});
	}

	private void wxPay() {
		// Clearing the app-wide flag before the request keeps a true left by an earlier payment
		// from being read as this payment's result in onResume.
		EBApplication.resBuyListPayed = false;
		OkHttpUtils
				.post()
				.addHeader("token",
						SPUtils.getToken(ResBuyOrderActivity.this))
				.addHeader("userId",
						SPUtils.getUserId(ResBuyOrderActivity.this))
				.url("https://app.api.payservice.example/web.app/pay/payOrderForDirectByWxpay.aj")
				.tag(this)
				.addParams("userId", SPUtils.getUserId(this))
				.addParams("orderId", orderId)
				.addParams("randomKey",
						uuid)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						hideProgressDialog();
						ToastUtil.makeText(ResBuyOrderActivity.this,
								"连接服务器失败，请稍后再试");
						EBLog.i("微信付款onError=" + e.getMessage());
					}

					@Override
					public void onResponse(String response, int id) {
						EBLog.i("微信付款=" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							boolean success = jsonObject.getBoolean("success");
							int status = jsonObject.getInt("status");
							// Status 999 shows the message, or a fallback when it is empty, and
							// opens LoginActivity only while isopenlogin is false; setting it
							// afterwards means repeated 999 responses open login once.
							if (status == 999) {
								String message = jsonObject.getString("message");
								if (message.length() <= 0) {
									message = "用户失效请重新登陆";
								}
								hideProgressDialog();
								ToastUtil
										.makeText(getApplicationContext(), message);
								EBLog.i("启动登录=onlf1");
								if (!EBApplication.isopenlogin) {
									startActivity(new Intent(ResBuyOrderActivity.this,
											LoginActivity.class));
								}
								EBApplication.isopenlogin = true;
							} else if (status == 998) {
								hideProgressDialog();
							} else {
								// Any other status clears isopenlogin so a later 999 can open
								// login again.
								EBApplication.isopenlogin = false;
								if (success) {
									EntityOnlineCode enti = JSON.parseObject(
											response, EntityOnlineCode.class);
									if (enti.message.length() > 0) {
										ToastUtil.makeText(ResBuyOrderActivity.this,
												enti.message);
									}
									// Prepay id, nonce, timestamp and sign come from the server
									// response; the package value is the fixed Sign=WXPay string
									// the WeChat SDK expects.
									WechatPayReq wechatPayReq = new WechatPayReq.Builder()
											.with(ResBuyOrderActivity.this)
											.setAppId("YOUR_WECHAT_APP_ID")
											.setPartnerId("YOUR_WECHAT_PARTNER_ID")
											.setPrepayId(enti.value.payCode)
											.setPackageValue("Sign=WXPay")
											.setNonceStr(enti.value.noncestr)
											.setTimeStamp(enti.value.timestamp)
											.setSign(enti.value.sign).create();
									// On this path the progress dialog stays up; the getOrderInfo
									// started by onResume on return hides it.
									PayAPI.getInstance().sendPayRequest(wechatPayReq);
									// Set as soon as the request is sent, whatever the payment
									// outcome, so leaving the screen asks the caller to refresh.
									needRefOrder = true;
								} else {
									hideProgressDialog();
								}
							}
						} catch (JSONException e) {
							hideProgressDialog();
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Mirrors the ll_back button: result 3 after a payment attempt, then finish instead of the
		// default back handling.
		if (needRefOrder) {
			setResult(3);
		}
		finish();
	};

	/**
	 * Unlike wxPay it sends no randomKey, leaves the app-wide paid flag untouched and passes the
	 * status through isError.
	 */
	private void zfbPay() {
		OkHttpUtils
				.post()
				.addHeader("token",
						SPUtils.getToken(ResBuyOrderActivity.this))
				.addHeader("userId",
						SPUtils.getUserId(ResBuyOrderActivity.this))
				.url("https://app.api.payservice.example/web.app/pay/payOrderForDirectByAlipay.aj")
				.tag(this)
				.addParams("userId", SPUtils.getUserId(this))
				.addParams("orderId", orderId)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						hideProgressDialog();
						ToastUtil.makeText(ResBuyOrderActivity.this,
								"连接服务器失败，请稍后再试");
						EBLog.i("付款onError=" + e.getMessage());
					}

					@Override
					public void onResponse(String response, int id) {
						EBLog.i("付款=" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							boolean success = jsonObject.getBoolean("success");
							int statusjs = jsonObject.getInt("status");
							isError(statusjs, jsonObject.getString("message"));
							if (success) {
								EntityOnlineCode enti = JSON.parseObject(
										response, EntityOnlineCode.class);
								if (enti.message.length() > 0) {
									ToastUtil.makeText(ResBuyOrderActivity.this,
											enti.message);
								}
								// payCode carries the Alipay order string that AliPayReq hands to
								// the Alipay SDK.
								String orderInfo = enti.value.payCode;
								AliPayReq aliPayReq = new AliPayReq.Builder()
										.with(ResBuyOrderActivity.this)
										.setOrderInfo(orderInfo).create()
										.setOnAliPayListener(new AliPayReq.OnAliPayListener() {
											@Override
											public void onPaySuccess(
													String resultInfo) {
												EBLog.i("支付宝onPaySuccess的订单号="
														+ orderId);
												// Success sets both flags and reloads the order;
												// that reload hides the progress dialog and switches
												// the screen to the paid layout.
												needRefOrder = true;
												isPayed = true;
												getOrderInfo();
											}

											@Override
											public void onPayFailure(
													String resultInfo) {
												// Failure, confirming and check results only hide
												// the dialog and log; the layout and flags stay as
												// they were.
												hideProgressDialog();
												EBLog.i("支付宝resultInfo");
											}

											@Override
											public void onPayConfirmimg(
													String resultInfo) {
												hideProgressDialog();
												EBLog.i("支付宝resultInfo");
											}

											@Override
											public void onPayCheck(String status) {
												hideProgressDialog();
												EBLog.i("支付宝status");
											}
										});
								PayAPI.getInstance().sendPayRequest(aliPayReq);
							} else {
								hideProgressDialog();
							}
						} catch (JSONException e) {
							hideProgressDialog();
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
        // Hidden here so the dialog is not left attached to a finishing activity.
        hideProgressDialog();
		// Cancels every pending request tagged with this activity so no callback updates views
		// after destruction.
		OkHttpUtils.getInstance().cancelTag(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume follows onCreate, whose initViews has already started a load.
		if (!isFirst) {
			// the WeChat payment result is reported through the application-wide flag
			if (EBApplication.resBuyListPayed && !isZfbPay) {
				needRefOrder = true;
				isPayed = true;
			}
			// Reloads on every later return, for example from the WeChat app or LoginActivity,
			// which also hides a progress dialog left up by wxPay.
			getOrderInfo();
		}

		isFirst = false;
	}

    @Override
    public void showProgressDialog() {
        // Created once and reused; the isShowing check below keeps a second call, such as
        // confirming while a load is running, from showing it twice.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在支付");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void hideProgressDialog() {
        // The null and isShowing checks let callbacks and onDestroy call this any number of times,
        // even before the dialog exists.
        if (progressDialog != null
                && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
