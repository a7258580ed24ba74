/*
 * Shows one restaurant-booking order as a QR code of its order id, the order's times, prices, pay
 * method and dishes, and lets the user ask for a refund. initViews takes orderId from the intent,
 * draws the QR code and then sends two independent POSTs: one checks whether the order has been
 * written off, the other loads the order details. The details fill the text views and append the
 * dishes to the data list shown by the adapter, and they also save actualPrice. The refund button
 * opens a confirm dialog whose confirm button posts the refund, quotes actualPrice and on success
 * hides the QR code and the refund controls. Every request is tagged with this activity so that
 * onDestroy can cancel any request still pending.
 */
package com.lanbebex.bazhuazu.ui.activity;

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
import com.lanbebex.bazhuazu.bean.home.EntityResOrder;
import com.lanbebex.bazhuazu.bean.home.EntityShopCar;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.util.DateUtils;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.ZXingUtils;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示订单二维码的餐厅预订订单详情页面
 * 对应的xml文件是activity_restaurant_check_code.xml
 */
public class BuildCheckCodeActivity extends BaseActivity{

    /**
     * The adapter is given this list, and getOrderInfo adds to it and then calls
     * notifyDataSetChanged; it is never cleared, so each successful details response appends its
     * dishes again.
     */
    public ArrayList<EntityShopCar.val> data = new ArrayList<EntityShopCar.val>();//数据list
    Check_code_adapter adapter;
    private TextView text_title;
    /**
     * refund is the refund button; the others are text labels filled from the details response,
     * except code_con, which goRefund hides together with the QR image.
     */
    private TextView get,cardprice,ticket,price,refund,obj,code,code_con,time,takeTime,
                    paytime,way,ref_con,order;
    private AutoLinearLayout refundLayout;
    private ListView listView;
    private ImageView img;
    private View refund_view;

    /**
     * orderId comes from the intent extra and is posted by all three requests; actualPrice stays
     * empty until the details response arrives, and goRefund quotes it in the refund text.
     */
    private String orderId="",actualPrice="";//订单号，实际付款钱

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist when the base class
        // takes over.
        setContentView(R.layout.activity_restaurant_check_code);
        // Registered here and paired with EBApplication.deleteNeedActivity in onDestroy.
        EBApplication.needDelActivitys.add(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        LinearLayout back= (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        text_title= (TextView) findViewById(R.id.tv_title);

        code= (TextView) findViewById(R.id.code);
        get= (TextView) findViewById(R.id.get);
        takeTime= (TextView) findViewById(R.id.take_time);
        price= (TextView) findViewById(R.id.price);
        refund= (TextView) findViewById(R.id.refund);
        cardprice= (TextView) findViewById(R.id.cardprice);
        ticket= (TextView) findViewById(R.id.ticket);
        obj= (TextView) findViewById(R.id.obj);
        code_con= (TextView) findViewById(R.id.code_con);
        time= (TextView) findViewById(R.id.time);
        refund_view=  findViewById(R.id.refund_view);
        order= (TextView) findViewById(R.id.order);
        img= (ImageView) findViewById(R.id.img);
        way= (TextView) findViewById(R.id.way);
        paytime= (TextView) findViewById(R.id.paytime);
        ref_con= (TextView) findViewById(R.id.ref_con);
        refundLayout= (AutoLinearLayout) findViewById(R.id.refund_layout);
        listView= (ListView) findViewById(R.id.lv);
        // The QR code and the order information scroll with the dishes, as the list's header.
        View header = findViewById(R.id.header);
        ((ViewGroup) header.getParent()).removeView(header);
        // A view can have only one parent, so the header is detached from the layout first. It is
        // added before setAdapter, which older ListView versions require for header views, and it
        // is not selectable.
        listView.addHeaderView(header, null, false);

        text_title.setText("餐厅预订");
        adapter=new Check_code_adapter(data,this);
        listView.setAdapter(adapter);

        orderId=getIntent().getStringExtra("orderId");
        order.setText(orderId);
        // The QR code encodes the orderId string exactly as received from the intent.
        img.setImageBitmap(ZXingUtils.createQRImage(orderId));
        // Both requests are asynchronous, so their responses may arrive in either order; neither
        // depends on the other.
        getIsCheck();//是否核销
        getOrderInfo();
    }

    /**
     * A missing success, status or message field throws JSONException, which is only printed, so
     * the page stays unchanged.
     */
    private void getIsCheck() {//返回餐厅订单是否核销成功
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId",SPUtils.getUserId(this))
                .url("https://api.service.example/web.app/order/checkWriteOffSucceed.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("orderId", orderId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(BuildCheckCodeActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("是否核销成功onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("是否核销成功=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            String msg = jsonObject.getString("message");
                            // isError receives the status and message on every parsed response,
                            // before success is checked.
                            isError(status, msg);
                            if (success) {
                                if (msg.length() > 0) {
                                    ToastUtil.makeText(BuildCheckCodeActivity.this, msg);
                                }

                                // 读取核销结果，目前结果未被使用
                                JSONObject valJsonObject = jsonObject.getJSONObject("value");
                                valJsonObject.getBoolean("isSucceed");

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads the order details and fills the header views and the dish list from them, but only
     * when success is true.
     */
    private void getOrderInfo() {
        EBLog.i("收到的id=" + orderId);
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://api.service.example/web.app/order/queryOrderCateenInfoByOrderId.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("orderId", orderId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(BuildCheckCodeActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("餐厅订单详情onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("餐厅订单详情=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            String msg = jsonObject.getString("message");
                            isError(status, msg);
                            if (success) {

                                // The whole response is parsed a second time with fastjson into
                                // EntityResOrder; the org.json pass above only reads the status
                                // fields.
                                EntityResOrder enti = JSON.parseObject(response, EntityResOrder.class);
                                if (enti.message.length() > 0) {
                                    ToastUtil.makeText(BuildCheckCodeActivity.this, enti.message);
                                }

                                time.setText(enti.value.orderInfo.createTime);
                                paytime.setText(enti.value.orderInfo.payTime);
                                get.setText(enti.value.orderInfo.takeCode);
                                // takeDate must have at least 16 characters, and only the first 16
                                // are shown; a yyyy-MM-dd HH:mm:ss value loses its ":ss" seconds.
                                takeTime.setText(enti.value.orderInfo.takeDate.substring(0,16));


                                //actualPrice实付金额
                                actualPrice= enti.value.orderInfo.actualPrice;
                                //cardprice原价
                                Double originalPrice=0.0d;
                                if (actualPrice!=null&&actualPrice.length()>0) {
                                    // The original price is the paid amount plus the coupon:
                                    // actualPrice "18.50" with couponPrice 1.5 gives 20.0, shown
                                    // as "¥20.00". If actualPrice is null or empty, "¥0.00" is
                                    // shown.
                                    originalPrice = Double.parseDouble(actualPrice) + enti.value.orderInfo.couponPrice;
                                }

                                price.setText(enti.value.orderInfo.actualPrice);
                                cardprice.setText("¥"+new DecimalFormat("##0.00").format(originalPrice));
                                String boothName =enti.value.orderInfo.boothName;
                                String merName =enti.value.orderInfo.merName;
                                obj.setText(merName);
                                if(enti.value.orderInfo.merType==1002){//该类型附带显示档口名
                                    obj.setText(merName+"\n("+boothName+")");
                                }
                                ticket.setText("¥"+enti.value.orderInfo.couponPrice);
                                order.setText(orderId);
                                // The default covers any code not listed, so an unknown
                                // payTypeDetail shows the same text as code 20.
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

                                // Each dish is copied into a shopping-cart item, with the actual
                                // unit price used as the item price, so the existing adapter can
                                // display it.
                                for (EntityResOrder.val.order.dish dish:enti.value.orderInfo.dishList) {
                                    EntityShopCar.val item=new EntityShopCar.val();
                                    item.dishPicture=dish.dishPicture;
                                    item.dishName=dish.dishName;
                                    item.dishPrice=dish.actualUnitPrice;
                                    item.itemNum=dish.itemNum;
                                    data.add(item);
                                }

                                // Called once after the loop, so the list redraws once for all the
                                // dishes added.
                                adapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


    }

    /**
     * These base-class callbacks are left empty; the feedback on this page comes from the toasts
     * in the request callbacks.
     */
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
    public void initData() {

    }

    @Override
    public void initListeners() {
        // refund is null until initViews has found it, so this listener must be set after
        // initViews.
        refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialogDefaultRefund();
            }
        });
    }

    /**
     *  使用默认样式
     */
    private void MaterialDialogDefaultRefund()
    {

        final MaterialDialog dialog=new MaterialDialog(this);

        // The button texts are in the same order as the two listeners below: the first cancels and
        // the second confirms.
        dialog.content("确认是否退款？")
                .btnText("取消", "确定")
        .show();

        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        // Cancel closes only the dialog; the page stays.
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        // The refund request is asynchronous, so the dialog closes at once, before
                        // any response arrives.
                        goRefund();

                        dialog.dismiss();
                    }
                });


    }

    /**
     * Posts only orderId. On success it writes the request time and amount into ref_con, and hides
     * the refund button, its divider, the QR image and code_con.
     */
    private void goRefund(){
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://api.service.example/web.app/order/orderRefund.aj")
                .tag(this)
                .addParams("orderId", orderId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(BuildCheckCodeActivity.this, "连接服务器失败，请稍后再试");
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
                            isError(statusint, msg);
                            if (success) {
                                if (msg.length() > 0) {
                                    ToastUtil.makeText(BuildCheckCodeActivity.this, msg);
                                }

                                // actualPrice is still an empty string here if the details
                                // response has not arrived yet.
                                ref_con.setText("申请退款时间" + DateUtils.getCulDate()+",退款金额¥" + actualPrice + "，预计一天内返回您的支付账户");
                                refund.setVisibility(View.GONE);
                                refund_view.setVisibility(View.GONE);
                                img.setVisibility(View.GONE);
                                code_con.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {//取消网络请求.
        super.onDestroy();
        // Cancels the requests tagged with this activity, so no callback updates views after the
        // activity is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
        EBApplication.deleteNeedActivity();
    }

    @Override
    public void onBackPressed() {//物理返回键返回时设置结果
        // The on-screen back arrow finishes without setting a result, so only the hardware back
        // key reports it.
        setResult(RESULT_OK);
        // setResult must come before finish for the caller to receive RESULT_OK.
        finish();
    }
}
