/*
 * Runs a splash ad screen with a countdown while it fetches a banner list and shows the first
 * picture. A Handler ticks once a second and decrements count. When count reaches zero, or when
 * the skip area is tapped, MainActivity opens and this screen finishes. The shared finish flag
 * stops further ticks and skips the image load once leaving has begun, and onDestroy also sets it.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.BannerImageListBean;
import com.lanbebex.bazhuazu.ui.MainActivity;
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

public class CommercialActivity extends Activity {
    private ImageView imageView;
    private TextView textView;
    private Animation animation;
    private LinearLayout pass;
    /**
     * Decremented before display, so ticks show 2, then 1, then 0. The third tick, about three
     * seconds after onCreate, opens MainActivity.
     */
    private int count = 3;
    /**
     * Set by skip, by the end of the countdown and by onDestroy; once true, ticks are not
     * rescheduled and the banner is not loaded.
     */
    private boolean finish = false;    //是否退出

    private BannerImageListBean bannerImageListBean;    //图片bean类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commercial);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c_title));
        imageView = (ImageView) findViewById(R.id.com_b);
        textView = (TextView) findViewById(R.id.textView);
        pass = (LinearLayout) findViewById(R.id.pass);
        getBana();

        pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending ticks are dropped first so the countdown cannot open MainActivity a
                // second time.
                handler.removeCallbacksAndMessages(null);
                startActivity(new Intent(CommercialActivity.this, MainActivity.class));
                finish = true;
                finish();
            }
        });
        animation = AnimationUtils.loadAnimation(this, R.anim.animation_text);
        // The first tick arrives one second after onCreate; each tick schedules the next.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 获取轮播图
     */
    private void getBana() {
        // tag(this) lets onDestroy cancel this request by tag; advType 2 selects the banner list
        // requested here.
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this)).addHeader("userId", SPUtils.getUserId(this))
                .url("https://api.payapp.example/web.app/adv/advlist.aj")
                .tag(this)
                .addParams("advType", "2")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Uses the application context for the toast because the reply can arrive
                        // after this screen is gone.
                        ToastUtil.makeText(EBApplication.ebApplication, "连接服务器失败，请稍后再试");
                        EBLog.i("轮播图onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("轮播图=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                Gson gson = new Gson();
                                bannerImageListBean = gson.fromJson(response, BannerImageListBean.class);
                                // Only the first entry's picture is used, appended to the server's
                                // file path; an empty or null list leaves the layout image.
                                if (bannerImageListBean.getValue().getData() != null && bannerImageListBean.getValue().getData().size() > 0) {
                                    String imageUrl = "https://api.payapp.example/oss/" + bannerImageListBean.getValue().getData().get(0).getPicture();
                                    if (!finish) {
                                        //如果界面开始跳转，就不加载图了
                                        Glide.with(CommercialActivity.this).load(imageUrl).error(R.drawable.wel).into(imageView);
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 广告页面延时刷新
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 0 is handled; it updates the digit and replays the text animation.
            if (msg.what == 0) {
                // getCount runs before the finish check, so on the tick where it reaches zero it
                // sets finish and no further tick is scheduled.
                textView.setText("" + getCount());
                if (!finish) {
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
                // Reset so the animation restarts on every tick rather than once.
                animation.reset();
                textView.startAnimation(animation);
            }
        }
    };

    /**
     * Decrements count and returns the new value; at zero it also opens MainActivity, sets finish
     * and finishes, so 0 is shown on the last tick.
     */
    private int getCount() {
        count--;
        if (count == 0) {
            startActivity(new Intent(CommercialActivity.this, MainActivity.class));
            finish = true;
            finish();
        }
        return count;
    }

    @Override
    protected void onDestroy() {
        // Leaving by back also stops the countdown and the banner reply, so neither opens
        // MainActivity nor loads the image for this gone screen.
        finish = true;
        handler.removeCallbacksAndMessages(null);
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

}
