/*
 * Fetches one history entry by the id extra and shows its title, content and up to two pictures.
 * initViews finds the views and starts getTodayInfo. The reply fills both the title bar and the
 * body from the first element of value, and picNo decides how many image views become visible.
 * onScrollChanged reveals the title bar past a fixed scroll offset, and onDestroy cancels the
 * tagged request and resets the status bar colour.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityTodayInfo;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.ui.custom.ScrollViewD;
import com.lanbebex.bazhuazu.ui.custom.stutasbar.Eyes;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.jaeger.library.StatusBarUtil;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryTodayInfoActivity extends BaseActivity implements ScrollViewD.ScrollViewListener {
    private TextView tv_title;
    private ScrollViewD sv;
    private AutoLinearLayout title_layout;
    private TextView date;
    private TextView title;
    private TextView content;
    private ImageView img1;
    private ImageView img2;
    @Override
    public void onScrollChanged(ScrollViewD scrollView, int x, int y, int oldx, int oldy) {
        // Same rule as the list screen: at y of 177 or more the bar is VISIBLE, and below that it
        // is GONE.
        if (y >= 177) {
            title_layout.setVisibility(View.VISIBLE);
        } else {
            title_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, so the views exist when the base onCreate runs.
        setContentView(R.layout.activity_history_today_info);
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
        date = (TextView) findViewById(R.id.date);
        title = (TextView) findViewById(R.id.title);
        content = (TextView) findViewById(R.id.content);
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        tv_title.setTextColor(getResources().getColor(R.color.c333));
        getTodayInfo();

    }

    private void getTodayInfo() {
        // Unlike the list screen, token and userId travel as query parameters rather than headers.
        // historyId is taken from the id extra that HistoryTodayActivity puts on the intent.
        OkHttpUtils.get()
                .url("https://api.cardapp.example/server/aggregate/getTodayOnHistoryDetail.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("token", SPUtils.getToken(this))
                .addParams("historyId", getIntent().getStringExtra("id"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(HistoryTodayInfoActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("笑话onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("笑话=" + response);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            // The status value is discarded; reading it only requires the field to
                            // exist. A reply without it throws before any view is touched, and the
                            // catch just prints.
                            jsonObject.getInt("status");
                            if (success) {
                                EntityTodayInfo enti = JSON.parseObject(response, EntityTodayInfo.class);
                                // Only the first element of value is used, and its title goes both
                                // into the title bar and into the body heading.
                                tv_title.setText(enti.value.get(0).title);
                                title.setText(enti.value.get(0).title);
                                content.setText(enti.value.get(0).content);
                                // picNo arrives as a string and is parsed as an int. With 1, img1
                                // is shown with the first URL. With 2, both images are shown with
                                // the first two URLs. Any other number changes no visibility. Each
                                // image falls back to the defalut drawable when loading fails.
                                if(Integer.parseInt(enti.value.get(0).picNo) ==1){
                                    EBLog.i("url="+enti.value.get(0).picUrl.get(0).url);
                                    img1.setVisibility(View.VISIBLE);
                                    Glide.with(HistoryTodayInfoActivity.this).load(enti.value.get(0).picUrl.get(0).url).error(R.drawable.defalut).into(img1);
                                }else  if(Integer.parseInt(enti.value.get(0).picNo) ==2){
                                    img1.setVisibility(View.VISIBLE);
                                    img2.setVisibility(View.VISIBLE);
                                    Glide.with(HistoryTodayInfoActivity.this).load(enti.value.get(0).picUrl.get(0).url).error(R.drawable.defalut).into(img1);
                                    Glide.with(HistoryTodayInfoActivity.this).load(enti.value.get(0).picUrl.get(1).url).error(R.drawable.defalut).into(img2);
                                }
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
        // Registers this activity for scroll callbacks; before this, the title bar keeps its
        // layout visibility.
        sv.setScrollViewListener(this);

    }

    @Override
    public void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the detail request, so its reply does not reach this gone screen.
        OkHttpUtils.getInstance().cancelTag(this);
        // Puts the status bar back to black after the white bar set in initViews.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.black));
    }
}
