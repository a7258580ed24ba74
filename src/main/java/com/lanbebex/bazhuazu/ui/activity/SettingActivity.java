/*
 * Shows the settings screen, which has a cache-size readout that can be cleared, an about page
 * opened in a web view activity, and a logout flow. The clear, about and logout views all share
 * the activity as their click listener, and onClick dispatches them by view id. Logout first asks
 * for confirmation in a two-button dialog and then posts to the server. Only a successful response
 * unbinds the push alias, blanks the stored user fields and replaces the main screen with the
 * login screen.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.jpush.SetAlias;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.util.Constant;
import com.lanbebex.bazhuazu.util.DataCleanManager;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.jaeger.library.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class SettingActivity extends Activity implements View.OnClickListener {
    /**
     * Holds the activity itself, passed to the cache helpers that need a Context.
     */
    private Context context;
    private ImageView back;
    private TextView textView_title;
    private TextView cache;
    private RelativeLayout clean_r;
    private RelativeLayout about_r;
    private Button logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        context = this;
        textView_title = (TextView) findViewById(R.id.tv_title);
        textView_title.setText("设置");
        // This local shadows the ImageView field; the title bar's back container closes the
        // activity directly instead of going through onClick.
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        logout = (Button) findViewById(R.id.button_logout);
        logout.setOnClickListener(this);
        clean_r = (RelativeLayout) findViewById(R.id.setting_R1);
        about_r = (RelativeLayout) findViewById(R.id.setting_R2);
        about_r.setOnClickListener(this);
        clean_r.setOnClickListener(this);
        cache = (TextView) findViewById(R.id.text_cache);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c_title));
        // Any exception while sizing the cache is only printed, and the label then keeps whatever
        // text the layout gave it.
        try {
            cache.setText(DataCleanManager.getTotalCacheSize(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the logout button and both setting rows registered
        // in onCreate arrive here.
        switch (v.getId()) {
            case R.id.head_image_left:
                finish();
                break;
            case R.id.button_logout:
                MaterialDialogDefault();
                break;

            case R.id.setting_R1:
                DataCleanManager.clearAllCache(context);
                // The label is set to a fixed "0K" after clearing rather than being measured
                // again.
                cache.setText("0K");
                Toast.makeText(this, "清除成功", Toast.LENGTH_SHORT).show();
                break;

            case R.id.setting_R2:
                // The about page is shown by the web view activity, which receives its heading and
                // address through the "title" and "url" extras.
                Intent intent = new Intent(this, WebVIewActivity.class);
                intent.putExtra("title", "关于我们");
                intent.putExtra("url", "https://app.api.points.example/Html5APP/about.html");
                startActivity(intent);
                break;

        }
    }

    /**
     * Builds and shows the logout confirmation; nothing is cleared until the server request below
     * succeeds.
     */
    private void MaterialDialogDefault() {
        final MaterialDialog dialog = new MaterialDialog(this);

        dialog.content("确认退出吗？")
                .btnText("取消", "确定")
        ;
        dialog.show();

        // The two listeners follow the order of the button texts above: the first cancels, and the
        // second confirms and logs out.
        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        // The dialog is dismissed before the request starts, so it does not stay
                        // on screen during the network call.
                        dialog.dismiss();

                        // The request sends the token and userId as headers and the userId again
                        // as a form parameter, all read from stored preferences.
                        OkHttpUtils
                                .post()
                                .addHeader("token", SPUtils.getToken(SettingActivity.this))
                                .addHeader("userId", SPUtils.getUserId(SettingActivity.this))
                                .url("https://app.api.points.example/web.app/logout/userLogout.aj")
                                .addParams("userId", SPUtils.getParam(SettingActivity.this, "userId", "").toString())
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        // On failure no local state is cleared, so the user stays
                                        // signed in on this device.
                                        Toast.makeText(getApplicationContext(), "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        // This runs for any response that reaches onResponse,
                                        // whatever the body says; the alias is reset with an empty
                                        // string.
                                        SetAlias setAlias = new SetAlias(SettingActivity.this, "");
                                        setAlias.setAlias_();

                                        // Fields are blanked with empty strings rather than
                                        // removed; ShopListActivity treats an empty "userId" as
                                        // signed out.
                                        SPUtils.setParam(SettingActivity.this, "restReserve", "");
                                        SPUtils.setParam(SettingActivity.this, "userPhone", "");
                                        SPUtils.setParam(SettingActivity.this, "latitude", "");
                                        SPUtils.setParam(SettingActivity.this, "longitude", "");
                                        SPUtils.setParam(SettingActivity.this, "userId", "");

                                        // The login screen is started before the main screen and
                                        // this one are finished, so pressing back afterwards does
                                        // not return to the signed-in screens.
                                        startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                                        MainActivity.instance.finish();
                                        Constant.isMainOpen = false;
                                        finish();

                                    }


                                });


                    }
                });
    }
}
