/*
 * Shows one meal card, filling balance, name, number and icon from the launching Intent's extras.
 * selectCardDetail then fetches the related list from the server using the merId and cardId
 * extras. onCreate fills the header from the extras first and then starts the request. The
 * request's reply becomes a RechargeLocation_adapter on the ListView. The request is tagged with
 * this activity so onDestroy can cancel it.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.RechargeLocation_adapter;
import com.lanbebex.bazhuazu.bean.home.RechargeLocation_list_bean;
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

public class CardDetailActivity extends Activity {
    private TextView balance, name, cardid, title;
    private ImageView img;
    private ListView listView;
    private RechargeLocation_adapter rechargeLocation_adapter;
    private LinearLayout line_background;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_card_detail);
        StatusBarUtil.setColor(CardDetailActivity.this, getResources().getColor(R.color.c_title));
        balance = (TextView) findViewById(R.id.balance);
        name = (TextView) findViewById(R.id.restaurant_name);
        cardid = (TextView) findViewById(R.id.card_no);
        title = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.recharge_list);
        line_background = (LinearLayout) findViewById(R.id.line_background);
        // The position extra picks one of three backgrounds in turn: 0 gives reb_background, 1
        // gives bule_background and 2 gives gray_background, so position 4 gives 4 % 3 = 1. A
        // missing extra counts as 0. A negative position gives a negative remainder, matches no
        // case and keeps the layout's own background.
        int flag = getIntent().getIntExtra("position", 0) % 3;
        switch (flag) {
            case 0:
                line_background.setBackgroundResource(R.drawable.reb_background);
                break;
            case 1:
                line_background.setBackgroundResource(R.drawable.bule_background);
                break;
            case 2:
                line_background.setBackgroundResource(R.drawable.gray_background);
                break;
        }
        title.setText("刷卡支付");
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img = (ImageView) findViewById(R.id.img);
        // A missing balance or cardId extra is concatenated as the text null after its label.
        balance.setText("余额/元  " + getIntent().getStringExtra("balance"));
        name.setText(getIntent().getStringExtra("name"));
        cardid.setText("餐卡卡号\n" + getIntent().getStringExtra("cardId"));
        // The icon extra is a path appended to the oss base address; if loading fails, Glide shows
        // R.drawable.defalut.
        Glide.with(this)
                .load("https://app.api.example/oss/" + getIntent().getStringExtra("icon"))
                .error(R.drawable.defalut)
                .into(img);
        selectCardDetail(getIntent().getStringExtra("merId"), getIntent().getStringExtra("cardId"));
        super.onCreate(savedInstanceState);
    }

    /**
     * POSTs the card lookup with token and userId headers, plus userId, merId and cardId
     * parameters. The userId parameter is read from SPUtils with an empty-string default. The
     * request is tagged with this activity, matching the cancelTag call in onDestroy.
     */
    public void selectCardDetail(String merId, String cardId) {
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/card/selectCardDetail.aj")
                .tag(this)
                .addParams("userId", (String) SPUtils.getParam(this, "userId", ""))
                .addParams("merId", merId)
                .addParams("cardId", cardId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        // A network failure only shows a toast and logs; the list stays as it was.
                        ToastUtil.makeText(CardDetailActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("SelectAddressActivity添加卡里列表onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            // The status value is not used, but getInt throws when status is
                            // missing or cannot be read as an int. That sends the reply to the
                            // catch block and its toast even when success is true.
                            jsonObject.getInt("status");
                            if (success) {
                                // Only a successful reply is parsed with Gson and shown, and each
                                // such reply installs a new adapter in place of any earlier one. A
                                // false success leaves the list as it was.
                                RechargeLocation_list_bean rechargeLocation_list = new Gson().fromJson(response, RechargeLocation_list_bean.class);
                                RechargeLocation_adapter rechargeLocation_adapter = new RechargeLocation_adapter(rechargeLocation_list, CardDetailActivity.this);
                                listView.setAdapter(rechargeLocation_adapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.makeText(CardDetailActivity.this, "连接服务器失败，请稍后再试");
                        }

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the card detail request, so its reply does not reach this gone screen.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
