/*
 * Lists the user's coupons of one type, taken from the "type" argument, in a RecyclerView inside a
 * pull-to-refresh layout. A second refresh layout is shown instead when the list is empty, so the
 * empty state can also be pulled to refresh. getOrder posts the user id and coupon type, replaces
 * data with the returned list, switches which layout is visible and passes three counts to the
 * hosting QuanActivity through setNum. Pulling down on either layout resets pageNo to 1 and calls
 * getOrder. Loading more is possible only on the main layout and goes through pullUp.
 */
package com.lanbebex.bazhuazu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.Card_Adapter2;
import com.lanbebex.bazhuazu.bean.home.EntityCoupon;
import com.lanbebex.bazhuazu.ui.activity.QuanActivity;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CardFragment2 extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, Card_Adapter2.onItemClickListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private Card_Adapter2 adapter;
    private BGARefreshLayout mRefreshLayout;
    private BGARefreshLayout mRefreshLayout2;
    private AutoLinearLayout null_layout_card;
    /**
     * Set true by load-more and false by a pull-down refresh before getOrder runs.
     */
    private boolean isloadmore;
    private ArrayList<EntityCoupon.value.orderList> data;
    /**
     * pageNo is the current page and total the page count that pullUp compares it against.
     */
    private int pageNo = 1, total = 1;
    /**
     * Read from the arguments, sent as couponType and passed to the adapter.
     */
    private int type = 1;
    /**
     * The host is cast to QuanActivity, so hosting this fragment anywhere else throws
     * ClassCastException.
     */
    private QuanActivity act;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card2, container, false);
        act = (QuanActivity) getActivity();
        null_layout_card = (AutoLinearLayout) view.findViewById(R.id.null_layout_card);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.rl_modulename_refresh);
        mRefreshLayout2 = (BGARefreshLayout) view.findViewById(R.id.rl_modulename_refresh2);
        // Must run after both refresh layouts are found, since it sets their delegates and
        // headers.
        initRefreshLayout();
        // getArguments must not be null; a missing "type" key yields 0.
        type = getArguments().getInt("type");
        EBLog.i("type=" + type);
        data = new ArrayList<>();
        adapter = new Card_Adapter2(getActivity(), data, type);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_sticky_example);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        getOrder();
        return view;
    }

    @Override
    public void onResume() {
        EBLog.i("onResume");
        super.onResume();
    }

    //上拉加载
    public boolean pullUp() {
        EBLog.i("dddd", "total=" + total + "page=" + pageNo);
        // pageNo is raised first and then compared: with total 3 and pageNo 2 it becomes 3 and
        // returns true; with total 1 and pageNo 1 it becomes 2, fails, and is put back to 1.
        if (total >= ++pageNo) {
            EBLog.i("banana", "true,page=" + pageNo);
            return true;
        } else {
            pageNo--;
            Log.w("banana", "false,page=" + pageNo);
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        isloadmore = false;
        pageNo = 1;
        getOrder();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        isloadmore = true;
        if (pullUp()) {
            //可以加载更多  联网获取更多数据
            getOrder();
        } else {
            ToastUtil.makeText(getActivity(), "没有更多数据了");
        }
        // The loading-more indicator is ended at once, whether or not a request was sent.
        mRefreshLayout.endLoadingMore();
        return false;
    }

    private void getOrder() {

        OkHttpUtils.post().addHeader("token", SPUtils.getToken(getActivity())).addHeader("userId", SPUtils.getUserId(getActivity())).url("https://app.api.example/web.app/coupon/getUserCouponList.aj").tag(this)
                .addParams("userId", SPUtils.getUserId(getActivity())).addParams("couponType", type + "").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.makeText(getActivity(), "连接服务器失败，请稍后再试");
                EBLog.i("未使用列表reeor=====" + e.getMessage());
                // Both layouts end refreshing because either one may have started the request.
                mRefreshLayout.endRefreshing();
                mRefreshLayout2.endRefreshing();
            }

            @Override
            public void onResponse(String response, int id) {
                mRefreshLayout.endRefreshing();
                mRefreshLayout2.endRefreshing();
                EBLog.i("未使用列表==" + SPUtils.getUserId(getActivity()) + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Reading status makes a response without it throw JSONException, so nothing
                    // is updated.
                    boolean success = jsonObject.getBoolean("success");

                    jsonObject.getInt("status");
                    if (success) {
                        EntityCoupon enti = JSON.parseObject(response, EntityCoupon.class);
                        if (isloadmore) {

                        } else {
                            data.clear();
                        }
                        data.clear();
                        // The list is replaced by this response's couponList.
                        data.addAll(enti.value.couponList);
                        // An empty result hides the main layout and shows the second one, which
                        // can still be pulled to refresh.
                        if (data.size() > 0) {
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            mRefreshLayout2.setVisibility(View.GONE);
                        } else {
                            mRefreshLayout.setVisibility(View.GONE);
                            mRefreshLayout2.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        // The counts from every successful response go to the host activity.
                        act.setNum(enti.value.canUseCount, enti.value.usedCount, enti.value.invalidCount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void itemClick(int position) {
        EBLog.i("你选择了:" + position);
    }

    private void initRefreshLayout() {
        mRefreshLayout.setDelegate(this);
        // The empty-state layout refreshes the same way as the main one but refuses load-more by
        // returning false.
        mRefreshLayout2.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                isloadmore = false;
                pageNo = 1;
                getOrder();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                return false;
            }
        });
        // 设置下拉刷新和上啦加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        // Each layout gets its own holder instance.
        BGARefreshViewHolder refreshViewHolder2 = new BGANormalRefreshViewHolder(getActivity(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mRefreshLayout2.setRefreshViewHolder(refreshViewHolder2);
    }

}
