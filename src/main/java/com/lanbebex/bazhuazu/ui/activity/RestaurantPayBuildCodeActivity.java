/*
 * Shows a restaurant pay order together with a QR code for it. initViews reads orderId, displays
 * it at once, then starts two independent requests. getOrderInfo fills the price, the times, the
 * pay method and the merchant, and getCode renders the returned qrCode as an image. The replies
 * may arrive in either order, since each writes only its own views. The activity adds itself to
 * EBApplication.needDelActivitys on create, and on destroy it cancels its tagged requests and then
 * calls EBApplication.deleteNeedActivity.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityOnlineCode;
import com.lanbebex.bazhuazu.bean.home.EntityResOrder;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.util.Constant;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.ZXingUtils;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成二维码
 */
public class RestaurantPayBuildCodeActivity extends BaseActivity implements View.OnClickListener {

    private TextView way;
    private TextView obj;
    private ImageView img;
    private TextView order;
    private TextView price;
    private TextView time;
    private AutoLinearLayout obj_layout;
    /**
     * Filled from the order reply's payTime and shown in payTimeTv.
     */
    private String payTime="";
    private TextView payTimeTv;
    /**
     * Comes from the "orderId" extra and stays empty until initViews runs; both requests send it.
     */
    private String orderId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_restaurant_pay);
        // Registered before super.onCreate and paired with EBApplication.deleteNeedActivity in
        // onDestroy.
        EBApplication.needDelActivitys.add(this);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initViews() {
        // Sets the shared Constant.isBuy flag each time this page builds its views; nothing in
        // this class resets it.
        Constant.isBuy=true;
        TextView text_title = (TextView) findViewById(R.id.tv_title);
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        price = (TextView) findViewById(R.id.price);
        order = (TextView) findViewById(R.id.order);
        obj = (TextView) findViewById(R.id.obj);
        img = (ImageView) findViewById(R.id.img);
        way = (TextView) findViewById(R.id.way);
        time = (TextView) findViewById(R.id.time);
        payTimeTv = (TextView) findViewById(R.id.paytime);
        obj_layout = (AutoLinearLayout) findViewById(R.id.obj_layout);
        // Must be read before the two requests below, which both send it as a parameter.
        orderId=getIntent().getStringExtra("orderId");
        // Both calls return immediately and their callbacks run later, so the lines after them
        // execute first.
        getOrderInfo();
        getCode();
        EBLog.i("拿到的orderid="+orderId);
        order.setText(orderId);
        text_title.setText("餐厅买单");
    }

    /**
     * 获取订单信息
     */
    private void getOrderInfo() {
        // Posts userId and orderId with token and userId headers, then fills the detail views from
        // orderInfo.
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(RestaurantPayBuildCodeActivity.this))
                .addHeader("userId", SPUtils.getUserId(RestaurantPayBuildCodeActivity.this))
                .url("https://api.shop.example/web.app/order/queryOrderDirectPayByOrderId.aj")//
                .tag(this)//
                .addParams("userId", SPUtils.getUserId(RestaurantPayBuildCodeActivity.this))
                .addParams("orderId", orderId)//
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(RestaurantPayBuildCodeActivity.this,
                                "连接服务器失败，请稍后再试");
                        EBLog.i("餐厅买单订单详情onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("餐厅买单订单详情=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            // Status and message are passed to the base class's isError, and
                            // rendering then depends only on the success flag. A reply with no
                            // message key makes getString throw JSONException, so nothing is
                            // rendered.
                            isError(status,jsonObject.getString("message"));
                            if(success){

                                EntityResOrder  enti = JSON.parseObject(response,EntityResOrder.class);
                                // Any non-empty server message is shown as a toast before the
                                // views are filled.
                                if(enti.message.length()>0){
                                    ToastUtil.makeText(RestaurantPayBuildCodeActivity.this,enti.message);
                                }

                                // actualPrice is shown as received, with no currency prefix. The
                                // time view gets the creation time, while payTimeTv gets the pay
                                // time.
                                price.setText(enti.value.orderInfo.actualPrice);
                                payTime= enti.value.orderInfo.payTime;
                                time.setText( enti.value.orderInfo.createTime);
                                payTimeTv.setText(payTime);
                                // 10微信支付 20支付宝支付 30餐卡支付 40公交币支付，其余按支付宝支付
                                String payWayName=(enti.value.orderInfo.payTypeDetail==10)?"微信支付":(enti.value.orderInfo.payTypeDetail==20)?"支付宝支付":(enti.value.orderInfo.payTypeDetail==30)?"餐卡支付":(enti.value.orderInfo.payTypeDetail==40)?"公交币支付":"支付宝支付";
                                way.setText( payWayName);
                                String merName= enti.value.orderInfo.merName;
                                // A null or empty merchant name hides the whole merchant row;
                                // setText still runs on the hidden view.
                                if(merName==null||merName.length()<=0) {
                                    obj_layout.setVisibility(View.GONE);
                                }
                                obj.setText(merName);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 获取订单二维码
     */
    private void getCode() {
        EBLog.i("获取二维码的id="+orderId);
        // Requests the confirmation for orderId. Its qrCode string is turned into a bitmap by
        // ZXingUtils and placed in img.
        OkHttpUtils.post()//
                .addHeader("token", SPUtils.getToken(RestaurantPayBuildCodeActivity.this))
                .addHeader("userId", SPUtils.getUserId(RestaurantPayBuildCodeActivity.this))
                .url("https://api.shop.example/web.app/pay/queryOrderDirectPayConfirmByOrderId.aj")//
                .tag(this)//
                .addParams("userId", SPUtils.getUserId(RestaurantPayBuildCodeActivity.this))
                .addParams("orderId", orderId)//
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(RestaurantPayBuildCodeActivity.this,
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
                            // Same order as getOrderInfo: isError runs first, then success alone
                            // decides whether the image is drawn.
                            isError(status,jsonObject.getString("message"));
                            if(success){

                                EntityOnlineCode  enti = JSON.parseObject(response,EntityOnlineCode.class);
                                if(enti.message.length()>0){
                                    ToastUtil.makeText(RestaurantPayBuildCodeActivity.this,enti.message);
                                }
                                img.setImageBitmap(ZXingUtils.createQRImage(enti.value.qrCode));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    @Override
    public void initListeners() {
        // A second back control alongside back_l; both only finish the page.
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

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



    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any request still tagged with this activity before
        // EBApplication.deleteNeedActivity runs.
        OkHttpUtils.getInstance().cancelTag(this);
        EBApplication.deleteNeedActivity();
    }
}
