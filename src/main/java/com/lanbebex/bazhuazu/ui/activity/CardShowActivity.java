/*
 * Shows a card passed in the intent and tops it up through Alipay. initViews fills the card views,
 * and opens the amount section at once when the isRecharge extra is 1. initUi wires the preset
 * amounts, the free-entry field and the recharge button, which all share endprice. A recharge
 * click with a nonzero endprice opens the pay-way dialog, then a confirm dialog, then createOrder,
 * which stores the server's order id in orderId and calls zfbPay. zfbPay turns that order into a
 * pay code for the Alipay request and, on its result, opens the success or order screen and
 * finishes.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityCard;
import com.lanbebex.bazhuazu.bean.home.EntityOnlineCode;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.util.CashierInputFilter;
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

public class CardShowActivity extends BaseActivity {
    private TextView tv_title;
    private TextView num_top, num, restaurant_name;
    private ImageView img;
    private TextView price_top, price, sel,go;
    private AutoLinearLayout price_layout,  num_layout,cardview_price_layout, recharge;
    private RadioButton rb, rb1, rb2, rb3, rb4;
    private EditText rb5;
    private ImageView zfb_img, wx_img;
    /**
     * The pay-way dialog from showPayWayDialog, kept so its go button can dismiss it before the
     * confirm dialog appears.
     */
    private Dialog dialog;
    /**
     * Top-up amount in yuan. 0.0 means nothing is chosen yet, and the recharge button then reads
     * the text field instead of going on to pay.
     */
    private Double endprice = 0.0;
    /**
     * 0 selects Alipay and 1 the wx row. It is reset to 0 each time the pay-way dialog opens and
     * is read by createOrder once the order exists.
     */
    private int payWay;
    /**
     * Set from createOrder's response, then sent by zfbPay and passed to whichever result screen
     * opens.
     */
    private String orderId = "";
    /**
     * Taken once in initViews and sent as the randomKey header on every createOrder call from this
     * screen instance.
     */
    private String uuid = "";
    /**
     * The card shown here. Its cardId, merId, merName, icon and cardBalance feed both the views
     * and the two requests.
     */
    private EntityCard.val data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate runs, and every findViewById in initViews
        // depends on this layout.
        setContentView(R.layout.activity_card_show);
        super.onCreate(savedInstanceState);
    }

    /**
     * Left empty, as are onSuccess, showLoading and hideLoading. Request failures are reported by
     * the toasts in the OkHttp callbacks below.
     */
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
    public void initViews() {
        uuid= Utils.getMyUUID();
        // Callers are expected to supply this Serializable extra, because the lines below
        // dereference data straight away.
        data = (EntityCard.val) getIntent().getSerializableExtra("data");
        tv_title = (TextView) findViewById(R.id.tv_title);
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        num_top = (TextView) findViewById(R.id.num_top);
        num = (TextView) findViewById(R.id.num);
        img = (ImageView) findViewById(R.id.img);
        restaurant_name = (TextView) findViewById(R.id.restaurant_name);
        price_top = (TextView) findViewById(R.id.price_top);
        price = (TextView) findViewById(R.id.price);
        price_layout = (AutoLinearLayout) findViewById(R.id.price_layout);
        cardview_price_layout=(AutoLinearLayout)findViewById(R.id.cardview_price_layout);
        num_layout = (AutoLinearLayout) findViewById(R.id.num_layout);
        recharge = (AutoLinearLayout) findViewById(R.id.recharge);
        sel = (TextView) findViewById(R.id.sel);
        rb = (RadioButton) findViewById(R.id.rb);
        rb1 = (RadioButton) findViewById(R.id.rb1);
        rb2 = (RadioButton) findViewById(R.id.rb2);
        rb3 = (RadioButton) findViewById(R.id.rb3);
        rb4 = (RadioButton) findViewById(R.id.rb4);
        rb5 = (EditText) findViewById(R.id.rb5);
        // Typed amounts pass through CashierInputFilter, and the recharge button still applies its
        // own 1 to 500 check.
        InputFilter[] filters = {new CashierInputFilter()};
        rb5.setFilters(filters);
        go= (TextView) findViewById(R.id.go);

        num_top.setText("卡号：" + data.cardId);
        restaurant_name.setText(data.merName);
        EBLog.i("餐厅的头像=https://app.api.example/oss/"+data.icon);
        // The icon path is appended to the oss base URL, and Glide shows R.drawable.defalut if the
        // load fails.
        Glide.with(this).load("https://app.api.example/oss/"+data.icon).error(R.drawable.defalut).into(img);
        num.setText(data.cardId);
        price_top.setText("余额 " + data.cardBalance + "元");
        price.setText(data.cardBalance + "元");
        // With isRecharge set to 1 the amount section is visible before any click. These are the
        // same visibility changes the recharge button makes on every click.
        if (getIntent().getIntExtra("isRecharge", 0) == 1) {
            sel.setVisibility(View.VISIBLE);
            price_layout.setVisibility(View.VISIBLE);
            cardview_price_layout.setVisibility(View.VISIBLE);
            num_layout.setVisibility(View.GONE);
        }
        initUi();
    }

    /**
     * The dialog view is inflated here and its two check images are kept in fields so the row
     * listeners can swap them. The zfb and wx rows set payWay to 0 or 1, and the go button closes
     * the dialog and asks for confirmation.
     */
    public void showPayWayDialog() {
        // Alipay is the choice unless the wx row is tapped during this showing of the dialog.
        payWay = 0;
        View view = getLayoutInflater().inflate(R.layout.dialog_pay_way, null);
        zfb_img = (ImageView) view.findViewById(R.id.zfb_img);
        wx_img = (ImageView) view.findViewById(R.id.wx_img);
        dialog = DialogUtil.toShowSeclectPayWayDialog(CardShowActivity.this, view);

        view.findViewById(R.id.zfb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWay = 0;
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
                // The pay-way dialog is closed first, so only the confirm dialog remains on
                // screen.
                dialog.dismiss();
                MaterialDialogDefault();
            }
        });
    }

    /**
     * The left button finishes the whole activity, not just the dialog, so a different amount
     * needs the screen reopened. The right button starts createOrder.
     */
    private void MaterialDialogDefault() {
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.content("确认是否支付？")
                .btnText("取消", "确定")
                .show();

        dialog.setOnBtnClickL(
                new OnBtnClickL() {//left btn click listener
                    @Override
                    public void onBtnClick() {
                        finish();
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() {//right btn click listener
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        createOrder();
                    }
                }
        );
    }


    private void wxPay() {

    }

    /**
     * Second request of the flow. It sends the orderId stored by createOrder and receives
     * value.payCode, which goes to PayAPI inside an AliPayReq. It relies on orderId already being
     * set, since otherwise the initial empty string is posted.
     */
    private void zfbPay() {
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/pay/payOrderForRechargeByAlipay.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("orderId", orderId)
                .addParams("merName", data.merName)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only shows a toast, and the activity stays open so the
                        // user can try again.
                        ToastUtil.makeText(CardShowActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("餐卡充值onError=" + e.getMessage() + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("餐卡充值=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            // isError receives the status and message of every parsed response,
                            // whether or not success is true.
                            isError(status, jsonObject.getString("message"));
                            if (success) {
                                EntityOnlineCode enti = JSON.parseObject(response, EntityOnlineCode.class);
                                // Any non-empty server message is shown before the payment starts.
                                if (enti.message.length() > 0) {
                                    ToastUtil.makeText(CardShowActivity.this, enti.message);
                                }
                                String orderInfo = enti.value.payCode;
                                AliPayReq aliPayReq = new AliPayReq.Builder().with(CardShowActivity.this).setOrderInfo(orderInfo).create()
                                        .setOnAliPayListener(new AliPayReq.OnAliPayListener() {
                                            @Override
                                            public void onPaySuccess(String resultInfo) {
                                                EBLog.i("支付宝onPaySuccess");
                                                // The recharge result: the paid order and the card,
                                                // whose balance that screen raises by the amount paid.
                                                openActivityForResult(RechargeCardSucActivity.class, 0, new DBundle().putString("orderId", orderId)
                                                        .putSerializable("data", data).putString("payway", "支付宝支付").get());
                                                // Finishing after the launch removes this screen
                                                // from the back stack, so backing out of the result
                                                // screen does not return here.
                                                finish();
                                            }

                                            @Override
                                            public void onPayFailure(String resultInfo) {
                                                EBLog.i("支付宝resultInfo");
                                                // A failed payment opens the order screen for this
                                                // orderId, with orderType 10 and status 1000 passed
                                                // as they stand.
                                                openActivityForResult(CardRechargeOrderActivity.class, 0,
                                                        new DBundle().putInt("orderType", 10).putInt("status", 1000).putString("orderId",orderId).get());
                                                finish();
                                            }

                                            @Override
                                            public void onPayConfirmimg(String resultInfo) {
                                                // The confirming and check callbacks only log and
                                                // leave this screen open.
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

    /**
     * First request of the flow. It posts the card id, merchant id and name, and endprice as
     * totalAmount. On success it stores value.orderId and continues to zfbPay only when payWay is
     * 0.
     */
    private void createOrder() {
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .addHeader("randomKey", uuid)
                .url("https://app.api.example/web.app/pay/createAppRechargeCardOrder.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("cardId", data.cardId)
                .addParams("merId", data.merId)
                .addParams("merName", data.merName)
                .addParams("totalAmount", endprice + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(CardShowActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("餐卡创建订单onError=" + e.getMessage() + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("餐卡创建订单=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            isError(status, jsonObject.getString("message"));
                            if (success) {
                                EntityOnlineCode enti = JSON.parseObject(response, EntityOnlineCode.class);
                                if (enti.message.length() > 0) {
                                    ToastUtil.makeText(CardShowActivity.this, enti.message);
                                }
                                // A null orderId stops the flow here, after any message toast.
                                if (enti.value.orderId != null) {
                                    orderId = enti.value.orderId;
                                    if (payWay == 0) {
                                        zfbPay();
                                    } else {
                                        // With payWay 1 the order has already been created on the
                                        // server, but no payment is started.
                                        ToastUtil.makeText(CardShowActivity.this, "暂只支持支付宝支付");
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }


    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

    }

    /**
     * Every amount control writes endprice. Each preset sets a fixed value and unchecks the other
     * four, the text field resets it to 0.0 when touched, and the recharge button either validates
     * typed text or goes on to pay.
     */
    private void initUi() {
        tv_title.setText("餐卡");

        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sel.setVisibility(View.VISIBLE);
                price_layout.setVisibility(View.VISIBLE);
                cardview_price_layout.setVisibility(View.VISIBLE);
                num_layout.setVisibility(View.GONE);

                // Worked cases with endprice at 0: typing 20 sets endprice to 20.0, and the next
                // click opens the pay dialog. Typing 600 fails the check and is reset. An empty
                // field only shows a hint.
                if (endprice == 0) {
                    String s = rb5.getText().toString();
                    if (s.length() > 0) {
                        endprice = Double.parseDouble(s);
                        // Both bounds are accepted, so 1 and 500 pass while 0.5 and 500.5 do not.
                        if (endprice < 1 || endprice > 500) {
                            ToastUtil.makeText(CardShowActivity.this, "充值金额只能为1到500元");
                            // an out-of-range amount must not be kept for the next click
                            endprice = 0.0;
                        }
                    } else {
                        ToastUtil.makeText(CardShowActivity.this, "请选择或填写金额");
                    }
                } else {
                    EBLog.i("充值金额为" + endprice + "");
                    showPayWayDialog();
                }
            }
        });
        // The presets are unchecked by hand in each listener, so only the tapped one of rb to rb4
        // stays checked. The text in rb5 stays but is ignored, because endprice is now nonzero.
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endprice = 50.0;
                rb.setChecked(true);
                // rb5 stays focusable in touch mode so a later tap can still enter it. Its focus
                // and selection are cleared and the keyboard is hidden so it no longer looks
                // active.
                rb5.setFocusableInTouchMode(true);
                rb4.setChecked(false);
                rb5.clearFocus();
                rb5.setSelected(false);
                rb3.setChecked(false);
                rb1.setChecked(false);
                rb2.setChecked(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        // Same steps as the 50 preset, with 100 here and 150, 200 and 300 for rb2, rb3 and rb4.
        rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endprice = 100.0;
                rb5.setFocusableInTouchMode(true);
                rb1.setChecked(true);
                rb4.setChecked(false);
                rb5.clearFocus();
                rb5.setSelected(false);
                rb.setChecked(false);
                rb3.setChecked(false);
                rb2.setChecked(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        rb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endprice = 150.0;
                rb5.setFocusableInTouchMode(true);
                rb2.setChecked(true);
                rb4.setChecked(false);
                rb5.clearFocus();
                rb5.setSelected(false);
                rb.setChecked(false);
                rb1.setChecked(false);
                rb3.setChecked(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        rb3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endprice = 200.0;
                rb5.setFocusableInTouchMode(true);
                rb3.setChecked(true);
                rb4.setChecked(false);
                rb5.clearFocus();
                rb5.setSelected(false);
                rb.setChecked(false);
                rb1.setChecked(false);
                rb2.setChecked(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        rb4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endprice = 300.0;
                rb5.setFocusableInTouchMode(true);
                rb4.setChecked(true);
                rb3.setChecked(false);
                rb5.clearFocus();
                rb5.setSelected(false);
                rb.setChecked(false);
                rb1.setChecked(false);
                rb2.setChecked(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        rb5.setOnTouchListener(new View.OnTouchListener() {
            // This counter belongs to the listener instance and counts raw touch events across
            // gestures, not taps.
            int touch_flag = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touch_flag++;
                // Acts on every second event, for example the UP after the DOWN of a plain tap.
                // MOVE events in between shift which event that is.
                if (touch_flag == 2) {
                    // Zeroing endprice makes the next recharge click read the typed text instead
                    // of a preset.
                    endprice = 0.0;
                    rb5.setSelected(true);
                    rb4.setChecked(false);
                    rb3.setChecked(false);
                    rb.setChecked(false);
                    rb1.setChecked(false);
                    rb2.setChecked(false);
                    touch_flag = 0;
                }
                // Returning false lets the EditText still handle the event for focus and cursor
                // placement.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests still running under this activity's tag, which both createOrder and
        // zfbPay set.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
