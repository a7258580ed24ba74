/*
 * Loads nearby restaurants for the coordinates held by MainActivity.instance and lets the user
 * pick one. initViews binds the list to an adapter over data, and initListeners handles picks.
 * initData sends the request under a progress dialog, and the reply replaces data in place and
 * refreshes the adapter. A pick starts the restaurant page with the chosen row, returns RESULT_OK
 * to the caller and closes this page. The MVP view callbacks are left empty here.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.Select_address_adapter;
import com.lanbebex.bazhuazu.bean.home.EntityRes;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 选择其他餐厅：列出主页面位置附近的餐厅，点一家就打开它的订餐页（fromselect = 1），
 * 并以 RESULT_OK 关闭本页，原来的订餐页随之关闭。
 */
public class SelectAddressActivity extends BaseActivity {

    private ListView listView;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place, never replaced.
     */
    private ArrayList<EntityRes.val> data = new ArrayList<>();
    private Select_address_adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_address);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        title.setText("选择餐厅");
        listView = (ListView) findViewById(R.id.lv);
        adapter = new Select_address_adapter(data, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelectAddressActivity.this, RestaurantActivityDesign.class);
                // The chosen row goes whole as the data extra, next to fromselect = 1.
                intent.putExtra("data", data.get(position));
                intent.putExtra("fromselect", 1);
                startActivity(intent);
                // setResult must come before finish for the caller to receive RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void initData() {
        showProgressDialog();
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://backend.example/web.app/merchant/selectNearbyMerchant.aj")
                .tag(this)
                .addParams("latitude", MainActivity.instance.latitude)
                .addParams("longitude", MainActivity.instance.longitude)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The dialog is hidden on both paths, so a failed request never leaves it
                        // showing.
                        hideProgressDialog();
                        ToastUtil.makeText(SelectAddressActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("选择餐厅onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            // isError sees every reply's status and message, but only success
                            // decides whether the list is refilled.
                            isError(jsonObject.getInt("status"), jsonObject.getString("message"));
                            if (success) {
                                EntityRes enti = JSON.parseObject(response, EntityRes.class);
                                data.clear();
                                // The new rows replace the old ones, so a reload never duplicates
                                // them.
                                data.addAll(enti.value);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Empty: loading is shown with showProgressDialog in initData instead.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(String errorMsg, String code) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this activity when it closes.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
