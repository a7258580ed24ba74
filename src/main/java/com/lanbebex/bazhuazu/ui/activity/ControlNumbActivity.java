/*
 * Shows the tail-number traffic restriction for one of three days, which the user picks with tabs.
 * initViews binds the views, labels the tabs with DateUtils.getOldDate(0), (1) and (2), and sends
 * the first request for tab one. Each tab click stores its number in type, asks the server again
 * and restyles the tabs. getConNumInfo reads type when it sends a request, and on an accepted
 * reply fills num1 and num2 or shows a no-restriction text. type is the one piece of state the
 * click handlers and the network callback share.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityConNum;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.ui.custom.stutasbar.Eyes;
import com.lanbebex.bazhuazu.util.DateUtils;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.jaeger.library.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 尾号限行
 */
public class ControlNumbActivity extends BaseActivity {
    private TextView num1, num2, date1, date2, date3;
    private View view1, view2, view3, view;
    private TextView date1_tv, date2_tv, date3_tv, tv_title;
    /**
     * Holds the chosen tab and is sent as the "type" parameter; the three tabs set "1", "2" or
     * "3", and it starts at "1" to match the request initViews sends before any click.
     */
    private String type = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_control_number);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        // Paints the status bar white and asks Eyes for light mode with the same color; onDestroy
        // sets a black bar again when the screen closes.
        Eyes.setStatusBarColor(ControlNumbActivity.this, ContextCompat.getColor(ControlNumbActivity.this, R.color.white));
        Eyes.setStatusBarLightMode(ControlNumbActivity.this, ContextCompat.getColor(ControlNumbActivity.this, R.color.white));
        tv_title = (TextView) findViewById(R.id.tv_title);
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        num1 = (TextView) findViewById(R.id.num1);
        num2 = (TextView) findViewById(R.id.num2);
        date1 = (TextView) findViewById(R.id.date1);
        date2 = (TextView) findViewById(R.id.date2);
        date3 = (TextView) findViewById(R.id.date3);
        date1_tv = (TextView) findViewById(R.id.date1_tv);
        date2_tv = (TextView) findViewById(R.id.date2_tv);
        date3_tv = (TextView) findViewById(R.id.date3_tv);
        view = findViewById(R.id.view);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        tv_title.setText("尾号限行");
        // The first request goes out with type "1" before any tab is touched, so tab one's numbers
        // load on open; the date labels below are filled while the reply is pending.
        getConNumInfo();
        // Tab n is labelled with getOldDate(n - 1): tab one gets offset 0, tab two 1 and tab three
        // 2, matching the type values "1" to "3" sent for them.
        date1.setText(DateUtils.getOldDate(0));
        date2.setText(DateUtils.getOldDate(1));
        date3.setText(DateUtils.getOldDate(2));
        findViewById(R.id.date1_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type must change before getConNumInfo, which copies it as the requested tab;
                // setting it afterwards would send the previous tab's value. The chosen tab's two
                // labels turn c333 and its underline view1 shows, while the other two tabs turn
                // gray_9 and hide their underlines.
                type = "1";
                getConNumInfo();
                view1.setVisibility(View.VISIBLE);
                date1_tv.setTextColor(getResources().getColor(R.color.c333));
                date1.setTextColor(getResources().getColor(R.color.c333));
                date2_tv.setTextColor(getResources().getColor(R.color.gray_9));
                date2.setTextColor(getResources().getColor(R.color.gray_9));
                date3_tv.setTextColor(getResources().getColor(R.color.gray_9));
                date3.setTextColor(getResources().getColor(R.color.gray_9));
                view2.setVisibility(View.INVISIBLE);
                view3.setVisibility(View.INVISIBLE);
            }
        });
        findViewById(R.id.date2_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as tab one, with type "2": view2 and tab two's labels are
                // highlighted, and tabs one and three are grayed.
                type = "2";
                getConNumInfo();
                view2.setVisibility(View.VISIBLE);
                date2_tv.setTextColor(getResources().getColor(R.color.c333));
                date2.setTextColor(getResources().getColor(R.color.c333));
                date1_tv.setTextColor(getResources().getColor(R.color.gray_9));
                date1.setTextColor(getResources().getColor(R.color.gray_9));
                date3_tv.setTextColor(getResources().getColor(R.color.gray_9));
                date3.setTextColor(getResources().getColor(R.color.gray_9));
                view1.setVisibility(View.INVISIBLE);
                view3.setVisibility(View.INVISIBLE);
            }
        });
        findViewById(R.id.date3_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps with type "3": view3 and tab three's labels are highlighted, and the
                // other two tabs are grayed.
                type = "3";
                getConNumInfo();
                view3.setVisibility(View.VISIBLE);
                date3_tv.setTextColor(getResources().getColor(R.color.c333));
                date3.setTextColor(getResources().getColor(R.color.c333));
                date2_tv.setTextColor(getResources().getColor(R.color.gray_9));
                date2.setTextColor(getResources().getColor(R.color.gray_9));
                date1_tv.setTextColor(getResources().getColor(R.color.gray_9));
                date1.setTextColor(getResources().getColor(R.color.gray_9));
                view1.setVisibility(View.INVISIBLE);
                view2.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Fetches restriction numbers for the fixed city "beijing" and the current type. The request
     * is tagged with this activity. Views change only when "success" is true and the reply is
     * for the tab still chosen, so a late reply for an earlier tab is dropped.
     */
    private void getConNumInfo() {
        // Worked case: the user taps tab two and then tab three quickly, and the reply sent with
        // "2" arrives after type is "3"; asked stays "2", so the check below fails and the views
        // keep their state.
        final String asked = type;
        OkHttpUtils
                .get()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/server/aggregate/getRestrictedNumber.aj")
                .tag(this)
                .addParams("city", "beijing")
                .addParams("type", asked)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failures only toast and log; num1 and num2 keep whatever the
                        // last accepted reply showed.
                        ToastUtil.makeText(ControlNumbActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("限行onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("限行=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            // The value is unused, but the call still matters. If "status" is
                            // missing or not an integer it throws JSONException: the response is
                            // ignored and the connection-failed toast shows.
                            jsonObject.getInt("status");
                            if (success && asked.equals(type)) {
                                EntityConNum enti = JSON.parseObject(response, EntityConNum.class);
                                // With isxianxing equal to "1", the separator view and num2 are
                                // shown again, and xxweihao must hold at least two entries because
                                // items 0 and 1 are read. Any other value, "0" included, hides
                                // both and puts 不限行 in num1.
                                if (enti.value.isxianxing.equals("1")) {
                                    view.setVisibility(View.VISIBLE);
                                    num2.setVisibility(View.VISIBLE);
                                    num1.setText(enti.value.xxweihao.get(0));
                                    num2.setText(enti.value.xxweihao.get(1));
                                } else {
                                    view.setVisibility(View.GONE);
                                    num2.setVisibility(View.GONE);
                                    num1.setText("不限行");
                                }
                            }
                        } catch (JSONException e) {
                            // Reached when the body is not JSON or lacks "success"; the user sees
                            // the same toast as for a network error.
                            e.printStackTrace();
                            ToastUtil.makeText(ControlNumbActivity.this, "连接服务器失败，请稍后再试");
                        }
                    }
                });
    }

    /**
     * The base class's other hooks are left empty; views, listeners and the first request are all
     * set up in initViews.
     */
    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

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
    public void onError(String errorMsg, String code) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets a black status bar after super.onDestroy, replacing the white one chosen in
        // initViews.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.black));
    }
}
