/*
 * Shows a pull-to-refresh list of entries loaded from the server for the signed-in user.
 * onCreateView inflates the layout, sets a fixed title, hides the back button and the qst_r area,
 * starts the first request and gives the RecyclerView a vertical LinearLayoutManager. getMessage
 * posts the token and user id, and on a successful reply parses it into a KaJingCaiBean and
 * installs a fresh adapter. Both the error and the response callback stop the refresh spinner.
 * Pulling down runs getMessage again.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.allure.lbanners.LMBanners;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.KaJingCaiAdapter;
import com.lanbebex.bazhuazu.bean.home.KaJingCaiBean;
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

public class NewAddFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, KaJingCaiAdapter.onItemClickListener {
    private View view;
    private LMBanners mLBanners;
    private List<String> networkImages = new ArrayList<>();
    private ListView listView;
    private BGARefreshLayout mRefreshLayout;
    private WebView webView;
    private TextView textView_pay;
    private TextView textView_cloud_restsurant;

    private RelativeLayout qst_r;
    private RecyclerView recyclerView;
    private KaJingCaiAdapter adapter;
    private KaJingCaiBean kaJingCaiBean;
    private LinearLayoutManager layoutManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_newadd_, container, false);

        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.rl_modulename_refresh);
        // Registers this fragment as the refresh delegate and installs the header view holder
        // before any request starts.
        initRefreshLayout();
        ((TextView) view.findViewById(R.id.tv_title)).setText("卡精彩");
        view.findViewById(R.id.ll_back).setVisibility(View.GONE);
        getMessage();

        qst_r = (RelativeLayout) view.findViewById(R.id.qst_r);
        qst_r.setVisibility(View.GONE);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_sticky_example);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);


        return view;
    }


    private void getMessage() {
        // The request is tagged with this fragment so that cancelTag in onDestroy can drop it.
        // Each call builds a new request, so pulling down while one is still pending sends a
        // second one.
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(getActivity()))
                .addHeader("userId", SPUtils.getUserId(getActivity()))
                .url("https://api.shop.example/web.app/rightsInterests/selectRightsInterestsList.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(getActivity()))

                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        ToastUtil.makeText(getActivity(), "连接服务器失败，请稍后再试");
                        EBLog.i("未使用列表reeor=====" + e.getMessage());
                        // Ending the refresh here as well as in onResponse keeps the header from
                        // spinning after a network failure.
                        mRefreshLayout.endRefreshing();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The spinner stops before parsing, so it also stops when the reply is
                        // malformed or reports failure.
                        mRefreshLayout.endRefreshing();
                        EBLog.i("未使用列表==" + SPUtils.getUserId(getActivity()) + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            // The value is not used, but getInt throws JSONException if status is
                            // missing or not numeric, so such a reply skips the list update in the
                            // same way as malformed JSON.
                            jsonObject.getInt("status");
                            // When success is false, nothing changes on screen and no message is
                            // shown; the previous adapter stays in place.
                            if (success) {
                                kaJingCaiBean = new Gson().fromJson(response, KaJingCaiBean.class);

                                // A new adapter is created on each successful load, so a refresh
                                // replaces the whole list rather than appending to it.
                                adapter = new KaJingCaiAdapter(getActivity(), kaJingCaiBean);
                                recyclerView.setAdapter(adapter);


                            }
                        } catch (JSONException e) {
                            // Parse failures are only printed, and the user sees no message.
                            e.printStackTrace();
                        }
                    }


                });
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {


        // getMessage only starts the request; its callbacks stop the spinner once the answer
        // arrives.
        getMessage();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false declines load-more, so data is fetched only by the first load and by
        // pull-down refresh.
        return false;
    }


    private void initRefreshLayout() {
        mRefreshLayout.setDelegate(this);


        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a request still in flight, so its callback does not run after the fragment is gone.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void itemClick(int position) {

    }
}
