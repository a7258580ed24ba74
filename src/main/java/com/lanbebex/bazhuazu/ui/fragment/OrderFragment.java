/*
 * Shows the signed-in user's orders as a pull-to-refresh list, filtered by a type passed in the
 * fragment arguments. getOrder posts the token, userId, page number and order type to the order
 * endpoint. Its callback then replaces or appends to the shared data list depending on isloadmore,
 * recomputes the page count in total, and swaps between the list layout and an empty-state layout.
 * Refresh gestures from either layout, and onStart, reset to page one before calling getOrder,
 * while load-more first advances pageNo through pullUp. Tapping a row opens a detail screen chosen
 * by the order's business type.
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
import com.lanbebex.bazhuazu.ui.activity.MyOrder2Activity;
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
 * Serves as the refresh delegate for the list layout and as the adapter's click listener; the
 * empty-state layout gets its own delegate in initRefreshLayout.
 */
public class OrderFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, Order2Adapter.onItemClickListener {


    private Order2Adapter adapter;
    private LinearLayoutManager layoutManager;
    private BGARefreshLayout mRefreshLayout;
    /**
     * Empty-state refresh layout, shown instead of mRefreshLayout when the list has no rows, so a
     * pull-down can still reload; after each successful response exactly one of the two is
     * visible.
     */
    private BGARefreshLayout mRefreshLayout2;
    /**
     * One-based page to request next; every refresh path resets it to 1, and only pullUp moves it
     * forward.
     */
    private int pageNo = 1;
    /**
     * True while the pending request is a load-more, which makes the response append to data
     * instead of replacing it.
     */
    private boolean isloadmore;
    /**
     * Page count taken from the last successful response; pullUp compares pageNo against it.
     * Starting at 1 means a load-more before any response is refused, because pageNo 1 would have
     * to become 2.
     */
    private int total = 1;
    /**
     * Order category read from the fragment arguments in onCreateView and mapped to the request's
     * orderType in getOrder.
     */
    private int type = 1;
    private TextView tv;
    private MyOrder2Activity act;
    private AutoLinearLayout null_layout_card;
    private RecyclerView recyclerView;
    /**
     * Passed to the adapter at construction; the callback clears and refills this same list and
     * then calls notifyDataSetChanged.
     */
    private ArrayList<OrderListBean_.ValueBean.OrderListBean> data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card2, container, false);
        // The host must be MyOrder2Activity, or this cast throws ClassCastException.
        act = (MyOrder2Activity) getActivity();
        tv = (TextView) view.findViewById(R.id.tv);
        tv.setText("您还没有相关订单");
        null_layout_card = (AutoLinearLayout) view.findViewById(R.id.null_layout_card);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.rl_modulename_refresh);
        mRefreshLayout2 = (BGARefreshLayout) view.findViewById(R.id.rl_modulename_refresh2);
        // Must run after both refresh layouts are looked up, since it sets delegates and view
        // holders on them.
        initRefreshLayout();
        // Requires an arguments Bundle; a missing "type" key reads as 0, which getOrder maps to
        // orderType "0".
        type = getArguments().getInt("type");
        EBLog.i("type=" + type);
        data = new ArrayList<>();

        adapter = new Order2Adapter(getActivity(), data);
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

    @Override
    public void onStart() {
        // Runs on every start, including the first one right after onCreateView, so the list is
        // reloaded from page one whenever the user comes back to this screen.
        isloadmore = false;
        pageNo = 1;
        getOrder();
        super.onStart();
    }

    /**
     * Moves pageNo forward when another page exists and reports whether it did. Example: with
     * total 3 and pageNo 2, pageNo becomes 3 and it returns true; with pageNo 3 it tries 4, fails,
     * restores 3 and returns false, so pageNo never passes total.
     */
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
        // Cancels requests tagged with this fragment, which is the tag every getOrder call uses.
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
        // Set before pullUp so that the response, if a request goes out, is appended to data.
        isloadmore = true;

        if (pullUp()) {
            getOrder();
        } else {
            ToastUtil.makeText(getActivity(),"没有更多数据了");
        }
        // The loading-more indicator is closed at once, without waiting for getOrder's response.
        mRefreshLayout.endLoadingMore();
        return false;
    }


    /**
     * Sends one asynchronous request for page pageNo. isloadmore is read only when the response
     * arrives, so callers must set it before calling.
     */
    private void getOrder() {
        String orderType;

        // Type 1, 2 and 3 become orderType "0", "1" and "2"; for example, type 2 sends "1". Any
        // other value falls back to "0".
        switch (type) {
            case 1:
                orderType = "0";
                break;
            case 2:
                orderType = "1";
                break;
            case 3:
                orderType = "2";
                break;
            default:
                orderType = "0";
        }
        // pageRows is fixed at 100, and the callback divides totalCount by 100, so the two must
        // change together.
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(getActivity()))
                .addHeader("userId", SPUtils.getUserId(getActivity()))
                .url("https://app.api.orderhub.example/web.app/order/queryUserOrderListByPageCond.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(getActivity()))
                .addParams("pageRows", "100")
                .addParams("pageNo", pageNo + "")
                .addParams("queryTime", "")
                .addParams("orderType", orderType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request leaves data untouched. Both indicators are stopped
                        // because either layout may have started the request.
                        ToastUtil.makeText(getActivity(), "连接服务器失败，请稍后再试");
                        EBLog.i("未使用列表reeor=====" + e.getMessage());
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout2.endRefreshing();

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Both indicators stop before parsing, so they end even when the body is
                        // not valid JSON.
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout2.endRefreshing();
                        EBLog.i("未使用列表==" + SPUtils.getUserId(getActivity()) + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            // The value is discarded; the call only sends a missing or non-numeric
                            // status into the JSONException path.
                            jsonObject.getInt("status");

                            if (success) {
                                // Gson maps the whole body to get the order rows, while the
                                // JSONObject above supplies success and totalCount.
                                OrderListBean_ orderListBean_ = new Gson().fromJson(response, OrderListBean_.class);
                                // Page count is the ceiling of totalCount / 100, the rows per page.
                                int count = jsonObject.getJSONObject("value").optInt("totalCount");
                                // Worked example: totalCount 250 gives 2 + 1 = 3 pages, and 200
                                // gives exactly 2. A missing totalCount reads as 0 through optInt,
                                // which gives 0 pages, so every load-more is refused.
                                total = count % 100 == 0 ? count / 100 : count / 100 + 1;
                                // A refresh replaces the list, while a load-more keeps earlier
                                // pages and adds this one after them.
                                if (!isloadmore) {
                                    data.clear();
                                }
                                data.addAll(orderListBean_.getValue().getOrderList());
                                // Shows the list layout when there are rows; otherwise it shows
                                // the empty-state layout, which has its own pull-to-refresh.
                                if(data.size()>0){
                                    mRefreshLayout.setVisibility(View.VISIBLE);
                                    mRefreshLayout2.setVisibility(View.GONE);
                                }else {
                                    mRefreshLayout.setVisibility(View.GONE);
                                    mRefreshLayout2.setVisibility(View.VISIBLE);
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
    public void itemClick(int position) {
        EBLog.i("你选择了:" + position + "id=" + data.get(position).getOrderId() + "data=" + data.toString());
        if (data.get(position).getOrderBusinessType() == 10100003) {//预约
            // Sets the static Constant.isBuy before launching: false here and true in the two
            // ResBuyOrderActivity branches. The recharge branch leaves it unchanged.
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
            // no result comes back to this fragment.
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
        mRefreshLayout.setDelegate(this);
        // The empty-state layout reloads page one just as the list does, but ignores load-more.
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
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        BGARefreshViewHolder refreshViewHolder2 = new BGANormalRefreshViewHolder(getActivity(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mRefreshLayout2.setRefreshViewHolder(refreshViewHolder2);
    }


}
