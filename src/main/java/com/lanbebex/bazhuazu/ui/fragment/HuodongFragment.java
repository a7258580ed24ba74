/*
 * Shows a list of activity entries from the backend in a RecyclerView inside a pull-to-refresh
 * layout. onCreateView wires the refresh layout, starts the first request through getMessage, then
 * sets up the RecyclerView. Later pulls call getMessage again through the refresh delegate. Each
 * successful response is parsed whole into a HuodongBean, and a fresh HuodongAdapter replaces the
 * previous one, so no list state carries over between loads. The token and userId from SPUtils go
 * out as headers, and userId is also sent as a form parameter.
 */
package com.lanbebex.bazhuazu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.allure.lbanners.LMBanners;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.HuodongAdapter;
import com.lanbebex.bazhuazu.adapter.KaJingCaiAdapter;
import com.lanbebex.bazhuazu.bean.home.HuodongBean;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class HuodongFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, KaJingCaiAdapter.onItemClickListener {
    private TextView textView_cloud_restsurant;
    private TextView textView_pay;
    private BGARefreshLayout mRefreshLayout;
    private ListView listView;
    private View view;
    private LMBanners mLBanners;
    private WebView webView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HuodongBean huodongBean;
    private HuodongAdapter adapter;

    private List<String> networkImages = new ArrayList<String>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_huodong, container, false);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.rl_modulename_refresh);
        // The delegate must be registered before any pull, since onBGARefreshLayoutBeginRefreshing
        // is the only path that repeats the request.
        initRefreshLayout();
        // getMessage only enqueues the call, and its callback is delivered later on the main
        // thread after this method returns, so recyclerView is already assigned when onResponse
        // sets the adapter.
        getMessage();
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_sticky_example);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        return view;

    }

    private void getMessage() {
        OkHttpUtils
                .post()
                .addHeader("token",SPUtils.getToken(getActivity()))
                .addHeader("userId",SPUtils.getUserId(getActivity()))
                .url("https://backend.example/web.app/promotion/queryActivityExhibitionList.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(getActivity()))

                .build()

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The toast tells the user the server connection failed and to try again
                        // later; endRefreshing below still closes the header so the layout does
                        // not stay in its refreshing state.
                        ToastUtil.makeText(getActivity(), "连接服务器失败，请稍后再试");
                        EBLog.i("未使用列表reeor=====" + e.getMessage());
                        mRefreshLayout.endRefreshing();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The header is closed before parsing, so it is hidden even when the JSON
                        // below throws.
                        mRefreshLayout.endRefreshing();
                        EBLog.i("未使用列表=="+ SPUtils.getUserId(getActivity()) + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            // getInt throws JSONException when status is missing, and that skips
                            // the list update.
                            jsonObject.getInt("status");

                            if (success) {
                                // This only runs when success is true; a false success leaves in
                                // place whatever adapter an earlier load set.
                                huodongBean = new Gson().fromJson(response, HuodongBean.class);
                                // Each load builds a new adapter and discards the old one instead
                                // of updating it.
                                adapter = new HuodongAdapter(getActivity(), huodongBean);
                                recyclerView.setAdapter(adapter);
                            }

                        } catch (JSONException e) {
                            // Malformed JSON or a missing success or status key ends here, only
                            // printing the stack trace; the user sees no message.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        getMessage();
        // The header is hidden as soon as the request is queued, before any response; the
        // callbacks call endRefreshing again when the reply or error arrives.
        mRefreshLayout.endRefreshing();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells BGARefreshLayout there is nothing more to load, so pulling up past
        // the end fetches nothing.
        return false;
    }

    /**
     * Required by KaJingCaiAdapter.onItemClickListener; taps reported this way do nothing.
     */
    @Override
    public void itemClick(int position) {

    }

    private void initRefreshLayout() {
        mRefreshLayout.setDelegate(this);
        // The second argument enables the load-more footer, though the load-more delegate above
        // declines every request.
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }


}
