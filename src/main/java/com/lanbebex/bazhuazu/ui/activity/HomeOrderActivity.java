/*
 * Shows the signed-in user's meal order list. initViews sets up a pull-to-refresh layout and a
 * RecyclerView whose adapter shares the data list, then calls getFood, which posts one request
 * and, on success, replaces the list contents and puts the count in the title. Pull-down refresh,
 * a result code of 3 from a started activity, and each resume after the first all call getFood
 * again; load-more only moves pageNo through pullUp. A response status of 999 opens LoginActivity,
 * guarded by the shared EBApplication.isopenlogin flag that LoginActivity clears when it is
 * destroyed.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.HomeOrderAdapter;
import com.lanbebex.bazhuazu.bean.home.EntityHomeOrder;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.ui.custom.stutasbar.Eyes;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the refresh layout's delegate and as the adapter's click listener, so both list gestures
 * and row taps arrive in this activity.
 */
public class HomeOrderActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, HomeOrderAdapter.onItemClickListener {
    private RecyclerView recyclerView;
    /**
     * The adapter receives this same list object when it is created; getFood clears and refills it
     * rather than replacing it, so the adapter keeps seeing the current rows.
     */
    private ArrayList<EntityHomeOrder.val.order> data;
    private HomeOrderAdapter adapter;
    private String queryTime = "";
    /**
     * pullUp compares pageNo against total; with both at their starting value of 1, it reports
     * that there is no next page.
     */
    private int pageNo = 1;
    private int total = 1;
    private LinearLayoutManager layoutManager;
    private BGARefreshLayout mRefreshLayout;
    private boolean isloadmore;
    private TextView tv_title;
    private Intent intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the title bar and the sticky header found
        // below already exist when the base class's creation runs.
        setContentView(R.layout.activity_order);
        findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.white));
        // The layout's sticky month header is MyOrderActivity's; this list has no months.
        findViewById(R.id.tv_sticky_header_view).setVisibility(View.GONE);
        super.onCreate(savedInstanceState);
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
    public void itemClick(int position) {
        EBLog.i("你选择了:" + position);
        Intent in = new Intent(this, ResBespeakOrderActivity.class);
        // The order id is read from the shared data list, so position has to index the list as
        // getFood last filled it.
        in.putExtra("orderId", data.get(position).orderId);
        in.putExtra("status", 5000);
        startActivity(in);
    }


    @Override
    public void initViews() {
        Eyes.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
        Eyes.setStatusBarLightMode(this, ContextCompat.getColor(this, R.color.white));

        // The refresh layout is looked up before the first getFood call below, because both of
        // that request's callbacks call endRefreshing on it.
        initRefreshLayout();


        // The list is created before the adapter so the adapter is built around this instance.
        data = new ArrayList<>();
        adapter = new HomeOrderAdapter(this, data);
        recyclerView = (RecyclerView) findViewById(R.id.rv_sticky_example);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setListener(this);

        recyclerView.setAdapter(adapter);

        tv_title = ((TextView) getViewById(R.id.tv_title));
        tv_title.setTextColor(getResources().getColor(R.color.c333));
        tv_title.setText("我的订餐");
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        intent = getIntent();
        // Loads the list once on creation, which is why onResume skips its first call.
        getFood();
    }


    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

    }

    private void initRefreshLayout() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_modulename_refresh);
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, false);
        // 设置下拉刷新和上拉加载更多的风格
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Resets paging to the first page before reloading; the request sends only the user id, so
        // every reload sends the same request and replaces the list.
        isloadmore = false;
        queryTime = "";
        pageNo = 1;
        getFood();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        isloadmore = true;
        // endLoadingMore is called at once in both branches, because getFood's callbacks only end
        // the pull-down refresh state.
        if (pullUp()) {
            getFood();
        } else {
            ToastUtil.makeText(this, "没有更多数据了");
        }
        mRefreshLayout.endLoadingMore();
        return false;
    }

    /***
     * 上拉
     * 更新一页的数据，并将更新的页面进行设置保存
     *
     * @return 是否分页
     */
    public boolean pullUp() {
        EBLog.i("dddd", "total=" + total + "page=" + pageNo);
        // The increment happens inside the comparison. With total 3 and pageNo 2, pageNo becomes 3
        // and 3 >= 3 returns true. With total 1 and pageNo 1, pageNo becomes 2, the check fails,
        // and the else branch puts it back to 1.
        if (total >= ++pageNo) {
            EBLog.i("banana", "true,page=" + pageNo);
            return true;
        } else {
            // 这里已经是最后一页了，页码退回
            pageNo--;
            Log.w("banana", "false,page=" + pageNo);
            return false;

        }
    }

    public void getFood() {
        // The dialog opened here is closed in both onError and onResponse.
        showProgressDialog();
        // The request is tagged with this activity so onDestroy can cancel it. The token and user
        // id go in the headers, and the user id is also sent as a form field read directly through
        // SPUtils.getParam.
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.service.example/web.app/order/queryUserBookOrderNoWriteoffList.aj")
                .tag(this)
                .addParams("userId", ((String) SPUtils.getParam(this, "userId", "")))
                .build()
                .execute(
                        new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtil.makeText(HomeOrderActivity.this, "连接服务器失败，请稍后再试");
                                EBLog.i("首页订单列表onError=" + e.getMessage());
                                // Ending the refresh here as well keeps the pull-down spinner from
                                // staying on after a failed request.
                                mRefreshLayout.endRefreshing();
                                hideProgressDialog();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                hideProgressDialog();
                                mRefreshLayout.endRefreshing();
                                EBLog.i("首页订单列表=" + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String message = null;
                                    boolean success = jsonObject.getBoolean("success");
                                    int status = jsonObject.getInt("status");
                                    EBLog.i("status=" + status + (status == 999));
                                    // Status 999 is checked before success is looked at. The
                                    // server message, or a fallback text when it is empty, is
                                    // shown as a toast and the login screen is opened.
                                    if (status == 999) {
                                        message = jsonObject.getString("message");
                                        EBLog.i("alr111=");
                                        EBLog.i("message=" + message);
                                        if (message.length() <= 0) {
                                            message = "用户失效请重新登陆";
                                        }
                                        ToastUtil.makeText(getApplicationContext(), message);
                                        EBLog.i("启动登录=homef");
                                        // The flag stops a second LoginActivity from starting
                                        // while one is already open; LoginActivity.onDestroy sets
                                        // it back to false.
                                        if (!EBApplication.isopenlogin) {

                                            startActivity(new Intent(HomeOrderActivity.this, LoginActivity.class));
                                        }
                                        EBApplication.isopenlogin = true;
                                    } else if (status == 998) {

                                    } else {
                                        // Any status other than 999 or 998 clears the login flag,
                                        // so a later 999 can open LoginActivity again.
                                        EBApplication.isopenlogin = false;
                                        if (success) {
                                            EntityHomeOrder enti = JSON.parseObject(response, EntityHomeOrder.class);
                                            if (enti.message.length() > 0) {
                                                ToastUtil.makeText(HomeOrderActivity.this, enti.message);
                                            }
                                            // Clearing and then using addAll keeps the adapter's
                                            // list reference. For example, three orders give the
                                            // title 我的订餐 (3) and three rows.
                                            data.clear();
                                            tv_title.setText("我的订餐 (" + enti.value.orderList.size() + ")");
                                            data.addAll(enti.value.orderList);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // beginRefreshing shows the spinner and goes through onBGARefreshLayoutBeginRefreshing, so
        // paging is reset and the list is reloaded.
        if (resultCode == 3) {
            EBLog.i("从餐卡来需要刷新");
            mRefreshLayout.beginRefreshing();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request getFood tagged with this activity that is still outstanding.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /**
     * The first resume is skipped because initViews already requests the list; every later resume,
     * such as returning from ResBespeakOrderActivity, reloads it.
     */
    private boolean isFirst = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirst) {
            EBLog.i("走onResume");
            getFood();
        }
        isFirst = false;
    }
}
