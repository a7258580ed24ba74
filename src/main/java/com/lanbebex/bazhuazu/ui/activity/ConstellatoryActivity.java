/*
 * Shows a horoscope reading for one zodiac sign over a chosen period, fetched from a remote
 * endpoint and drawn into the screen. onCreate picks the starting sign: the saved preference
 * "star" if it is non-empty, otherwise the sign for today's month and day. initViews binds the
 * views and calls getConInfo. getConInfo updates the header and sends a GET with the sign and
 * period; a successful reply goes to addLayout, which builds cards based on the period. The fields
 * star and type are shared: the sign dialog changes star, the period popup changes type, and each
 * then calls getConInfo again.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityStar;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.ui.custom.stutasbar.Eyes;
import com.lanbebex.bazhuazu.util.DateUtils;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.jaeger.library.StatusBarUtil;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Calendar;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the current sign and period between fetches; each fetch result redraws con_layout and the
 * header views.
 */
public class ConstellatoryActivity extends BaseActivity {


    /**
     * Month is 1-based because Calendar.MONTH counts from 0; together with day it picks the
     * default sign and builds the first date text.
     */
    private int month;
    private int day;
    private TextView date;
    private TextView interval;
    /**
     * con_layout receives cards inflated in addLayout, and mid_layout holds the number, colour,
     * friend and rating block that only the daily periods show.
     */
    private AutoLinearLayout xy_layout, mid_layout, aq_layout, zh_layout,  con_layout;
    private ImageView img;
    private Calendar calendar = null;
    private String consName = "";
    /**
     * Chinese sign name sent as the consName parameter and matched in setImg; it must equal one of
     * the twelve literal names there for the image to change.
     */
    private String star = "";
    private TextView name;

    private TextView num, color, sp;


    private TextView jd_tv;

    private TextView aq_tv;


    private TextView zh_tv;


    /**
     * Five ratings filled only for today and tomorrow, from the score fields divided by 20.
     */
    private RatingBar aq, zh, cf, gz, jk;

    /**
     * Created once and reused, but its content view and listeners are replaced on every
     * showStarDialog call.
     */
    private Dialog dialog;

    /**
     * Period key sent to the server, one of today, tomorrow, week, nextweek, month or year;
     * addLayout branches on it, and any other value leaves con_layout empty.
     */
    private String type = "today";


    private PopupWindow mPopWindow;
    private TextView tv_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view, calendar and star are set before super.onCreate; initViews reads
        // calendar and getConInfo reads star, so these must stay set before either runs.
        setContentView(R.layout.activity_constellatory);
        calendar = Calendar.getInstance();
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DATE);

        // An empty saved value means no sign was stored yet, so the sign is derived from today's
        // month and day instead.
        String savedStar = SPUtils.getParam(this, "star", "").toString();

        if (savedStar.length() > 0) {
            star = savedStar;
        } else {
            star = DateUtils.getAstro(month, day);
        }

        super.onCreate(savedInstanceState);

    }

    @Override
    public void initViews() {

        // The status bar is made white here and set back to black in onDestroy.
        Eyes.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
        Eyes.setStatusBarLightMode(this, ContextCompat.getColor(this, R.color.white));

        tv_title = findViewById(R.id.tv_title);

        LinearLayout back = findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        date = findViewById(R.id.date);
        interval = findViewById(R.id.interval);
        xy_layout = findViewById(R.id.xy_layout);
        mid_layout = findViewById(R.id.mid_layout);
        aq_layout = findViewById(R.id.aq_layout);
        zh_layout = findViewById(R.id.zh_layout);

        con_layout = findViewById(R.id.con_layout);
        name = findViewById(R.id.name);
        img = findViewById(R.id.img);
        jd_tv = findViewById(R.id.jd_tv);
        aq_tv = findViewById(R.id.aq_tv);
        zh_tv = findViewById(R.id.zh_tv);
        sp = findViewById(R.id.sp);
        num = findViewById(R.id.num);
        color = findViewById(R.id.color);
        zh = findViewById(R.id.zh);
        aq = findViewById(R.id.aq);
        cf = findViewById(R.id.cf);
        gz = findViewById(R.id.gz);
        jk = findViewById(R.id.jk);
        // Month and day are not zero-padded, so single digits show as one character; a successful
        // fetch later replaces this text with the server's date.
        date.setText(calendar.get(Calendar.YEAR) + "." + month + "." + day);
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
        // First fetch, using the sign chosen in onCreate and the default period "today".
        getConInfo();


    }

    private void getConInfo() {

        // The progress dialog is hidden in both callbacks, so every request closes it whether it
        // succeeds or fails.
        showProgressDialog();

        // Name, image and date range are updated from star before the request, so the header shows
        // the new sign even if the request then fails.
        name.setText(star);

        setImg();

        interval.setText(DateUtils.getAstroDate(star));


        // The token and userId headers come from stored preferences; tag(this) labels the request
        // with this activity.
        OkHttpUtils

                .get()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/server/aggregate/getConstellation.aj")
                .tag(this)
                .addParams("consName", star)
                .addParams("type", type)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure the old cards stay on screen and only a toast and a
                        // log line are produced.
                        hideProgressDialog();
                        ToastUtil.makeText(ConstellatoryActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("运势onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i(type + "运势=" + response);

                        hideProgressDialog();

                        // The sign is saved on any reply, even one with success false, so the next
                        // launch opens on it.
                        SPUtils.setParam(ConstellatoryActivity.this, "star", star);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // status is read but not used; if either key is missing or of the
                            // wrong type, JSONException is thrown and caught below, leaving the
                            // screen as it was.
                            boolean success = jsonObject.getBoolean("success");
                            jsonObject.getInt("status");
                            if (success) {
                                // The same reply text is parsed a second time by fastjson into the
                                // typed EntityStar.
                                EntityStar enti = JSON.parseObject(response, EntityStar.class);
                                addLayout(enti);

                            } else {
                                // A reply with success false clears the cards and hides the daily
                                // block, so no stale reading stays visible.
                                con_layout.removeAllViews();
                                mid_layout.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * These BaseActivity callbacks are left empty; this screen reports request results through the
     * StringCallback above.
     */
    @Override
    public void onError(String errorMsg, String code) {

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void initListeners() {

        // The select button opens the sign picker, which starts a new fetch for the chosen sign.
        findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStarDialog();
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StatusBarUtil.setColor(this, getResources().getColor(R.color.black));
    }


    /**
     * Each call inflates a fresh layout and binds twelve cells, each of which sets star to its
     * sign, fetches again and closes the dialog.
     */
    public void showStarDialog() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.translucentdialogstar);
        }

        View view = getLayoutInflater().inflate(R.layout.layout_star_dialog, null);


        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));


        Window window = dialog.getWindow();

        // star is set before getConInfo because getConInfo reads it for the header, the image and
        // the request parameter.
        view.findViewById(R.id.by_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                star = "白羊座";

                getConInfo();

                dialog.dismiss();
            }
        });
        view.findViewById(R.id.jn_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                star = "金牛座";

                getConInfo();

                dialog.dismiss();
            }
        });
        view.findViewById(R.id.szi_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                star = "双子座";

                getConInfo();

                dialog.dismiss();
            }
        });
        view.findViewById(R.id.jx_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star = "巨蟹座";

                getConInfo();

                dialog.dismiss();
            }
        });
        view.findViewById(R.id.sz_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star = "狮子座";

                getConInfo();

                dialog.dismiss();
            }
        });
        view.findViewById(R.id.cn_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                star = "处女座";

                getConInfo();

                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tp_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                star = "天秤座";

                getConInfo();

                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tx_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star = "天蝎座";

                getConInfo();

                dialog.dismiss();
            }
        });
        view.findViewById(R.id.ssh_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                star = "射手座";

                getConInfo();

                dialog.dismiss();
            }
        });
        view.findViewById(R.id.mx_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star = "摩羯座";

                getConInfo();

                dialog.dismiss();
            }
        });
        view.findViewById(R.id.sp_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star = "水瓶座";

                getConInfo();

                dialog.dismiss();
            }
        });
        view.findViewById(R.id.sy_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                star = "双鱼座";

                getConInfo();

                dialog.dismiss();
            }
        });


        // The window is placed at x 0 and y equal to the display height, and sized to match the
        // parent in both directions; onWindowAttributesChanged applies these values.
        WindowManager.LayoutParams wl = window.getAttributes();
        // x,y不能忽视
        //设置显示位置
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        //设置整个弹出的panel的长宽
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.onWindowAttributesChanged(wl);
        // Touching outside the content cancels the picker without changing star.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Maps the twelve sign names to their drawables; a name not in the list leaves the previous
     * image in place.
     */
    private void setImg() {

        if (star.equals("白羊座")) {

            img.setImageResource(R.drawable.byz);
        } else if (star.equals("金牛座")) {

            img.setImageResource(R.drawable.jnz);
        } else if (star.equals("双子座")) {

            img.setImageResource(R.drawable.sziz);
        } else if (star.equals("巨蟹座")) {

            img.setImageResource(R.drawable.jxz);
        } else if (star.equals("狮子座")) {

            img.setImageResource(R.drawable.szz);
        } else if (star.equals("处女座")) {

            img.setImageResource(R.drawable.cnz);
        } else if (star.equals("天秤座")) {

            img.setImageResource(R.drawable.tp);
        } else if (star.equals("天蝎座")) {

            img.setImageResource(R.drawable.txz);
        } else if (star.equals("射手座")) {

            img.setImageResource(R.drawable.ssz);
        } else if (star.equals("摩羯座")) {

            img.setImageResource(R.drawable.mxz);
        } else if (star.equals("水瓶座")) {

            img.setImageResource(R.drawable.spz);
        } else if (star.equals("双鱼座")) {

            img.setImageResource(R.drawable.syz);
        }
    }

    /**
     * A new popup is built on every tap of the title, with full width and content height; each of
     * its six entries sets one period key and title.
     */
    private void showPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_select_today, null);

        mPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mPopWindow.setContentView(contentView);

        TextView tv1 = contentView.findViewById(R.id.name);
        TextView tv2 = contentView.findViewById(R.id.name1);
        TextView tv3 = contentView.findViewById(R.id.name2);
        TextView tv4 = contentView.findViewById(R.id.name3);
        TextView tv5 = contentView.findViewById(R.id.name4);
        TextView tv6 = contentView.findViewById(R.id.name5);


        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first, then type is set before getConInfo because the
                // request and addLayout both read it; the title text changes right after the
                // request is started.
                mPopWindow.dismiss();
                type = "today";
                getConInfo();
                tv_title.setText("今日运势");
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();

                type = "tomorrow";
                getConInfo();
                tv_title.setText("明日运势");
            }
        });

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();

                type = "week";
                getConInfo();
                tv_title.setText("本周运势");
            }
        });
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();

                type = "nextweek";
                getConInfo();
                tv_title.setText("下周运势");
            }
        });
        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();

                type = "month";
                getConInfo();
                tv_title.setText("本月运势");
            }
        });
        tv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();

                type = "year";
                getConInfo();
                tv_title.setText("今年运势");
            }
        });


        // The popup opens directly below the title with no offset.
        mPopWindow.showAsDropDown(tv_title, 0, 0);

    }


    /**
     * Created on first use in addLayout and reused for later fetches.
     */
    private LayoutInflater layoutInflater;

    /**
     * Clears con_layout first, so repeated fetches replace the cards instead of stacking them; the
     * same EntityStar fields hold scores for the daily periods and text for the longer ones.
     */
    private void addLayout(EntityStar enti) {

        con_layout.removeAllViews();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(this);
        }


        // Daily periods get one summary card, plus the block with lucky number, colour, friend
        // sign and five ratings.
        if (type.equals("today") || type.equals("tomorrow")) {
            View v = layoutInflater.inflate(R.layout.layout_constellatory, null);
            TextView jd = v.findViewById(R.id.jd);
            TextView jd_tv = v.findViewById(R.id.jd_tv);
            jd.setText("幸运解读");
            jd_tv.setText(enti.value.summary);


            mid_layout.setVisibility(View.VISIBLE);
            con_layout.addView(v);
            // The daily reply's datetime field replaces the locally built date text.
            date.setText(enti.value.datetime);
            num.setText(enti.value.number);
            color.setText(enti.value.color);
            sp.setText(enti.value.QFriend);

            // Logs the overall rating computed the same way as zh below.
            EBLog.i("sds====" + Float.parseFloat(enti.value.all.substring(0, enti.value.all.length() - 1)) / 20);

            // scores end with a one-character suffix; 100 maps to 5 stars
            zh.setRating(Float.parseFloat(enti.value.all.substring(0, enti.value.all.length() - 1)) / 20);
            // For a score of 80 followed by its suffix, substring drops the last character and 80
            // / 20 gives 4.0; an empty string or a non-numeric score throws here, and only
            // JSONException is caught by the caller.
            aq.setRating(Float.parseFloat(enti.value.love.substring(0, enti.value.love.length() - 1)) / 20);
            cf.setRating(Float.parseFloat(enti.value.money.substring(0, enti.value.money.length() - 1)) / 20);
            gz.setRating(Float.parseFloat(enti.value.work.substring(0, enti.value.work.length() - 1)) / 20);
            jk.setRating(Float.parseFloat(enti.value.health.substring(0, enti.value.health.length() - 1)) / 20);


        } else if (type.equals("week") || type.equals("nextweek")) {

            // Weekly periods get five text cards: love, money, work, health and job, in that order
            // by index.
            for (int i = 0; i < 5; i++) {
                View v = layoutInflater.inflate(R.layout.layout_constellatory, null);
                TextView jd = v.findViewById(R.id.jd);
                TextView jd_tv = v.findViewById(R.id.jd_tv);

                if (i == 0) {

                    jd.setText("爱情运势");
                    jd_tv.setText(enti.value.love);
                } else if (i == 1) {
                    jd.setText("财运");
                    jd_tv.setText(enti.value.money);
                } else if (i == 2) {
                    jd.setText("工作运势");
                    jd_tv.setText(enti.value.work);
                } else if (i == 3) {
                    jd.setText("健康运势");
                    jd_tv.setText(enti.value.health);
                } else if (i == 4) {
                    jd.setText("求职运势");
                    jd_tv.setText(enti.value.job);
                }

                con_layout.addView(v);
            }
            // The daily block is hidden because weekly replies fill no ratings, and the date text
            // comes from the date field instead of datetime.
            mid_layout.setVisibility(View.GONE);
            date.setText(enti.value.date);
        } else if (type.equals("month")) {
            // The month period gets four cards, the same as the weekly set without the job card.
            for (int i = 0; i < 4; i++) {
                View v = layoutInflater.inflate(R.layout.layout_constellatory, null);
                TextView jd = v.findViewById(R.id.jd);
                TextView jd_tv = v.findViewById(R.id.jd_tv);

                if (i == 0) {
                    jd.setText("爱情运势");
                    jd_tv.setText(enti.value.love);
                } else if (i == 1) {
                    jd.setText("财运");
                    jd_tv.setText(enti.value.money);
                } else if (i == 2) {
                    jd.setText("工作运势");
                    jd_tv.setText(enti.value.work);
                } else if (i == 3) {
                    jd.setText("健康运势");
                    jd_tv.setText(enti.value.health);
                }

                con_layout.addView(v);
            }

            mid_layout.setVisibility(View.GONE);
            date.setText(enti.value.date);
        } else if (type.equals("year")) {

            // The year period gets three cards: love, money and health, with no work card.
            for (int i = 0; i < 3; i++) {
                View v = layoutInflater.inflate(R.layout.layout_constellatory, null);
                TextView jd = v.findViewById(R.id.jd);
                TextView jd_tv = v.findViewById(R.id.jd_tv);

                if (i == 0) {
                    jd.setText("爱情运势");
                    jd_tv.setText(enti.value.love);
                } else if (i == 1) {
                    jd.setText("财运");
                    jd_tv.setText(enti.value.money);
                } else if (i == 2) {
                    jd.setText("健康运势");
                    jd_tv.setText(enti.value.health);
                }

                con_layout.addView(v);
            }
            // As in the other longer periods, the daily block is hidden and the header date comes
            // from value.date.
            mid_layout.setVisibility(View.GONE);
            date.setText(enti.value.date);
        }


    }
}
