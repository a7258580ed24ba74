/*
 * Shows the details of a completed payment. initViews fills pay time, price, order id and a
 * pay-method label straight from Intent extras. It then uses orderBusinessType to pick a server
 * query: the seat-booking query also fills the dish list, the direct-pay query sets only the
 * verification time, and any other type hides the verification row and sends nothing. Dishes are
 * copied into the data list the Check_code_adapter was built on, so the ListView shows them after
 * notifyDataSetChanged. Requests are tagged with the activity and cancelled in onDestroy.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.Check_code_adapter;
import com.lanbebex.bazhuazu.bean.home.EntityResOrder;
import com.lanbebex.bazhuazu.bean.home.EntityShopCar;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易成功后的订单详情页面
 */
public class DealSucOrderActivity extends BaseActivity {
    private TextView time, price, order, verification;
    private ListView listView;
    private AutoLinearLayout verification_layout;
    private Check_code_adapter adapter;
    /**
     * Backing list handed to the adapter in initViews; the callback appends to this same list, so
     * it must not be swapped for a new list object.
     */
    public ArrayList<EntityShopCar.val> data = new ArrayList<>();
    private Intent intent;
    private TextView way;
    /**
     * Set from the "orderId" extra in initViews and sent by both queries; a missing extra leaves
     * it null, since getStringExtra returns null in that case.
     */
    private String orderId = "";
    private String merName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_deal_suc);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onError(String errorMsg, String code) {

    }

    @Override
    public void initViews() {
        time = (TextView) findViewById(R.id.time_pay);
        order = (TextView) findViewById(R.id.orderid);
        listView = (ListView) findViewById(R.id.lv);
        // The adapter is built on the still empty data list; rows appear only once the
        // seat-booking reply fills it.
        adapter = new Check_code_adapter(data, this);
        listView.setAdapter(adapter);
        price = (TextView) findViewById(R.id.price);
        verification = (TextView) findViewById(R.id.time_check);
        verification_layout = (AutoLinearLayout) findViewById(R.id.verification_layout);
        way = (TextView) findViewById(R.id.pay_type);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("订单详情");  //设置title
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        order.setText(orderId);
        // A missing extra gives 0, which matches neither code and takes the else branch: no
        // request is sent and the verification row is hidden.
        int orderBusinessType = intent.getIntExtra("orderBusinessType", 0);
        if (orderBusinessType == 10100001) {//订座
            getBespeakOrderInfo();
        } else if (orderBusinessType == 10100002) {
            getOrderInfo();
        } else {
            verification_layout.setVisibility(View.GONE);
        }
        int payTypeDetail = intent.getIntExtra("payTypeDetail", 0);
        // Starts as the same name that code 20 sets, so a missing extra (0) or any code other than
        // 10, 20, 30 or 40 still shows that label; for example, 25 fails every test below and
        // keeps it.
        String payWayName = "支付宝支付";
        if (payTypeDetail == 10) {
            payWayName = "微信支付";
        } else if (payTypeDetail == 20) {
            payWayName = "支付宝支付";
        } else if (payTypeDetail == 30) {
            payWayName = "餐卡支付";
        } else if (payTypeDetail == 40) {
            payWayName = "公交币支付";
        }

        way.setText(payWayName);
        // Pay time and price are shown exactly as passed in the extras, with no formatting.
        time.setText(intent.getStringExtra("payTime"));
        price.setText(intent.getStringExtra("actualPrice"));
    }

    // 买单订单详情
    private void getOrderInfo() {
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/order/queryOrderDirectPayByOrderId.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("orderId", orderId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(DealSucOrderActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("餐厅买单订单详情onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("餐厅买单订单详情=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            // status and message are both required: if either is missing, getInt
                            // or getString throws, the catch only prints the trace, and the user
                            // sees nothing. Both values go to the inherited isError before success
                            // is checked, so it sees failed replies too.
                            int status = jsonObject.getInt("status");
                            String error = jsonObject.getString("message");
                            isError(status, error);
                            if (success) {
                                EntityResOrder enti = JSON.parseObject(response, EntityResOrder.class);
                                // A non-empty server message is toasted even on success; this
                                // reply supplies only the verification time, no dishes.
                                if (enti.message.length() > 0) {
                                    ToastUtil.makeText(DealSucOrderActivity.this, enti.message);
                                }
                                verification.setText(enti.value.orderInfo.verificationTime);// 验证码时间
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 订座详情
    private void getBespeakOrderInfo() {
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/order/queryOrderCateenInfoByOrderId.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("orderId", orderId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(DealSucOrderActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("餐厅订单详情onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("餐厅订单详情=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            String error = jsonObject.getString("message");
                            // Same checks as getOrderInfo: a missing status or message throws into
                            // the print-only catch, and isError runs before success is tested.
                            isError(status, error);
                            if (success) {
                                EntityResOrder enti = JSON.parseObject(response, EntityResOrder.class);
                                if (enti.message.length() > 0) {
                                    ToastUtil.makeText(DealSucOrderActivity.this, enti.message);
                                }
                                verification.setText(enti.value.orderInfo.verificationTime);// 验证码时间
                                // Each dish becomes a cart-style row, with actualUnitPrice stored
                                // as the row's dishPrice. Rows are appended without clearing data,
                                // and initViews sends this query once.
                                for (EntityResOrder.val.order.dish dish : enti.value.orderInfo.dishList) {
                                    EntityShopCar.val item = new EntityShopCar.val();
                                    item.dishPicture = dish.dishPicture;
                                    item.dishName = dish.dishName;
                                    item.dishPrice = dish.actualUnitPrice;
                                    item.itemNum = dish.itemNum;
                                    data.add(item);
                                }
                                // One notify after the loop redraws the ListView once for all the
                                // dishes.
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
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
        // Cancels every request tagged with this activity, so their callbacks do not update views
        // of a finished screen.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
