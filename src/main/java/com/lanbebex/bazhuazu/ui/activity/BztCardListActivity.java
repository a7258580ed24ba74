/*
 * Shows the titled "八爪通卡" page with a back button and, on creation, posts the user's id to the
 * card-count endpoint. The response only drives status handling: status 0 shows the server
 * message, and 999 shows a message and opens the login screen. The shared
 * EBApplication.isopenlogin flag makes repeated 999 responses open the login screen once until
 * another status resets the flag.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.jaeger.library.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BztCardListActivity extends Activity {

    private BGARefreshLayout mRefreshLayout;
    private ListView listview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_bzt_card);

        // Colours the status bar to match the title bar.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c_title));
        listview = (ListView)findViewById(R.id.list_mealcard);
        TextView tv_title= (TextView) findViewById(R.id.tv_title);

        tv_title.setText("八爪通卡");
        LinearLayout back= (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });//end back

        // super.onCreate runs after the layout and views are set up, and the request is sent
        // afterwards.
        super.onCreate(savedInstanceState);

        getBztList();
    }




    public void getBztList(){
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://api.service.example/web.app/card/selectUserActivatingCardCount.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failures only show a toast; the page stays as it is.
                        ToastUtil.makeText(getApplicationContext(),"连接服务器失败，请稍后再试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            // Status 0 toasts the server message as it is; status 999 below
                            // substitutes a default text when its message is empty.
                            if (status == 0) {
                                String message = jsonObject.getString("message");
                                ToastUtil.makeText(getApplicationContext().getApplicationContext(), message);
                            }
                            if (status == 999) {
                                String message = jsonObject.getString("message");
                                if(message.length()<=0){message="用户失效请重新登陆";}
                                ToastUtil.makeText(getApplicationContext().getApplicationContext(), message);
                                EBLog.i("启动登录=nearby");
                                // The first 999 opens LoginActivity and sets the flag; a later 999
                                // while the flag is still true only shows the toast.
                                if(!EBApplication.isopenlogin) {
                                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                }
                                EBApplication.isopenlogin=true;
                            } else if (status != 998) {
                                EBApplication.isopenlogin=false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


}
