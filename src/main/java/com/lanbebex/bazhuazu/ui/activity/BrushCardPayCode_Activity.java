/*
 * Card payment screen: on opening it asks the server for a security code and shows it as a QR
 * image. It also fetches the user's cards and usable coupons, then fills two lists shown in
 * dialogs. It also adds two fragments. The three request callbacks write into shared state, the
 * r_name and c_name lists and the count labels. The card and coupon dialogs read those lists.
 * listView keeps the most recently opened dialog's list so openListChanged can refresh it.
 * onRestart clears the lists and repeats all three requests, and onDestroy cancels any still
 * running.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.CouponBean;
import com.lanbebex.bazhuazu.bean.home.EntityAddedCardList;
import com.lanbebex.bazhuazu.bean.home.EntityCard;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.ui.fragment.CardFragment;
import com.lanbebex.bazhuazu.ui.fragment.OnlineFragment;
import com.lanbebex.bazhuazu.util.DialogUtil;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.ZXingUtils;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BrushCardPayCode_Activity extends BaseActivity{
    /**
     * The count labels restaurant_name and coupon_name, the QR image img and the toggled layouts
     * line_wck and line_yck are only written from response callbacks.
     */
    private TextView tv_title,recharge,restaurant_name,coupon_name,num,price;
    private ImageView img,tjck_img;
    /**
     * Holds the last code received, which is also what the QR image encodes; it stays null until
     * the first successful response.
     */
    private String securityCode;
    private EntityCard.val data;
    /**
     * Set only when a card or coupon dialog opens and never cleared, so it points at the latest
     * dialog's list even after that dialog is dismissed.
     */
    private ListView listView;
    private LinearLayout line_wck,line_yck,cardlist_l,coupon_list;
    /**
     * One display string per card (r_name) or coupon (c_name); callbacks append to them and only
     * onRestart empties them.
     */
    private List<String> r_name,c_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; initViews, which this class never calls itself,
        // looks up views in it.
        setContentView(R.layout.activity_brush_card_pay_code_);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initViews() {
        // The lists are created before any request starts, so callbacks and dialog adapters always
        // find them non-null.
        r_name=new ArrayList<>();
        c_name=new ArrayList<>();
        recharge=(TextView)findViewById(R.id.recharge);
        img=(ImageView)findViewById(R.id.img);
        tjck_img=(ImageView)findViewById(R.id.tjck_img);
        tjck_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming back from AddCardActivity goes through onRestart, which reloads the code,
                // cards and coupons.
                startActivity(new Intent(BrushCardPayCode_Activity.this,AddCardActivity.class));
            }
        });
        restaurant_name=(TextView)findViewById(R.id.restaurant_name);
        coupon_name=(TextView)findViewById(R.id.coupon_name);
        num=(TextView)findViewById(R.id.num);
        price=(TextView)findViewById(R.id.price);

        cardlist_l=(LinearLayout)findViewById(R.id.card_list);
        coupon_list=(LinearLayout)findViewById(R.id.coupon_list);
        line_yck=(LinearLayout)findViewById(R.id.line_yck);
        line_wck=(LinearLayout)findViewById(R.id.line_wck);
        cardlist_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view=getLayoutInflater().inflate(R.layout.dialog_cardlist,null);
                TextView title=(TextView) view.findViewById(R.id.title);
                title.setText("餐卡及余额");
                listView=(ListView)view.findViewById(R.id.listview_dialog_cardlist);
                // The adapter wraps the live r_name list when the dialog opens. If the card list
                // response has not arrived yet, the dialog shows an empty list until it does.
                listView.setAdapter(new ArrayAdapter<String>(BrushCardPayCode_Activity.this,android.R.layout.simple_expandable_list_item_1,r_name));

                // The close button below is wired after the dialog is built, and it dismisses that
                // same dialog instance.
                final Dialog dialog=DialogUtil.toShowSeclectPayWayDialog(BrushCardPayCode_Activity.this,view);
                view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        coupon_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view=getLayoutInflater().inflate(R.layout.dialog_cardlist,null);
                TextView title=(TextView) view.findViewById(R.id.title);
                title.setText("饭票");
                listView=(ListView)view.findViewById(R.id.listview_dialog_cardlist);
                // Same as the card dialog: this shows c_name, which may still be empty until the
                // coupon response arrives.
                listView.setAdapter(new ArrayAdapter<String>(BrushCardPayCode_Activity.this,android.R.layout.simple_expandable_list_item_1,c_name));

                final Dialog dialog=DialogUtil.toShowSeclectPayWayDialog(BrushCardPayCode_Activity.this,view);
                view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText("刷卡支付");
        LinearLayout back=(LinearLayout)findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The three requests run in parallel and may finish in any order; each callback touches
        // only its own views and list.
        getSecurityCode();
        getCardList();
        getCouponList();
        getSupportFragmentManager().beginTransaction().add(R.id.card_fragment, new CardFragment()).commit();
        // 在线买单（输入金额用支付宝或微信付），读本页的 haveMerId、merName
        getSupportFragmentManager().beginTransaction().add(R.id.online_pay, new OnlineFragment()).commit();
    }

    /**
     * Listeners are all attached in initViews, so this hook stays empty.
     */
    @Override
    public void initListeners() {

    }
/**
 * 获取在线安全码
 * **/
public void getSecurityCode(){
    StringCallback callback=new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            ToastUtil.makeText(BrushCardPayCode_Activity.this,"连接服务器失败，请稍后再试");
            EBLog.i("brysh的err的createOnlineSecurityCodeForCard");
        }
        @Override
        public void onResponse(String response, int id) {
            EBLog.i("在线二维码");
            try {
                JSONObject jsonObject=new JSONObject(response);
                boolean success=jsonObject.getBoolean("success");
                int status=jsonObject.getInt("status");
                String error=jsonObject.getString("message");
                // The base-class isError receives status and message before success is checked,
                // whatever success is.
                isError(status,error);
                if (success==true) {
                    JSONObject object=jsonObject.getJSONObject("value");
                    // A cardCount of 0 shows line_wck and hides line_yck; any other count, e.g. 2,
                    // does the reverse, so exactly one is visible after a successful response.
                    if (object.getInt("cardCount")==0){
                        line_wck.setVisibility(View.VISIBLE);
                        line_yck.setVisibility(View.GONE);
                    }else {
                        line_wck.setVisibility(View.GONE);
                        line_yck.setVisibility(View.VISIBLE);
                    }
                    // On failure or a JSONException the previous securityCode and QR image are
                    // left as they were.
                    securityCode=jsonObject.getJSONObject("value").getString("securityCode");
                    img.setImageBitmap(ZXingUtils.createQRImage(securityCode));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    // Headers carry token and userId from SPUtils, sourceType is fixed at "10", and tag(this) lets
    // onDestroy cancel the call.
    OkHttpUtils.post()
            .addHeader("token", SPUtils.getToken(BrushCardPayCode_Activity.this))
            .addHeader("userId", SPUtils.getUserId(BrushCardPayCode_Activity.this))
            .url("https://app.api.example/web.app/card/createOnlineSecurityCodeForCard.aj")
            .tag(this)
            .addParams("userId",(String)SPUtils.getParam(this,"userId",""))
            .addParams("sourceType", "10")
            .build()
            .execute(callback);
}
    /**
     * 更新列表请求的网络
     */

    public void getCardList(){
        StringCallback mCallback=new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.makeText(getApplicationContext(),"连接服务器失败，请稍后再试");
                EBLog.i("brysh的err的selectCardListByUserId");
            }
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    int status=jsonObject.getInt("status");
                    // A status of 0 toasts the server message whether or not success is true.
                    if (status==0){
                        String message=jsonObject.getString("message");
                        ToastUtil.makeText(getApplicationContext().getApplicationContext(),message);
                    }
                    if (success==true){
                        // Parsed with fastjson into EntityAddedCardList, whose value list holds
                        // one entry per card.
                        EntityAddedCardList enti = JSON.parseObject(response, EntityAddedCardList.class);
                        if(enti.message.length()>0){
                            ToastUtil.makeText(BrushCardPayCode_Activity.this,enti.message);
                        }
                        // The label shows the count, e.g. three cards give "餐卡(3)".
                        restaurant_name.setText("餐卡("+enti.value.size()+")");
                        for (int i=0;i<enti.value.size();i++){
                            // Each entry is merName plus balance, e.g. merName "Canteen" with
                            // cardBalance 12.5 becomes "Canteen   (剩余¥12.5)"; entries append, so a
                            // second load without clearing would duplicate them.
                            r_name.add(enti.value.get(i).merName+"   (剩余¥"+enti.value.get(i).cardBalance+")");
                        }
                        // Needed because an already open dialog's adapter wraps r_name and does
                        // not see appends on its own.
                        openListChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/card/selectCardListByUserId.aj")
                .tag(this)
                .addParams("userId",SPUtils.getUserId(this))
                .addParams("cardType","10020")
                .build()
                .execute(mCallback);
    }
    /**
     * Loads the user's usable coupons into c_name and the coupon_name count label, following the
     * same status and success handling as getCardList.
     */
    public void getCouponList(){
        StringCallback mCallback=new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.makeText(getApplicationContext(),"连接服务器失败，请稍后再试");
                EBLog.i("brysh的err的selectCardListByUserId");
            }
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    int status=jsonObject.getInt("status");
                    if (status==0){
                        String message=jsonObject.getString("message");
                        ToastUtil.makeText(getApplicationContext().getApplicationContext(),message);
                    }
                    if (success==true){
                        // Parsed with Gson into CouponBean; the coupon list sits under
                        // value.couponList.
                        CouponBean couponBean = new Gson().fromJson(response, CouponBean.class);
                        coupon_name.setText("饭票("+couponBean.getValue().getCouponList().size()+")");
                        for (int i=0;i<couponBean.getValue().getCouponList().size();i++) {
                            // Each entry reads price, "元", padding, then createTime "至"
                            // invalidTime, e.g. price 5 gives "5元        " followed by the two
                            // times joined by 至.
                            c_name.add(couponBean.getValue().getCouponList().get(i).getCouponPrice()+
                                    "元        "+ couponBean.getValue().getCouponList().get(i).getCreateTime()+
                                    "至"+couponBean.getValue().getCouponList().get(i).getInvalidTime());
                        }
                        openListChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Unlike the card request, no cardType is sent; the body carries only userId.
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/coupon/getUserCanUseCouponList.aj")
                .tag(this)
                .addParams("userId",SPUtils.getUserId(this))
                .build()
                .execute(mCallback);
    }

    /** A dialog opened earlier wraps r_name or c_name; its list must hear of each change to them. */
    private void openListChanged() {
        // listView is null until a dialog has been opened once, and before then there is no
        // adapter to notify.
        if (listView != null) {
            ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    protected void onRestart() {
        // Both lists are emptied before re-requesting, because the callbacks only append and would
        // otherwise add every card and coupon a second time.
        r_name.clear();
        c_name.clear();
        // Tells any open dialog's adapter the list was emptied, so it does not show rows that no
        // longer exist.
        openListChanged();
        // Same three requests as in initViews, so every piece of data is refreshed whenever the
        // screen comes back to the front.
        getSecurityCode();
        getCouponList();
        getCardList();
        super.onRestart();
    }
    @Override
    public void initData() {

    }

    /**
     * The base-class callbacks here stay empty; these requests report through toasts and their own
     * StringCallbacks instead.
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
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any of the three requests still in flight, all of which were tagged with this
        // activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }


}
