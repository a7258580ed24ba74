/*
 * Shows the user's welfare list (专属福利) in a RecyclerView, fetched by one POST request while the
 * screen is created. onCreate sets up the layout, pull-to-refresh, back and navigation buttons,
 * then getWelfareList sends the stored token and user id. Its callback stops the refresh
 * indicator, parses the reply into a MyWelfareBean and sets a new MyWelfareAdapter. The
 * empty-state panel qst_r shows only when the reply has no list entries, and pulling to refresh
 * never fetches again.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.KaJingCaiAdapter;
import com.lanbebex.bazhuazu.adapter.MyWelfareAdapter;
import com.lanbebex.bazhuazu.bean.home.MyWelfareBean;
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

/**
 * @Desc 我的福利
 */

public class MyWelfareActivity extends Activity implements BGARefreshLayout.BGARefreshLayoutDelegate, KaJingCaiAdapter.onItemClickListener {
    private LinearLayout gmjh_l;
    private ImageView qsimage, goumai, jihuo;
    private TextView qstext;
    private RelativeLayout qst_r;
    private ListView listView;
    private WebView webView;
    /**
     * Holds the latest status-0 reply and is handed whole to the adapter; it is replaced on each
     * such reply.
     */
    private MyWelfareBean myWelfareBean;
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Rebuilt on every status-0 reply rather than updated in place.
     */
    private MyWelfareAdapter adapter;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.fragment_newadd_);
        StatusBarUtil.setColor(MyWelfareActivity.this, getResources().getColor(R.color.c333));
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_modulename_refresh);
        // Registers this activity as delegate so pull and load-more gestures arrive at the two BGA
        // callbacks below.
        initRefreshLayout();
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText("专属福利");
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The request is asynchronous and its handler uses qst_r and recyclerView, which are
        // looked up further down, so those lookups must stay in this method.
        getWelfareList();
        gmjh_l = (LinearLayout) findViewById(R.id.gmjh_l);
        qsimage = (ImageView) findViewById(R.id.qsimage);
        goumai = (ImageView) findViewById(R.id.goumai);
        jihuo = (ImageView) findViewById(R.id.jihuo);
        qst_r = (RelativeLayout) findViewById(R.id.qst_r);
        // The two image buttons only navigate, one to CardListActivity and the other to
        // EnableCard_Activity, and neither passes extras.
        goumai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyWelfareActivity.this, CardListActivity.class));
            }
        });
        jihuo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyWelfareActivity.this, EnableCard_Activity.class));
            }
        });
        qstext = (TextView) findViewById(R.id.qstext);
        recyclerView = (RecyclerView) findViewById(R.id.rv_sticky_example);
        layoutManager = new LinearLayoutManager(MyWelfareActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        super.onCreate(savedInstanceState);
    }

    /**
     * Sends the user id both as a header, next to the token, and as a form parameter, and tags the
     * request with this activity so it can be found by tag.
     */
    private void getWelfareList() {
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.welfare-pay.example/web.app/rightsInterests/selectUserRightsInterestsList.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(MyWelfareActivity.this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        ToastUtil.makeText(MyWelfareActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("未使用列表reeor=====" + e.getMessage());
                        mRefreshLayout.endRefreshing();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Refreshing is ended before parsing, so a reply that fails to parse
                        // cannot leave the indicator spinning.
                        mRefreshLayout.endRefreshing();
                        EBLog.i("未使用列表==" + SPUtils.getUserId(MyWelfareActivity.this)+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Both keys must be present or getBoolean/getInt throws JSONException,
                            // which is caught below and leaves the screen as it was; only status 0
                            // is treated as data and any other status is ignored.
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            if (status == 0) {
                                myWelfareBean = new Gson().fromJson(response, MyWelfareBean.class);
                                //福利数据
                                if (myWelfareBean.getValue().getUserRightsInterestsList() != null && myWelfareBean.getValue().getUserRightsInterestsList().size() > 0) {
                                    // Example: a list with 3 entries hides qst_r, while a null or
                                    // 0-size list shows it; in both cases the adapter is still set
                                    // with the bean.
                                    qst_r.setVisibility(View.GONE);
                                } else {
                                    qst_r.setVisibility(View.VISIBLE);
                                }
                                adapter = new MyWelfareAdapter(MyWelfareActivity.this, myWelfareBean);
                                recyclerView.setAdapter(adapter);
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

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-to-refresh closes at once without calling getWelfareList, so the list reloads only
        // when the activity is created again.
        mRefreshLayout.endRefreshing();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells BGARefreshLayout there is no more data, so no load-more work
        // starts.
        return false;
    }

    private void initRefreshLayout() {
        mRefreshLayout.setDelegate(this);

        // 为BGARefreshLayout 设置自定义的下拉刷新和加载更多视图
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);

        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

    }
}
