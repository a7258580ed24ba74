/*
 * Loads the order list for the stored user id, twenty rows per page, into a RecyclerView inside a
 * BGARefreshLayout, with a floating header that follows the top row. initViews wires up the list,
 * the adapter and the scroll listener, then calls getOrder for page 1. Pull-to-refresh resets
 * pageNo to 1 and reloads, while load-more moves pageNo forward through pullUp before calling
 * getOrder. The fields pageNo, total and isloadmore carry state between these calls and the
 * network callback, which either replaces data or appends to it. A tapped row opens a detail
 * screen chosen by its business type, and a child that returns result code 3 restarts the refresh.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.lanbebex.bazhuazu.adapter.OrderAdapter;
import com.lanbebex.bazhuazu.bean.home.EntityOrder;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.util.Constant;
import com.lanbebex.bazhuazu.util.DBundle;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own refresh delegate and as the adapter's row-click listener, so both kinds of
 * callback work on the same data list and paging fields.
 */
public class MyOrderActivity extends BaseActivity
        implements BGARefreshLayout.BGARefreshLayoutDelegate, OrderAdapter.onItemClickListener {
    private TextView tv_title;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private TextView tvStickyHeaderView;
    private OrderAdapter adapter;
    /**
     * Handed to OrderAdapter in initViews. getOrder clears it on refresh and appends to it on
     * load-more, then notifies the adapter.
     */
    private ArrayList<EntityOrder.value.orderList> data;
    /**
     * Sent as the queryTime parameter. Refresh resets it to empty, and no code in this class gives
     * it any other value.
     */
    private String queryTime = "";
    /**
     * The 1-based page that the next request asks for. pullUp increments it before a load-more,
     * and it is rolled back when no further page exists or when the request fails.
     */
    private int pageNo = 1;
    private Intent intent;
    private BGARefreshLayout mRefreshLayout;
    /**
     * Decides whether a successful response appends to the list (true) or replaces it (false). The
     * refresh and load-more callbacks set it just before they call getOrder.
     */
    private boolean isloadmore;
    /**
     * Page count derived from the server's totalCount. It starts at 1, so a load-more attempted
     * before any response arrives is refused, because pullUp compares 1 with 2.
     */
    private int total =1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        setContentView(R.layout.activity_order);
        // Marks in the application that the order list is open and adds this activity to the
        // application's list. onDestroy later calls EBApplication.deleteNeedActivity.
        EBApplication.isorderList = true;
        EBApplication.needDelActivitys.add(MyOrderActivity.this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onError(String errorMsg, String code) {

    }

    /**
     * Routes by orderBusinessType. Code 10100003 opens ResBespeakOrderActivity with Constant.isBuy
     * false. Codes 10100002 and 10100004 open ResBuyOrderActivity with isBuy true, and 10100004
     * also passes iscard=1. Codes 20100001 and 20100002 open CardRechargeOrderActivity and leave
     * isBuy unchanged. Any other code does nothing. Each branch passes orderType, orderMainStatus
     * and orderId with request code 0, so onActivityResult sees the child's result.
     */
    @Override
    public void itemClick(int position) {
        EBLog.i("你选择了:"+position+"id="+data.get(position).orderId+"data="+data.toString());
        if(data.get(position).orderBusinessType==10100003){//预定订单
        Constant.isBuy = false;
            openActivityForResult(
                    ResBespeakOrderActivity.class,
                    0,
                    new DBundle()
                            .putInt("orderType", data.get(position).orderType)
                            .putInt("status", data.get(position).orderMainStatus)
                            .putString("orderId", data.get(position).orderId)
                            .get());
        }else if(data.get(position).orderBusinessType==10100002){//现吃订单
            Constant.isBuy = true;
            openActivityForResult(
                    ResBuyOrderActivity.class,
                    0,
                    new DBundle()
                            .putInt("orderType", data.get(position).orderType)
                            .putInt("status", data.get(position).orderMainStatus)
                            .putString("orderId", data.get(position).orderId)
                            .get());
        }else if(data.get(position).orderBusinessType==10100004){
            Constant.isBuy = true;
            openActivityForResult(
                    ResBuyOrderActivity.class,
                    0,
                    new DBundle().
                            putInt("iscard",1).
                            putInt("orderType",  data.get( position).orderType).
                            putInt("status",data.get(position).orderMainStatus).
                            putString("orderId",data.get(position).orderId).
                            get());
        }else if(data.get(position).orderBusinessType==20100001 || data.get(position).orderBusinessType==20100002){
            openActivityForResult(CardRechargeOrderActivity.class,0,
                    new DBundle()
                            .putInt("orderType", data.get(position).orderType)
                            .putInt("status", data.get(position).orderMainStatus)
                            .putString("orderId", data.get(position).orderId)
                            .get());
        }
    }

    /**
     * Sets up the refresh layout first and the list second, and calls getOrder last, because the
     * response callback uses mRefreshLayout, data and adapter and all of them must already exist.
     */
    @Override
    public void initViews() {
        initRefreshLayout();
        data = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        String month = (c.get(Calendar.MONTH) + 1) + "";
        if(month.length()==1){
            month = "0"+month;
        }
        EBLog.i("当前月份="+month);

        adapter = new OrderAdapter(MyOrderActivity.this, data);
        tvStickyHeaderView = (TextView) findViewById(R.id.tv_sticky_header_view);
        recyclerView = (RecyclerView) findViewById(R.id.rv_sticky_example);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //用顶部的子项内容更新悬浮标题
                View stickyInfoView = recyclerView.findChildViewUnder(tvStickyHeaderView.getMeasuredWidth() / 2, 5);
                // Rows expose their header text through contentDescription. When the row under the
                // header has none, the header keeps its current text.
                if (stickyInfoView != null && stickyInfoView.getContentDescription() != null) {
                    tvStickyHeaderView.setText(String.valueOf(stickyInfoView.getContentDescription()));
                }

                // This probes just below the header. An item tagged HAS_STICKY_VIEW that reaches
                // into the header pushes it up. For example, top 30 with a header height of 48
                // gives dealtY = -18. The tag must be an Integer, or the cast throws.
                View transInfoView = recyclerView.findChildViewUnder(tvStickyHeaderView.getMeasuredWidth() / 2,  tvStickyHeaderView.getMeasuredHeight() + 1);
                if (transInfoView != null && transInfoView.getTag() != null) {

                    int transViewStatus = (int) transInfoView.getTag();
                    int dealtY = transInfoView.getTop() - tvStickyHeaderView.getMeasuredHeight();
                    if (transViewStatus == OrderAdapter.HAS_STICKY_VIEW) {
                        // Once the tagged row's top reaches 0 or goes above it, the offset resets
                        // to 0 instead of applying dealtY.
                        if (transInfoView.getTop() > 0) {
                            tvStickyHeaderView.setTranslationY(dealtY);
                        } else {
                            tvStickyHeaderView.setTranslationY(0);
                        }
                    } else if (transViewStatus == OrderAdapter.NONE_STICKY_VIEW) {
                        tvStickyHeaderView.setTranslationY(0);
                    }

                }
            }
        });

        tv_title = (TextView) getViewById(R.id.tv_title);
        tv_title.setText("我的订单");

        LinearLayout back = (LinearLayout)findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        intent = getIntent();
        getOrder();
    }

    private void initRefreshLayout() {

        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_modulename_refresh);
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    /**
     * Pull-down refresh: goes back to page 1 with an empty queryTime and marks the coming response
     * as a replacement for the whole list.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        isloadmore = false;
        queryTime = "";
        pageNo = 1;
        getOrder();
    }

    /**
     * Load-more: pullUp either reserves the next page or refuses it. The loading-more state is
     * ended right away rather than when the response arrives, and false is returned to the layout.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        isloadmore = true;
        if (pullUp()) {
            getOrder();
        } else {
            ToastUtil.makeText(this,"没有更多数据了");
        }
        mRefreshLayout.endLoadingMore();
        return false;

    }

    /**
     * Pre-increments pageNo and keeps the new value only while it does not exceed total. Otherwise
     * it undoes the increment. Example: with total 3 and pageNo 3, the increment gives 4, 3 >= 4
     * is false, pageNo returns to 3 and false is returned. With pageNo 2, pageNo becomes 3 and
     * true is returned.
     */
    public boolean pullUp() {
        EBLog.i("dddd","total="+total+"page="+pageNo);
        boolean isPull ;// 是否可请求下页数据的标记
        if (total >= ++pageNo) {
            isPull = true;
            EBLog.i("banana", "true,page="+pageNo);
        } else {
            isPull = false;
            pageNo--;
            Log.w("banana", "false,page="+pageNo);
        }
        return isPull;}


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

    }

    @Override
    public void initData() {

    }

    /**
     * Only resultCode 3 matters here, whatever the requestCode. It asks the refresh layout to
     * start refreshing so the list reflects the changed order. Other result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode ==3){
            EBLog.i("订单状态更改需要刷新");
            mRefreshLayout.beginRefreshing();
        }
    }

    /**
     * Posts one page request with token and userId headers, pageRows fixed at 20, the current
     * pageNo and queryTime, and orderType 0. The call is tagged with this activity so onDestroy
     * can cancel it. Both callbacks hide the progress dialog and end refreshing.
     */
    private void getOrder() {
        showProgressDialog();
        EBLog.i("我的订单userid="+SPUtils.getUserId(MyOrderActivity.this)+"查询页数pageNo="+pageNo);
        EBLog.i("url=https://app.api.example/web.app/");
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(MyOrderActivity.this))//获取token和userId
                .addHeader("userId", SPUtils.getUserId(MyOrderActivity.this))
                .url("https://app.api.example/web.app/order/queryUserOrderListByPageCond.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(MyOrderActivity.this))
                .addParams("pageRows", "20")
                .addParams("pageNo", pageNo + "")
                .addParams("queryTime", queryTime)
                .addParams("orderType", "0")
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(MyOrderActivity.this,"连接服务器失败，请稍后再试");
                        EBLog.i("我的订单列表reeor=====" + e.getMessage());
                        mRefreshLayout.endRefreshing();
                        hideProgressDialog();
                        // A failed load-more gives back the page pullUp took, so it is asked again.
                        if (isloadmore) pageNo--;
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideProgressDialog();
                        mRefreshLayout.endRefreshing();
                        EBLog.i("我的订单列表=="+SPUtils.getUserId(MyOrderActivity.this)+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            // isError receives the status and message before success is checked,
                            // so it runs for failed responses too. If the success, status or
                            // message key is missing, a JSONException is thrown and the list
                            // update is skipped.
                            int status = jsonObject.getInt("status");
                            isError(status, jsonObject.getString("message"));
                            if (success) {
                                EntityOrder enti = JSON.parseObject(response, EntityOrder.class);
                                // Rounds totalCount up to whole pages of 20, matching pageRows. A
                                // count of 41 gives 41/20+1 = 3, 40 gives 2, and 0 gives 0, so
                                // every load-more after an empty result is refused.
                                total = enti.value.totalCount%20==0 ? enti.value.totalCount/20:enti.value.totalCount/20+1;
                                // Only a refresh or the first load clears the list. Load-more adds
                                // the new page after the rows already shown.
                                if (!isloadmore) {
                                    data.clear();
                                }
                                data.addAll(enti.value.orderList);
                                // null_layout is made visible only when the combined list has no
                                // rows, and hidden otherwise.
                                if(data.size()>0){
                                    findViewById(R.id.null_layout).setVisibility(View.GONE);
                                }else{
                                    findViewById(R.id.null_layout).setVisibility(View.VISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so getOrder's callbacks do not run
        // against a destroyed screen. Then deleteNeedActivity runs on the application list this
        // activity joined in onCreate.
        OkHttpUtils.getInstance().cancelTag(this);
        EBApplication.deleteNeedActivity();
    }
}
