/*
 * Shows the user's added meal cards in a pull-to-refresh list and lets them open a card's details,
 * add a card or view recharge instructions. getCardList posts the user's token and id to the
 * server and runs on create, on every resume and on each pull-down. Its callback checks the
 * reply's status, then refills the shared data list that backs the adapter and rewires row clicks
 * to the cards just received. The session-expired status coordinates with the other screens
 * through the EBApplication.isopenlogin flag, so only one login screen opens at a time.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.Added_Card_adapter;
import com.lanbebex.bazhuazu.bean.home.EntityAddedCardList;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.jaeger.library.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：回显添加的卡
 */
public class MealCardActivity extends Activity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private LinearLayout add_line;
    private ListView listview;
    private TextView textView_title;
    private TextView text_right;
    private Added_Card_adapter adapter;
    /**
     * The same list instance is handed to the adapter, so each reply clears and refills it in
     * place instead of replacing it, and notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<EntityAddedCardList.val> data;
    private BGARefreshLayout mRefreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_mealcard);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c_title));
        listview = (ListView) findViewById(R.id.list_mealcard);
        add_line = (LinearLayout) findViewById(R.id.button_add_card);
        add_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MealCardActivity.this, AddCardActivity.class));
            }
        });
        textView_title = (TextView) findViewById(R.id.tv_title);
        textView_title.setText("餐卡");
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        text_right = (TextView) findViewById(R.id.tv_right);
        text_right.setText("充值方法");
        text_right.setVisibility(View.VISIBLE);
        text_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MealCardActivity.this, WebRechargeActivity.class));
            }
        });
        data = new ArrayList<>();
        adapter = new Added_Card_adapter(data, this);
        listview.setAdapter(adapter);
        initRefreshLayout();
        // initRefreshLayout runs first because both request callbacks call
        // mRefreshLayout.endRefreshing and need the field set.
        getCardList();
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        // Refetching on every resume makes a card added in AddCardActivity appear once that screen
        // closes.
        getCardList();
        super.onResume();
    }

    private void initRefreshLayout() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_modulename_refresh);
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    /**
     * Posts with token and userId headers plus userId and the fixed cardType parameter; tag(this)
     * marks the request with this activity. The request is asynchronous, so the list and title
     * change only when a callback runs.
     */
    public void getCardList() {
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this)).addHeader("userId", SPUtils.getUserId(this)).url("https://app.api.example/web.app/card/selectCardListByUserId.aj").tag(this)
                .addParams("userId", SPUtils.getUserId(this)).addParams("cardType", "10020").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.makeText(getApplicationContext(), "连接服务器失败，请稍后再试");
                // Ending the refresh on both the error and response paths keeps the pull-down
                // header from spinning forever.
                mRefreshLayout.endRefreshing();
            }

            @Override
            public void onResponse(String response,int id) {

                mRefreshLayout.endRefreshing();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    int status = jsonObject.getInt("status");
                    // Status 0 only shows the server message here and is not excluded below: it
                    // falls into the final else branch, so with success true the list is still
                    // updated.
                    if (status == 0) {
                        String message = jsonObject.getString("message");
                        ToastUtil.makeText(getApplicationContext().getApplicationContext(), message);
                    }

                    // Status 999 shows the server message, or a default text when that message is
                    // empty, and hands control to LoginActivity.
                    if (status == 999) {
                        String message = jsonObject.getString("message");
                        if (message.length() <= 0) {
                            message = "用户失效请重新登陆";
                        }
                        ToastUtil.makeText(getApplicationContext().getApplicationContext(), message);
                        EBLog.i("启动登录=nearby");
                        // The flag opens login only once across repeated 999 replies: the first
                        // 999 opens login and sets it, a second 999 opens nothing, and a later
                        // reply with, say, status 1 clears it.
                        if (!EBApplication.isopenlogin) {
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));}
                        EBApplication.isopenlogin = true;
                    } else if (status == 998) {

                    } else {
                        // Status 998 leaves both the flag and the list untouched; any other status
                        // clears the flag and, when success is true, shows the cards.
                        EBApplication.isopenlogin = false;
                        if (success) {
                            final EntityAddedCardList enti = JSON.parseObject(response, EntityAddedCardList.class);
                            if (enti.message.length()>0){
                                ToastUtil.makeText(MealCardActivity.this,enti.message);
                            }
                            EBLog.i("SelectAddressActivity添加卡里列表是true 的size=" + enti.value.size());
                            // The title shows the card count, for example three cards give
                            // "餐卡(3)".
                            textView_title.setText("餐卡" + "(" + enti.value.size() + ")");
                            // The listener is reinstalled on each successful reply so it captures
                            // this reply's enti; because data is refilled from the same
                            // enti.value, a row's position picks the same card in both.
                            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {
                                    Intent i = new Intent(MealCardActivity.this, CardDetailActivity.class);
                                    i.putExtra("merId", enti.value.get(position).merId);
                                    i.putExtra("cardId", enti.value.get(position).cardId);
                                    i.putExtra("name", enti.value.get(position).merName);
                                    i.putExtra("icon", enti.value.get(position).coverPage);
                                    i.putExtra("balance", enti.value.get(position).cardBalance);
                                    i.putExtra("position", position);
                                    startActivity(i);
                                }
                            });
                            // Clearing before adding replaces the old cards instead of appending
                            // duplicates on each refresh.
                            data.clear();
                            data.addAll(enti.value);
                            adapter.notifyDataSetChanged();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A pull-down simply reruns the full fetch; the callbacks close the header.
        getCardList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false means pulling up loads nothing more; the whole card list always comes
        // from one request.
        return false;
    }
}
