/*
 * Builds an order confirmation screen for one goods item and carries it through payment. onCreate
 * reads the goods from the intent, fills the price and quantity views and starts getAddress, which
 * fills in the user's default address when the server answers. The coupon and address pickers
 * report back through onActivityResult. The quantity buttons and the coupon result both recompute
 * the payable amount from the shared fields num, sfje and couponPrice. Checking out needs an
 * addressId; then the pay-way dialog and a confirmation dialog lead to submitOrder, whose order id
 * goes to zfbPay or wxPay depending on payWay.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.AddressBean;
import com.lanbebex.bazhuazu.bean.home.EntityOnlineCode;
import com.lanbebex.bazhuazu.bean.home.ShopInfo;
import com.lanbebex.bazhuazu.util.Constant;
import com.lanbebex.bazhuazu.util.DialogUtil;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.alipayD.AliPayReq;
import com.lanbebex.bazhuazu.util.alipayD.PayAPI;
import com.lanbebex.bazhuazu.util.alipayD.WechatPayReq;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the two address views, the quantity buttons and the check button; the coupon
 * row and the back row use their own listeners.
 */
public class SubmitOrderActivity extends Activity implements View.OnClickListener{

    private TextView name_number,check,address,name,order_price,price,last_price,tran_price,youhuiquan_t;
    /**
     * Quantity ordered; onCreate replaces the initial 1 with the goods' selected number, and the
     * cut button never takes it below 1.
     */
    private int num = 1;
    /**
     * Id of the chosen coupon, sent as userCouponId; it stays empty until the coupon picker
     * returns one.
     */
    private String yhqid = "";
    /** The chosen coupon's amount, 0 while none is chosen. */
    private double couponPrice;
    private ImageView image_sp,add,cut,img;
    private TextView color;
    private String goodsid;
    private RelativeLayout line_address,yhq;
    private TextView text_fs,text_fs1;
    /**
     * Unit price; every total on this screen is price1 times num.
     */
    private Double price1;
    private AddressBean addressBean;
    /**
     * realName is the receiver name sent as userRealName; sfje is the goods total as a two-decimal
     * string, without the coupon.
     */
    private String realName,sfje;
    /**
     * Stays null until getAddress finds a default address or the picker returns one, and the check
     * button refuses to go on while it is null.
     */
    private String addressId;
    private ShopInfo shopInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_submit_order);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.c333));
        // Publishes the newest instance through the static field.
        instance = this;
        // The JSON payHandle bridges pass the goods as "shopInfo".
        shopInfo = (ShopInfo) getIntent().getSerializableExtra("shopInfo");
        // The four-argument payHandle bridges pass the goods as "name", "id", "img" and "price1" instead.
        if (shopInfo == null) {
            // A missing price1 extra gives a price of 0.
            shopInfo = new ShopInfo(getIntent().getStringExtra("id"), getIntent().getStringExtra("name"), getIntent().getStringExtra("img"), getIntent().getFloatExtra("price1", 0));
        }
        ((TextView)findViewById(R.id.tv_title)).setText("提交订单");
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both views open the address picker: rela_address is shown while no address is known, and
        // line_address takes its place once one is filled in.
        rela_address = (RelativeLayout) findViewById(R.id.line_chose_adress);
        line_address = (RelativeLayout) findViewById(R.id.line_chose_adress_);
        findViewById(R.id.yhq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =new Intent(SubmitOrderActivity.this, YouHuiQuanActivity.class);
                // Passes the goods total for the current quantity, which the coupon threshold applies to.
                i.putExtra("price",sfje);
                // Request code 0 routes the picked coupon to the first case of onActivityResult.
                startActivityForResult(i,0);
            }
        });
        name_number = (TextView) findViewById(R.id.name_number);
        check = (TextView) findViewById(R.id.check);
        address = (TextView) findViewById(R.id.address);
        name = (TextView) findViewById(R.id.name);
        order_price = (TextView) findViewById(R.id.order_price);
        price = (TextView) findViewById(R.id.price);
        last_price = (TextView) findViewById(R.id.last_price);
        tran_price = (TextView) findViewById(R.id.tran_price);
        youhuiquan_t = (TextView) findViewById(R.id.youhuiquan_t);
        image_sp = (ImageView) findViewById(R.id.image_sp);
        add = (ImageView) findViewById(R.id.jia_fs);
        color = (TextView) findViewById(R.id.color_);
        // Same view as rela_address, looked up again to attach this class's listener.
        RelativeLayout chose_adress = (RelativeLayout) findViewById(R.id.line_chose_adress);
        chose_adress.setOnClickListener(this);
        line_address.setOnClickListener(this);
        check.setOnClickListener(this);
        name.setText(shopInfo.getGoodsName());
        color.setText(shopInfo.getSkuStr());
        goodsid = shopInfo.getGoodsId();
        price1 = shopInfo.getPrice();
        // These first show the unit price; the lines below replace the totals once num is known.
        price.setText("¥"+price1);
        order_price.setText("¥"+price1);
        last_price.setText("实付金额：¥"+price1);

        // The image path is appended to a fixed base address; Glide shows the default drawable if
        // loading fails.
        Glide.with(this).load("http://static.shop.example/"+shopInfo.getGoodsImg()).error(R.drawable.defalut_header).into(image_sp);
        // Runs asynchronously; the address views are filled only when the response arrives.
        getAddress();
        add.setOnClickListener(this);
        cut = (ImageView) findViewById(R.id.jian_fs);
        cut.setOnClickListener(this);
        text_fs = (TextView) findViewById(R.id.text_fs);
        text_fs1 = (TextView) findViewById(R.id.text_fs1);
        num = shopInfo.getSelectedNum();
        text_fs.setText(""+shopInfo.getSelectedNum());
        text_fs1.setText("×"+shopInfo.getSelectedNum());
        // Example: price1 12.5 and num 3 give "37.50"; the pattern keeps at least one integer
        // digit, so 0.5 gives "0.50".
        DecimalFormat fnum  = new DecimalFormat("##0.00");
        // sfje is the goods total; the quantity buttons keep it in step, and the coupon is subtracted
        // from it.
        sfje = fnum.format((price1*num));
        order_price.setText("¥"+sfje);
        // No coupon can be chosen yet, so the payable amount equals the goods total.
        last_price.setText("实付金额：¥"+sfje);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both address views start the same picker with request code 2 and the "click" flag
            // set.
            case R.id.line_chose_adress_:
                Intent ii = new Intent(this, MyAdressActivity.class);
                ii.putExtra("click",true);
                startActivityForResult(ii, 2);
                break;
            case R.id.line_chose_adress:
                Intent i = new Intent(this, MyAdressActivity.class);
                i.putExtra("click",true);
                startActivityForResult(i, 2);
                break;
            // There is no upper bound. Example: price1 12.5, num going from 2 to 3, couponPrice 5:
            // sfje becomes "37.50" and the payable line shows "32.50".
            case R.id.jia_fs:
                num++;
                text_fs.setText(""+num);
                text_fs1.setText("×"+num);
                DecimalFormat fnum = new DecimalFormat("##0.00");
                sfje = fnum.format((price1*num));
                order_price.setText("¥"+sfje);
                // The coupon is subtracted only for display, so sfje stays the plain goods total
                // that is passed to the coupon picker.
                last_price.setText("实付金额：¥"+fnum.format(price1*num-couponPrice));
                break;
            case R.id.jian_fs:
                // At 1 the tap does nothing, so the quantity stays at least 1.
                if (num==1){

                }else{
                    num--;
                    DecimalFormat fnuma =new DecimalFormat("##0.00");
                    sfje = fnuma.format((price1*num));
                    order_price.setText("¥"+sfje);
                    text_fs.setText(""+num);
                    text_fs1.setText("×"+num);
                    // Example: price1 12.5, num going from 3 to 2, couponPrice 5: sfje becomes
                    // "25.00" and the payable line shows "20.00".
                    last_price.setText("实付金额：¥"+fnuma.format(price1*num-couponPrice));
                }
                break;
            case R.id.check:
                // An order needs an address id, so without one only a toast asking for a delivery
                // address appears.
                if (addressId==null){
                    ToastUtil.makeText(SubmitOrderActivity.this,"请补充收货地址");
                }else {
                    showPayWayDialog();
                }
                break;
        }
    }

    private String addressGet;
    private RelativeLayout rela_address;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (data!=null){
                    String pri = data.getStringExtra("pri");
                    // getStringExtra gives null when the picker sets no "yhqid" extra.
                    yhqid = data.getStringExtra("yhqid");
                    youhuiquan_t.setText(pri+"元优惠券");
                    // Example: sfje "37.50" and pri "5" give "¥32.50". A non-numeric pri makes
                    // parseDouble throw NumberFormatException.
                    double goodsTotal = Double.parseDouble(sfje);
                    double couponAmount = Double.parseDouble(pri);
                    couponPrice = couponAmount;
                    double payable = goodsTotal-couponAmount;
                    // A new coupon replaces any earlier one, since couponPrice is overwritten
                    // rather than added to.
                    last_price.setText("实付金额：¥"+new DecimalFormat("##0.00").format(payable));
                }
                break;
            case 2:
                if (data != null) {
                    // The picker's "name" goes to the display only; realName is what the order
                    // request sends.
                    String contactName = data.getStringExtra("name");
                    addressGet = data.getStringExtra("address");
                    realName = data.getStringExtra("realName");
                    name_number.setText(contactName);
                    address.setText(addressGet);
                    addressId = data.getStringExtra("addressId");
                    // Swaps the prompt view for the filled address view, as getAddress does.
                    line_address.setVisibility(View.VISIBLE);
                    rela_address.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates the order on the server from the current goods, quantity, address and coupon,
     * sending the login token and user id as headers and the user id again as a parameter.
     * saleNumber is read from text_fs, which every quantity change keeps equal to num. On success
     * the returned value.orderId goes to zfbPay when payWay is 0 and to wxPay otherwise; on
     * failure the server's message is shown.
     */
    private void submitOrder(){
        EBLog.i("url=https://app.api.shop.example/web.app/");
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this)).addHeader("userId",SPUtils.getUserId(SubmitOrderActivity.this)).url("https://app.api.shop.example/web.app/pay/createAppB2COrder.aj").tag(this).addParams("userId",SPUtils.getUserId(SubmitOrderActivity.this)).addParams("goodsId",goodsid).addParams("saleNumber",text_fs.getText().toString()).addParams("userRealName",realName).addParams("takeAddressId",addressId).addParams("takeAddress",addressGet).addParams("userCouponId",yhqid).addParams("productId",shopInfo.getSkuId()+"")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.makeText(SubmitOrderActivity.this,"连接服务器失败，请稍后再试");
                EBLog.i("我的订单列表reeor====="+e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                EBLog.i("我的订单列表=="+SPUtils.getUserId(SubmitOrderActivity.this)+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    if (success){
                        JSONObject value = jsonObject.getJSONObject("value");
                        String orderId = value.getString("orderId");
                        if (payWay ==0){
                            zfbPay(orderId);
                        }else {
                            // Kept so wxpay_ok can open this order's detail after the WeChat
                            // payment.
                            orderId_wx = orderId;
                            wxPay(orderId);
                        }
                    }else{

                        ToastUtil.makeText(SubmitOrderActivity.this,jsonObject.getString("message"));
                    }
                    int status = jsonObject.getInt("status");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private int payWay;
    /**
     * Resets payWay to 0 on every opening, so Alipay is the choice until the WeChat row is tapped.
     * The two image views mark the current choice, and the go button closes this dialog and opens
     * the confirmation.
     */
    public void showPayWayDialog(){
        payWay = 0;
        View view = getLayoutInflater().inflate(R.layout.dialog_pay_way,null);
        zfb_img = (ImageView) view.findViewById(R.id.zfb_img);
        wx_img = (ImageView) view.findViewById(R.id.wx_img);
        // Kept in a field so the go listener can dismiss it.
        dialog = DialogUtil.toShowSeclectPayWayDialog(this,view);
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
                dialog.dismiss();
                MaterialDialogDefault();
            }
        });
    }
    private Dialog dialog;


    /**
     * Only the confirm button calls submitOrder, so no order is created until the user has passed
     * both dialogs; the local dialog hides the field of the same name.
     */
    private void MaterialDialogDefault() {
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.content("确认是否支付？")
                .btnText("取消", "确定")
                .show();

        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        submitOrder();
                    }
                });
    }
    /**
     * Set in onCreate to the latest created screen.
     */
    public static SubmitOrderActivity instance;
    private ImageView wx_img,zfb_img;
    private boolean sIsWXAppInstalledAndSupported;
    private String orderId_wx;
    /**
     * Asks the server for WeChat prepay data for the order and hands it to the WeChat payment
     * request. Status 999 shows the server message, or a default one when it is empty, and opens
     * the login screen only while EBApplication.isopenlogin is false, then sets that flag so later
     * 999 responses open no more login screens. Status 998 ends silently, and any other status
     * clears the flag.
     */
    private void wxPay(final String id) {
        // Set to false before the request is sent, whatever the outcome.
        EBApplication.resBuyListPayed = false;
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this))
                .addHeader("userId",SPUtils.getUserId(SubmitOrderActivity.this))
                .url("https://app.api.shop.example/web.app/catering/wechatPreparePayByShopping.aj").tag(this).addParams("userId", SPUtils.getUserId(SubmitOrderActivity.this)).addParams("orderId",id).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.makeText(SubmitOrderActivity.this,"连接服务器失败，请稍后再试");
                EBLog.i("微信付款onError="+e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                EBLog.i("微信付款="+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    int status = jsonObject.getInt("status");
                    if (status == 999){
                        String message = jsonObject.getString("message");
                        if(message.length()<=0){
                            message = "用户失效请重新登陆";
                        }
                        ToastUtil.makeText(getApplicationContext(),message);
                        EBLog.i("启动登录=onlf1"  );
                        if (!EBApplication.isopenlogin) {
                            startActivity(new Intent(SubmitOrderActivity.this, LoginActivity.class));
                        }
                        EBApplication.isopenlogin = true;
                        return;
                    } else if(status == 998){
                        return;
                    } else {
                        EBApplication.isopenlogin = false;

                    }
                    if (success) {
                        // fastjson maps the same response into EntityOnlineCode; payCode becomes
                        // the prepay id, with the nonce, timestamp and signature also taken from
                        // value.
                        EntityOnlineCode enti = JSON.parseObject(response,EntityOnlineCode.class);
                        if(enti.message.length()>0){

                            ToastUtil.makeText(SubmitOrderActivity.this,enti.message);
                        }
                        WechatPayReq wechatPayReq = new WechatPayReq.Builder()
                                .with(SubmitOrderActivity.this)
                                .setAppId("YOUR_WECHAT_APP_ID")
                                .setPartnerId("YOUR_WECHAT_PARTNER_ID")
                                .setPrepayId(enti.value.payCode)
                                .setPackageValue("Sign=WXPay")
                                .setNonceStr(enti.value.noncestr)
                                .setTimeStamp(enti.value.timestamp)
                                .setSign(enti.value.sign)
                                .create();
                        // Set to 1 just before the request is sent.
                        Constant.order_way_wx = 1;
                        PayAPI.getInstance().sendPayRequest(wechatPayReq);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Gets the Alipay order string for the order and starts the Alipay payment with it. Only a
     * successful payment acts: it opens the order detail for orderId, closes the card list or card
     * detail screen when Constant.submitFrom is 1 or 2, and finishes this screen. Failure,
     * confirming and check results are only logged.
     */
    private void zfbPay(final String orderId){
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this)).addHeader("userId",SPUtils.getUserId(SubmitOrderActivity.this)).url("https://app.api.shop.example/web.app/pay/payB2COrderByAlipay.aj").tag(this).addParams("userId",SPUtils.getUserId(SubmitOrderActivity.this)).addParams("orderId",orderId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.makeText(SubmitOrderActivity.this,"连接服务器失败，请稍后再试");
                EBLog.i("餐卡充值onError="+e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                EBLog.i("餐卡充值="+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    int status = jsonObject.getInt("status");
                    // A false success shows nothing to the user.
                    if (success){

                        EntityOnlineCode enti = JSON.parseObject(response,EntityOnlineCode.class);
                        if(enti.message.length()>0){

                            ToastUtil.makeText(SubmitOrderActivity.this,enti.message);
                        }
                        String orderInfo = enti.value.payCode;
                        AliPayReq aliPayReq = new AliPayReq.Builder()
                                .with(SubmitOrderActivity.this)
                                .setOrderInfo(orderInfo)   //订单信息
                                .create()
                                .setOnAliPayListener(new AliPayReq.OnAliPayListener() {
                                    @Override
                                    public void onPaySuccess(String resultInfo) {
                                        EBLog.i("支付宝onPaySuccess");
                                        Intent i = new Intent(SubmitOrderActivity.this, OrderDetailActivity.class);
                                        i.putExtra("orderId", orderId);
                                        // submitFrom 1 closes the card list screen and 2 the card
                                        // detail screen; any other value closes neither.
                                        if (Constant.submitFrom == 1) {
                                            CardListActivity.instance.finish();
                                        }
                                        if (Constant.submitFrom == 2) {
                                            CardDetailWebActivity.instance.finish();
                                        }
                                        startActivity(i);
                                        finish();
                                    }

                                    @Override
                                    public void onPayFailure(String resultInfo) {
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
                                });// 设置回调监听
                        PayAPI.getInstance().sendPayRequest(aliPayReq);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Loads the user's addresses and fills the address views from each entry whose isDefault is
     * "1"; if several are marked default, the last one in the list wins. A null bean or value list
     * leaves the prompt view in place. An entry with no isDefault throws inside the try, which
     * ends the loop, and the exception is only printed.
     */
    private void getAddress(){
        EBLog.i("url=https://app.api.shop.example/web.app/");
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(SubmitOrderActivity.this))
                .addHeader("userId",SPUtils.getUserId(SubmitOrderActivity.this)).url("https://app.api.shop.example/web.app/uc/address/queryAddressByUserId.aj").tag(this).addParams("userId", SPUtils.getUserId(SubmitOrderActivity.this)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.makeText(SubmitOrderActivity.this,"连接服务器失败，请稍后再试");
                EBLog.i("我的订单列表reeor====="+e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                EBLog.i("我的订单列表=="+SPUtils.getUserId(SubmitOrderActivity.this)+response);
                try {
                    addressBean = new Gson().fromJson(response, AddressBean.class);
                    if (addressBean==null||addressBean.getValue()==null){
                    }else{
                        for (int i1=0;i1<addressBean.getValue().size();i1++){
                            if (addressBean.getValue().get(i1).getIsDefault().equals("1")){
                                addressGet = addressBean.getValue().get(i1).getFullAddress();
                                address.setText(addressGet);
                                realName = addressBean.getValue().get(i1).getName();
                                // The display line joins the name and mobile phone; only the name
                                // is kept as realName.
                                name_number.setText(addressBean.getValue().get(i1).getName()+"     "+addressBean.getValue().get(i1).getMobilePhone());
                                // Appending "" turns the id into a string.
                                addressId = addressBean.getValue().get(i1).getAddressId()+"";
                                line_address.setVisibility(View.VISIBLE);
                                rela_address.setVisibility(View.GONE);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        });
    }
    /**
     * Does for WeChat what the Alipay success listener does: opens the order detail for
     * orderId_wx, closes the card list or card detail screen when Constant.submitFrom is 1 or 2,
     * and finishes this screen. It is public, so code outside the class can call it through
     * instance.
     */
    public void wxpay_ok(){
        Intent i = new Intent(this,OrderDetailActivity.class);
        i.putExtra("orderId",orderId_wx);
        if (Constant.submitFrom == 1){
            CardListActivity.instance.finish();

        }if (Constant.submitFrom == 2){
            CardDetailWebActivity.instance.finish();
        }
        startActivity(i);
        finish();
    }
}
