/*
 * Shows the current date and a list of history entries for today, and opens a detail screen for
 * the entry the user taps. onCreate sets the layout and records the month and day. initViews finds
 * the views, binds the adapter to the shared list, shows a progress dialog and starts
 * getTodayList. A successful reply appends entries to that list and refreshes the adapter. A tap
 * on a row passes that entry's e_id to HistoryTodayInfoActivity. Once initListeners registers the
 * activity, onScrollChanged shows or hides the title bar by scroll offset.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.HistoryTodayadapter;
import com.lanbebex.bazhuazu.bean.home.EntityToday;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.ui.custom.ScrollViewD;
import com.lanbebex.bazhuazu.ui.custom.stutasbar.Eyes;
import com.lanbebex.bazhuazu.util.DBundle;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.jaeger.library.StatusBarUtil;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryTodayActivity extends BaseActivity implements ScrollViewD.ScrollViewListener {
    private TextView tv_title;
    private ListView lv;
    private ScrollViewD sv;
    private HistoryTodayadapter adapter;
    private AutoLinearLayout title_layout;
    private Calendar calendar = null;
    private int month;
    private int day;
    private TextView today;
    /**
     * The adapter and the click handler share this list, and list positions index it directly, so
     * it must change only together with a call to adapter.notifyDataSetChanged.
     */
    ArrayList<EntityToday.body> list = new ArrayList<>();

    @Override
    public void onScrollChanged(ScrollViewD scrollView, int x, int y, int oldx, int oldy) {
        // The title bar shows at a vertical scroll of 177 or more and hides below that. For
        // example, y=176 gives GONE and y=177 gives VISIBLE.
        if (y >= 177) {
            title_layout.setVisibility(View.VISIBLE);
        } else {
            title_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // setContentView runs before super.onCreate, so the layout is already in place when the
        // base onCreate runs.
        setContentView(R.layout.activity_history_today);
        calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1; for example, MONTH 0 becomes month 1.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DATE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        Eyes.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
        Eyes.setStatusBarLightMode(this, ContextCompat.getColor(this, R.color.white));
        sv = (ScrollViewD) findViewById(R.id.sv);
        title_layout = (AutoLinearLayout) findViewById(R.id.title_layout);
        title_layout.setBackgroundColor(getResources().getColor(R.color.white));
        tv_title = (TextView) findViewById(R.id.tv_title);
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        today = (TextView) findViewById(R.id.today);
        // The date text comes from a fresh local Calendar, not from the month and day fields. For
        // example, MONTH 2 and DATE 5 show month 3 and day 5.
        Calendar calendar = Calendar.getInstance();
        today.setText(calendar.get(Calendar.YEAR)+"年"+(calendar.get(Calendar.MONTH) + 1)+"月"+calendar.get(Calendar.DATE)+"日");
        tv_title.setText("历史上的今天都发生了什么");
        tv_title.setTextColor(getResources().getColor(R.color.c333));
        lv = (ListView) findViewById(R.id.dlv);
        adapter = new HistoryTodayadapter(list, this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped row's e_id goes out under the key id, which HistoryTodayInfoActivity
                // reads back with getStringExtra("id").
                startActivity(HistoryTodayInfoActivity.class,
                        new DBundle()
                                .putString("id", list.get(position).e_id)
                                .get());
            }
        });
        // The dialog opened here is hidden in both callbacks of getTodayList, on success and on
        // failure.
        showProgressDialog();
        getTodayList();
    }

    private void getTodayList() {
        OkHttpUtils.get()
                .addHeader("token", SPUtils.getToken(HistoryTodayActivity.this))
                .addHeader("userId", SPUtils.getUserId(HistoryTodayActivity.this))
                .url("https://api.cardapp.example/server/aggregate/getTodayOnHistoryList.aj")
                .tag(this)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideProgressDialog();
                        ToastUtil.makeText(HistoryTodayActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("历史onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("历史=" + response);
                        hideProgressDialog();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            // A reply without a success field throws here; the dialog is already
                            // hidden by then, and the catch only prints the exception.
                            boolean success = jsonObject.getBoolean("success");
                            EBLog.i("是啥=" + success);
                            if (success) {
                                EntityToday enti = JSON.parseObject(response, EntityToday.class);
                                // The list is not cleared first, so each successful reply adds its
                                // entries after whatever is already shown.
                                list.addAll(enti.value);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    }
                });
    }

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
    public void initListeners() {
        // Until this registration, the title bar keeps whatever visibility the layout gives it.
        sv.setScrollViewListener(this);

    }

    @Override
    public void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the status bar back to black, replacing the white bar that initViews set.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.black));
    }
}
