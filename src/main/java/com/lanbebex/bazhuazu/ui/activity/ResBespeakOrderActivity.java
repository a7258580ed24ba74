/*
 * Shows the detail screen for one restaurant booking order, identified by the orderId and status
 * extras of the starting Intent, and lets the user pay for it or ask for a refund. initViews binds
 * the views, sets the first visibility of buttons and the QR code from the status extra, then
 * starts two requests: getIsCheck, which may switch the screen to 交易完成, and getOrderInfo, which
 * fills the texts and the dish list and stores merName, boothName and actualPrice. Paying goes
 * through a pay-way dialog and a confirmation dialog into zfbPay or wxPay, and refunding goes
 * through a confirmation into goRefund. onResume repeats both queries on every return after the
 * first, and onBackPressed reports changes to the caller through result codes.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.Check_code_adapter;
import com.lanbebex.bazhuazu.bean.home.EntityOnlineCode;
import com.lanbebex.bazhuazu.bean.home.EntityResOrder;
import com.lanbebex.bazhuazu.bean.home.EntityShopCar;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.util.DateUtils;
import com.lanbebex.bazhuazu.util.DialogUtil;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.ZXingUtils;
import com.lanbebex.bazhuazu.util.alipayD.AliPayReq;
import com.lanbebex.bazhuazu.util.alipayD.PayAPI;
import com.lanbebex.bazhuazu.util.alipayD.WechatPayReq;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 餐厅预订之订单详情
 *
 */

public class ResBespeakOrderActivity extends BaseActivity {

    private TextView text_title;
    private TextView ref_tv;
    private TextView get;
    private TextView recharge;
    private TextView refund;
    /**
     * Text fields of the header. Most are filled by getOrderInfo, while status and the refund text
     * ref_con are also changed by the status extra, getIsCheck, the Alipay success callback and
     * goRefund.
     */
    private TextView status,price,cardprice,ticket,allprice,paytime,code,top,complete,alert,obj,order,way,time,ref_con,refundtime;
    private ImageView img,ref_img,top_img;
    /**
     * The adapter reads the data list below directly, so a change to data is shown only after
     * notifyDataSetChanged.
     */
    private Check_code_adapter adapter;
    private ListView listView;
    private AutoLinearLayout obj_layout,pay_layout,paytime_layout,complete_layout,refundtime_layout;
    /**
     * Dish rows for the list, cleared and refilled on each getOrderInfo response.
     */
    public ArrayList<EntityShopCar.val> data= new ArrayList<>();
    /**
     * The pay-way dialog opened by the 去支付 button, kept so that the confirmation dialog in
     * MaterialDialogDefault can dismiss it.
     */
    private Dialog dialog;
    /**
     * Chosen pay way: 0 leads to zfbPay and any other value, which the dialog sets only to 1,
     * leads to wxPay.
     */
    private int payWay;
    private ImageView zfb_img, wx_img;
    /**
     * orderId comes from the Intent; merName and actualPrice stay null and empty until
     * getOrderInfo succeeds, and both pay requests send merName.
     */
    private String orderId = "",merName,actualPrice="";
    /**
     * needRefOrder is set after a successful Alipay payment or refund request so that
     * onBackPressed returns result code 3.
     */
    private boolean sIsWXAppInstalledAndSupported,needRefOrder;
    private ProgressDialog progressDialog;
    /**
     * True until the first onResume, which then skips the queries that initViews has already
     * started.
     */
    private boolean isFirst = true;
    /**
     * Status code taken from the Intent; it chooses the first layout in initViews and which refund
     * text getOrderInfo rewrites.
     */
    private int stat;
    private TextView takeTime;
    private View refund_view;
    /**
     * Booth name from the order info, sent with both pay requests and shown under merName for one
     * merchant type.
     */
    private String boothName;


    /**
     * 布局文件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. The screen also sets two EBApplication flags
        // and adds itself to EBApplication.needDelActivitys.
        setContentView(R.layout.activity_restaurant_check_code_order);
        EBApplication.isorderList = true;
        EBApplication.isResBuyList = false;
        EBApplication.needDelActivitys.add(this);
        super.onCreate(savedInstanceState);
    }



    /**
     * 初始化界面
     */

    @Override
    public void initViews() {
        // The WeChat API object is used only to check whether the WeChat app is installed; the
        // pay-way dialog uses that answer to refuse the WeChat choice.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null); //微信支付
        sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled();
        EBLog.i("微信是否可用=" + sIsWXAppInstalledAndSupported);

        EBLog.i("initview");
        // The progress dialog stays up until getOrderInfo answers, whether it succeeds or fails.
        showProgressDialog();
        text_title = (TextView) findViewById(R.id.tv_title);
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        // The title-bar back button finishes directly, so the result codes set in onBackPressed
        // are not set on this path.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ref_tv = (TextView) findViewById(R.id.ref_tv);
        get = (TextView) findViewById(R.id.get);
        takeTime = (TextView) findViewById(R.id.take_time);
        refund_view = findViewById(R.id.refund_view);
        ref_con = (TextView) findViewById(R.id.ref_con);
        cardprice = (TextView) findViewById(R.id.cardprice);
        ticket = (TextView) findViewById(R.id.ticket);
        allprice = (TextView) findViewById(R.id.allprice);
        paytime = (TextView) findViewById(R.id.paytime);
        code = (TextView) findViewById(R.id.code);
        top = (TextView) findViewById(R.id.top);
        complete = (TextView) findViewById(R.id.complete);
        alert = (TextView) findViewById(R.id.alert);
        obj = (TextView) findViewById(R.id.obj);
        status = (TextView) findViewById(R.id.status);
        price = (TextView) findViewById(R.id.price);
        time = (TextView) findViewById(R.id.time);
        order = (TextView) findViewById(R.id.order);
        img = (ImageView) findViewById(R.id.img);
        ref_img = (ImageView) findViewById(R.id.ref_img);
        top_img = (ImageView) findViewById(R.id.top_img);
        way = (TextView) findViewById(R.id.way);
        recharge = (TextView) findViewById(R.id.recharge);
        refund = (TextView) findViewById(R.id.refund);
        obj_layout = (AutoLinearLayout) findViewById(R.id.obj_layout);
        pay_layout = (AutoLinearLayout) findViewById(R.id.pay_layout);
        paytime_layout = (AutoLinearLayout) findViewById(R.id.paytime_layout);
        complete_layout = (AutoLinearLayout) findViewById(R.id.complete_layout);
        refundtime_layout = (AutoLinearLayout) findViewById(R.id.refundtime_layout);
        listView = (ListView) findViewById(R.id.lv);
        // The QR code and the order information scroll with the dishes, as the list's header.
        View header = findViewById(R.id.header);
        ((ViewGroup) header.getParent()).removeView(header);
        // A View can have only one parent, which is why the header is detached from the layout
        // first; the false flag makes the header non-selectable in the list.
        listView.addHeaderView(header, null, false);
        text_title.setText("订单详情");
        // The adapter gets the same data list that getOrderInfo refills later.
        adapter = new Check_code_adapter(data, this);
        listView.setAdapter(adapter);

        Intent intent = getIntent();
        // If the extra is missing, orderId becomes null; the QR code and all requests then use
        // that null value.
        orderId = intent.getStringExtra("orderId");
        // A missing status extra gives 0, which matches no branch below, so statusText stays empty
        // and the views keep their layout state.
        stat = intent.getIntExtra("status", 0);
        String statusText = "";
        // Each branch sets the status text and color and hides the pickup code, QR code and hint
        // where the order no longer needs them; for example, 1000 shows 待支付 with only the 去支付
        // button and no refund controls.
        if (stat == 1000) {
            statusText = "待支付";
            status.setTextColor(getResources().getColor(R.color.paying));
            // Only an unpaid order offers 去支付.
            recharge.setVisibility(View.VISIBLE);
            refund.setVisibility(View.GONE);
            refund_view.setVisibility(View.GONE);
            img.setVisibility(View.GONE);
            get.setVisibility(View.GONE);
            alert.setVisibility(View.GONE);
        } else if (stat == 5000) {
            statusText = "已支付";
            status.setTextColor(getResources().getColor(R.color.payed));
            get.setVisibility(View.VISIBLE);
        } else if (stat == 9000) {
            statusText = "交易完成";
            status.setTextColor(getResources().getColor(R.color.paysuc));
            img.setVisibility(View.GONE);
            get.setVisibility(View.GONE);
            alert.setVisibility(View.GONE);
        } else if (stat == 5005) {
            statusText = "未核销";
            status.setTextColor(getResources().getColor(R.color.payed));
        } else if (stat == 7000) {
            statusText = "退款中";
            status.setTextColor(getResources().getColor(R.color.paying));
            img.setVisibility(View.GONE);
            get.setVisibility(View.GONE);
            alert.setVisibility(View.GONE);
            // actualPrice is still empty at this point, so the amount is blank until getOrderInfo
            // writes this text again with the fetched price.
            ref_con.setText("申请退款时间" + DateUtils.getCulDate() + ",退款金额¥" + actualPrice + "，预计一天内返回您的支付账户");
        } else if (stat == 9500) {
            statusText = "已退款";
            status.setTextColor(getResources().getColor(R.color.payed));
            img.setVisibility(View.GONE);
            get.setVisibility(View.GONE);
            alert.setVisibility(View.GONE);
            ref_tv.setText("已退款");
            ref_img.setImageResource(R.drawable.ref_suc);
            // As with 7000, the refund amount here is empty until getOrderInfo rewrites the text.
            // The displayed date is the current date from DateUtils, not a date from the order.
            ref_con.setText(DateUtils.getCulDate() + "已退款,退款金额¥" + actualPrice + "元");
        } else if (stat == 9450) {
            statusText = "拒绝退款";
            status.setTextColor(getResources().getColor(R.color.payed));
            img.setVisibility(View.GONE);
            get.setVisibility(View.GONE);
            alert.setVisibility(View.GONE);
            ref_tv.setText("拒绝退款");
            ref_img.setImageResource(R.drawable.ref_suc);
            ref_con.setText(DateUtils.getCulDate() + "拒绝退款");
        }
        status.setText(statusText);
        String orderBusinessType = "餐厅预订";
        String orderType = "消费";
        // A missing or unknown orderType extra keeps 消费; for example, 20 makes the title read
        // 【餐厅预订】 充值.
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
        top.setText("【" + orderBusinessType + "】" + " " + orderType);
        /**
         * 绘制二维码
         */
        img.setImageBitmap(ZXingUtils.createQRImage(orderId));

        // Both requests run asynchronously and their answers may arrive in either order; only
        // getIsCheck changes the status text, so the two never write the same views.
        getIsCheck();
        getOrderInfo();
    }




    /**
     * 监听返回键,利用盲传参数实现刷新
     */
    @Override
    public void onBackPressed() {
        // When both conditions hold, the later setResult(RESULT_OK) replaces the 3, because only
        // the last result set before finish is returned.
        if (needRefOrder) {
            setResult(3);
        }
        if (getIntent().getIntExtra("isfromclear", 0) == 1) {
            setResult(RESULT_OK);
        }
        finish();

    }

    private void getOrderInfo() {
        // The token and userId come from SPUtils and go both in the headers and in the form. The
        // tag lets onDestroy cancel this request.
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(ResBespeakOrderActivity.this))
                .url("https://app.api.mealorder.example/web.app/order/queryOrderCateenInfoByOrderId.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("orderId", orderId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The progress dialog is hidden on failure as well, so the screen is not
                        // left blocked.
                        hideProgressDialog();
                        ToastUtil.makeText(ResBespeakOrderActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("餐厅订单详情onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideProgressDialog();
                        EBLog.i("餐厅订单详情=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            // isError gets the status and message before the success flag is
                            // checked, so it runs for failed answers too.
                            isError(status, jsonObject.getString("message"));
                            if (success) {
                                // The same response is parsed a second time with fastjson into the
                                // typed EntityResOrder model.
                                EntityResOrder enti = JSON.parseObject(response, EntityResOrder.class);
                                if (enti.message.length() > 0) {
                                    ToastUtil.makeText(ResBespeakOrderActivity.this, enti.message);
                                }
                                time.setText(enti.value.orderInfo.payTime);
                                ticket.setText("¥" + enti.value.orderInfo.couponPrice);
                                merName = enti.value.orderInfo.merName;
                                EBLog.i("长度="+merName.length());
                                boothName = enti.value.orderInfo.boothName;
                                obj.setText(merName);
                                // When merType is 1002, the booth name goes on a second line in
                                // parentheses, for example "merName\n(boothName)".
                                if(enti.value.orderInfo.merType == 1002) {
                                    obj.setText(merName+"\n("+boothName+")");
                                }
                                order.setText(orderId);
                                get.setText(enti.value.orderInfo.takeCode);
                                // Only the first 16 characters of takeDate are shown. A shorter
                                // string throws StringIndexOutOfBoundsException, which the
                                // JSONException handler below does not catch.
                                takeTime.setText(enti.value.orderInfo.takeDate.substring(0,16));
                                paytime.setText(enti.value.orderInfo.payTime);
                                complete.setText(enti.value.orderInfo.verificationTime);
                                // Any payTypeDetail other than 10, 20, 30 or 40 keeps the default
                                // 支付宝支付.
                                String payWayName = "支付宝支付";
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

                                // actualPrice is stored in the field so that the refund texts and
                                // goRefund can show the paid amount.
                                actualPrice = enti.value.orderInfo.actualPrice;
                                // The card price is the amount paid plus the coupon. For example,
                                // actualPrice "12.5" with couponPrice 3 shows "¥15.50". When
                                // actualPrice is null or empty it stays 0 and shows "¥0.00".
                                Double cardPriceAmount = 0d;
                                if (actualPrice != null && actualPrice.length() > 0) {
                                    // A non-numeric actualPrice makes parseDouble throw
                                    // NumberFormatException, which the JSONException handler below
                                    // does not catch.
                                    cardPriceAmount = Double.parseDouble(actualPrice) + enti.value.orderInfo.couponPrice;
                                }
                                price.setText(enti.value.orderInfo.actualPrice);
                                // The pattern always prints two decimals and at least one integer
                                // digit, so 0.5 shows as "¥0.50" and 1234 as "¥1234.00".
                                cardprice.setText("¥" + new DecimalFormat("##0.00").format(cardPriceAmount));
                                // Clearing first keeps a repeated query, such as the one from
                                // onResume, from adding the dishes twice.
                                data.clear();
                                // Each dish is copied into the EntityShopCar.val shape the adapter
                                // shows, using the actual unit price as the dish price.
                                for (EntityResOrder.val.order.dish dish : enti.value.orderInfo.dishList) {
                                    EntityShopCar.val item = new EntityShopCar.val();
                                    item.dishPicture = dish.dishPicture;
                                    item.dishName = dish.dishName;
                                    item.dishPrice = dish.actualUnitPrice;
                                    item.itemNum = dish.itemNum;
                                    data.add(item);
                                }
                                adapter.notifyDataSetChanged();
                                // The refund texts set in initViews had no amount, so they are
                                // rebuilt here now that actualPrice is known.
                                if (stat == 7000) {
                                    ref_con.setText("申请退款时间" + DateUtils.getCulDate() + ",退款金额¥" + actualPrice + "，预计一天内返回您的支付账户");
                                } else if (stat == 9500) {
                                    ref_con.setText(DateUtils.getCulDate() + "已退款,退款金额¥" + actualPrice + "元");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 初始化界面监听器
     */
    @Override
    public void initListeners() {

        // The refund button asks for confirmation first; goRefund runs only from the confirm
        // button.
        refund.setOnClickListener(new View.OnClickListener() {
            /**
             * 退款
             * @param V
             */
            @Override
            public void onClick(View V) {
                MaterialDialogDefaultRefund();
            }
        });
        recharge.setOnClickListener(new View.OnClickListener() {
            /**
             * 选择支付方式并进行支付
             * @param V
             */
            @Override
            public void onClick(View V) {
                // A null merName means getOrderInfo has not succeeded yet, and both pay requests
                // need merName and boothName from it.
                if (merName == null) {
                    ToastUtil.makeText(ResBespeakOrderActivity.this, "正在加载...请稍后");
                } else {
                    // Each new pay-way dialog starts with payWay 0, so confirming without touching
                    // a choice pays through zfbPay.
                    payWay = 0;
                    View view = getLayoutInflater().inflate(R.layout.dialog_pay_way, null);
                    zfb_img = (ImageView) view.findViewById(R.id.zfb_img);
                    wx_img = (ImageView) view.findViewById(R.id.wx_img);
                    // The inflated view and its icons are replaced every time the button is
                    // pressed, so the click handlers below always act on the current dialog.
                    dialog = DialogUtil.toShowSeclectPayWayDialog(ResBespeakOrderActivity.this, view);
                    view.findViewById(R.id.zfb).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View V) {
                            payWay = 0;
                            zfb_img.setImageResource(R.drawable.right_pay_select);
                            wx_img.setImageResource(R.drawable.right_pay);

                        }
                    });
                    view.findViewById(R.id.wx).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View V) {
                            // The WeChat choice is accepted only when the app was found installed
                            // in initViews; otherwise payWay keeps its previous value.
                            if (sIsWXAppInstalledAndSupported) {
                                payWay = 1;
                                zfb_img.setImageResource(R.drawable.right_pay);
                                wx_img.setImageResource(R.drawable.right_pay_select);
                            } else {
                                ToastUtil.makeText(ResBespeakOrderActivity.this, "您还没有安装微信");
                            }

                        }
                    });
                    // The go button opens the confirmation dialog, which dismisses this pay-way
                    // dialog and starts the payment.
                    view.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MaterialDialogDefault();
                        }
                    });


                }
            }
        });
    }

    /**
     * initData and the four callbacks below have empty bodies; this screen loads its data from
     * initViews and onResume.
     */
    @Override
    public void initData() {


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

    /**
     * 微信支付
     */
    private void wxPay() {
        // Sends the same userId, merName, orderId and boothName as zfbPay, only to the WeChat
        // endpoint.
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.mealorder.example/web.app/pay/payOrderForReserveByWxpay.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("merName", merName)
                .addParams("orderId",orderId)
                .addParams("boothName",boothName)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(ResBespeakOrderActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("微信预定付款onError=" + e.getMessage());
                        // On a failed request the progress dialog shown by MaterialDialogDefault
                        // is hidden.
                        hideProgressDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("微信预定付款=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int statusint = jsonObject.getInt("status");
                            // isError runs before the success flag is checked, the same way as in
                            // the other requests.
                            isError(statusint, jsonObject.getString("message"));
                            if (success) {
                                EntityOnlineCode enti = JSON.parseObject(response, EntityOnlineCode.class);
                                // Without a sign the progress dialog is hidden and no payment
                                // request is sent.
                                if (enti.value.sign == null) {
                                    hideProgressDialog();
                                    return;
                                }
                                if (enti.message.length() > 0) {
                                    ToastUtil.makeText(ResBespeakOrderActivity.this, enti.message);
                                }
                                // The request is built from the response values: payCode is passed
                                // as the prepay id, together with the server's nonce, timestamp
                                // and sign; the package value is the fixed "Sign=WXPay".
                                WechatPayReq wechatPayReq = new WechatPayReq.Builder()
                                        .with(ResBespeakOrderActivity.this)
                                                  /*注册的appId*/
                                        .setAppId("YOUR_WECHAT_APP_ID")
                                                  /*商户号*/
                                        .setPartnerId("YOUR_WECHAT_PARTNER_ID")
                                                  /*预支付订单*/
                                        .setPrepayId(enti.value.payCode)
                                        .setPackageValue("Sign=WXPay")
                                                  /*随机串，防重发*/
                                        .setNonceStr(enti.value.noncestr)
                                              /*时间戳，防重发*/
                                        .setTimeStamp(enti.value.timestamp)
                                                  /*签名*/
                                        .setSign(enti.value.sign)
                                                  /*构建*/
                                        .create();

                                // After the request is sent, nothing here hides the progress
                                // dialog or refreshes the order; the next onResume queries the
                                // order again.
                                PayAPI.getInstance().sendPayRequest(wechatPayReq);
                            } else {
                                // A response with success false only hides the progress dialog.
                                hideProgressDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 支付宝支付
     */
    private void zfbPay() {
        // Mirrors wxPay, with the same parameters sent to the Alipay endpoint.
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.mealorder.example/web.app/pay/payOrderForReserveByAlipay.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("merName", merName)
                .addParams("orderId",orderId)
                .addParams("boothName",boothName)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(ResBespeakOrderActivity.this, "连接服务器失败，请稍后再试");
                        hideProgressDialog();
                        EBLog.i("买单付款onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("买单付款=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int statusjs = jsonObject.getInt("status");
                            isError(statusjs, jsonObject.getString("message"));
                            if (success) {
                                EntityOnlineCode enti = JSON.parseObject(response, EntityOnlineCode.class);
                                if (enti.message.length() > 0) {
                                    ToastUtil.makeText(ResBespeakOrderActivity.this, enti.message);
                                }
                                // For this pay way, payCode carries the whole order-info string
                                // that AliPayReq sends.
                                String orderInfo = enti.value.payCode;
                                AliPayReq aliPayReq = new AliPayReq.Builder()
                                        .with(ResBespeakOrderActivity.this)
                                                  /*预支付订单*/
                                        .setOrderInfo(orderInfo)
                                                  /*构建*/
                                        .create()
                                        .setOnAliPayListener(new AliPayReq.OnAliPayListener() {
                                            /**
                                             * 支付宝支付成功回调
                                             * @param resultInfo 支付结果
                                             */
                                            @Override
                                            public void onPaySuccess(String resultInfo) {
                                                // On success the order is queried again and
                                                // needRefOrder is set, and the views are switched to
                                                // the paid state at once without waiting for that
                                                // query's answer.
                                                EBLog.i("支付宝onPaySuccess=" + resultInfo);
                                                hideProgressDialog();
                                                getOrderInfo();
                                                needRefOrder = true;

                                                recharge.setVisibility(View.GONE);
                                                img.setVisibility(View.VISIBLE);
                                                get.setVisibility(View.VISIBLE);
                                                alert.setVisibility(View.VISIBLE);
                                                status.setText("已支付");
                                                status.setTextColor(getResources().getColor(R.color.payed));

                                            }

                                            @Override
                                            public void onPayFailure(String resultInfo) {
                                                // Failure, confirming and check results only hide
                                                // the progress dialog and leave the screen as it
                                                // was.
                                                EBLog.i("支付宝onPayFailure=" + resultInfo);
                                                hideProgressDialog();
                                            }

                                            @Override
                                            public void onPayConfirmimg(String resultInfo) {
                                                EBLog.i("支付宝onPayConfirmimg=" + resultInfo);
                                                hideProgressDialog();
                                            }

                                            @Override
                                            public void onPayCheck(String status) {
                                                EBLog.i("支付宝onPayCheck=" + status);
                                                hideProgressDialog();
                                            }
                                        });

                                // The listener was attached before sending, so the result
                                // callbacks above receive the outcome of this request.
                                PayAPI.getInstance().sendPayRequest(aliPayReq);
                            } else {
                                hideProgressDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /***
     * 支付
     *
     * 使用库中预定义的默认风格
     */
    private void MaterialDialogDefault() {
        // Confirms the pay-way choice; it needs the dialog field to have been set by the 去支付
        // button, because both buttons dismiss it.
        final MaterialDialog materialdialog = new MaterialDialog(this);
        materialdialog
                .content("确认是否支付？")
                .btnText("取消", "确定")
                .show();

        materialdialog.setOnBtnClickL(
                new OnBtnClickL() {//left btn click listener
                    @Override
                    public void onBtnClick() {
                        // 取消 closes the confirmation, the pay-way dialog and this activity itself.
                        finish();
                        materialdialog.dismiss();
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() { //right btn click listener
                    @Override
                    public void onBtnClick() {
                        // payWay 0 leads to zfbPay. Before wxPay, EBApplication.isOrderPayed is
                        // reset to false.
                        if (payWay == 0) {
                            zfbPay();
                        } else {
                            EBApplication.isOrderPayed = false;
                            wxPay();
                        }
                        materialdialog.dismiss();
                        // The progress dialog is shown after the asynchronous request has started;
                        // each request's callbacks hide it again.
                        showProgressDialog();
                        dialog.dismiss();
                    }
                }
        );
    }

    /***
     * 退款
     */

    private void MaterialDialogDefaultRefund() {
        // This local dialog hides the pay-way dialog field inside this method, so dismiss here
        // closes only the refund confirmation.
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.content("确认是否退款？")
                .btnText("取消", "确定")
                .show();

        dialog.setOnBtnClickL(
                new OnBtnClickL() {//left btn click listener
                    @Override
                    public void onBtnClick() {
                        // Cancelling the refund confirmation closes only the dialog.
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() { //right btn click listener
                    @Override
                    public void onBtnClick() {

                        // The confirmation closes right after the request starts, without waiting
                        // for the answer.
                        goRefund();
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * 取消请求
     */
    @Override
    protected void onDestroy() {
        // Every request above is tagged with this activity, so cancelTag drops any that are still
        // pending when the screen goes away.
        super.onDestroy();
        hideProgressDialog();
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /**
     * 每次调用该界面都进行支付状况查询
     */
    @Override
    protected void onResume() {
        super.onResume();
        // initViews already started both queries before the first onResume, so they are repeated
        // only on later resumes, for example after returning from a payment app.
        if (!isFirst) {
            EBLog.i("走onResume");
            // 首次进入时已在initViews中查询，之后每次返回界面重新查询核销状态和订单信息
            getIsCheck();
            getOrderInfo();
        }
        isFirst = false;
    }

    /*
     订单是否核销成功
     */
    private  void getIsCheck(){
        // Asks the server whether the order has been verified, sending the same headers and
        // parameters as getOrderInfo.
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(ResBespeakOrderActivity.this))
                .url("https://app.api.mealorder.example/web.app/order/checkWriteOffSucceed.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("orderId", orderId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure only a toast is shown; this callback does not hide the
                        // progress dialog, which getOrderInfo's callbacks handle.
                        ToastUtil.makeText(ResBespeakOrderActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("是否核销成功onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("是否核销成功=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int statusint = jsonObject.getInt("status");
                            String msg = jsonObject.getString("message");
                            isError(statusint,msg);
                            if (success) {
                                if(msg.length() > 0) {
                                    ToastUtil.makeText(ResBespeakOrderActivity.this, msg);
                                }
                                JSONObject json = jsonObject.getJSONObject("value");
                                // When isSucceed is true the screen changes to 交易完成 and hides the
                                // pickup code, QR code and hint; when it is false nothing changes.
                                // A missing value object or key throws JSONException, which is
                                // only printed.
                                if (json.getBoolean("isSucceed")) {
                                    String statusText = "交易完成";
                                    status.setTextColor(getResources().getColor(R.color.paysuc));
                                    img.setVisibility(View.GONE);
                                    get.setVisibility(View.GONE);
                                    alert.setVisibility(View.GONE);
                                    status.setText(statusText);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }


    /**
     * 退款
     */
    private void goRefund() {
        // Unlike the other requests, this one sends userId only as a header, and orderId is its
        // only form parameter.
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.mealorder.example/web.app/order/orderRefund.aj")
                .tag(this)
                .addParams("orderId", orderId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(ResBespeakOrderActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("退款onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("退款=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int statusint = jsonObject.getInt("status");
                            String msg = jsonObject.getString("message");
                            isError(statusint,msg);
                            if (success) {
                                if(msg.length() > 0) {
                                    ToastUtil.makeText(ResBespeakOrderActivity.this, msg);
                                }
                                // After a successful refund request, the back key returns 3. The
                                // refund notice is shown with the stored actualPrice, and the
                                // refund button, status text and pickup views are hidden.
                                needRefOrder = true;
                                ref_tv.setVisibility(View.VISIBLE);
                                ref_img.setVisibility(View.VISIBLE);
                                ref_con.setVisibility(View.VISIBLE);
                                ref_con.setText("申请退款时间" + DateUtils.getCulDate() + ",退款金额¥" + actualPrice + "，预计一天内返回您的支付账户");
                                refund.setVisibility(View.GONE);
                                refund_view.setVisibility(View.GONE);
                                status.setVisibility(View.GONE);
                                img.setVisibility(View.GONE);
                                get.setVisibility(View.GONE);
                                alert.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 显示进度框
     */
    @Override
    public void showProgressDialog() {
        // The dialog is created once and reused. Its message is 正在支付 even while the order info is
        // loading.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在支付");
        }
        // Checking isShowing keeps a second show call from stacking the same dialog again.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * 隐藏进度框
     */
    @Override
    public void hideProgressDialog() {
        // Does nothing when the dialog was never created or is already closed, so onDestroy and
        // every callback can call it without checks.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
