/*
 * Shows the details of one order. onCreate binds the views and reads the order id from the
 * launching intent. It then calls order_detail, which posts that id with the saved token and user
 * id and fills the screen from the JSON reply in its callback. The reply is parsed twice: first
 * into OrderDetailBean, then its embedded product JSON string into OrderMessageBean. The order's
 * business status decides which status rows, labels and images show, and whether tapping the
 * second status row opens a logistics page in WebVIewActivity. Each request is tagged with the
 * activity so that onDestroy can cancel it.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.OrderDetailBean;
import com.lanbebex.bazhuazu.bean.home.OrderMessageBean;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class OrderDetailActivity extends Activity {

    private TextView order_id;
    private TextView order_time;
    /**
     * Taken from the "orderId" intent extra and read before order_detail runs, because the request
     * sends this field and not the method's parameter.
     */
    private String orderId;
    private TextView address;
    private TextView freightPrice;
    private TextView original_price;
    private TextView real_price;
    /**
     * Four status rows. All are hidden when the business status is 1000, and r2 gets a click
     * handler only for statuses 9130 and 5130.
     */
    private RelativeLayout r1,r2,r3,r4;
    private TextView logistics_text,tran_type,order_type,logistics_number_text,text_kdlj;
    private ImageView tran_image;
    private TextView name,num;
    private ImageView image_sp;
    private TextView price_sp,name_sp,color_;
    /**
     * Holds the last parsed reply. The r2 click handlers read this field when tapped, not when
     * they are set.
     */
    private OrderDetailBean orderDetailBean;
    private RelativeLayout rcall;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        setContentView(R.layout.activity_order_detail);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c333));

        TextView title = (TextView) findViewById(R.id.tv_title);
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);

        // Back only finishes the activity and sets no result for the caller.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        order_id= (TextView) findViewById(R.id.order_id);
        order_time= (TextView) findViewById(R.id.order_time);
        logistics_text= (TextView) findViewById(R.id.logistics);
        order_type= (TextView) findViewById(R.id.order_type);
        logistics_number_text= (TextView) findViewById(R.id.logistics_number);
        color_= (TextView) findViewById(R.id.color_gg);
        tran_type= (TextView) findViewById(R.id.tran_type);
        text_kdlj= (TextView) findViewById(R.id.kdlj_text);

        name= (TextView) findViewById(R.id.name_number);
        num= (TextView) findViewById(R.id.num);
        image_sp= (ImageView) findViewById(R.id.image_sp);
        price_sp= (TextView) findViewById(R.id.price);
        name_sp= (TextView) findViewById(R.id.name);
        tran_image= (ImageView) findViewById(R.id.tran_image);

        address=(TextView)findViewById(R.id.address);
        freightPrice=(TextView)findViewById(R.id.tran_price);
        original_price=(TextView)findViewById(R.id.order_price);
        real_price=(TextView)findViewById(R.id.content_price);

        title.setText("订单详情");

        r1= (RelativeLayout) findViewById(R.id.relativelayout_order_status1);
        r2= (RelativeLayout) findViewById(R.id.relativelayout_order_status2);
        r3= (RelativeLayout) findViewById(R.id.relativelayout_order_status3);
        r4= (RelativeLayout) findViewById(R.id.relativelayout_order_status4);


        rcall=(RelativeLayout) findViewById(R.id.call);

        rcall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call("4000000000");
            }
        });



        orderId=getIntent().getStringExtra("orderId");

        order_detail(orderId);
        super.onCreate(savedInstanceState);
    }
    private void order_detail(String id) {

        EBLog.i("url=https://app.api.shop.example/web.app/");

        // The token and userId headers come from SPUtils storage. tag(this) is what lets onDestroy
        // cancel this exact request.
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(OrderDetailActivity.this))
                .addHeader("userId",SPUtils.getUserId(OrderDetailActivity.this))
                .url( "https://app.api.shop.example/web.app/" + "order/queryB2COrderByOrderId.aj")
                .tag(this)
                .addParams("orderId",orderId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network failure the user only gets a toast and a log line, and every detail
                // view keeps its layout default.
                ToastUtil.makeText(OrderDetailActivity.this, "连接服务器失败，请稍后再试");
                EBLog.i("我的订单列表reeor=====" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {

                EBLog.i("我的订单列表==" + SPUtils.getUserId(OrderDetailActivity.this) + response);
                // Any exception while parsing or binding is caught, printed and toasted. This
                // includes bad JSON, a missing value or orderInfo, or a null skuList. Views set
                // before the failure keep their new text, so the screen can be partly filled.
                try {
                    orderDetailBean=new Gson().fromJson(response,OrderDetailBean.class);

                    // spuJson arrives as a JSON string inside the reply, so it needs a second Gson
                    // pass. The product name, unit price, quantity and image path all come from
                    // it, not from orderInfo.
                    OrderMessageBean orderMessageBean=new Gson().fromJson(orderDetailBean.getValue().getOrderInfo().getSpuJson(),OrderMessageBean.class);

                    name_sp.setText(orderMessageBean.getSpuName());
                    // For example, a unit price of 59.9 shows as "¥59.9" and a sale number of 2
                    // shows as "×2".
                    price_sp.setText("¥"+orderMessageBean.getActualUnitPrice());
                    num.setText("×"+orderMessageBean.getSaleNumber());
                    // The image path is appended to a fixed static host. If loading fails, Glide
                    // shows defalut_header instead.
                    Glide.with(OrderDetailActivity.this).load("http://static.shop.example/" + orderMessageBean.getSpuImg()).error(R.drawable.defalut_header).into(image_sp);

                    String content="";

                    // Joins every attribute pair in skuList as name:value followed by two spaces.
                    // For example, entries color/red and size/L give "color:red  size:L  ". An
                    // empty list leaves the text empty.
                    for (int i = 0; i <orderDetailBean.getValue().getOrderInfo().getSkuList().size() ; i++) {

                        content=content+orderDetailBean.getValue().getOrderInfo().getSkuList().get(i).getAttrName()+":"+orderDetailBean.getValue().getOrderInfo().getSkuList().get(i).getAttrValue()+"  ";

                    }

                    color_.setText(content);
                    Log.e("qqq",content);

                    if (orderDetailBean!=null){
                        order_id.setText(orderDetailBean.getValue().getOrderInfo().getOrderId()+"");
                        // Appending "" turns the value into text, so a null pay time or order id
                        // shows as the word "null".
                        order_time.setText(orderDetailBean.getValue().getOrderInfo().getPayTime()+"");

                        original_price.setText("¥"+orderDetailBean.getValue().getOrderInfo().getInitialPrice());
                        freightPrice.setText("¥"+orderDetailBean.getValue().getOrderInfo().getFreightPrice());
                        real_price.setText("¥"+orderDetailBean.getValue().getOrderInfo().getActualPrice());
                        // The buyer's name and mobile share one line, separated by five spaces.
                        name.setText(orderDetailBean.getValue().getOrderInfo().getUserRealName()+"     "+orderDetailBean.getValue().getOrderInfo().getUserMobile());
                        address.setText(orderDetailBean.getValue().getOrderInfo().getTakeAddress());


                            // Status 1000 only hides all four status rows. The status checks below
                            // are separate ifs, but each compares with a different value, so at
                            // most one of them matches.
                            if (orderDetailBean.getValue().getOrderInfo().getOrderBusinessStatus()==1000){
                                r1.setVisibility(View.GONE);
                                r2.setVisibility(View.GONE);
                                r3.setVisibility(View.GONE);
                                r4.setVisibility(View.GONE);
                            }
                        // Status 9130 and status 5130 run the same logistics block with a
                        // different label and image. The carrier name and delivery code are shown,
                        // text_kdlj is hidden, and r2 opens the tracking page.
                        if( orderDetailBean.getValue().getOrderInfo().getOrderBusinessStatus()==9130){
                            tran_type.setText("已完成");
                            tran_image.setBackgroundResource(R.drawable.ywc);
                            logistics_text.setText(orderDetailBean.getValue().getOrderInfo().getLogisticsName()+"");
                            logistics_number_text.setText("快递单号："+orderDetailBean.getValue().getOrderInfo().getDeliveryCode());
                            logistics_number_text.setVisibility(View.VISIBLE);
                            logistics_text.setVisibility(View.VISIBLE);
                            text_kdlj.setVisibility(View.GONE);
                            r2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(OrderDetailActivity.this, WebVIewActivity.class);
                                    // Built at tap time from the current bean, with the delivery
                                    // code, logistics code and carrier name passed as query
                                    // values. The second extra sets the web page's title.
                                    String url = "https://app.api.points.example/shopList/#/CheckLogistic?logisticCode="+orderDetailBean.getValue().getOrderInfo().getDeliveryCode()+"&shipperCode="+orderDetailBean.getValue().getOrderInfo().getLogisticsCode()+"&shipperName="+orderDetailBean.getValue().getOrderInfo().getLogisticsName();
                                    i.putExtra("url", url);
                                    i.putExtra("title", "物流信息");
                                    startActivity(i);
                                }
                            });
                        }

                        // Statuses 5105 and 5405 set the same label and image. They show no
                        // logistics and give r2 no click handler.
                        if (orderDetailBean.getValue().getOrderInfo().getOrderBusinessStatus()==5105){
                            tran_type.setText("正在出库");
                            tran_image.setBackgroundResource(R.drawable.psz);
                        }

                        if (orderDetailBean.getValue().getOrderInfo().getOrderBusinessStatus()==5405){
                            tran_type.setText("正在出库");
                            tran_image.setBackgroundResource(R.drawable.psz);
                        }

                        if (orderDetailBean.getValue().getOrderInfo().getOrderBusinessStatus()==5130){
                            tran_type.setText("已出库");
                            tran_image.setBackgroundResource(R.drawable.yck);
                            logistics_text.setText(orderDetailBean.getValue().getOrderInfo().getLogisticsName()+"");
                            logistics_number_text.setText("快递单号："+orderDetailBean.getValue().getOrderInfo().getDeliveryCode());
                            logistics_number_text.setVisibility(View.VISIBLE);
                            logistics_text.setVisibility(View.VISIBLE);
                            text_kdlj.setVisibility(View.GONE);
                            r2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(OrderDetailActivity.this, WebVIewActivity.class);
                                    String url = "https://app.api.points.example/shopList/#/CheckLogistic?logisticCode="+orderDetailBean.getValue().getOrderInfo().getDeliveryCode()+"&shipperCode="+orderDetailBean.getValue().getOrderInfo().getLogisticsCode()+"&shipperName="+orderDetailBean.getValue().getOrderInfo().getLogisticsName();
                                    i.putExtra("url", url);
                                    i.putExtra("title", "物流信息");
                                    startActivity(i);
                                }
                            });
                        }


                        // A pay type detail of 10 shows WeChat and 20 shows Alipay. Any other
                        // value leaves order_type with its layout text.
                        switch (orderDetailBean.getValue().getOrderInfo().getPayTypeDetail()){

                            case 10:
                                order_type.setText("微信");
                                break;
                            case 20:
                                order_type.setText("支付宝");
                                break;
                        }

                    }


                } catch (Exception e) {
                    // The same toast as a network failure, so the user cannot tell a parse error
                    // from a lost connection.
                    e.printStackTrace();
                    ToastUtil.makeText(OrderDetailActivity.this, "连接服务器失败，请稍后再试");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply that comes after the screen is gone is dropped.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    // 拨打电话
    private void call(String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call. The
        // user must press call, and the app needs no call permission for this.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
