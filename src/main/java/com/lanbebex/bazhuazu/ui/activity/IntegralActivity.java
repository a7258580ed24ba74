/*
 * Shows the user's points total and a list of points records. onCreate starts a single POST for
 * page 0 with 20 rows, then looks up the list and total views. The response is parsed with Gson
 * into intergralBean, writes the total, and attaches a HomeAdapter only when the record list is
 * present. HomeAdapter reads every row and its count straight from that bean, so it must not be
 * attached before intergralBean is set.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.IntergralBean;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the platform Activity rather than BaseActivity, so it sets its own status bar color,
 * title and back button in onCreate.
 */
public class IntegralActivity extends Activity {
    private RecyclerView listView;
    private ArrayList<String> mDatas;
    /**
     * Set only by a successful response; HomeAdapter takes every row and the row count from it.
     */
    private IntergralBean intergralBean;
    private TextView jifen;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_integral);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c333));
        // The request starts before listView and jifen are looked up below. Its callback is
        // delivered later on the main thread, after onCreate has assigned both views.
        getIntegral();
        listView = (RecyclerView) findViewById(R.id.integral_list);
        initData();
        listView.setLayoutManager(new LinearLayoutManager(this));

        ((TextView)findViewById(R.id.tv_title)).setText("积分");
        LinearLayout back_l = (LinearLayout) findViewById(R.id.back_l);
        back_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        jifen = (TextView) findViewById(R.id.text_jifen);
        super.onCreate(savedInstanceState);
    }

    private void getIntegral() {
        // Sends the token and user id as headers, and the user id, a page size of 20 and page
        // number 0 as form fields.
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.service.example/web.app/userInfo/queryIntegralDetailList.aj")
                .tag(this)
                .addParams("userId", SPUtils.getParam(this, "userId", "").toString())
                .addParams("pageRows","20")
                .addParams("pageNo","0")
                .build()
                .execute(
                        new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // The toast uses the application context rather than this
                                // activity.
                                ToastUtil.makeText(EBApplication.ebApplication, "连接服务器失败，请稍后再试");
                                EBLog.i("轮播图onError=" + e.getMessage());
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                EBLog.i("轮播图=" + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A missing success key throws JSONException, which the catch
                                    // below reports with the same connection-failure toast as a
                                    // network error.
                                    boolean success = jsonObject.getBoolean("success");

                                    if (success) {
                                        Gson gson=new Gson();
                                        // Gson parses the whole body a second time into
                                        // IntergralBean; the org.json pass above only reads the
                                        // success flag.
                                        intergralBean = gson.fromJson(response, IntergralBean.class);
                                        // The total goes on the first line and the label on the
                                        // second; for example, a total of 120 shows as 120 with 积分
                                        // beneath it.
                                        jifen.setText( intergralBean.getValue().getTotalIntegral() + "\n积分");
                                        // The adapter is attached only when the list is non-null,
                                        // because getItemCount calls size() on it. With a null
                                        // list, no adapter is set and the list stays empty.
                                        if(intergralBean.getValue().getList() != null) {
                                            listView.setAdapter(new HomeAdapter());
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.makeText(EBApplication.ebApplication, "连接服务器失败，请稍后再试");
                                }
                            }
                        }

                );
    }



    protected void initData()
    {
        mDatas = new ArrayList<String>();
        // Adds the one-letter strings from 'A' up to but not including 'z', character codes 65 to
        // 121, which is 57 entries.
        for (int i = 'A'; i < 'z'; i++)
        {
            mDatas.add("" + (char) i);
        }
    }

    class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder>
    {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(
                    IntegralActivity.this).inflate(R.layout.item_integral, parent,
                    false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position)
        {
            // Type 1 gets the shopping label; every other type, including any unknown value, gets
            // the other-source label.
            if (intergralBean.getValue().getList().get(position).getIntegralType() == 1){
                holder.tv1.setText("购物送积分");
            }else {
                holder.tv1.setText("其他来源积分");
            }

            // Prefixing "" turns the value into a String, so the setText(CharSequence) overload is
            // used; a bare int would select setText(int), which takes a resource id.
            holder.tv2.setText("" + intergralBean.getValue().getList().get(position).getCreateTime());
            holder.tv3.setText("" + intergralBean.getValue().getList().get(position).getIntegralNumber());
        }

        @Override
        public int getItemCount()
        {
            // The row count is the record list's size; this adapter is attached only after a
            // non-null list has been seen.
            return intergralBean.getValue().getList().size();
        }

        /**
         * Holds the three text views found once per inflated row, so binding does not look them up
         * again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder
        {
            TextView tv1,tv2,tv3;

            public MyViewHolder(View view)
            {
                super(view);
                tv1 = (TextView) view.findViewById(R.id.text1);
                tv2 = (TextView) view.findViewById(R.id.text2);
                tv3 = (TextView) view.findViewById(R.id.text3);
            }
        }

    }
}
