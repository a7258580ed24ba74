/*
 * Shows details for one day returned by the server (yi, ji, wuxing and similar fields), starting
 * on today's date. The user can tap the title to pick another date from a dialog. onCreate derives
 * year, month, day, weekday and dateStr from the device calendar. initViews binds the views, shows
 * that date and makes the first request. Each accepted pick rewrites those same fields and then
 * calls getCalInfo again. getCalInfo sends whatever dateStr holds at the moment it runs, so the
 * fields must be updated before each request starts.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityCal;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.ui.custom.stutasbar.Eyes;
import com.lanbebex.bazhuazu.util.DateUtils;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.jaeger.library.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Calendar;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends BaseActivity {


    private int year;
    private int month;
    private int day;
    /**
     * Calendar.DAY_OF_WEEK as a string, from "1" for Sunday through "7" for Saturday; onCreate
     * maps it to weekday.
     */
    private String week;
    /**
     * Single character shown after 星期 in weektv. It is set only from week in onCreate, while later
     * picks take their text from DateUtils.getWeek.
     */
    private String weekday;
    /**
     * The date parameter sent by getCalInfo, built as year-month-day without zero padding, so
     * month 3 and day 5 end in -3-5.
     */
    private String dateStr;
    private Calendar calendar = null;
    private TextView daytv;
    private TextView date;
    private TextView yeartv;
    private TextView weektv;
    private TextView yi;
    private TextView ji;
    private TextView wuxing;
    private TextView jishen;
    private TextView xiongshen;
    private TextView baiji;
    private TextView tv_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_calendar);
        // Reads the device clock once; the fields keep this date until the user picks another.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so March comes back as 2 and is stored here as 3.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        week = calendar.get(Calendar.DAY_OF_WEEK) + "";

        // Maps Calendar's Sunday-first numbering to the displayed character; for example, a
        // Wednesday gives 4, so weekday becomes 三.
        if ("1".equals(week)) {
            weekday = "日";
        } else if ("2".equals(week)) {
            weekday = "一";
        } else if ("3".equals(week)) {
            weekday = "二";
        } else if ("4".equals(week)) {
            weekday = "三";
        } else if ("5".equals(week)) {
            weekday = "四";
        } else if ("6".equals(week)) {
            weekday = "五";
        } else if ("7".equals(week)) {
            weekday = "六";
        }

        dateStr = year + "-" + month + "-" + day;
        // The fields above are all set before the base class's onCreate runs, because initViews
        // reads day, month, year and weekday when it fills the header.
        super.onCreate(savedInstanceState);
    }

    /**
     * Left empty, as are the other base-class hooks here; progress during a request is shown by
     * showProgressDialog in getCalInfo.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onError(String errorMsg, String code) {

    }

    @Override
    public void initViews() {
        // Makes the status bar white with light mode for this screen; onDestroy later sets it to
        // black.
        Eyes.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
        Eyes.setStatusBarLightMode(this, ContextCompat.getColor(this, R.color.white));
        tv_title = (TextView) findViewById(R.id.tv_title);
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        daytv = (TextView) findViewById(R.id.day);
        date = (TextView) findViewById(R.id.date);
        yeartv = (TextView) findViewById(R.id.year);
        weektv = (TextView) findViewById(R.id.week);
        yi = (TextView) findViewById(R.id.yi);
        ji = (TextView) findViewById(R.id.ji);
        wuxing = (TextView) findViewById(R.id.wuxing);
        jishen = (TextView) findViewById(R.id.jishen);
        xiongshen = (TextView) findViewById(R.id.xiongshen);
        baiji = (TextView) findViewById(R.id.baiji);
        daytv.setText(day + "");
        date.setText(year + "年" + month + "月");
        weektv.setText("星期" + weekday);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Tapping the title opens a date picker seeded with the current fields. DatePickerDialog
        // expects a zero-based month, hence month - 1.
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(CalendarActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        EBLog.i(CalendarActivity.this.year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        String picked = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        if(DateUtils.isRightDate(picked)) {
                            month = monthOfYear + 1;
                            CalendarActivity.this.year = year;
                            day = dayOfMonth;
                            dateStr = picked;
                            // The weekday text comes from DateUtils.getWeek on the new string,
                            // because the switch in onCreate only handled the starting date.
                            weektv.setText("星期" + DateUtils.getWeek(dateStr));
                            daytv.setText(day + "");
                            date.setText(CalendarActivity.this.year + "年" + month + "月");
                            getCalInfo();
                        }else{
                            ToastUtil.makeText(CalendarActivity.this,"请选择2010-1-1到2025-12-31的日期");
                        }

                    }


                }, year, month - 1, day);
                datePickerDialog.show();
            }
        });
        // First request, for the starting date held in dateStr.
        getCalInfo();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onSuccess() {

    }

    /**
     * Requests details for dateStr with the stored token and userId as headers, tagged with this
     * activity. Both callbacks close the progress dialog opened here. The views change only when
     * the reply's success is true; a false success leaves the previous values on screen.
     */
    private void getCalInfo() {
        showProgressDialog();
        OkHttpUtils
                .get()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url("https://app.api.example/server/aggregate/getLaoHuangLi.aj")
                .tag(this)
                .addParams("date", dateStr)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideProgressDialog();
                        ToastUtil.makeText(CalendarActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("万年历onError=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideProgressDialog();
                        EBLog.i("万年历=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getBoolean throws JSONException when success is missing or not a
                            // boolean. Such a reply, or one that is not JSON, only prints a stack
                            // trace and leaves the views unchanged.
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {

                                // The reply is parsed a second time, with fastjson, into
                                // EntityCal; its value object feeds the title and detail views.
                                EntityCal enti = JSON.parseObject(response, EntityCal.class);
                                tv_title.setText(enti.value.yangli);
                                yeartv.setText(enti.value.yinli);
                                yi.setText(enti.value.yi);
                                ji.setText(enti.value.ji);
                                wuxing.setText(enti.value.wuxing);
                                jishen.setText(enti.value.jishen);
                                xiongshen.setText(enti.value.xiongshen);
                                baiji.setText(enti.value.baiji);

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the status bar to black after the screen is destroyed.
        StatusBarUtil.setColor(CalendarActivity.this, (getResources().getColor(R.color.black)));
    }
}
