/*
 * Builds the list of merchants the user can still open a card for, using two chained requests.
 * getUserCards collects the merchant ids of the user's existing cards, then getMerchants loads
 * nearby merchants and keeps only those not in that set. Both replies pass through isSessionValid,
 * and only a valid session with success true moves on. addCard, called from the adapter, opens a
 * card and drops the row from data on success. All requests are tagged with this activity and
 * cancelled in onDestroy.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.Add_Card_adapter;
import com.lanbebex.bazhuazu.bean.home.EntityAddedCardList;
import com.lanbebex.bazhuazu.bean.home.EntityCardList;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.jaeger.library.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加餐卡：列出用户还没有餐卡的商户（附近商户列表里去掉已有卡的），
 * 点一行的“添加”确认后为该商户开一张餐卡（addCardForMer.aj），成功后这一行从列表里去掉。
 */
public class AddCardActivity extends Activity {

    private ListView listView;
    private TextView empty;
    /**
     * Shared with the adapter, which renders it directly; every change is followed by showList so
     * the adapter and the empty hint stay in step.
     */
    private ArrayList<EntityCardList.val> data;
    private Add_Card_adapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_card);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c_title));
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("添加餐卡");
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.list_addcard);
        empty = (TextView) findViewById(R.id.add_card_empty);
        data = new ArrayList<>();
        adapter = new Add_Card_adapter(data, this);
        listView.setAdapter(adapter);
        // Starts the chain; getMerchants is reached only from this request's success path.
        getUserCards();
        super.onCreate(savedInstanceState);
    }

    /**
     * 先取用户已有的餐卡，再按这些卡的商户过滤附近商户列表。
     */
    private void getUserCards() {
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/card/selectCardListByUserId.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("cardType", "10020")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only toasts and logs; the list keeps its previous
                        // rows.
                        ToastUtil.makeText(AddCardActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("添加餐卡已有卡onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            // status is checked first so that a 999 reply prompts for login; a
                            // valid status with success false stops the chain without any message.
                            if (isSessionValid(jsonObject.getInt("status"), jsonObject.getString("message")) && success) {
                                EntityAddedCardList enti = JSON.parseObject(response, EntityAddedCardList.class);
                                // A set gives fast lookups in getMerchants, and several cards for
                                // one merchant collapse to one entry.
                                Set<String> held = new HashSet<>();
                                for (EntityAddedCardList.val card : enti.value) {
                                    held.add(card.merId);
                                }
                                getMerchants(held);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 附近商户列表（与“附近”页同一个接口），去掉 held 里已有餐卡的商户。
     */
    private void getMerchants(final Set<String> held) {
        // instance is null when no MainActivity is alive, and empty coordinates are sent in that
        // case.
        MainActivity main = MainActivity.instance;
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://backend.example/web.app/merchant/selectNearbyMerchant.aj")
                .tag(this)
                .addParams("latitude", main == null ? "" : main.latitude)
                .addParams("longitude", main == null ? "" : main.longitude)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(AddCardActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("添加餐卡商户onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            if (isSessionValid(jsonObject.getInt("status"), jsonObject.getString("message")) && success) {
                                EntityCardList enti = JSON.parseObject(response, EntityCardList.class);
                                // Clearing first means a repeat call replaces the rows instead of
                                // appending; with an empty held set every nearby merchant is
                                // listed.
                                data.clear();
                                for (EntityCardList.val mer : enti.value) {
                                    // For example, held = {m1} with merchants m1, m2 and m3 leaves
                                    // m2 and m3 in data.
                                    if (!held.contains(mer.merId)) {
                                        data.add(mer);
                                    }
                                }
                                showList();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Add_Card_adapter 在用户确认后调用：为 merId 的商户开一张餐卡，成功后去掉第 position 行。
     */
    public void addCard(String merId, final int position) {
        // position is the row index at click time and is used unchanged when the reply arrives, so
        // data must not change in between.
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/web.app/card/addCardForMer.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("merId", merId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(AddCardActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("添加餐卡onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("添加餐卡=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            String message = jsonObject.getString("message");
                            // The session check runs before success is read. A valid status with
                            // success false shows the server message, while 998 shows nothing.
                            if (isSessionValid(jsonObject.getInt("status"), message)) {
                                if (success) {
                                    ToastUtil.makeText(AddCardActivity.this, "添加成功");
                                    data.remove(position);
                                    showList();
                                } else {
                                    ToastUtil.makeText(AddCardActivity.this, message);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void showList() {
        // The empty hint shows whenever data has no rows, for example after the last merchant's
        // card is added.
        empty.setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * 999 登录失效：提示并打开一次登录页，返回 false；998 返回 false；其他状态清除失效标记，返回 true。
     */
    private boolean isSessionValid(int status, String message) {
        if (status == 999) {
            // The server message is used when present; an empty one falls back to the built-in
            // text.
            ToastUtil.makeText(this, message.length() > 0 ? message : "用户失效请重新登陆");
            // EBApplication.isopenlogin is global, so only the first 999 across screens opens the
            // login page. It resets on the next reply whose status is neither 999 nor 998.
            if (!EBApplication.isopenlogin) {
                startActivity(new Intent(this, LoginActivity.class));
            }
            EBApplication.isopenlogin = true;
            return false;
        }
        if (status == 998) {
            return false;
        }
        EBApplication.isopenlogin = false;
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so none is left running after it
        // closes.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
