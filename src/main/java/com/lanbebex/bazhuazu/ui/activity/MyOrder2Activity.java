/*
 * Shows the user's orders on three tabbed pages and lets one order be paid with Alipay or WeChat
 * Pay. initViews builds a pager of three OrderFragment pages, typed 1 to 3, and links it to the
 * tab strip. The public showPayWayDialog stores an order id, whose last character marks its kind,
 * and the chosen pay method in fields. After the user confirms, MaterialDialogDefault strips that
 * character and sends the id to one of four request methods. Each request posts to a server
 * endpoint and, on a successful JSON reply, passes the returned payment data to PayAPI.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.AdapterViewPager;
import com.lanbebex.bazhuazu.bean.home.EntityOnlineCode;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.ui.fragment.OrderFragment;
import com.lanbebex.bazhuazu.util.Constant;
import com.lanbebex.bazhuazu.util.DViewPager;
import com.lanbebex.bazhuazu.util.DialogUtil;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.alipayD.AliPayReq;
import com.lanbebex.bazhuazu.util.alipayD.PayAPI;
import com.lanbebex.bazhuazu.util.alipayD.WechatPayReq;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the page-change listener of its own pager, and only page selection is acted
 * on, by logging it.
 */
public class MyOrder2Activity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private TabLayout tab_layout;
    private DViewPager dViewPager;
    /**
     * Empty until loadData fills in the three tab labels; getFragmentBases reads its length to
     * decide how many pages to create.
     */
    private String[] titles = {};
    /**
     * Cache of the page fragments, filled once by getFragmentBases and reused on later calls.
     */
    private ArrayList<Fragment> fragmentBases = new ArrayList<>();
    /**
     * zfb_img and wx_img point into the most recently inflated pay-method dialog and are rebound
     * each time showPayWayDialog runs.
     */
    private ImageView zfb_img, wx_img, img;
    /**
     * Raw id as passed to showPayWayDialog, still carrying its one-character kind marker at the
     * end.
     */
    private String orderId;
    /**
     * 0 selects Alipay and 1 selects WeChat Pay, and MaterialDialogDefault branches on exactly
     * these two cases.
     */
    private int payWay;
    /**
     * Pay-method dialog, kept in a field so the confirm button's listener can dismiss it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order2);
        // Publishes this activity through a static field so other code can reach it; onDestroy
        // clears it again.
        Constant.instance = this;
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("我的订单");
        // The back area simply finishes the activity, returning to whatever screen started it.
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        dViewPager = (DViewPager) findViewById(R.id.viewpager_my_order);
        dViewPager.setCanScroll(true);
        // Lets onPageSelected log each page the user lands on.
        dViewPager.setOnPageChangeListener(this);
        loadData();
    }

    private void loadData() {
        titles = new String[3];
        titles[0] = "全部";
        titles[1] = "未完成";
        titles[2] = "已完成";
        // Titles and fragments are passed in the same order, so the tab at index i (All,
        // Unfinished, Completed) shows the fragment created with type i + 1.
        dViewPager.setAdapter(new AdapterViewPager(MyOrder2Activity.this, getSupportFragmentManager(), getFragmentBases(), titles));
        // Tabs are built from the pager's adapter, so this must run after setAdapter above.
        tab_layout.setupWithViewPager(dViewPager);
    }

    private ArrayList<Fragment> getFragmentBases() {
        // Builds the pages only when the cache is empty, so a second loadData call reuses the same
        // three fragment instances instead of adding three more.
        if (fragmentBases.size() == 0) {
            for (int i = 0; i < titles.length; i++) {
                Fragment newFragment = new OrderFragment();
                Bundle bundle = new Bundle();
                // Types run from 1 to 3, e.g. i = 0 gives type 1 for the "全部" tab.
                bundle.putInt("type", i + 1);
                newFragment.setArguments(bundle);
                fragmentBases.add(newFragment);
            }
        }
        return fragmentBases;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(String errorMsg, String code) {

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
        // Clears the static reference only if it still points here, so a newer instance that has
        // since replaced it is not wiped out by this one's teardown.
        if (Constant.instance == this) Constant.instance = null;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position is zero-based: 0 is All, 1 is Unfinished, 2 is Completed.
        EBLog.i("选择的=" + position);
    }

    public void setNum(int one, int two, int three) {

    }

    /**
     * Resets payWay to 0 on every call, so Alipay is the default each time the dialog opens, even
     * if WeChat was picked last time.
     */
    public void showPayWayDialog(String id) {//选择支付方式
        orderId = id;
        payWay = 0;
        // The layout is inflated without a parent; DialogUtil is then given this view to display
        // as the dialog content.
        View view = getLayoutInflater().inflate(R.layout.dialog_pay_way, null);
        zfb_img = (ImageView) view.findViewById(R.id.zfb_img);
        wx_img = (ImageView) view.findViewById(R.id.wx_img);
        dialog = DialogUtil.toShowSeclectPayWayDialog(this, view);
        view.findViewById(R.id.zfb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting Alipay sets payWay to 0 and swaps the two check images so only the
                // Alipay row shows the selected drawable.
                payWay = 0;
                zfb_img.setImageResource(R.drawable.right_pay_select);
                wx_img.setImageResource(R.drawable.right_pay);
            }
        });
        view.findViewById(R.id.wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting WeChat sets payWay to 1 and mirrors the image swap.
                payWay = 1;
                zfb_img.setImageResource(R.drawable.right_pay);
                wx_img.setImageResource(R.drawable.right_pay_select);
            }
        });
        view.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The method dialog closes before the confirmation dialog opens, so only one of
                // them is on screen at a time.
                dialog.dismiss();
                MaterialDialogDefault();
            }
        });
    }

    private void MaterialDialogDefault() {
        // This local dialog shadows the field of the same name, so the dismiss calls in the
        // listeners below close this confirmation dialog, not the pay-method one.
        final MaterialDialog dialog = new MaterialDialog(this);
        // The button texts are "Cancel" then "Confirm", and setOnBtnClickL takes its listeners in
        // the same left-to-right order.
        dialog.content("确认是否支付？")
                .btnText("取消", "确定")
                .show();
        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        // Cancelling only closes the dialog; orderId and payWay keep their values.
                        dialog.dismiss();

                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        // 订单号最后一位为类型标记，去掉后再提交
                        if (payWay == 0) {
                            // Alipay branch: an id such as "1024&" goes to zfbPay with "1024"; any
                            // other final character, e.g. "1024#", goes to zfbPay_ykt with "1024".
                            // orderId must hold at least one character, because substring would
                            // throw on an empty string.
                            if (orderId.substring(orderId.length() - 1, orderId.length()).equals("&")) {
                                zfbPay(orderId.substring(0, orderId.length() - 1));
                            } else {
                                zfbPay_ykt(orderId.substring(0, orderId.length() - 1));
                            }
                        } else {
                            // WeChat branch tests for a different marker: "1024*" goes to
                            // wxPay_ykt with "1024", while every other final character sends the
                            // trimmed id to wxPay.
                            if (orderId.substring(orderId.length() - 1, orderId.length()).equals("*")) {
                                wxPay_ykt(orderId.substring(0, orderId.length() - 1));
                            } else {
                                wxPay(orderId.substring(0, orderId.length() - 1));
                            }
                        }
                    }
                });
    }

    /**
     * Posts the bare order id to the Alipay order endpoint with the stored token and user id as
     * headers and asks the server for the payment string to hand to the Alipay SDK.
     */
    private void zfbPay(String orderId) {//支付宝支付订单
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(MyOrder2Activity.this))
                .addHeader("userId", SPUtils.getUserId(MyOrder2Activity.this))
                .url("https://app.api.orders.example/web.app/pay/payB2COrderByAlipay.aj")
                .tag(MyOrder2Activity.this)
                .addParams("userId", SPUtils.getUserId(MyOrder2Activity.this))
                .addParams("orderId", orderId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network or HTTP failures only produce a "cannot reach server, try later"
                        // toast; nothing else is retried.
                        ToastUtil.makeText(MyOrder2Activity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("餐卡充值onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("餐卡充值=" + response);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            // getBoolean and getInt throw JSONException if "success" or "status"
                            // is missing or of the wrong type, which jumps to the catch and skips
                            // payment; the status value itself is not used.
                            boolean success = jsonObject.getBoolean("success");
                            jsonObject.getInt("status");
                            if (success) {
                                // The same response text is parsed a second time, this time by
                                // fastjson into EntityOnlineCode, to read message and value.
                                EntityOnlineCode enti = JSON.parseObject(response, EntityOnlineCode.class);
                                // Any non-empty server message is shown before the payment starts.
                                if (enti.message.length() > 0) {
                                    ToastUtil.makeText(MyOrder2Activity.this, enti.message);
                                }
                                // The server's payCode is passed unchanged as the Alipay order
                                // info string.
                                String orderInfo = enti.value.payCode;
                                AliPayReq aliPayReq = new AliPayReq.Builder()
                                        .with(MyOrder2Activity.this)
                                        .setOrderInfo(orderInfo)
                                        .create()
                                        .setOnAliPayListener(new AliPayReq.OnAliPayListener() {
                                            @Override
                                            public void onPaySuccess(String status) {
                                                EBLog.i("支付宝onPaySuccess");
                                                ToastUtil.makeText(MyOrder2Activity.this, "支付成功");
                                            }

                                            @Override
                                            public void onPayFailure(String status) {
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
                                // PayAPI starts the Alipay flow, and its outcome arrives through
                                // the listener above.
                                PayAPI.getInstance().sendPayRequest(aliPayReq);
                            }
                        } catch (JSONException e) {
                            // Malformed replies are only printed to the stack trace, with no
                            // message shown to the user.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same flow as zfbPay but against the recharge endpoint, and it also sends isLogin "1" in the
     * form.
     */
    private void zfbPay_ykt(String orderId) {//支付宝支付充值单
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(MyOrder2Activity.this))
                .addHeader("userId", SPUtils.getUserId(MyOrder2Activity.this))
                .url("https://app.api.orders.example/web.app/pay/payRechargeByAlipay.aj")
                .tag(MyOrder2Activity.this)
                .addParams("userId", SPUtils.getUserId(MyOrder2Activity.this))
                .addParams("orderId", orderId)
                .addParams("isLogin", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(MyOrder2Activity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("餐卡充值onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("餐卡充值=" + response);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            jsonObject.getInt("status");
                            if (success) {
                                // Runs only when "success" is true; the payment data come from the
                                // fastjson parse, not the org.json object.
                                EntityOnlineCode enti = JSON.parseObject(response, EntityOnlineCode.class);
                                if (enti.message.length() > 0) {
                                    ToastUtil.makeText(MyOrder2Activity.this, enti.message);
                                }
                                String orderInfo = enti.value.payCode;
                                AliPayReq aliPayReq = new AliPayReq.Builder()
                                        .with(MyOrder2Activity.this)
                                        .setOrderInfo(orderInfo)
                                        .create()
                                        .setOnAliPayListener(new AliPayReq.OnAliPayListener() {
                                            @Override
                                            public void onPaySuccess(String status) {
                                                EBLog.i("支付宝onPaySuccess");
                                                ToastUtil.makeText(MyOrder2Activity.this, "支付成功");
                                            }

                                            @Override
                                            public void onPayFailure(String status) {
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
                                // Starts the Alipay SDK payment for the recharge order with the
                                // payCode returned by the server.
                                PayAPI.getInstance().sendPayRequest(aliPayReq);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Requests WeChat prepay data for an order and, on success, hands them to the WeChat SDK
     * through PayAPI.
     */
    private void wxPay(final String id) {//微信支付订单
        // The application-wide flag is set to false before the request is sent, whatever the reply
        // turns out to be.
        EBApplication.resBuyListPayed = false;
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(MyOrder2Activity.this))
                .addHeader("userId", SPUtils.getUserId(MyOrder2Activity.this))
                .url("https://app.api.orders.example/web.app/catering/wechatPreparePayByShopping.aj")
                .tag(MyOrder2Activity.this)
                .addParams("userId", SPUtils.getUserId(MyOrder2Activity.this))
                .addParams("orderId", id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(MyOrder2Activity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("微信付款onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("微信付款=" + response);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            // Status is checked before success: 999 takes the re-login path, 998
                            // does nothing at all, and any other value falls through to the
                            // payment path.
                            if (status == 999) {
                                String message = jsonObject.getString("message");
                                if (message.length() <= 0) {
                                    // An empty server message is replaced by "user expired, please
                                    // log in again".
                                    message = "用户失效请重新登陆";
                                }
                                ToastUtil.makeText(MyOrder2Activity.this.getApplicationContext(), message);
                                EBLog.i("启动登录=onlf1");
                                // Login is launched only if the shared flag is still false, and
                                // the flag is then set, so repeated 999 replies do not stack
                                // several login screens.
                                if (!EBApplication.isopenlogin) {
                                    startActivity(new Intent(MyOrder2Activity.this, LoginActivity.class));
                                }
                                EBApplication.isopenlogin = true;
                            } else if (status == 998) {
                            } else {
                                // Any status other than 999 or 998 resets the flag, allowing a
                                // later 999 to open the login screen again.
                                EBApplication.isopenlogin = false;
                                if (success) {
                                    EntityOnlineCode enti = JSON.parseObject(response, EntityOnlineCode.class);
                                    if (enti.message.length() > 0) {
                                        ToastUtil.makeText(MyOrder2Activity.this, enti.message);
                                    }
                                    // This static value is set to 2 only on the order path;
                                    // wxPay_ykt leaves it unchanged.
                                    Constant.order_way_wx = 2;
                                    // The server's payCode is used as the prepay id, together with
                                    // its noncestr, timestamp and sign; the package value is the
                                    // fixed "Sign=WXPay".
                                    WechatPayReq wechatPayReq = new WechatPayReq.Builder()
                                            .with(MyOrder2Activity.this)
                                            .setAppId("YOUR_WECHAT_APP_ID")
                                            .setPartnerId("YOUR_WECHAT_PARTNER_ID")
                                            .setPrepayId(enti.value.payCode)
                                            .setPackageValue("Sign=WXPay")
                                            .setNonceStr(enti.value.noncestr)
                                            .setTimeStamp(enti.value.timestamp)
                                            .setSign(enti.value.sign)
                                            .create();
                                    // Sends the built request; no result callback is attached
                                    // here.
                                    PayAPI.getInstance().sendPayRequest(wechatPayReq);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same flow as wxPay but against the recharge endpoint with isLogin "1", and it does not set
     * Constant.order_way_wx.
     */
    private void wxPay_ykt(final String id) {//微信支付充值单
        EBApplication.resBuyListPayed = false;
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(MyOrder2Activity.this))
                .addHeader("userId", SPUtils.getUserId(MyOrder2Activity.this))
                .url("https://app.api.orders.example/web.app/catering/payRechargeByWxpay.aj")
                .tag(MyOrder2Activity.this)
                .addParams("userId", SPUtils.getUserId(MyOrder2Activity.this))
                .addParams("orderId", id)
                .addParams("isLogin", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(MyOrder2Activity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("微信付款onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("微信付款=" + response);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            // Same 999 handling as wxPay: show the message, then open login at
                            // most once while the flag stays true.
                            if (status == 999) {
                                String message = jsonObject.getString("message");
                                if (message.length() <= 0) {
                                    message = "用户失效请重新登陆";
                                }
                                ToastUtil.makeText(MyOrder2Activity.this.getApplicationContext(), message);
                                EBLog.i("启动登录=onlf1");
                                if (!EBApplication.isopenlogin) {
                                    startActivity(new Intent(MyOrder2Activity.this, LoginActivity.class));
                                }
                                EBApplication.isopenlogin = true;
                            } else if (status == 998) {
                            } else {
                                // Clears the shared login flag for every status other than 999 and
                                // 998, matching wxPay.
                                EBApplication.isopenlogin = false;
                                if (success) {
                                    EntityOnlineCode enti = JSON.parseObject(response, EntityOnlineCode.class);
                                    if (enti.message.length() > 0) {
                                        ToastUtil.makeText(MyOrder2Activity.this, enti.message);
                                    }
                                    // Fields are taken from EntityOnlineCode.value exactly as in
                                    // wxPay; payCode becomes the prepay id.
                                    WechatPayReq wechatPayReq = new WechatPayReq.Builder()
                                            .with(MyOrder2Activity.this)
                                            .setAppId("YOUR_WECHAT_APP_ID")
                                            .setPartnerId("YOUR_WECHAT_PARTNER_ID")
                                            .setPrepayId(enti.value.payCode)
                                            .setPackageValue("Sign=WXPay")
                                            .setNonceStr(enti.value.noncestr)
                                            .setTimeStamp(enti.value.timestamp)
                                            .setSign(enti.value.sign)
                                            .create();
                                    PayAPI.getInstance().sendPayRequest(wechatPayReq);
                                }
                            }
                        } catch (JSONException e) {
                            // JSON errors abort silently apart from the printed stack trace.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
