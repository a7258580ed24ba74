/*
 * Shows the user's lottery orders as a pull-to-refresh list. getOrder posts the token and userId
 * to the lottery order endpoint, always for page 1 with 100 rows. The callback replaces the shared
 * data list, hides the refresh layout when the list is empty and notifies the adapter. After the
 * first load in onCreateView, only a pull-down reloads, and load-more starts no request. Tapping a
 * row follows the same business-type routing as the general order list.
 */
package com.lanbebex.bazhuazu.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.Order2Adapter;
import com.lanbebex.bazhuazu.bean.home.OrderListBean_;
import com.lanbebex.bazhuazu.ui.activity.CardRechargeOrderActivity;
import com.lanbebex.bazhuazu.ui.activity.OrderDetailActivity;
import com.lanbebex.bazhuazu.ui.activity.ResBespeakOrderActivity;
import com.lanbebex.bazhuazu.ui.activity.ResBuyOrderActivity;
import com.lanbebex.bazhuazu.ui.activity.WebVIewActivity;
import com.lanbebex.bazhuazu.util.Constant;
import com.lanbebex.bazhuazu.util.DBundle;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.google.gson.Gson;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 彩票订单列表的 fragment
 */
public class OrderFragment_caipiao extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, Order2Adapter.onItemClickListener {


    private Order2Adapter adapter;
    private LinearLayoutManager layoutManager;
    private BGARefreshLayout mRefreshLayout;
    private int pageNo = 1;
    /**
     * Never set to true in this class, so every response replaces data.
     */
    private boolean isloadmore;
    private int total = 1;
    private int type = 1;
    private TextView tv;
    private AutoLinearLayout null_layout_card;
    private RecyclerView recyclerView;
    /**
     * Passed to the adapter at construction; the callback clears and refills this same list before
     * notifying the adapter.
     */
    private ArrayList<OrderListBean_.ValueBean.OrderListBean> data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the general order layout, but only its first refresh layout is looked up here.
        View view = inflater.inflate(R.layout.fragment_card2, container, false);

        tv = (TextView) view.findViewById(R.id.tv);
        tv.setText("您还没有相关订单");
        null_layout_card = (AutoLinearLayout) view.findViewById(R.id.null_layout_card);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.rl_modulename_refresh);

        // Needs mRefreshLayout assigned first, because it sets the delegate and view holder on it.
        initRefreshLayout();
        EBLog.i("type=" + type);
        data = new ArrayList<>();

        adapter = new Order2Adapter(getActivity(), data);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_sticky_example);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // The only automatic load, since no onStart reload exists here; after this the list
        // changes only on pull-down.
        getOrder();
        return view;
    }

    @Override
    public void onResume() {
        EBLog.i("onResume");
        super.onResume();


    }

    public boolean pullUp() {
        EBLog.i("dddd", "total=" + total + "page=" + pageNo);
        if (total >= ++pageNo) {
            EBLog.i("banana", "true,page="+pageNo);
            return true;
        } else
            pageNo--;
        Log.w("banana", "false,page="+pageNo);
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this fragment, which is the tag getOrder uses.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Leaves pageNo alone; getOrder does not send it.
        isloadmore = false;
        getOrder();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Load-more starts no request and leaves the list as it is.
        return false;
    }


    /**
     * Sends one asynchronous request; the callback reads isloadmore when the response arrives.
     */
    private void getOrder() {
        // Uses the same headers as the general list but no orderType. pageNo is sent as the
        // literal 1, with pageRows 100, so at most the first 100 orders appear.
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(getActivity()))
                .addHeader("userId", SPUtils.getUserId(getActivity()))
                .url("https://app.api.orderhub.example/web.app/lotteryorder/queryLotteryOrderList.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(getActivity()))
                .addParams("pageRows", "100")
                .addParams("pageNo", 1 + "")
                .addParams("queryTime", "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(getActivity(), "连接服务器失败，请稍后再试");
                        EBLog.i("未使用列表reeor=====" + e.getMessage());
                        // Only this one layout has an indicator to stop; data is left as it was.
                        mRefreshLayout.endRefreshing();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The indicator stops before parsing, so it ends even when the JSON is
                        // malformed.
                        mRefreshLayout.endRefreshing();
                        EBLog.i("未使用列表==" + SPUtils.getUserId(getActivity()) + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing success or status key throws JSONException, which is
                            // caught below with a toast, and the list stays as it was.
                            boolean success = jsonObject.getBoolean("success");
                            jsonObject.getInt("status");

                            if (success) {
                                OrderListBean_ orderListBean_ = new Gson().fromJson(response, OrderListBean_.class);
                                // Because isloadmore is always false here, data holds only the
                                // newest response's rows.
                                if (!isloadmore) {
                                    data.clear();
                                }
                                data.addAll(orderListBean_.getValue().getOrderList());

                                // With no rows, the refresh layout itself is hidden, since this
                                // fragment has no separate empty-state layout to switch to.
                                if(data.size()>0){
                                    mRefreshLayout.setVisibility(View.VISIBLE);
                                }else {
                                    mRefreshLayout.setVisibility(View.GONE);
                                }
                                adapter.notifyDataSetChanged();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed or incomplete JSON gets the same toast as a network
                            // failure.
                            ToastUtil.makeText(getActivity(), "连接服务器失败，请稍后再试");
                        }

                    }
                });
    }

    @Override
    public void itemClick(int position) {
        EBLog.i("你选择了:" + position + "id=" + data.get(position).getOrderId() + "data=" + data.toString());
        if (data.get(position).getOrderBusinessType() == 10100003) {//预约
            // Sets the static Constant.isBuy: false here and true in both ResBuyOrderActivity
            // branches. The recharge branch leaves it unchanged.
            Constant.isBuy = false;
            openActivityForResult(ResBespeakOrderActivity.class, 0,
                    new DBundle().putInt("orderType", data.get(position).getOrderType())
                            .putInt("status", data.get(position).getOrderMainStatus())//主订单状态
                            .putString("orderId", data.get(position).getOrderId()).get());
        } else if (data.get(position).getOrderBusinessType() == 10100002) {//优惠买单
            Constant.isBuy = true;
            openActivityForResult(ResBuyOrderActivity.class, 0,
                    new DBundle().putInt("orderType", data.get(position).getOrderType())
                            .putInt("status", data.get(position).getOrderMainStatus())//主订单状态
                            .putString("orderId", data.get(position).getOrderId()).get());
        } else if (data.get(position).getOrderBusinessType() == 10100004) {
            // Opens the same activity as the branch above, with an extra iscard value of 1.
            Constant.isBuy = true;
            openActivityForResult(ResBuyOrderActivity.class, 0,
                    new DBundle().putInt("iscard", 1).putInt("orderType", data.get(position).getOrderType())
                            .putInt("status", data.get(position).getOrderMainStatus())//主订单状态
                            .putString("orderId", data.get(position).getOrderId()).get());
        } else if (data.get(position).getOrderBusinessType() == 20100001 ||
                data.get(position).getOrderBusinessType() == 20100002) {//充值

            openActivityForResult(CardRechargeOrderActivity.class, 0,
                    new DBundle().putInt("orderType", data.get(position).getOrderType())
                            .putInt("status", data.get(position).getOrderMainStatus())//主订单状态
                            .putString("orderId", data.get(position).getOrderId()).get());
        } else if (data.get(position).getOrderBusinessType() == 10200001) {
            // These two business types use a plain startActivity with only the orderId extra, so
            // no result returns here.
            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
            intent.putExtra("orderId", data.get(position).getOrderId() + "");
            startActivity(intent);
        } else if (data.get(position).getOrderBusinessType() == 10201001) {
            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
            intent.putExtra("orderId", data.get(position).getOrderId() + "");
            startActivity(intent);

        } else if (data.get(position).getModelType() == 100) {
            // Opens a web page titled with the order-detail string; its URL carries the orderId
            // and the stored userId as query values.
            Intent intent = new Intent(getActivity(), WebVIewActivity.class);
            intent.putExtra("title", "订单详情");
            intent.putExtra("url", "https://app.api.pointshop.example/shopList/#/caiPiao?orderId=" + data.get(position).getOrderId() + "&userId=" + SPUtils.getUserId(getActivity()));
            startActivity(intent);
        }
    }

    /**
     * 打开一个新的activity
     *
     * @param openClass
     * @param requestCode
     * @param bundle
     */
    public void openActivityForResult(Class<?> openClass, int requestCode, Bundle bundle) {
        Intent intent = new Intent(getActivity(), openClass);
        // A null bundle launches the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult; every caller here passes request code 0.
        startActivityForResult(intent, requestCode);
    }

    private void initRefreshLayout() {
        // A single layout with a single view holder; this fragment is its own refresh delegate.
        mRefreshLayout.setDelegate(this);

        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }


}
