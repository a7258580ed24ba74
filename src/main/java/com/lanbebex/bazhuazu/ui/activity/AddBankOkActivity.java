/*
 * Shows the holder name, card number and address passed in intent extras. On confirmation, it
 * posts the orderId extra and the zhujian extra (as accountId) to the server. Cancel and back both
 * just finish. goDJ's response handling shares the static EBApplication.isopenlogin flag with
 * other screens. Status 999 opens the login screen only while the flag is false. 998 is ignored.
 * Any other status clears the flag and shows the message. On success it also opens
 * MyOrder2Activity and closes this screen.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.IntergralBean;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.jaeger.library.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankOkActivity extends Activity {
    private ArrayList<String> mDatas;
    private RecyclerView listView;
    private TextView jifen;
    private IntergralBean intergralBean;
    private EditText editText1,editText2,editText3;
    private Button confirmButton,cancelButton;
    private TextView nameText,numberText,addressText;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be in place before the findViewById calls that follow.
        setContentView(R.layout.activity_addbankok);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.c333));
        TextView title = (TextView) findViewById(R.id.tv_title);
        nameText=findViewById(R.id.t1);
        numberText=findViewById(R.id.t2);
        addressText=findViewById(R.id.t3);
        // The extra keys are name, number and address. They must match what the launching screen
        // puts in.
        nameText.setText(getIntent().getStringExtra("name"));
        numberText.setText(getIntent().getStringExtra("number"));
        addressText.setText(getIntent().getStringExtra("address"));
        confirmButton=findViewById(R.id.b1);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zhujian extra is read at click time and sent as the accountId parameter.
                goDJ(getIntent().getStringExtra("zhujian"));
            }
        });
        cancelButton=findViewById(R.id.b2);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title is a fixed literal here, unlike screens that take it from an extra.
        title.setText("兑奖");
        LinearLayout back= (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        super.onCreate(savedInstanceState);
    }

    /**
     * Sends userId, the orderId extra and accountId as form parameters. The response's status and
     * success fields decide between re-login, silence, or a toast followed by navigation.
     */
    public void goDJ(String accountId){
        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://api.cardpay.example/web.app/lotteryorder/udpateLotteryOrderBank.aj")
                .tag(this)
                .addParams("userId",  SPUtils.getUserId(this))
                .addParams("orderId",  getIntent().getStringExtra("orderId"))
                .addParams("accountId", accountId)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        EBLog.i("iii="+e.toString());
                        ToastUtil.makeText(getApplicationContext(),"连接服务器失败，请稍后再试");
                    }
                    @Override
                    public void onResponse(String response, int id)
                    {
                        EBLog.i("iii="+response);
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            // getBoolean and getInt throw JSONException when the key is missing.
                            // That jumps to the catch and skips every branch below.
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            // Status 0 is toasted once, in the final else branch.
                            if (status==999)
                            {
                                String message=jsonObject.getString("message");
                                if (message.length()<=0)
                                {
                                    message="用户失效请重新登陆";
                                }
                                ToastUtil.makeText(getApplicationContext().getApplicationContext(),message);
                                EBLog.i("启动登录="+"nearby");
                                // Only the first 999 while the flag is false starts LoginActivity.
                                // Later ones only show a toast until another status clears the
                                // flag.
                                if (!EBApplication.isopenlogin)
                                {


                                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                }
                                EBApplication.isopenlogin = true;
                            }
                            else if (status==998){

                            }
                            else {
                                // Clearing the shared flag here lets a later 999 on any screen
                                // open the login screen again.
                                EBApplication.isopenlogin = false;
                                String msg=jsonObject.getString("message");
                                if (success)
                                {
                                    ToastUtil.makeText(getApplicationContext().getApplicationContext(),msg);
                                    // MyOrder2Activity is started before finish(), so the back
                                    // button does not return to this confirmation screen.
                                    startActivity(new Intent(AddBankOkActivity.this,MyOrder2Activity.class));
                                    finish();
                                }else {
                                    ToastUtil.makeText(getApplicationContext().getApplicationContext(),msg);
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
    }



}
