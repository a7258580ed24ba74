/*
 * Shows the user's card list in a ListView inside a fragment hosted by NewCardListActivity.
 * onCreateView finds the views, wires two pull-to-refresh layouts and calls getCardList, which
 * posts the user id and a fixed card type. Its callback checks the status code and sends the user
 * to login when the session is reported invalid. Otherwise it parses the reply into a new
 * Bazhuatong_Card_adapter and toggles the empty-state layout. Refreshing either layout resets
 * pageNo to 1 and reloads, while loading more on the first layout goes through pullUp, which
 * decides from pageNo and total whether another request is made.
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
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.Bazhuatong_Card_adapter;
import com.lanbebex.bazhuazu.adapter.Order2Adapter;
import com.lanbebex.bazhuazu.bean.home.BazhuatongCardListBean;
import com.lanbebex.bazhuazu.bean.home.EntityCardList;
import com.lanbebex.bazhuazu.ui.activity.LoginActivity;
import com.lanbebex.bazhuazu.ui.activity.NewCardListActivity;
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

public class BazhuatongCardFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, Order2Adapter.onItemClickListener  {
    /**
     * Cast of the host activity, so the fragment must be attached to a NewCardListActivity or
     * onCreateView throws ClassCastException; its context supplies the token and user id for
     * requests.
     */
    private NewCardListActivity act;
    private ArrayList<EntityCardList.val> data;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BGARefreshLayout mRefreshLayout;
    private BGARefreshLayout mRefreshLayout2;
    /**
     * Set true on load-more and false on refresh.
     */
    private boolean isloadmore;
    /**
     * pageNo is the page currently shown and total the page count; pullUp keeps pageNo no greater
     * than total.
     */
    private int pageNo = 1;
    private int total = 1;
    private TextView tv;
    /**
     * Empty-state layout, visible only when the parsed list is empty.
     */
    private AutoLinearLayout null_layout_card;
    private ListView listview;
    private BazhuatongCardListBean bazhuatongCardListBean;
    private int type = 1;
    private Bazhuatong_Card_adapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bazhuatong_card2, container, false);
        act = (NewCardListActivity) getActivity();
        tv = view.findViewById(R.id.tv_);
        tv.setText("您还没有八爪通卡");
        null_layout_card = view.findViewById(R.id.null_layout_card_);
        mRefreshLayout = view.findViewById(R.id.rl_modulename_refresh);
        listview = view.findViewById(R.id.list_mealcard);
        mRefreshLayout2 = view.findViewById(R.id.rl_modulename_refresh2);
        initRefreshLayout();
        data = new ArrayList<>();
        getCardList();
        return view;
    }

    @Override
    public void onResume() {
        EBLog.i("onResume");
        super.onResume();
    }

    public boolean pullUp() {
        EBLog.i("dddd", "total=" + total + "page=" + pageNo);
        boolean flag = false;

        // pageNo is pre-incremented, and the increment is undone when the new page would pass
        // total. With total 1 and pageNo 1, ++pageNo gives 2, 1 >= 2 fails, pageNo returns to 1
        // and false is returned.
        if (total >= ++pageNo) {
            EBLog.i("banana", "true,page=" + pageNo);
            flag = true;
        } else {
            --pageNo;
            Log.w("banana", "false,page=" + pageNo);
            flag = false;
        }
        return flag;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any requests still running that were tagged with this fragment in
        // getCardList.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        isloadmore = false;
        pageNo = 1;
        getCardList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        isloadmore = true;
        // If pullUp reports no further page, only a toast is shown.
        if (pullUp()) {
            getCardList();
        } else {
            ToastUtil.makeText(getActivity(), "没有更多数据了");
        }
        // endLoadingMore runs right away in both cases, since getCardList only queues the request.
        mRefreshLayout.endLoadingMore();
        return false;
    }

    public void getCardList() {
        String http = "https://app.api.example/web.app/card/selectCardListByUserId.aj";
        OkHttpUtils.post()
                // 添加头
                .addHeader("token", SPUtils.getToken(act))
                .addHeader("userId", SPUtils.getUserId(act))
                .url(http)
                .tag(this)
                .addParams("userId", SPUtils.getUserId(act))
                .addParams("cardType", "10011")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(act, "连接服务器失败，请稍后再试");
                        mRefreshLayout.endRefreshing();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        //do json stuff here
                        mRefreshLayout.endRefreshing();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing success or status key throws JSONException, which is
                            // caught below and leaves the list unchanged.
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            if (status == 0) {
                                // Status 0 only reads message, which throws if absent; it then
                                // falls through to the else branch below like any status other
                                // than 999 and 998.
                                jsonObject.getString("message");
                            }
                            if (status == 999) {
                                String message = jsonObject.getString("message");
                                // An empty server message is replaced by a default text.
                                message = message.length() > 0 ? message : "用户失效请重新登陆";
                                ToastUtil.makeText(act.getApplicationContext(), message);
                                EBLog.i("启动登录=nearby");
                                // EBApplication.isopenlogin keeps repeated 999 replies from
                                // opening LoginActivity more than once, and it is cleared by the
                                // else branch below.
                                if (!EBApplication.isopenlogin) {
                                    startActivity(new Intent(act, LoginActivity.class));
                                }
                                EBApplication.isopenlogin = true;

                            }else if (status == 998) {

                            }else {
                                // Reaching here means the status was neither 999 nor 998, so the
                                // login flag is cleared; 998 changes neither the flag nor the
                                // list.
                                EBApplication.isopenlogin = false;
                                if (success) {
                                    bazhuatongCardListBean = new Gson().fromJson(response, BazhuatongCardListBean.class);
                                    // A null value leaves the previous adapter in place; otherwise
                                    // a fresh adapter replaces it.
                                    if (bazhuatongCardListBean.getValue() != null) {
                                        if (bazhuatongCardListBean.getValue().size() == 0) {
                                            null_layout_card.setVisibility(View.VISIBLE);
                                        } else {
                                            null_layout_card.setVisibility(View.GONE);
                                        }
                                        adapter = new Bazhuatong_Card_adapter(bazhuatongCardListBean, act);
                                        listview.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void itemClick(int position) {

    }

    /**
     * Started from the fragment, so the result comes back to this fragment's onActivityResult; a
     * null bundle adds no extras.
     */
    public void openActivityForResult(Class<?> openClass, int requestCode, Bundle bundle) {
        Intent intent = new Intent(getActivity(), openClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    private void initRefreshLayout() {
        mRefreshLayout.setDelegate(this);
        // The second layout only supports refresh: it resets paging and reloads like the first,
        // and its load-more returns false without requesting.
        mRefreshLayout2.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                isloadmore = false;
                pageNo = 1;
                getCardList();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                return false;
            }
        });

        // Each layout gets its own view holder instance.
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        BGARefreshViewHolder refreshViewHolder2 = new BGANormalRefreshViewHolder(getActivity(), true);

        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mRefreshLayout2.setRefreshViewHolder(refreshViewHolder2);
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
    }
}
