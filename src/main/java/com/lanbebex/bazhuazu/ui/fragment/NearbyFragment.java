/*
 * Lists merchants near the location held by the hosting MainActivity, with a static header row
 * above the list. getRestaurantList posts the activity's latitude and longitude, checks the
 * status, parses the reply with fastjson into EntityRes, and refills the list that Second_adapter
 * reads. It runs once from onCreateView and again each time the fragment becomes visible after its
 * views exist. onDestroy cancels whatever is still in flight. A tapped row opens TodayMeunActivity
 * with that merchant's entry.
 */
package com.lanbebex.bazhuazu.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.Second_adapter;
import com.lanbebex.bazhuazu.bean.home.EntityRes;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.ui.activity.LoginActivity;
import com.lanbebex.bazhuazu.ui.activity.TodayMeunActivity;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyFragment extends Fragment {
    private ListView listView;
    private ArrayList<EntityRes.val> data;
    private Second_adapter adapter;
    private AutoLinearLayout null_layout;
    private MainActivity act;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EBLog.i("nearby=oncreate");
        // The host must be MainActivity, because its latitude and longitude fields are read on
        // every request.
        act = (MainActivity) getActivity();


        View view = inflater.inflate(R.layout.fragment_second, container, false);
        null_layout = (AutoLinearLayout) view.findViewById(R.id.null_layout);
        // The container is passed only for layout parameters and the view is not attached, since
        // addHeaderView attaches it to the list.
        View topview = inflater.inflate(R.layout.layout_second, container, false);
        listView = (ListView) view.findViewById(R.id.lv);
        data = new ArrayList<>();
        // The adapter is created once around data, which getRestaurantList refills in place.
        adapter = new Second_adapter(data, getActivity());
        listView.setAdapter(adapter);
        listView.addHeaderView(topview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                // position 0 is the header view
                if (i > 0) {
                    EBLog.i("传过去的data=" + data.size());
                    Intent intent = new Intent(getActivity(), TodayMeunActivity.class);
                    // Row i maps to data index i - 1; for example, tapping the first merchant
                    // gives i = 1 and sends data.get(0) with po 0. The entry is passed as
                    // Serializable, so EntityRes.val must implement it or the cast fails.
                    intent.putExtra("data", (Serializable) data.get(i - 1));
                    intent.putExtra("po",i-1);

                    startActivity(intent);

                }
            }
        });
        // This is the first load; setUserVisibleHint triggers the later ones.
        getRestaurantList();
        return view;
    }


    public void getRestaurantList() {
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(getActivity()))
                .addHeader("userId", SPUtils.getUserId(getActivity()))
                .url("https://backend.example/web.app/merchant/selectNearbyMerchant.aj")
                .tag(this)
                .addParams("latitude", act.latitude + "")

                .addParams("longitude", act.longitude + "")


                .build()

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures are only logged: there is no toast, and the list keeps its
                        // previous rows.
                        EBLog.i("nearby列表err=");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("home2餐厅列表=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");

                            // For 999 the server message is shown, or a fallback asking the user
                            // to log in again when it is empty. LoginActivity opens only when the
                            // shared isopenlogin flag is not already set.
                            if (status == 999) {
                                String message = jsonObject.getString("message");
                                if (message.length() <= 0) {
                                    message = "用户失效请重新登陆";
                                }
                                ToastUtil.makeText(getActivity().getApplicationContext(), message);

                                EBLog.i("启动登录=nearby");
                                if (!EBApplication.isopenlogin){
                                    startActivity(new Intent(getActivity(),LoginActivity.class));
                                }
                                EBApplication.isopenlogin = true;
                            } else {
                                // 998 changes nothing; every other status clears isopenlogin so
                                // that a later 999 can open the login screen again.
                                if (status == 998) {

                                } else {
                                    EBApplication.isopenlogin = false;
                                    if (success) {

                                        EntityRes enti = JSON.parseObject(response, EntityRes.class);
                                            // A non-empty server message is shown as a toast even
                                            // on success.
                                            if (enti.message.length() > 0) {
                                                ToastUtil.makeText(getActivity(), enti.message);
                                            }
                                            data.clear();
                                            data.addAll(enti.value);
                                            // For example, 0 merchants shows the empty placeholder
                                            // and 5 hide it; the header row stays in both cases.
                                            if(data.size()>0){
                                                null_layout.setVisibility(View.GONE);
                                            }else {
                                                null_layout.setVisibility(View.VISIBLE);
                                            }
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
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this fragment, so their callbacks no longer try to update
        // the views or toast once the fragment is gone.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /**
     * When this is called with true before onCreateView has run, adapter is still null and the
     * request is skipped, since onCreateView makes the first one. Each later call with true
     * reloads the list.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        EBLog.i("nearby可见=" + isVisibleToUser);
        if (isVisibleToUser) {
            if(adapter!=null){
                getRestaurantList();
            }

        }

    }
}
