/*
 * Books a restaurant order and takes it to payment. initViews reads the restaurant, dish list,
 * date and pick-up window from the launching Intent and fills the screen. The time picker sets
 * takeTime, which must be set before the pay button opens the confirm dialog. Confirming builds
 * entityShopCarPays and posts the order as JSON in createOrder, which opens a follow-up screen
 * based on payStatus and saves the returned orderId. wxPay and zfbPay post that orderId to get
 * WeChat or Alipay parameters and hand them to PayAPI. onResume and onActivityResult close this
 * screen with RESULT_OK once a payment or child screen reports completion.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.Restaurant_bespeak_clear_adapter;
import com.lanbebex.bazhuazu.bean.home.CloudRestaurantBotherBean;
import com.lanbebex.bazhuazu.bean.home.EntityCardPay;
import com.lanbebex.bazhuazu.bean.home.EntityOnlineCode;
import com.lanbebex.bazhuazu.bean.home.EntityRes;
import com.lanbebex.bazhuazu.bean.home.EntityShopCarPay;
import com.lanbebex.bazhuazu.bean.home.EntrepotPayOrderVo;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.util.Constant;
import com.lanbebex.bazhuazu.util.DBundle;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.alipayD.AliPayReq;
import com.lanbebex.bazhuazu.util.alipayD.PayAPI;
import com.lanbebex.bazhuazu.util.alipayD.WechatPayReq;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.lanbebex.bazhuazu.util.security.Utils;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单结算
 */

public class RestaurantBespeakClearActivity extends BaseActivity{
    private TextView text_title;
    /**
     * Read only when Alipay reports success, to pick the payment label: 1 gives the WeChat text
     * and any other value gives the Alipay text.
     */
    private int payWay;
    private LinearLayout setdate;
    private TextView address,addre, restaurant_name, price, price2,setdate_tv;
    private TextView go;
    private ListView listView;
    private ImageView setdate_img,wx_img,zfb_img;
    /**
     * Lets onResume skip the fromPayEntryAct check on the first resume after creation, so only a
     * return to this screen can close it.
     */
    private boolean isFirst = true;
    /**
     * This field is dismissed on the wxPay and zfbPay failure paths. It is separate from the local
     * MaterialDialog of the same name in MaterialDialogDefault, which hides it inside that method.
     */
    private Dialog dialog;
    /**
     * Dishes from the "data" extra. The list adapter, the order's dish list, menuType and the
     * screens opened after payment all read this list.
     */
    public ArrayList<CloudRestaurantBotherBean.ValueBean.DishEntrepotsBean> data = new ArrayList<>();
    /**
     * Restaurant from the "resdata" extra. Its type decides how booth and merchant ids are mapped
     * in initViews and whether each dish carries its own booth id.
     */
    private EntityRes.val resdata;
    /**
     * merType stays "1" unless resdata.type is 1, which makes it "2". uuid is sent both as the
     * body's randomKey and as the randomKey header.
     */
    private String stallName = "",merType = "1",boothId = "",boothName = "",orderId = "",uuid = "";
    /**
     * takeTime stays empty until a pick-up time inside the window is chosen, and the pay button
     * checks for that. bookDate is its date prefix, and startTime and endTime hold "HH:mm".
     */
    private String merIdEnd = "",merNameEnd = "",takeTime = "",bookDate = "",startTime = "",endTime = "";
    /**
     * Rebuilt from data each time the payment is confirmed and sent as the order's dishList.
     */
    private ArrayList<EntityShopCarPay> entityShopCarPays;
    /**
     * Created on first use by showProgressDialog and reused after that.
     */
    private ProgressDialog progressDialog;

    /**
     * Set from the WeChat SDK's installed check. In this class it is only logged.
     */
    private boolean sIsWXAppInstalledAndSupported;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resets these two app-wide EBApplication flags each time this screen is created.
        EBApplication.isorderList = false;
        EBApplication.isResBuy = false;
        // The layout is set before super.onCreate is called.
        setContentView(R.layout.activity_bespeak_clear);
        EBApplication.needDelActivitys.add(this);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void initViews() {
        // Creates the SDK handle with a null app id, only so it can ask whether the WeChat app is
        // installed.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled();
        EBLog.i("微信是否可用=" + sIsWXAppInstalledAndSupported);

        // Made once per screen, so a second confirm from the same screen sends the same random
        // key.
        uuid = Utils.getMyUUID();
        Constant.isBuy = false;
        // The Intent must carry "resdata". If it is missing, reading parentId on the next line
        // throws.
        resdata = (EntityRes.val) getIntent().getSerializableExtra("resdata");
        bookDate = getIntent().getStringExtra("date");
        boothId = resdata.parentId;
        EBLog.i("boothId="+boothId+"type="+resdata.type);
        boothName = resdata.perentName;
        // For type 1 the booth comes from parentId and the "boothName" extra, and the merchant
        // from merId/merName. Otherwise the two are swapped: the booth is merId/merName and the
        // merchant is parentId/perentName.
        if (resdata.type == 1) {
            merType = "2";
            boothName = getIntent().getStringExtra("boothName");
            merIdEnd = resdata.merId;
            merNameEnd = resdata.merName;
        }else{
            boothId = resdata.merId;
            boothName = resdata.merName;
            merIdEnd = resdata.parentId;
            merNameEnd = resdata.perentName;
        }
        // Keeps the first five characters, so "11:30:00" becomes "11:30". The extra must be
        // present and at least five characters long, or this line throws.
        startTime = getIntent().getStringExtra("startTime").substring(0,5);
        endTime = getIntent().getStringExtra("endTime").substring(0,5);
        entityShopCarPays = new ArrayList<>();
        text_title = (TextView) findViewById(R.id.tv_title);
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              finish();

            }
        });
        address = (TextView) findViewById(R.id.address);
        setdate = (LinearLayout)findViewById(R.id.setdate);
        setdate_img = (ImageView) findViewById(R.id.setdate_img);
        setdate_tv = (TextView)findViewById(R.id.setdate_tv);
        // The hint shows the allowed window, for example "(11:30～13:00)", until setDate replaces
        // it with the chosen time.
        setdate_tv.setText("请设置取餐时间("+startTime+"～"+endTime+")");
        addre = (TextView)findViewById(R.id.addre);
        addre.setText("地址：" + resdata.address);
        restaurant_name = (TextView) findViewById(R.id.restaurant_name);
        price = (TextView) findViewById(R.id.price);
        price2 = (TextView) findViewById(R.id.price2);
        go = (TextView) findViewById(R.id.go);
        listView = (ListView) findViewById(R.id.lv);

        text_title.setText("餐厅预订");

        // Both the address view and the name view show the "name" extra. The street address goes
        // to addre above.
        address.setText(getIntent().getStringExtra("name"));
        restaurant_name.setText(getIntent().getStringExtra("name"));
        data = (ArrayList<CloudRestaurantBotherBean.ValueBean.DishEntrepotsBean>) getIntent().getSerializableExtra("data");
        // The adapter is given the list from the Intent, the same one later used to build the
        // order.
        Restaurant_bespeak_clear_adapter adapter = new Restaurant_bespeak_clear_adapter(data, this);
        listView.setAdapter(adapter);

        // The double is turned into text, so 25.5 shows as "25.5" and a missing extra shows "0.0".
        price.setText("" + getIntent().getDoubleExtra("totalPrice", 0));
        price2.setText("" + getIntent().getDoubleExtra("totalPrice", 0));
    }

    @Override
    public void initListeners() {
        // Item taps are handled, but nothing happens on a tap.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // takeTime is only filled by a valid pick, so an empty value means no time has
                // been chosen yet and only a toast appears.
                if (takeTime.length()>0){
                    MaterialDialogDefault();
                }else{
                    ToastUtil.makeText(RestaurantBespeakClearActivity.this, "请选择取餐时间");

                }
            }
        });
        setdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at 0:00 in 24-hour mode, whatever the window is.
                new TimePickerDialog(RestaurantBespeakClearActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Compares the picked time with startTime and endTime ("HH:mm", zero-padded
                        // above) in minutes of the day, both inclusive: 11:05 is outside 11:30～13:00.
                        int picked = hourOfDay * 60 + minute;
                        if (picked >= Integer.parseInt(startTime.substring(0,2)) * 60 + Integer.parseInt(startTime.substring(3,5))
                                && picked <= Integer.parseInt(endTime.substring(0,2)) * 60 + Integer.parseInt(endTime.substring(3,5))){
                            String hourText = ""+hourOfDay;
                            String minuteText = ""+minute;
                            // Pads hour and minute to two digits. For example, 9:05 gives takeTime
                            // "<bookDate> 09:05:00".
                            if ((""+hourOfDay).length()<2) {
                                hourText = "0" + hourOfDay;
                            }
                            if ((""+minute).length()<2) {
                                minuteText = "0" + minuteText;
                            }
                            takeTime = bookDate+" "+hourText+":"+minuteText+":00";
                            // Shows the chosen takeTime and marks the date row as set.
                            setDate();
                        }else{
                            // A time outside the window leaves takeTime at its previous value,
                            // which may be empty.
                            Toast.makeText(RestaurantBespeakClearActivity.this, "不在取餐时间范围内，请重新设置！",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                },0,0,true).show();
            }
        });
    }

    @Override
    public void initData() {

    }
    /**
     * Shows the pay confirmation dialog. The left button closes this whole checkout screen, not
     * just the dialog. The right button builds the dish list and submits the order.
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
                        // Cleared first so a repeated confirm does not send duplicate dishes.
                        entityShopCarPays.clear();
                        for (CloudRestaurantBotherBean.ValueBean.DishEntrepotsBean dish: data) {
                            EntityShopCarPay en = new EntityShopCarPay();
                            en.dishNumber = dish.getCount();
                            en.boothId = boothId;
                            en.dishPicture = dish.getDishPicture();
                            // For type 1 each dish sends its own booth id, and the boothId field
                            // is overwritten each time round. With dishes from booths 3 and 7,
                            // createOrder sends boothId "7", the last dish's booth.
                            if (resdata.type == 1){
                                en.boothId = dish.getBoothId()+"";
                                boothId = dish.getBoothId()+"";
                            }
                            en.deId = dish.getDeId()+"";
                            en.dishName = dish.getDishName();
                            entityShopCarPays.add(en);
                        }
                        EBLog.i("确认支付="+JSON.toJSONString(entityShopCarPays));
                        // Shown before the request goes out. The createOrder callbacks and the
                        // payment paths hide it again.
                        showProgressDialog();
                        createOrder();
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 提交订单
     */
    private void createOrder() {
        // menuType comes from the first dish's type and is empty when the list has no dishes.
        String menuType = "";
        if (data.size()>0){
            menuType = "" + data.get(0).getType();
        }
        EntrepotPayOrderVo entrepotPayOrderVo = new EntrepotPayOrderVo();
        entrepotPayOrderVo.setUserId(SPUtils.getUserId(this));
        entrepotPayOrderVo.setMerId(merIdEnd);
        entrepotPayOrderVo.setUserId(SPUtils.getUserId(this));
        entrepotPayOrderVo.setRandomKey(uuid);
        entrepotPayOrderVo.setMerType(merType);
        entrepotPayOrderVo.setMerName(merNameEnd);
        entrepotPayOrderVo.setTakeTime(takeTime);
        entrepotPayOrderVo.setBoothId(boothId);
        entrepotPayOrderVo.setBoothName(boothName);
        entrepotPayOrderVo.setSourceType("10");
        entrepotPayOrderVo.setAddress(resdata.address);
        // The phone number comes from SharedPreferences under "userPhone", defaulting to an empty
        // string.
        entrepotPayOrderVo.setUserMobile(SPUtils.getParam(this,
                "userPhone", "").toString());
        entrepotPayOrderVo.setMenuType(menuType);
        entrepotPayOrderVo.setDishList(entityShopCarPays);
        // A fresh OkHttpClient is built for each submission. This call has no OkHttpUtils tag, so
        // onDestroy's cancelTag does not stop it.
        OkHttpClient client = new OkHttpClient();
        MediaType JSONtype = MediaType.parse("application/json; charset=utf-8");
        String orderJson = JSON.toJSONString(entrepotPayOrderVo);//获取json数据
        EBLog.i("提交订单="+orderJson);
        RequestBody body = RequestBody
                .create(JSONtype, orderJson);
        // The token, userId and randomKey headers repeat the user and uuid values from the JSON
        // body.
        Request request = new Request.Builder()
                .url("https://app.api.example/web.app/pay/createCardPaidCardBookOrder.aj").addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this)).addHeader("randomKey", uuid).post(body).build();
        Call call = client.newCall(request);
        // enqueue runs the request in the background. Both callbacks arrive off the main thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp calls back on its own thread; toasts and screens belong on the main one.
                runOnUiThread(new Runnable() { @Override public void run() {
                ToastUtil.makeText(RestaurantBespeakClearActivity.this, "连接服务器失败，请稍后再试");
                hideProgressDialog();
                EBLog.i("iiionFailure=" + e.getMessage());
                }});
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                EBLog.i("iii=" + response.toString());
                // The body is read here, on the callback thread, and captured as a final String
                // for the UI Runnable. An OkHttp body can be read only once.
                final String body = response.body().string();
                runOnUiThread(new Runnable() { @Override public void run() {
                hideProgressDialog();
                try {
                    EBLog.i("餐卡支付返回=" + body);
                    JSONObject jsonObject = new JSONObject(body);
                    // getBoolean and getInt throw if a key is missing. The catch below turns that
                    // into the connection-failure toast.
                    boolean success = jsonObject.getBoolean("success");
                    int status = jsonObject.getInt("status");
                    // Status and message go to isError before success is checked, so this happens
                    // for failed responses as well.
                    isError(status, jsonObject.getString("message"));
                    if (success) {
                        final EntityCardPay enti = JSON.parseObject(body,
                                EntityCardPay.class);
                        if ((enti.message != null) && enti.message.length() > 0) {
                            ToastUtil.makeText(RestaurantBespeakClearActivity.this, enti.message);
                        }
                        EBLog.i("餐卡支付进来");
                        // payStatus "1" opens BuildCheckCodeActivity with the order, and "2" and
                        // "3" both open NoCardActivity with the serialized value. Any other value
                        // only leaves the hidden progress dialog and the optional message toast.
                        if (enti.value.payStatus.equals("1")) {
                            EBLog.i("餐卡支付进来1");
                            // The orderId is kept in the field because wxPay and zfbPay send it
                            // later.
                            orderId = enti.value.cardPayInfo.orderId;
                            EBLog.i("保存餐厅的");
                            EBLog.i("order==="+orderId);
                            // Stores the restaurant as JSON in preferences under "restReserve"
                            // before moving on.
                            SPUtils.setParam(RestaurantBespeakClearActivity.this,"restReserve",JSON.toJSONString(resdata));
                            // Opened with request code 0. A RESULT_OK coming back closes this
                            // screen through onActivityResult.
                            openActivityForResult(BuildCheckCodeActivity.class,0,new DBundle()
                                    .putString("merName", resdata.merName)
                                    .putString("orderId", orderId)
                                    .putString("payway","餐卡支付")
                                    .putSerializable("data",data)
                            .get()
                            );
                        } else if (enti.value.payStatus.equals("2")) {
                            EBLog.i("餐卡支付进来2");
                            openActivityForResult(NoCardActivity.class,0,new DBundle().putString("data",JSON.toJSONString(enti.value)).get());
                        } else if (enti.value.payStatus.equals("3")) {
                            EBLog.i("餐卡支付进来3");
                            EBLog.i("餐卡支付进来3" + enti.value.payMessage);
                            openActivityForResult(NoCardActivity.class,0,new DBundle().putString("data",JSON.toJSONString(enti.value)).get());
                        }
                    } else {
                        // On failure the server message is shown only when it is non-empty.
                        if (jsonObject.getString("message").length()>0) {
                            ToastUtil.makeText(RestaurantBespeakClearActivity.this, jsonObject.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    EBLog.i("进来IOException");
                    e.printStackTrace();
                    ToastUtil.makeText(RestaurantBespeakClearActivity.this, "连接服务器失败，请稍后再试");
                }
                }});
            }
        });
    }

    /**
     * These BaseActivity callbacks are left empty, because the network paths here report through
     * toasts and the progress dialog.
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

    /**
     * On every resume after the first, if EBApplication.fromPayEntryAct is set, this screen closes
     * with RESULT_OK. The flag is cleared on each resume, so it takes effect once.
     */
    @Override
    protected void onResume() {

        if (!isFirst) {
            if (EBApplication.fromPayEntryAct) {
                hideProgressDialog();
                setResult(RESULT_OK);
                finish();
            }
        }
        isFirst = false;
        EBApplication.fromPayEntryAct = false;
        super.onResume();
    }
    /**
     * 微信支付
     */
    private void wxPay() {
        // Posts the user id, merchant name, orderId and booth name as form fields. tag(this) lets
        // onDestroy cancel the request.
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/pay/payOrderForReserveByWxpay.aj")
                .tag(this).addParams("userId",SPUtils.getUserId(this))
                .addParams("merName", resdata.merName)
                .addParams("orderId", orderId)
                .addParams("boothName", boothName).build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideProgressDialog();
                        ToastUtil.makeText(RestaurantBespeakClearActivity.this, "连接服务器失败，请稍后再试");
                        // On a network error this opens ResBespeakOrderActivity with the orderId
                        // and fixed isfromclear, orderType and status values, then closes this
                        // screen with RESULT_OK.
                        openActivityForResult(ResBespeakOrderActivity.class,0,new DBundle()
                                .putInt("isfromclear",1)
                                .putInt("orderType",10)
                                .putInt("status",1000)
                                .putString("orderId",orderId)
                                .get());
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                        EBLog.i("微信预定付款onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("微信预定付款=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            // Status and message are passed to isError before success is checked,
                            // as in createOrder.
                            isError(status,jsonObject.getString("message"));
                            if (success) {
                                EntityOnlineCode enti = JSON.parseObject(response,EntityOnlineCode.class);
                                if (enti.message.length()>0) {
                                    ToastUtil.makeText(RestaurantBespeakClearActivity.this, enti.message);
                                }
                                // Stores the orderId app-wide before the WeChat request is sent,
                                // because the payment result does not come back through this
                                // class.
                                EBApplication.ORDERId = orderId;
                                // The prepay id comes from payCode and the nonce, timestamp and
                                // sign come from the server response. Only the package value
                                // "Sign=WXPay" is fixed here.
                                WechatPayReq wechatPayReq = new WechatPayReq.Builder()
                                        .with(RestaurantBespeakClearActivity.this)
                                        .setAppId("YOUR_WX_APP_ID")
                                        .setPartnerId("YOUR_WX_PARTNER_ID")
                                        .setPrepayId(enti.value.payCode)
                                        .setPackageValue("Sign=WXPay")
                                        .setNonceStr(enti.value.noncestr)
                                        .setTimeStamp(enti.value.timestamp)
                                        .setSign(enti.value.sign)
                                        .create();

                                // Completion is not reported here. onResume closes the screen when
                                // fromPayEntryAct is set on return.
                                PayAPI.getInstance().sendPayRequest(wechatPayReq);
                                EBLog.i("发送微信请求sing="+enti.value.sign);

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
        // Same form fields as wxPay, sent to the Alipay endpoint, with the same tag so onDestroy
        // can cancel the request.
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/pay/payOrderForReserveByAlipay.aj")
                .tag(this).addParams("userId",SPUtils.getUserId(this))
                .addParams("merName", resdata.merName)
                .addParams("orderId", orderId)
                .addParams("boothName", boothName).build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(RestaurantBespeakClearActivity.this, "连接服务器失败，请稍后再试");
                        hideProgressDialog();
                        openActivityForResult(ResBespeakOrderActivity.class,0,new DBundle()
                                .putInt("isfromclear",1)
                                .putInt("orderType",10)
                                .putInt("status",1000)
                                .putString("orderId",orderId)
                                .get());
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                        EBLog.i("买单付款onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("买单付款=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            isError(status,jsonObject.getString("message"));
                            if (success) {
                                EntityOnlineCode enti = JSON.parseObject(response,EntityOnlineCode.class);
                                if (enti.message.length()>0) {
                                    ToastUtil.makeText(RestaurantBespeakClearActivity.this, enti.message);
                                }
                                // The server's payCode is passed as-is as the Alipay order info
                                // string.
                                final String orderInfo = enti.value.payCode;
                                AliPayReq aliPayReq = new AliPayReq.Builder()
                                        .with(RestaurantBespeakClearActivity.this)
                                        .setOrderInfo(orderInfo).create();
                                // Success opens BuildCheckCodeActivity, and failure opens the
                                // order screen and finishes with RESULT_OK. The confirming and
                                // check callbacks only hide the progress dialog and leave this
                                // screen open.
                                aliPayReq.setOnAliPayListener(new AliPayReq.OnAliPayListener() {
                                    @Override
                                    public void onPaySuccess(String resultInfo) {
                                        EBLog.i("支付宝onPaySuccess=" + resultInfo);
                                        hideProgressDialog();
                                        openActivityForResult(BuildCheckCodeActivity.class,0,new DBundle()
                                                .putString("merName", resdata.merName)
                                                .putString("orderId", orderId)
                                                .putString("payway",payWay==1?"微信支付":"支付宝支付")
                                                .putSerializable("data",data).get());
                                    }

                                    @Override
                                    public void onPayFailure(String resultInfo) {
                                        EBLog.i("支付宝onPayFailure=" + resultInfo);
                                        hideProgressDialog();
                                        openActivityForResult(ResBespeakOrderActivity.class,0,new DBundle()
                                                .putInt("isfromclear",1)
                                                .putInt("orderType",10)
                                                .putInt("status",1000)
                                                .putString("orderId",orderId)
                                                .get());
                                        dialog.dismiss();
                                        setResult(RESULT_OK);
                                        finish();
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
                                PayAPI.getInstance().sendPayRequest(aliPayReq);

                            }else{
                                // An unsuccessful response only hides the progress dialog. Any
                                // toast depends on what isError does.
                                hideProgressDialog();
                            }
                        } catch (JSONException e) {
                            hideProgressDialog();
                            e.printStackTrace();
                        }

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EBLog.i("进来=" + resultCode);
        // Any child screen that returns RESULT_OK closes this one with RESULT_OK too, which passes
        // completion back up the chain.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the progress dialog so its window does not outlive the activity, then cancels
        // pending OkHttpUtils requests tagged with this activity, which are those from wxPay and
        // zfbPay.
        hideProgressDialog();
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void showProgressDialog() {
        // Created once with the "paying" message and reused. The isShowing check stops it from
        // being shown twice.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在支付");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    @Override
    public void hideProgressDialog() {
        // Checks for null, so this is safe to call before the dialog has ever been shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Replaces the window hint with the full takeTime and switches the date row's background to
     * mark it as set.
     */
    private void setDate(){
        setdate_tv.setText(takeTime);
        setdate.setBackgroundResource(R.drawable.shape_circle_get_num1);
    }
}
