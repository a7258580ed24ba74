/*
 * Shows the details of one canteen-card recharge order, whose orderId and status code come from
 * the starting Intent. initViews binds the views and sets the status label, colour and hidden rows
 * from the status code. It then calls getOrderInfo, which fetches the order and fills the fields,
 * including merName and actualPrice. The recharge button is gated on merName being loaded. It
 * opens a pay-method dialog, then a confirm dialog, then zfbPay, which gets a signed payment
 * string from the server and hands it to the Alipay wrapper. After a successful payment, result
 * code 3 is set, this screen closes and the success screen opens with the paid price. Both
 * requests are tagged with this activity so onDestroy can cancel them.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityOnlineCode;
import com.lanbebex.bazhuazu.bean.home.EntityResOrder;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.util.DBundle;
import com.lanbebex.bazhuazu.util.DialogUtil;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.alipayD.AliPayReq;
import com.lanbebex.bazhuazu.util.alipayD.PayAPI;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.lanbebex.bazhuazu.util.security.Utils;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CardRechargeOrderActivity extends BaseActivity {

    private Intent intent;
    private Dialog dialog;

    private TextView top;
    private TextView time;//时间
    private TextView order;//订单号
    private TextView obj;//对象
    private TextView price;//价格
    private TextView paytime;//支付时间
    private TextView num;//充值卡号
    private TextView way;//充值方式
    private TextView recharge;//再次充值

    private TextView status;

    /**
     * Stays null until the order details arrive. The recharge button treats a non-null value as
     * "details loaded", and zfbPay sends it to the server.
     */
    private String merName;

    /**
     * Read from the "orderId" extra. Shown as the order number and sent with both requests.
     */
    private String orderId = "";

    private AutoLinearLayout obj_layout;
    private AutoLinearLayout paytime_layout;
    private AutoLinearLayout pay_layout;

    /**
     * Set to true only after a successful Alipay payment; onBackPressed then returns result code
     * 3.
     */
    private boolean needRefOrder;//返回数据更新列表
    /**
     * Filled from the same response as merName. Because payment is only reachable once merName is
     * set, this is never still empty when it is passed to the success screen.
     */
    private String actualPrice = "";

    private TextView price2;//支付金额

    private AutoLinearLayout line_czsm;//便于隐藏
    private AutoLinearLayout line_czkh;//充值卡号所在布局，便于隐藏
    private TextView text_zfsj;//支付时间变量
    private TextView text_fkfs;//充值方式变量
    private AutoLinearLayout line_mz;//便于隐藏

    /**
     * Reset to 0 each time the dialog opens, so Alipay is preselected. Only 0 goes on to payment.
     */
    private int payWay;//0 支付宝，1 微信
    private ImageView zfb_img;
    private ImageView wx_img;

    private String uuid = "";
    private ImageView top_img;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place for anything the base
        // class does during creation.
        setContentView(R.layout.activity_card_recharge_order);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        // Both callbacks of getOrderInfo hide this progress dialog.
        showProgressDialog();
        uuid = Utils.getMyUUID();
        time = (TextView) findViewById(R.id.time);
        order = (TextView) findViewById(R.id.order);
        price = (TextView) findViewById(R.id.price);
        paytime = (TextView) findViewById(R.id.paytime);
        price2 = (TextView) findViewById(R.id.price2);

        status = (TextView) findViewById(R.id.status);

        obj = (TextView) findViewById(R.id.obj);
        price = (TextView) findViewById(R.id.price);
        paytime_layout = (AutoLinearLayout) findViewById(R.id.paytime_layout);
        obj_layout = (AutoLinearLayout) findViewById(R.id.obj_layout);
        pay_layout = (AutoLinearLayout) findViewById(R.id.pay_layout);
        top = (TextView) findViewById(R.id.top);
        num = (TextView) findViewById(R.id.num);
        way = (TextView) findViewById(R.id.way);
        top_img = (ImageView) findViewById(R.id.top_img);


        recharge = (TextView) findViewById(R.id.recharge);

        TextView topTitle = (TextView) findViewById(R.id.tv_title);
        topTitle.setText("订单详情");
        LinearLayout back_l = (LinearLayout) findViewById(R.id.back_l);
        back_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        intent = getIntent();
        orderId = getIntent().getStringExtra("orderId");
        // Defaults to 0 when the extra is missing. A code not matched below leaves the status text
        // empty and its colour unchanged.
        int orderStatus = intent.getIntExtra("status", 0);
        String status0 = "";
        // Code 1000 shows the pending-payment message. It also relabels the pay-time row as
        // creation time and the way row as recharge method, and hides line_mz, line_czkh and
        // line_czsm.
        if (orderStatus == 1000) {

            text_zfsj = (TextView) findViewById(R.id.text_zfsj);
            text_fkfs = (TextView) findViewById(R.id.text_fkfs);
            text_fkfs.setText("充值方式");
            text_zfsj.setText("创建时间");

            line_czsm = (AutoLinearLayout) findViewById(R.id.line_czsm);
            line_czkh = (AutoLinearLayout) findViewById(R.id.line_czkh);
            line_mz = (AutoLinearLayout) findViewById(R.id.line_mz);
            line_mz.setVisibility(View.GONE);
            line_czkh.setVisibility(View.GONE);
            line_czsm.setVisibility(View.GONE);


            status0 = "待付款，请使用“八爪族公众号”进行付款";
            status.setTextColor(getResources().getColor(R.color.paying));

        } else if (orderStatus == 5000) {
            status0 = "已付款";
            status.setTextColor(getResources().getColor(R.color.payed));
        } else if (orderStatus == 9000) {
            status0 = "交易完成";
            status.setTextColor(getResources().getColor(R.color.paysuc));

            line_mz = (AutoLinearLayout) findViewById(R.id.line_mz);
            line_mz.setVisibility(View.GONE);
        } else if (orderStatus == 5005) {
            status0 = "未核销";
            status.setTextColor(getResources().getColor(R.color.payed));
        }


        status.setText(status0);


        String orderBusinessType = "餐卡充值";

        String top0 = "支付";


        // The header text is fixed, whatever the status: "【餐卡充值】 支付".
        top.setText("【" + orderBusinessType + "】 " + top0);

        // Started last, so every view it writes to has already been looked up.
        getOrderInfo();

    }

    /**
     * Posts userId and orderId with token and userId headers. The tag lets onDestroy cancel the
     * call while it is in flight.
     */
    private void getOrderInfo() {
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(CardRechargeOrderActivity.this))
                .addHeader("userId", SPUtils.getUserId(CardRechargeOrderActivity.this))
                .url("https://app.api.orderhub.example/web.app/order/queryOrderCateenCardByOrderId.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(CardRechargeOrderActivity.this))
                .addParams("orderId", orderId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideProgressDialog();
                        ToastUtil.makeText(CardRechargeOrderActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("卡充值订单详情onError=" + e.getMessage());

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideProgressDialog();
                        EBLog.i("卡充值订单详情=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Each of these getters throws JSONException if its key is missing.
                            // The whole update is then skipped and only the stack trace is
                            // printed.
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");

                            String message = jsonObject.getString("message");
                            // isError receives the status and message before success is checked.
                            isError(status, message);

                            if (success) {
                                //解析结果
                                EntityResOrder enti = JSON.parseObject(response, EntityResOrder.class);
                                if (enti.message.length() > 0) {
                                    ToastUtil.makeText(CardRechargeOrderActivity.this, enti.message);
                                }
                                time.setText(enti.value.orderInfo.createTime);
                                order.setText(orderId);
                                merName = enti.value.orderInfo.merName;
                                obj.setText(enti.value.orderInfo.merName);
                                actualPrice = enti.value.orderInfo.actualPrice;
                                price.setText(actualPrice);
                                price2.setText(actualPrice);
                                num.setText(enti.value.orderInfo.cardId);
                                paytime.setText(enti.value.orderInfo.payTime);

                                // Maps payTypeDetail 10 to WeChat, 20 to Alipay, 30 to canteen
                                // card and 40 to transit coin. Any other value, for example 0,
                                // keeps the WeChat label.
                                String way0 = "微信支付";
                                if (enti.value.orderInfo.payTypeDetail == 10) {
                                    way0 = "微信支付";
                                } else if (enti.value.orderInfo.payTypeDetail == 20) {
                                    way0 = "支付宝支付";
                                } else if (enti.value.orderInfo.payTypeDetail == 30) {
                                    way0 = "餐卡支付";
                                } else if (enti.value.orderInfo.payTypeDetail == 40) {
                                    way0 = "公交币支付";
                                }

                                way.setText(way0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onError(String errorMsg, String code) {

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
    public void onBackPressed() {
        // Result code 3 is set only after a successful payment. The screen closes either way.
        if (needRefOrder)
            setResult(3);
        finish();
    }

    @Override
    public void initListeners() {
// 再次充值
        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null merName shows the order details have loaded. Before that, the click
                // only shows a "loading" toast.
                if (merName != null) {
                    payWay = 0;
                    View view = getLayoutInflater().inflate(R.layout.dialog_pay_way, null);
                    zfb_img = (ImageView) view.findViewById(R.id.zfb_img);
                    wx_img = (ImageView) view.findViewById(R.id.wx_img);

                    // Kept in a field so the go button's listener can dismiss it.
                    dialog = DialogUtil.toShowSeclectPayWayDialog(CardRechargeOrderActivity.this, view);

                    view.findViewById(R.id.zfb).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            payWay = 0;
                            // The two icons act as a radio pair, and the selection is stored in
                            // payWay.
                            zfb_img.setImageResource(R.drawable.right_pay_select);
                            wx_img.setImageResource(R.drawable.right_pay);

                        }
                    });

                    view.findViewById(R.id.wx).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            payWay = 1;
                            zfb_img.setImageResource(R.drawable.right_pay);
                            wx_img.setImageResource(R.drawable.right_pay_select);

                        }
                    });

                    view.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Choosing WeChat only shows a toast saying just Alipay is supported.
                            // Choosing Alipay goes to the confirm dialog.
                            if (payWay == 1) {
                                ToastUtil.makeText(CardRechargeOrderActivity.this, "暂只支持支付宝支付");
                            } else {
                                MaterialDialogDefault();
                            }


                        }
                    });
                } else {
                    ToastUtil.makeText(CardRechargeOrderActivity.this, "正在加载...请稍后");
                }
            }
        });
    }

    @Override
    public void initData() {

    }


    /**
     * Sends orderId and merName. The payCode in the response is passed to AliPayReq as the order
     * info that the server has already signed. No progress dialog is shown while this request
     * runs.
     */
    private void zfbPay() {
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(CardRechargeOrderActivity.this))
                .addHeader("userId", SPUtils.getUserId(CardRechargeOrderActivity.this))
                .url("https://app.api.orderhub.example/web.app/pay/payOrderForRechargeByAlipay.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(CardRechargeOrderActivity.this))
                .addParams("orderId", orderId)
                .addParams("merName", merName)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(CardRechargeOrderActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("餐卡充值onError=" + e.getMessage());

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("餐卡充值=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");

                            String message = jsonObject.getString("message");
                            isError(status, message);

                            // A response without success=true makes no payment request.
                            if (success) {
                                EntityOnlineCode enti = JSON.parseObject(response, EntityOnlineCode.class);
                                if (enti.message.length() > 0) {
                                    ToastUtil.makeText(CardRechargeOrderActivity.this, enti.message);
                                }
                                String orderInfo = enti.value.payCode;
                                AliPayReq aliPayReq = new AliPayReq.Builder()
                                        .with(CardRechargeOrderActivity.this) //activity实例
                                        .setOrderInfo(orderInfo)//这个就是从服务器拿到的签完名的orderInfo
                                        .create()
                                        .setOnAliPayListener(new AliPayReq.OnAliPayListener() {
                                            @Override
                                            public void onPaySuccess(String s) {
                                                //支付成功
                                                EBLog.i("支付宝onPaySuccess");
                                                // finish only schedules the close, so the success
                                                // screen is still opened after it, with actualPrice
                                                // under the key "price".
                                                needRefOrder = true;
                                                setResult(3);
                                                finish();
                                                DBundle bundle = new DBundle();
                                                openActivityForResult(SucActivity.class, 0, bundle
                                                        .putString("price", actualPrice)
                                                        .get());
                                            }

                                            @Override
                                            public void onPayFailure(String resultInfo) {
                                                //支付失败
                                                EBLog.i("支付宝resultInfo");
                                            }

                                            @Override
                                            public void onPayConfirmimg(String resultInfo) {
                                                EBLog.i("支付宝resultInfo");
                                            }

                                            @Override
                                            public void onPayCheck(String status) {
                                                EBLog.i("支付宝status");


                                            }
                                        });
                                PayAPI.getInstance().sendPayRequest(aliPayReq);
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
        // Cancels the in-flight requests made with tag(this), which are both getOrderInfo and
        // zfbPay.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    private void MaterialDialogDefault() {
        // This local dialog is separate from the dialog field. Its confirm button starts zfbPay
        // and then dismisses the dialog, while the cancel button only dismisses it.
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.content(
                "确认是否支付？"
        )
                .btnText("取消", "确定")
                .show();
        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        // 取消
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        //确定
                        zfbPay();

                        dialog.dismiss();
                    }
                }
        );
    }
}
