/*
 * Edits one text value of the user, either the nickname or the identity code, on a screen whose
 * header title and starting text come from the launching intent. On save, the exact title text
 * picks which server endpoint gets the value. Both requests share the same response handling: a
 * session-expired status opens the login screen at most once through a global flag, and a
 * successful reply returns the value to the caller through a result code and a "name" extra before
 * closing.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class UpdateUsernameActivity extends Activity implements View.OnClickListener {
    private ImageView image;
    private EditText name;
    private TextView text_save, text_title;
    /**
     * Holds the nickname as echoed back by the server, which is returned to the caller instead of
     * the typed text.
     */
    private String savedNickName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_update_username);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c_title));
        image = (ImageView) findViewById(R.id.head_image_left);
        image.setBackgroundResource(R.drawable.common_bt_navbar_back_normal);
        image.setOnClickListener(this);
        name = (EditText) findViewById(R.id.edit_update_username);
        // The "username" extra pre-fills the box; when it is absent the box starts empty.
        name.setText(getIntent().getStringExtra("username"));
        text_save = (TextView) findViewById(R.id.up_name_save);
        text_title = (TextView) findViewById(R.id.head_title);
        text_title.setText(getIntent().getStringExtra("title"));
        text_save.setOnClickListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_image_left:
                finish();
                break;
            case R.id.up_name_save:
                // Only the exact title "修改昵称" selects the nickname endpoint; any other title sends
                // the text as an identity code.
                if (getIntent().getStringExtra("title").equals("修改昵称")){
                    update_http(name.getText().toString());
                }else {
                    update_id(name.getText().toString());
                }

                break;
        }

    }

    //修改昵称
    public void update_http(String name) {
        // The token and userId headers come from SPUtils, while the userId form parameter is read
        // separately from stored preferences with an empty default.
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.shopmall.example/web.app/userInfo/updateNickName.aj")
                .addParams("userId", SPUtils.getParam(this, "userId", "").toString())
                .addParams("nickName", name)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(UpdateUsernameActivity.this, "连接服务器失败，请稍后再试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject js = new JSONObject(response);
                            int status = js.getInt("status");
                            // Status 999 shows the server message, or a fallback text when it is
                            // empty, and opens LoginActivity only if the global isopenlogin flag
                            // is still false; the flag is then set so that other expired-session
                            // replies do not open more login screens.
                            if(status==999){
                                String message=js.getString("message");
                                if(message.length()<=0){
                                    message="用户失效请重新登陆";
                                }
                                ToastUtil.makeText(getApplicationContext(), message);
                                EBLog.i("启动登录=update");
                                if(!EBApplication.isopenlogin){
                                    startActivity(new Intent(UpdateUsernameActivity.this, LoginActivity.class));
                                }
                                EBApplication.isopenlogin=true;

                            }else if(status!=998){
                                EBApplication.isopenlogin=false;
                                // When "success" is false nothing is shown and the screen stays
                                // open for another try.
                                if (js.getBoolean("success")) {
                                    savedNickName = js.getJSONObject("value").getString("nickName");
                                    Intent i = new Intent();
                                    i.putExtra("name", savedNickName);
                                    // Result code 9 tells the caller the nickname changed, with
                                    // the server's value under "name".
                                    setResult(9, i);
                                    ToastUtil.makeText(getApplicationContext(), js.getString("message"));
                                    finish();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.makeText(UpdateUsernameActivity.this, "连接服务器失败，请稍后再试");
                        }
                    }
                });

    }

    //身份编码
    public void update_id(String name) {
        // Same request shape as update_http, but the text goes to the identity endpoint under the
        // "identity" parameter.
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.shopmall.example/web.app/userInfo/modifyUserIdentity.aj")
                .addParams("userId", SPUtils.getParam(this, "userId", "").toString())
                .addParams("identity", name)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(UpdateUsernameActivity.this, "连接服务器失败，请稍后再试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject js = new JSONObject(response);
                            int status = js.getInt("status");
                            if(status==999){
                                String message=js.getString("message");
                                if(message.length()<=0){
                                    message="用户失效请重新登陆";
                                }
                                ToastUtil.makeText(getApplicationContext(), message);
                                EBLog.i("启动登录=update");
                                if(!EBApplication.isopenlogin){
                                    startActivity(new Intent(UpdateUsernameActivity.this, LoginActivity.class));
                                }
                                EBApplication.isopenlogin=true;

                            }else if(status!=998){
                                EBApplication.isopenlogin=false;
                                if (js.getBoolean("success")) {
                                    Intent i = new Intent();
                                    // The typed text is returned as sent, since this endpoint's
                                    // reply is not read for a value.
                                    i.putExtra("name", name);
                                    // Result code 8 lets the caller tell an identity change apart
                                    // from a nickname change (code 9).
                                    setResult(8, i);
                                    ToastUtil.makeText(getApplicationContext(), js.getString("message"));
                                    finish();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.makeText(UpdateUsernameActivity.this, "连接服务器失败，请稍后再试");
                        }
                    }
                });

    }
}
