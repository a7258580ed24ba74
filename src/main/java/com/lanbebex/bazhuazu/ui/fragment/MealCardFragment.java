/*
 * Lists the user's cards of one fixed cardType in a ListView with pull-to-refresh, and opens
 * CardDetailActivity for a tapped card. onCreateView builds an empty list shared with
 * Added_Card__fragment_adapter, then getCardList posts the request. The response is checked by
 * status, parsed with fastjson into EntityAddedCardList, and copied into that shared list before
 * notifyDataSetChanged. An empty result shows a placeholder layout instead. A status that forces
 * login is coordinated across screens through the static EBApplication.isopenlogin flag, so only
 * the first such response opens LoginActivity.
 */
package com.lanbebex.bazhuazu.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.Added_Card__fragment_adapter;
import com.lanbebex.bazhuazu.adapter.Order2Adapter;
import com.lanbebex.bazhuazu.bean.home.BazhuatongCardListBean;
import com.lanbebex.bazhuazu.bean.home.EntityAddedCardList;
import com.lanbebex.bazhuazu.ui.activity.CardDetailActivity;
import com.lanbebex.bazhuazu.ui.activity.LoginActivity;
import com.lanbebex.bazhuazu.ui.activity.NewCardListActivity;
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

public class MealCardFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, Order2Adapter.onItemClickListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BGARefreshLayout mRefreshLayout;
    private ListView listview;
    private TextView textView_title;
    private int pageNo=1;
    private int total=1;
    private BazhuatongCardListBean bazhuatongCardListBean;
    private TextView text_right;
    private NewCardListActivity act;
    private Added_Card__fragment_adapter adapter;
    private boolean isloadmore;
    private int type=1;
    private ArrayList<EntityAddedCardList.val> data;
    private AutoLinearLayout null_layout_card;
    private LinearLayout add_line;
    private BGARefreshLayout mRefreshLayout2;
    private TextView tv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_bazhuatong_card2,container,false);
        // The cast requires the host to be NewCardListActivity; any other host throws
        // ClassCastException here.
        act = (NewCardListActivity) getActivity();
        listview = (ListView) view.findViewById(R.id.list_mealcard);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.rl_modulename_refresh);
        initRefreshLayout();
        null_layout_card = (AutoLinearLayout) view.findViewById(R.id.null_layout_card_);
        tv = (TextView) view.findViewById(R.id.tv_);
        // The placeholder text tells the user they have no meal card yet; it is shown only when a
        // load returns zero cards.
        tv.setText("您还没有餐卡");
        data = new ArrayList<>();
        // The adapter is built once around data, and getCardList refills this same list instead of
        // creating a new adapter, so the data reference must not be replaced.
        adapter = new Added_Card__fragment_adapter(data, act);
        listview.setAdapter(adapter);

        // This is the first load; later loads come only from pull-to-refresh.
        getCardList();


        return view;
    }
    @Override
    public void onResume() {
        // This only logs; the list is not reloaded when the fragment resumes.
        EBLog.i("onResume");
        super.onResume();

    }



    private void initRefreshLayout() {
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

    }




    public void getCardList(){
        OkHttpUtils
                .post()
                .addHeader("token",SPUtils.getToken(getActivity()))
                .addHeader("userId",SPUtils.getUserId(getActivity()))
                .url("https://backend.example/web.app/card/selectCardListByUserId.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(getActivity()))
                .addParams("cardType","10020")

                .build()

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(getActivity(), "连接服务器失败，请稍后再试");

                        // The refresh header is cleared on failure too; otherwise a pull would
                        // leave it spinning.
                        mRefreshLayout.endRefreshing();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        // The header is closed before parsing, so a JSONException below still
                        // leaves it closed.
                        mRefreshLayout.endRefreshing();
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            boolean success=jsonObject.getBoolean("success");
                            // Both keys are required; a missing success or status throws and skips
                            // every branch below.
                            int status=jsonObject.getInt("status");

                            if(status==0){
                                jsonObject.getString("message");

                            }

                            // For 999 the server message is shown, or, when it is empty, a
                            // fallback asking the user to log in again. The application context
                            // keeps the toast independent of this fragment.
                            if (status== 999 ) {
                                String message = jsonObject.getString("message");
                                if(message.length()<=0){
                                    message="用户失效请重新登陆";
                                }
                                ToastUtil.makeText(getActivity().getApplicationContext(), message);
                                EBLog.i("启动登录=nearby");
                                // isopenlogin is static across the app, so when several screens
                                // get this status at once, only the first starts LoginActivity and
                                // later ones only toast.
                                if(!EBApplication.isopenlogin) {

                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                }
                                EBApplication.isopenlogin=true;
                            } else {
                                // 998 leaves the list, the placeholder and isopenlogin untouched.
                                if(status== 998){

                                }else {


                                    // Any other status clears the flag so that a later 999 can
                                    // open the login screen again.
                                    EBApplication.isopenlogin=false;

                                    if (success) {


                                        // The response is parsed a second time, with fastjson,
                                        // into the typed entity; the org.json pass above only read
                                        // the control fields.
                                        EntityAddedCardList enti = JSON.parseObject(response, EntityAddedCardList.class);

                                        // A null value list changes nothing: the placeholder, the
                                        // click listener and the old rows all stay as they were.
                                        if(enti.value!=null) {


                                            // For example, 0 cards shows the placeholder and 3
                                            // cards hide it; the rows are refreshed below in both
                                            // cases.
                                            if(enti.value.size()==0){
                                                null_layout_card.setVisibility(View.VISIBLE);
                                            }else{
                                                null_layout_card.setVisibility(View.GONE);
                                            }

                                            if(enti.message.length()>0){

                                            }



                                            EBLog.i("SelectAddressActivity添加卡里列表是true 的size=" + enti.value.size());
                                            // The listener is replaced on each load and captures
                                            // this enti, so a tap at position i reads the same
                                            // list that is copied into data just below. The
                                            // ListView has no header, so i maps straight to
                                            // enti.value.
                                            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                                                @Override
                                                public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {


                                                    Intent intent=new Intent(getActivity(), CardDetailActivity.class);
                                                    intent.putExtra("merId",enti.value.get(i).merId);
                                                    intent.putExtra("cardId",enti.value.get(i).cardId);
                                                    intent.putExtra("name",enti.value.get(i).merName);
                                                    intent.putExtra("icon",enti.value.get(i).coverPage);
                                                    intent.putExtra("balance",enti.value.get(i).cardBalance);
                                                    // position is the row index in this list, passed
                                                    // along with the card's fields so the detail screen
                                                    // can refer back to it.
                                                    intent.putExtra("position",i);
                                                    startActivity(intent);



                                                }
                                            });
                                            // Clear then addAll swaps the contents in place for
                                            // the adapter, and notifyDataSetChanged redraws the
                                            // rows.
                                            data.clear();
                                            data.addAll(enti.value);
                                            adapter.notifyDataSetChanged();
                                        }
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
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // endRefreshing is left to getCardList's callbacks, so the header stays until the response
        // or error arrives.
        getCardList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Declines load-more, so pulling up fetches no further pages.
        return false;
    }

    @Override
    public void itemClick(int position) {

    }
}
