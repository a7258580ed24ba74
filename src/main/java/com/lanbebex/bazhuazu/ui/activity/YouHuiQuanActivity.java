/*
 * Shows the coupons the user can apply to a purchase and returns the chosen one to the activity
 * that started it. onCreate builds the views and calls getMessage. getMessage posts the user id,
 * the token and the "price" extra to the coupon endpoint. Its asynchronous callback fills
 * youhuiquanBean and installs a new adapter on the RecyclerView. Pull-to-refresh reruns the same
 * request, and tapping a row reads that coupon back out of youhuiquanBean, puts it into the result
 * intent and finishes.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.YouhuiquanAdapter;
import com.lanbebex.bazhuazu.bean.home.YouhuiquanBean;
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

public class YouHuiQuanActivity extends Activity implements BGARefreshLayout.BGARefreshLayoutDelegate, YouhuiquanAdapter.onItemClickListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
private BGARefreshLayout mRefreshLayout;
    private YouhuiquanAdapter youhuiquanAdapter;
    /**
     * Latest parsed response; itemClick indexes into its coupon list, so it must stay the same
     * object the current adapter was built from.
     */
    private YouhuiquanBean youhuiquanBean;
    /**
     * qsimage and qstext together form the empty-state placeholder, shown only when the coupon
     * list is empty.
     */
    private ImageView qsimage;
    private TextView qstext;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yhq);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c333));

        mRefreshLayout=findViewById(R.id.rl_modulename_refresh);
        initRefreshLayout();
        ((TextView)findViewById(R.id.tv_title)).setText("优惠券");
        qsimage = findViewById(R.id.qsimage);
        qstext = findViewById(R.id.qstext);
        findViewById(R.id.ll_back).setVisibility(View.GONE);
        getMessage();
        recyclerView = findViewById(R.id.rv_sticky_example);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void getMessage() {
        String http = "https://app.api.example/web.app/coupon/getUserCanUseCouponListForB2C.aj";
        // The token and user id go out as headers, and the user id also goes as a form parameter,
        // together with the price the caller passed under "price"; the tag ties the request to
        // this activity.
        OkHttpUtils.post()
                // 添加头
                .addHeader("token", SPUtils.getToken(YouHuiQuanActivity.this))
                .addHeader("userId", SPUtils.getUserId(YouHuiQuanActivity.this))
                .url(http)
                .tag(YouHuiQuanActivity.this)
                .addParams("userId", SPUtils.getUserId(YouHuiQuanActivity.this))
                .addParams("price", getIntent().getStringExtra("price"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        ToastUtil.makeText(YouHuiQuanActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("未使用列表reeor=====" + e.getMessage());
                        // The refresh indicator is ended on failure too, so a failed refresh does
                        // not leave it spinning.
                        mRefreshLayout.endRefreshing();
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        mRefreshLayout.endRefreshing();
                        EBLog.i("未使用列表==" + SPUtils.getUserId(YouHuiQuanActivity.this) + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The value is not kept; a missing or non-boolean "success" key throws
                            // JSONException here and skips the rest of the handling.
                            jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            // Only status 0 updates the list; any other status leaves the current
                            // list and placeholder as they were.
                            if (status == 0) {
                                youhuiquanBean = new Gson().fromJson(response, YouhuiquanBean.class);
                                if (youhuiquanBean.getValue().getCouponList().size() > 0) {
                                    qsimage.setVisibility(View.GONE);
                                    qstext.setVisibility(View.GONE);
                                }else {
                                    qsimage.setVisibility(View.VISIBLE);
                                    qstext.setVisibility(View.VISIBLE);
                                }
                                // A new adapter is built for every successful reply rather than
                                // updating the old one, and this activity is registered as its
                                // click listener.
                                youhuiquanAdapter = new YouhuiquanAdapter(YouHuiQuanActivity.this, youhuiquanBean);
                                youhuiquanAdapter.setListener(YouHuiQuanActivity.this);
                                recyclerView.setAdapter(youhuiquanAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        getMessage();
        // getMessage only queues the request, so the indicator is ended here at once; the callback
        // ends it again when the reply arrives.
        mRefreshLayout.endRefreshing();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false means no load-more request is started; the coupon request carries no
        // paging.
        return false;
    }
    private void initRefreshLayout() {
        mRefreshLayout.setDelegate(this);

        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);

        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
    }
    @Override
    public void itemClick(int position) {
        Intent intent = new Intent();
        // Both values are turned into strings by concatenation with "" and returned as extras
        // "pri" and "yhqid"; position comes from the adapter built on the same youhuiquanBean.
        intent.putExtra("pri", youhuiquanBean.getValue().getCouponList().get(position).getCouponPrice() + "");
        intent.putExtra("yhqid", youhuiquanBean.getValue().getCouponList().get(position).getCouponId() + "");
// 设置结果，并进行传送
        this.setResult(0, intent);
        // Finishing hands the intent, with result code 0, to the activity that started this one.
        finish();
    }
}
