/*
 * Sets up a tab layout bound to a pager holding one OrderFragment_caipiao, and runs payment for an
 * order id passed in from outside. showPayWayDialog stores the id and resets the chosen method to
 * 0. The dialog's two rows switch payWay and the highlighted icon, and its go button leads to a
 * yes/no MaterialDialog. Confirming calls zfbPay when payWay is 0 and wxPay otherwise. Each of
 * these posts the order id to the server and hands the returned signing fields to PayAPI as an
 * Alipay or WeChat request. The orderId, payWay and icon fields carry state from one step to the
 * next, so showPayWayDialog has to run before either pay call.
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
import com.lanbebex.bazhuazu.ui.fragment.OrderFragment_caipiao;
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
 * This screen hosts a one-tab pager of OrderFragment_caipiao and a pay flow that starts from showPayWayDialog
 * with an order id.
 */
public class MyOrder_caipiaoActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
    private TabLayout tab_layout;
    /**
     * Empty until loadData fills it. getFragmentBases builds one fragment per title, so the titles
     * must be set before that method runs.
     */
    private String[] titles = {};
    private DViewPager dViewPager;
    /**
     * Filled on the first call to getFragmentBases and returned unchanged by later calls.
     */
    private ArrayList<Fragment> fragmentBases = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order2_caipiao);
        super.onCreate(savedInstanceState);
    }

    /**
     * Finds the tab layout and the pager before loadData runs, because loadData needs both to
     * attach the adapter and bind the tabs.
     */
    @Override
    public void initViews() {


        ((TextView) findViewById(R.id.tv_title)).setText("全部");
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
            tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        dViewPager = (DViewPager) findViewById(R.id.viewpager_my_order);
        dViewPager.setCanScroll(true);
        dViewPager.setOnPageChangeListener(this);
        loadData();
    }
    /**
     * Assigns titles before getFragmentBases is evaluated, since that method sizes its fragment
     * list from titles. setupWithViewPager then builds the tabs from the adapter now set on the
     * pager.
     */
    private void loadData() {
        titles = new String[]{"全部"};
        dViewPager.setAdapter(new AdapterViewPager(this, getSupportFragmentManager(), getFragmentBases(), titles));
        tab_layout.setupWithViewPager(dViewPager);
    }

    /**
     * 获取所有页面
     */
    private ArrayList<Fragment> getFragmentBases() {
        // The size check means fragments are created only on the first call. Each fragment gets a
        // 1-based type argument, so the single title gives type 1.
        if (fragmentBases.size() == 0)
            for (int i = 0; i < titles.length; i++) {
                Fragment newFragment = new OrderFragment_caipiao();
                Bundle bundle = new Bundle();
                bundle.putInt("type", i + 1);
                newFragment.setArguments(bundle);
                fragmentBases.add(newFragment);
            }
        return fragmentBases;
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
    public void initListeners() {

    }

    @Override
    public void initData() {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        EBLog.i("选择的="+position);
    }
        public void setNum(int one, int two, int three) {
    }
    /**
     * Holds the pay-way dialog so the go button's listener can dismiss it. Each call to
     * showPayWayDialog replaces it.
     */
    private Dialog dialog;
    private ImageView img;
    /**
     * A value of 0 leads to zfbPay and any other value to wxPay. The dialog rows set it to 0 or 1.
     */
    private int payWay;
    /**
     * Set by showPayWayDialog and read when the confirmation's right button fires.
     */
    private String orderId;
    /**
     * Inflates a fresh pay-way layout on each call, resets payWay to 0 and binds the two icon
     * fields before any listener can use them.
     */
    public void showPayWayDialog(String id){
        orderId = id;
        payWay =0;
        View view = getLayoutInflater().inflate(R.layout.dialog_pay_way, null);
        // These are fields because the click listeners swap their images. Each tap gives the
        // chosen row right_pay_select and the other row right_pay.
        zfb_img = (ImageView) view.findViewById(R.id.zfb_img);
        wx_img = (ImageView) view.findViewById(R.id.wx_img);
        dialog = DialogUtil.toShowSeclectPayWayDialog(this, view);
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
                payWay =1;
                zfb_img.setImageResource(R.drawable.right_pay);
                wx_img.setImageResource(R.drawable.right_pay_select);
            }
        });
        // The go button closes this dialog and opens the yes/no confirmation. Payment starts only
        // from that confirmation's right button.
        view.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MaterialDialogDefault();
            }
        });
    }
    /**
     * The local dialog hides the field of the same name, so the listeners below dismiss the
     * confirmation and not the pay-way dialog. The left button only closes it. The right button
     * closes it and dispatches by payWay with the orderId stored earlier.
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
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() {//right btn click listener
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        if (payWay==0) {
                            zfbPay(orderId);
                        }else {
                            wxPay(orderId);
                        }
                    }
                });
    }
    private ImageView zfb_img;
    private ImageView wx_img;
    /**
     * Posts the order id with token and userId headers. On success the server's payCode is passed
     * unchanged as the Alipay order info and sent through PayAPI. Apart from the success toast,
     * the listener callbacks only log.
     */
    private void zfbPay(String orderId) {
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(MyOrder_caipiaoActivity.this))//获取token和userId
                .addHeader("userId", SPUtils.getUserId(MyOrder_caipiaoActivity.this))
                .url("https://app.api.example/web.app/pay/payB2COrderByAlipay.aj")//接口地址
                .tag(MyOrder_caipiaoActivity.this)
                .addParams("userId", SPUtils.getUserId(MyOrder_caipiaoActivity.this))
                .addParams("orderId", orderId)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(MyOrder_caipiaoActivity.this,"连接服务器失败，请稍后再试");
                        EBLog.i("餐卡充值onError="+e.getMessage());

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("餐卡充值="+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            // Only success decides what happens here. A false success shows
                            // nothing at all, and a missing key is caught below and shown as the
                            // connection toast.
                            if (success) {
                                EntityOnlineCode enti = JSON.parseObject(response, EntityOnlineCode.class);
                                // A non-empty server message is toasted before the payment request
                                // is built.
                                if (enti.message.length() > 0)
                                    ToastUtil.makeText(MyOrder_caipiaoActivity.this, enti.message);
                                // 签名后的支付信息
                                final String orderInfo = enti.value.payCode;
                                AliPayReq aliPayReq = new AliPayReq.Builder()
                                        .with(MyOrder_caipiaoActivity.this)
                                        .setOrderInfo(orderInfo)
                                        .create()
                                        .setOnAliPayListener(new AliPayReq.OnAliPayListener() {
                                            @Override
                                            public void onPaySuccess(String resultInfo) {
                                                EBLog.i("支付宝onPaySuccess");
                                                ToastUtil.makeText(MyOrder_caipiaoActivity.this, "支付成功");
                                                //支付成功
                                            }

                                            @Override
                                            public void onPayFailure(String resultInfo) {
                                                EBLog.i("支付宝resultInfo");
                                                //支付失败
                                            }

                                            @Override
                                            public void onPayConfirmimg(String resultInfo) {
                                                EBLog.i("支付宝resultInfo");
                                                //支付中
                                            }

                                            @Override
                                            public void onPayCheck(String status) {
                                                EBLog.i("支付宝status");
                                                //状态检查结果
                                            }
                                        });
                                // The listener is attached before sendPayRequest, so Alipay
                                // results reach the callbacks above.
                                PayAPI.getInstance().sendPayRequest(aliPayReq);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.makeText(MyOrder_caipiaoActivity.this, "连接服务器失败，请稍后再试");
                        }
                    }
                });
    }
    /**
     * Clears EBApplication.resBuyListPayed before the request is sent. Unlike zfbPay, this method
     * checks the response for status 999 and 998 before it looks at success.
     */
    private void wxPay(String id) {
        EBApplication.resBuyListPayed = false;
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(MyOrder_caipiaoActivity.this))//获取token和userId
                .addHeader("userId", SPUtils.getUserId(MyOrder_caipiaoActivity.this))
                .url("https://app.api.example/web.app/catering/wechatPreparePayByShopping.aj")//接口地址
                .tag(MyOrder_caipiaoActivity.this)
                .addParams("userId", SPUtils.getUserId(MyOrder_caipiaoActivity.this))
                .addParams("orderId", id)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(MyOrder_caipiaoActivity.this,"连接服务器失败，请稍后再试");
                        EBLog.i("微信付款onError="+e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("微信付款="+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            // Status 999 toasts the server message, or a fixed fallback text when
                            // the message is empty. It opens LoginActivity only while
                            // EBApplication.isopenlogin is still false, and setting the flag
                            // afterwards stops repeated 999 responses from stacking login screens.
                            if (status == 999) {

                                String message = jsonObject.getString("message");
                                if (message.length() <= 0)
                                    message = "用户失效请重新登陆";
                                ToastUtil.makeText(getApplicationContext(), message);
                                EBLog.i("启动登录=onlf1");
                                if (!EBApplication.isopenlogin) {
                                    startActivity(new Intent(MyOrder_caipiaoActivity.this, LoginActivity.class));
                                }
                                EBApplication.isopenlogin = true;
                            } else if (status == 998) {
                            } else {
                                // Any other status clears isopenlogin, so a later 999 can open the
                                // login screen again. Payment goes ahead only when success is
                                // true.
                                EBApplication.isopenlogin = false;
                                if (success) {
                                    EntityOnlineCode enti = JSON.parseObject(response, EntityOnlineCode.class);
                                    if (enti.message.length() > 0)
                                        ToastUtil.makeText(MyOrder_caipiaoActivity.this, enti.message);
                                    // Constant.order_way_wx is a shared static written before the
                                    // request is sent, so it already holds 2 when any result from
                                    // this WeChat payment arrives.
                                    Constant.order_way_wx =2;
                                    // Builds the request from fixed app and partner ids, the fixed
                                    // package value Sign=WXPay, and the server's payCode,
                                    // noncestr, timestamp and sign. Here payCode serves as the
                                    // prepay id, whereas zfbPay uses it as the Alipay order info.
                                    WechatPayReq wechatPayReq = new WechatPayReq.Builder()
                                            .with(MyOrder_caipiaoActivity.this)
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
                            // Malformed JSON, or a response missing success, status or a needed
                            // message, ends up here and shows the connection-failure toast.
                            e.printStackTrace();
                            ToastUtil.makeText(MyOrder_caipiaoActivity.this, "连接服务器失败，请稍后再试");
                        }
                    }
                });
    }
}
