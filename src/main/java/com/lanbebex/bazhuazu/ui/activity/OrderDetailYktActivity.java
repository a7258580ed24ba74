/*
 * Shows one card-recharge order fetched from the server and offers refund and card-write actions
 * for it. go() posts the order id taken from the launching intent, parses the reply into
 * yktDetailBean and from it fills the text views, picks the status label, decides whether the two
 * action buttons show, and sets type_go and type_wx. The refund button reads type_wx to choose
 * between the WeChat and Alipay refund calls. The write-card button reads yktDetailBean and
 * type_go to launch NfcWriteActivity. Both handlers depend on state left by an earlier go() reply,
 * and the buttons only become visible once a reply carrying order info has been handled.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.YKTDetailBean;
import com.lanbebex.bazhuazu.nfc.NfcWriteActivity;
import com.lanbebex.bazhuazu.util.ConstantNfc;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailYktActivity extends Activity {
    private TextView type;
    private TextView price;
    private TextView cardno;
    private TextView orderid;
    private TextView payType;
    private TextView paytime;
    private TextView text_tk;
    private TextView text_bxk;
    /**
     * Last parsed order reply, null until the first response arrives; the button handlers and both
     * refund calls dereference it without checks.
     */
    private YKTDetailBean yktDetailBean;
    /**
     * Mode code sent as the "type" extra to the card-write screen: business type 20110001 gives
     * "1" (status 8005 or 8002) or "2" (8010), and 20110002 gives "3" or "4" in the same way;
     * other combinations leave the previous value, null at first.
     */
    private String type_go;
    /**
     * Set when the order's payTypeDetail is 10; decides which refund endpoint the refund button
     * calls.
     */
    private Boolean type_wx=false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_ykt);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c333));
        TextView titleTX = (TextView) findViewById(R.id.tv_title);
        titleTX.setText("充值详情");
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        type = (TextView) findViewById(R.id.type);
        price =(TextView) findViewById(R.id.price);
        cardno = (TextView) findViewById(R.id.cardno);
        orderid = (TextView) findViewById(R.id.orderid);
        payType = (TextView) findViewById(R.id.paytype);
        paytime = (TextView) findViewById(R.id.paytime);
        text_tk = (TextView) findViewById(R.id.text_tk);
        text_tk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The refund route follows how the order was paid, as recorded by the last go()
                // reply.
                if(type_wx){
                    tk_wx();
                }else
                tk();
            }
        }
        );
        text_bxk = (TextView) findViewById(R.id.text_bxk);
        text_bxk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order id is stored in the static ConstantNfc.orderId before launch and is
                // also passed as an extra, so the write screen can read it either way.
                ConstantNfc.orderId=yktDetailBean.getValue().getOrderInfo().getOrderId()+"";
                Intent intent = new Intent(OrderDetailYktActivity.this, NfcWriteActivity.class);
                // Appending "" turns the numeric price and id into strings, so the receiving
                // screen reads these extras as strings.
                intent.putExtra("price",yktDetailBean.getValue().getOrderInfo().getActualPrice()+"");
                intent.putExtra("type",type_go);
                intent.putExtra("cardno", yktDetailBean.getValue().getOrderInfo().getYktCardNumber());
                intent.putExtra("orderId",yktDetailBean.getValue().getOrderInfo().getOrderId()+"");
                startActivity(intent);
            }
        });
    }

    /**
     * Runs on every onResume, so returning from the card-write screen or a refund re-queries the
     * order and redraws its status and buttons.
     */
    public void go() {
        // Sends the user id both as a header and as a form parameter, next to the token; the order
        // id is the "orderId" string extra of the launching intent.
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))

                .url("https://app.api.example/web.app/order/queryYktRechargeOrderByOrderId.aj")
                .tag(this)

                .addParams("userId", SPUtils.getUserId(this))
                .addParams("orderId", getIntent().getStringExtra("orderId"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("iii="+e.toString());
                        // Network failure only shows a toast; views and yktDetailBean keep their
                        // previous content.
                        ToastUtil.makeText(getApplicationContext(), "连接服务器失败，请稍后再试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("iii="+response);
                        // Both buttons are hidden before parsing, so a refresh that finds the
                        // order no longer pending leaves them hidden.
                        text_bxk.setVisibility(View.GONE);
                        text_tk.setVisibility(View.GONE);
                        Gson gson = new Gson();
                      yktDetailBean = gson.fromJson(response, YKTDetailBean.class);
                        // An error body (unknown order, expired login) has no order: only its message shows.
                        if (yktDetailBean.getValue() == null || yktDetailBean.getValue().getOrderInfo() == null) {
                            ToastUtil.makeText(getApplicationContext(), yktDetailBean.getMessage());
                            return;
                        }
                        paytime.setText(yktDetailBean.getValue().getOrderInfo().getPayTime());
                        orderid.setText(yktDetailBean.getValue().getOrderInfo().getOrderId()+"");
                        cardno.setText("一卡通卡号:"+yktDetailBean.getValue().getOrderInfo().getYktCardNumber());
                        price.setText("充值金额："+yktDetailBean.getValue().getOrderInfo().getActualPrice()+"元");
                        // Statuses 8005, 8010 and 8002 all count as waiting for card write; only
                        // these reveal the refund and write buttons. The non-short-circuit |
                        // evaluates all three getters but gives the same result as ||.
                        if((yktDetailBean.getValue().getOrderInfo().getOrderBusinessStatus()==8005)
                                |(yktDetailBean.getValue().getOrderInfo().getOrderBusinessStatus()==8010)
                                |(yktDetailBean.getValue().getOrderInfo().getOrderBusinessStatus()==8002)) {
                            type.setText("订单状态：待写卡");
                            type.setTextColor(Color.RED);
                            text_bxk.setVisibility(View.VISIBLE);
                            text_tk.setVisibility(View.VISIBLE);
                            // Worked case: business type 20110002 with status 8010 sets type_go to
                            // "4"; a business type other than these two leaves type_go unchanged
                            // even though the buttons show.
                            if(yktDetailBean.getValue().getOrderInfo().getOrderBusinessType()==20110001){
                               if(yktDetailBean.getValue().getOrderInfo().getOrderBusinessStatus()==8005){
                                    type_go="1";
                                }else if(yktDetailBean.getValue().getOrderInfo().getOrderBusinessStatus()==8010){
                                    type_go="2";
                                }else if(yktDetailBean.getValue().getOrderInfo().getOrderBusinessStatus()==8002){
                                    type_go="1";
                                }
                            }else if(yktDetailBean.getValue().getOrderInfo().getOrderBusinessType()==20110002){
                               if(yktDetailBean.getValue().getOrderInfo().getOrderBusinessStatus()==8005){
                                    type_go="3";
                                }else if(yktDetailBean.getValue().getOrderInfo().getOrderBusinessStatus()==8010){
                                    type_go="4";
                                }else if(yktDetailBean.getValue().getOrderInfo().getOrderBusinessStatus()==8002){
                                    type_go="3";
                                }
                            }
                        }else if(yktDetailBean.getValue().getOrderInfo().getOrderBusinessStatus()==8015){
                            type.setText("订单状态：充值异常");
                            type.setTextColor(Color.RED);
                        }else if(yktDetailBean.getValue().getOrderInfo().getOrderBusinessStatus()==9710){
                            type.setText("订单状态：已充值");
                            type.setTextColor(Color.GRAY);
                        }else if(yktDetailBean.getValue().getOrderInfo().getOrderBusinessStatus()==9890){
                            type.setText("订单状态：已退款");
                            type.setTextColor(Color.GRAY);

                        }else if(yktDetailBean.getValue().getOrderInfo().getOrderBusinessStatus()==1000){
                            type.setText("订单状态：待支付");
                            type.setTextColor(Color.RED);

                        }else if(yktDetailBean.getValue().getOrderInfo().getOrderBusinessStatus()==9890){
                            type.setText("订单状态：已退款");
                            type.setTextColor(Color.GRAY);

                        }else if(yktDetailBean.getValue().getOrderInfo().getOrderBusinessStatus()==7000){
                            type.setText("订单状态：退款处理中");
                            type.setTextColor(Color.RED);

                        }

                      // 10 shows WeChat and flags the WeChat refund route, 20 shows Alipay, and
                      // any other value leaves the pay-type text unchanged.
                      if(yktDetailBean.getValue().getOrderInfo().getPayTypeDetail()==10){
                            payType.setText("微信");

                          type_wx=true;
                      }else if(yktDetailBean.getValue().getOrderInfo().getPayTypeDetail()==20){
                            payType.setText("支付宝");

                      }
                    }
                });

    }

    @Override
    protected void onResume() {
        go();
        super.onResume();
    }

    /**
     * Requests an Alipay refund of the loaded order; its reply is handled like tk_wx's.
     */
    public void tk() {
        String userId = SPUtils.getUserId(this);
        String phone = (String) SPUtils.getParam(this, "userPhone", "");
        String token = SPUtils.getToken(this);

        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))

                .url("https://app.api.example/web.app/pay/refundOrderByAlipay.aj")
                .tag(this)

                .addParams("userId", SPUtils.getUserId(this))
                .addParams("orderId", yktDetailBean.getValue().getOrderInfo().getOrderId()+"")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("iii="+e.toString());
                        ToastUtil.makeText(getApplicationContext(), "连接服务器失败，请稍后再试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("iii="+response);
                        try {
                            JSONObject jsonObject=new JSONObject(response.toString());
                            int status=jsonObject.getInt("status");
                            // Status 0 means success and closes the screen; any other status shows
                            // the contact-support toast.
                            if(status==0){
                                ToastUtil.makeText(getApplicationContext(), "退款成功");
                                finish();
                            }else {
                                ToastUtil.makeText(getApplicationContext(), "退款失败，请联系客服处理");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
    /**
     * Same request and reply handling as tk(), sent to the WeChat refund endpoint.
     */
    public void tk_wx() {
        String userId = SPUtils.getUserId(this);
        String phone = (String) SPUtils.getParam(this, "userPhone", "");
        String token = SPUtils.getToken(this);
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))

                .url("https://app.api.example/web.app/pay/refundOrderByWeiXin.aj")
                .tag(this)

                .addParams("userId", SPUtils.getUserId(this))
                .addParams("orderId", yktDetailBean.getValue().getOrderInfo().getOrderId()+"")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("iii="+e.toString());
                        ToastUtil.makeText(getApplicationContext(), "连接服务器失败，请稍后再试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("iii="+response);
                        try {
                            JSONObject jsonObject=new JSONObject(response.toString());
                            int status=jsonObject.getInt("status");
                            if(status==0){
                                ToastUtil.makeText(getApplicationContext(), "退款成功");
                                finish();
                            }else {
                                ToastUtil.makeText(getApplicationContext(), "退款失败，请联系客服处理");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }




}
