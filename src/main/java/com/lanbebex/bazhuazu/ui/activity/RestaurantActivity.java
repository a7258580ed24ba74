/*
 * Shows one restaurant's menu and lets the user fill a cart and go to checkout. The restaurant
 * arrives as a serialized EntityRes.val in the intent extra "data". initViews fills the header
 * from it and wires the adapters, and initData picks one of two loading paths by resdata.type.
 * Type 1 first loads a list of stalls and then the menu of the chosen stall. Any other type loads
 * a menu by booking day. Cart lines live in data, menu items in mResdata, and refLv recomputes the
 * cart height, badge and total; a RESULT_OK coming back from a child screen closes this one too.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.Car_adapter;
import com.lanbebex.bazhuazu.adapter.Restaurant_bespeak_list_adapter;
import com.lanbebex.bazhuazu.adapter.Restaurant_list_stalls_adapter;
import com.lanbebex.bazhuazu.bean.home.EntityRes;
import com.lanbebex.bazhuazu.bean.home.EntityResFoodToday;
import com.lanbebex.bazhuazu.bean.home.EntityShopCar;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.ui.custom.ScrollViewD;
import com.lanbebex.bazhuazu.util.Arith;
import com.lanbebex.bazhuazu.util.DBundle;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the scroll listener of sv in initListeners, so onScrollChanged drives whether the
 * compact title bar is shown.
 */
public class RestaurantActivity extends BaseActivity implements ScrollViewD.ScrollViewListener {

    private TextView name, tv_title, time, notice, date1_tv, date1, date2_tv, date2, date3_tv, date3, date;
    private ImageView car, back, img_small, img_small2, other_dining;
    private TextView count, price_all, go, clear;
    private ListView listView, dlv, carlv;
    private Restaurant_bespeak_list_adapter adapter;
    private Car_adapter carAdapter;
    private Restaurant_list_stalls_adapter cloud_restaurant_adapter;
    private View view, view1, view2, view3;
    /**
     * Recomputed from scratch by refLv on every non-empty cart refresh, and passed to the checkout
     * screen as "totalPrice".
     */
    private double totalPrice;
    private ProgressDialog progressDialog;
    private AutoLinearLayout car_layout, title_layout, date1_layout, date2_layout, date3_layout;
    /**
     * Stall list shown in dlv for type-1 restaurants. It is cleared and refilled in place because
     * cloud_restaurant_adapter keeps this same instance.
     */
    private ArrayList<EntityResFoodToday.valu.sta> datalist;
    /**
     * Cart lines. carAdapter wraps this same list, and it is public, so code outside this class
     * can reach it. It is emptied whenever the stall changes or the clear button is tapped.
     */
    public ArrayList<EntityShopCar.val> data = new ArrayList<EntityShopCar.val>();
    /**
     * Menu items of the current stall or booking day. It is refilled in place by both menu
     * requests, and each item's now_count is reset to 0 when the cart is cleared.
     */
    public ArrayList<EntityShopCar.val> mResdata = new ArrayList<EntityShopCar.val>();
    /**
     * Index of the selected stall in dlv. It starts at 0 to match getShareResStalls, which loads
     * the first stall's menu by default.
     */
    public int select = 0;
    private RestaurantActivity act;
    private EntityRes.val resdata;
    private TextView text_title;
    /**
     * Mirrors whether car_layout is visible. Every branch that hides or shows the cart panel
     * updates it, so the cart icon can toggle correctly.
     */
    private boolean isShowCar;
    public int can;
    private ScrollViewD sv;
    /**
     * merName of the selected stall, sent to checkout as "boothName". It stays empty for
     * restaurants that never load stalls.
     */
    private String stallName = "";
    /**
     * Left empty: these base-class hooks do nothing here, and loading feedback comes from
     * showProgressDialog and hideProgressDialog instead.
     */
    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(String errorMsg, String code) {

    }

    @Override
    public void onScrollChanged(ScrollViewD v, int l, int t, int oldl, int oldt) {
        // t is the new vertical scroll offset. For example, t = 76 keeps the title bar gone and t
        // = 77 shows it, and scrolling back above 77 hides it again.
        if (t >= 77) {
            title_layout.setVisibility(View.VISIBLE);
        } else {
            title_layout.setVisibility(View.GONE);
        }
    }



    /**
     * bookType sent by getCloudRes. The three date tabs set it to "1", "2" or "3"; before any tab
     * is tapped it is still empty.
     */
    private String selectbookType  = "";
    private Calendar calendar=null;
    /**
     * Never reassigned. getCloudRes compares selectbookType with it to pick adapter mode 1 (match)
     * or 0 (no match).
     */
    private String nowbookType = "1";//1是当天 2是明天 3是后天
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and calendar are set before super.onCreate runs. initViews reads both,
        // through findViewById and calendar.get.
        setContentView(R.layout.activity_food_list);
        // Adds this activity to the application-wide needDelActivitys list; nothing in this class
        // removes it.
        EBApplication.needDelActivitys.add(this);
        calendar = Calendar.getInstance();
        super.onCreate(savedInstanceState);
    }


    @Override
    public void showProgressDialog() {
        // The dialog is created lazily once and reused. The isShowing check keeps repeated calls
        // from showing it twice.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在加载");
        }
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        // The null check covers the case where the dialog was never created, since onDestroy calls
        // this unconditionally.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }


    @Override
    public void initViews() {
        // The dialog opened here is dismissed only by the getCloudRes or getShareResStalls
        // callbacks, on either success or error; getShareResforId and getInfo never hide it.
        showProgressDialog();
        EBLog.i("我走了");
        EBLog.i("我走了吗");
        datalist = new ArrayList<>();
        tv_title = (TextView) findViewById(R.id.tv_title);
        date = (TextView) findViewById(R.id.date);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). The chain below maps it to
        // the weekday character shown after "星期".
        String week = calendar.get(Calendar.DAY_OF_WEEK) + "";
        String weekdayName = "";
        if ("1".equals(week)) {
            weekdayName = "日";
        } else if ("2".equals(week)) {
            weekdayName = "一";
        } else if ("3".equals(week)) {
            weekdayName = "二";
        } else if ("4".equals(week)) {
            weekdayName = "三";
        } else if ("5".equals(week)) {
            weekdayName = "四";
        } else if ("6".equals(week)) {
            weekdayName = "五";
        } else if ("7".equals(week)) {
            weekdayName = "六";
        }
        // Calendar.MONTH is zero-based, hence the + 1. For example, MONTH 2 and DATE 5 on a
        // Wednesday render as "3月5日", then a line break, then "星期三".
        date.setText(calendar.get(Calendar.MONTH) + 1 + "月" + calendar.get(Calendar.DATE) + "日\n星期" + weekdayName);
        notice = (TextView) findViewById(R.id.notice);
        name = (TextView) findViewById(R.id.name);
        time = (TextView) findViewById(R.id.time);
        img_small2 = (ImageView) findViewById(R.id.img_small2);
        other_dining = (ImageView) findViewById(R.id.other_dining);
        tv_title.setText("餐厅预订");
        act = this;
        // Required: every later step dereferences resdata and its fields, so the caller must
        // always put a serializable EntityRes.val under "data".
        resdata = (EntityRes.val) getIntent().getSerializableExtra("data");
        // When "fromselect" is 1, merchant details are re-fetched; once that response arrives, it
        // overwrites the texts set below from the intent. Otherwise the "other dining" icon and
        // its label are made visible.
        if (getIntent().getIntExtra("fromselect", 0) == 1) {
            getInfo();
        } else {
            other_dining.setVisibility(View.VISIBLE);
            findViewById(R.id.other_dining_word).setVisibility(View.VISIBLE);
        }
        time.setText("营业时间： " + resdata.officeHours);
        name.setText(resdata.merName);
        // The notice is only ever turned visible here, for a non-empty text, and this method never
        // hides it.
        if (resdata.notice.length() > 0) {
            notice.setVisibility(View.VISIBLE);
        }
        notice.setText(resdata.notice);
        setPhoto("https://api.restaurant.example/oss/" + resdata.icon);
         // carAdapter wraps the cart list data, so refLv only needs to notify it after data
         // changes.
         carAdapter = new Car_adapter(data, this);
        view = findViewById(R.id.view);
        sv = (ScrollViewD) findViewById(R.id.sv);
        go = (TextView) findViewById(R.id.go);
        price_all = (TextView) findViewById(R.id.price_all);
        date1 = (TextView) findViewById(R.id.date1);
        date2 = (TextView) findViewById(R.id.date2);
        date3 = (TextView) findViewById(R.id.date3);
        date1_tv = (TextView) findViewById(R.id.date1_tv);
        date2_tv = (TextView) findViewById(R.id.date2_tv);
        date3_tv = (TextView) findViewById(R.id.date3_tv);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        clear = (TextView) findViewById(R.id.clear);
        carlv = (ListView) findViewById(R.id.car_lv);
        dlv = (ListView) findViewById(R.id.dlv);
        // Both list adapters are built over the field lists, so the requests below update the
        // lists in place and then notify.
        cloud_restaurant_adapter = new Restaurant_list_stalls_adapter(datalist,this);
        dlv.setAdapter(cloud_restaurant_adapter);
        carlv.setAdapter(carAdapter);
        car_layout = (AutoLinearLayout) findViewById(R.id.car_layout);
        title_layout = (AutoLinearLayout) findViewById(R.id.title_layout);
        date1_layout = (AutoLinearLayout) findViewById(R.id.date1_layout);
        date2_layout = (AutoLinearLayout) findViewById(R.id.date2_layout);
        date3_layout = (AutoLinearLayout) findViewById(R.id.date3_layout);
        car = (ImageView) findViewById(R.id.car);
        back = (ImageView) findViewById(R.id.back);
        count = (TextView) findViewById(R.id.count);
        listView = (ListView) findViewById(R.id.lv);
         // Initial menu adapter in mode 0. getCloudRes may later swap in a new instance, which is
         // why refLv always notifies the field adapter.
         adapter = new Restaurant_bespeak_list_adapter(mResdata, act,0);
        listView.setAdapter(adapter);
    }

    /**
     * Posts merId with token and userId headers. On success it refreshes opening hours, name and
     * notice from the response. isError gets the status and message of every parsed response
     * before success is checked.
     */
    private void getInfo() {

        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this)).addHeader("userId", SPUtils.getUserId(this)).url("https://api.restaurant.example/web.app/merchant/selectMerchantAddressInfoByMerId.aj").tag(this).addParams("merId", resdata.merId).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                ToastUtil.makeText(RestaurantActivity.this, "连接服务器失败，请稍后再试");
                EBLog.i("查询商户信息reeor"+resdata.merId+"====="+e.getMessage());
            }

            @Override
            public void onResponse(String s, int i) {
                EBLog.i("查询商户信息onResponse"+resdata.merId+"====="+s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    int status = jsonObject.getInt("status");
                    isError(status, jsonObject.getString("message"));
                    if (success) {
                        time.setText("营业时间： " + jsonObject.getString("officeHours"));
                        name.setText(jsonObject.getString("merName"));
                        String noticeText = jsonObject.getString("notice");
                        // Same notice rule as initViews: it becomes visible only for non-empty
                        // text.
                        if (noticeText.length() > 0) {
                            notice.setVisibility(View.VISIBLE);
                        }
                        notice.setText(noticeText);
                        String message = jsonObject.getString("message");
                        // Any non-empty server message is shown as a toast, even on success.
                        if (message.length() > 0) {
                            ToastUtil.makeText(RestaurantActivity.this, message);
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks one of the keys read above, throws
                    // JSONException, so the header keeps its current texts.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Glide loads the restaurant icon into img_small2 and falls back to the default logo drawable
     * if the load fails.
     */
    private void setPhoto(String url) {
        EBLog.i("图片url=" + url);
        Glide.with(this).load(url).error(R.drawable.defalut_logo).into(img_small2);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only logs. The new intent is never stored, so getIntent keeps returning the one that
        // created this activity.
        EBLog.i("餐厅newIntent");
        super.onNewIntent(intent);
    }

    @Override
    public void initListeners() {

        // Scroll events of sv now reach onScrollChanged.
        sv.setScrollViewListener(this);
        // Taps on menu rows do nothing here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        go.setOnClickListener(new View.OnClickListener() {//去结算
            @Override
            public void onClick(View view) {
                // Checkout opens only with at least one cart line. It passes the stall name,
                // restaurant name, resdata, the cart list and totalPrice, and its result lands in
                // onActivityResult.
                if (data.size() > 0) {
                    openActivityForResult(RestaurantBespeakClearActivity.class, 0, new DBundle().putString("boothName", stallName).putString("name", resdata.merName).putSerializable("resdata", resdata).putSerializable("data", data).putDouble("totalPrice", totalPrice).get());
                } else {
                    ToastUtil.makeText(RestaurantActivity.this, "购物车是空的~");
                }
            }
        });

        other_dining.setOnClickListener(new View.OnClickListener() {//其他餐厅
            @Override
            public void onClick(View view) {
                // A non-empty "restReserve" preference (default "" when absent) opens address
                // selection for a result; otherwise this screen simply closes.
                if (SPUtils.getParam(RestaurantActivity.this, "restReserve", "").toString().length() > 0) {
                    openActivityForResult(SelectAddressActivity.class, 0, null);
                } else {
                    finish();
                }
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {//清空购物车
            @Override
            public void onClick(View view) {
                // Empties the cart, hides the badge, and lets refLv reset the price text, hide the
                // panel and notify both adapters; then every menu item's now_count goes back to 0.
                data.clear();
                setCount(0);
                refLv();
                for (int i = 0; i < mResdata.size(); i++) {
                    mResdata.get(i).now_count = 0;
                }
            }
        });

        // Tapping view closes the cart panel and keeps isShowCar in step with it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                car_layout.setVisibility(View.GONE);
                isShowCar = false;
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty cart the icon does nothing. Otherwise the cart adapter is
                // refreshed and the panel toggles between visible and gone.
                if (data.size() > 0) {
                    EBLog.i("size=" + data.size());
                    carAdapter.notifyDataSetChanged();
                    if (!isShowCar) {
                        car_layout.setVisibility(View.VISIBLE);
                        isShowCar = true;
                    } else {
                        car_layout.setVisibility(View.GONE);
                        isShowCar = false;
                    }
                }
            }
        });

        dlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Re-tapping the selected stall is ignored. Switching stalls empties the cart
                // first, so one checkout never mixes dishes from two stalls.
                if (select != i) {
                    data.clear();
                    setCount(0);
                    refLv();
                    select = i;
                    dlv.clearFocus();
                    // The new stall's menu starts at its top.
                    dlv.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(0);
                        }
                    });
                    // Records the new stall's name for checkout and requests its menu by boothId.
                    // The request is asynchronous, so mResdata changes later, inside its callback.
                    stallName = datalist.get(i).merName;
                    getShareResforId(datalist.get(i).boothId);
                    cloud_restaurant_adapter.notifyDataSetChanged();
                    // Resets the list's own scroll offset immediately, while the posted
                    // setSelection(0) moves the first row to the top after the pending layout
                    // pass.
                    listView.scrollTo(0,0);
                }
            }
        });

        // Selects the first booking day. The three date handlers differ only in the bookType value
        // and in which tab gets highlighted.
        date1_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectbookType  = "1";
                // Only restaurants whose type is not 1 reload the menu by day; for type 1 a tab
                // tap changes only the highlight.
                if(resdata.type!=1){
                    //预约
                    getCloudRes();
                }
                // The chosen tab gets the c333 text color and a visible underline. The others turn
                // gray_9 and their underlines become INVISIBLE rather than GONE, so the tab row
                // keeps its size.
                view1.setVisibility(View.VISIBLE);
                date1_tv.setTextColor(getResources().getColor(R.color.c333));
                date1.setTextColor(getResources().getColor(R.color.c333));
                date2_tv.setTextColor(getResources().getColor(R.color.gray_9));
                date2.setTextColor(getResources().getColor(R.color.gray_9));
                date3_tv.setTextColor(getResources().getColor(R.color.gray_9));
                date3.setTextColor(getResources().getColor(R.color.gray_9));
                view2.setVisibility(View.INVISIBLE);
                view3.setVisibility(View.INVISIBLE);
            }
        });

        // Same as the first tab, with bookType "2".
        date2_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectbookType  = "2";
                if(resdata.type!=1){
                    //预约
                    getCloudRes();
                }
                view2.setVisibility(View.VISIBLE);
                date2_tv.setTextColor(getResources().getColor(R.color.c333));
                date2.setTextColor(getResources().getColor(R.color.c333));
                date1_tv.setTextColor(getResources().getColor(R.color.gray_9));
                date1.setTextColor(getResources().getColor(R.color.gray_9));
                date3_tv.setTextColor(getResources().getColor(R.color.gray_9));
                date3.setTextColor(getResources().getColor(R.color.gray_9));
                view1.setVisibility(View.INVISIBLE);
                view3.setVisibility(View.INVISIBLE);
            }
        });

        // Same as the first tab, with bookType "3".
        date3_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectbookType  = "3";
                if(resdata.type!=1){
                    //预约
                    getCloudRes();
                }
                view3.setVisibility(View.VISIBLE);
                date3_tv.setTextColor(getResources().getColor(R.color.c333));
                date3.setTextColor(getResources().getColor(R.color.c333));
                date2_tv.setTextColor(getResources().getColor(R.color.gray_9));
                date2.setTextColor(getResources().getColor(R.color.gray_9));
                date1_tv.setTextColor(getResources().getColor(R.color.gray_9));
                date1.setTextColor(getResources().getColor(R.color.gray_9));
                view1.setVisibility(View.INVISIBLE);
                view2.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Posts merId and boothId and, on success, replaces the menu in place and notifies the
     * existing adapter without replacing it. Unlike getCloudRes, it leaves the progress dialog
     * alone.
     */
    private void getShareResforId(final String boothId) {
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this)).addHeader("userId", SPUtils.getUserId(this)).url("https://api.restaurant.example/web.app/merchant/selectEntrepotByBookTimeByBooth.aj").tag(this).addParams("merId", resdata.merId).addParams("boothId",boothId).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                ToastUtil.makeText(RestaurantActivity.this, "连接服务器失败，请稍后再试");
                EBLog.i(boothId+"根据档口Id菜单reeor"+resdata.merId+"====="+e.getMessage());
            }

            @Override
            public void onResponse(String s, int i) {
                EBLog.i("共享餐厅的id=" + boothId + "根据档口Id菜单onResponse"+resdata.merId+"====="+s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    int status = jsonObject.getInt("status");
                    isError(status, jsonObject.getString("message"));
                    if (success) {
                        EntityShopCar enti = JSON.parseObject(s, EntityShopCar.class);
                        if (enti.message.length() > 0) {
                            ToastUtil.makeText(RestaurantActivity.this, enti.message);
                        }
                        // Clear plus addAll keeps the same list instance that adapter holds, so
                        // notifyDataSetChanged below shows the new items.
                        mResdata.clear();
                        mResdata.addAll(enti.value);
                        // An empty menu hides the list entirely instead of showing an empty view.
                        if (mResdata.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                        } else {
                            listView.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs the loading path chosen by resdata.type: type 1 shows the stall list and loads stalls,
     * and any other type loads the menu directly.
     */
    @Override
    public void initData() {
        if (resdata.type == 1) {
            dlv.setVisibility(View.VISIBLE);
            getShareResStalls();
        } else {
            getCloudRes();
        }
    }




    /**
     * Posts merId and the current selectbookType. On success it refills mResdata and builds a
     * fresh adapter, whose mode depends on whether the selected day equals nowbookType.
     */
    private void getCloudRes() {
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this)).addHeader("userId", SPUtils.getUserId(this)).url("https://api.restaurant.example/web.app/merchant/selectEntrepotByBookTime.aj").tag(this).addParams("merId", resdata.merId).addParams("bookType", selectbookType).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                ToastUtil.makeText(RestaurantActivity.this, "连接服务器失败，请稍后再试");
                EBLog.i(resdata.merId + "菜单reeor" + e.getMessage());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String s, int i) {
                // The dialog is dismissed before parsing, so it closes even when the body fails to
                // parse.
                hideProgressDialog();
                EBLog.i(resdata.merId + "菜单onResponse" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    int status = jsonObject.getInt("status");
                    isError(status, jsonObject.getString("message"));
                    if (success) {
                        EntityShopCar enti = JSON.parseObject(s, EntityShopCar.class);
                        if (enti.message.length() > 0) {
                            ToastUtil.makeText(RestaurantActivity.this, enti.message);
                        }
                        mResdata.clear();
                        mResdata.addAll(enti.value);
                        if (mResdata.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                        } else {
                            listView.setVisibility(View.GONE);
                        }
                        if(selectbookType.equals(nowbookType)){
                            // For example, after the first tab sets "1", the match gives mode 1;
                            // after "2" or "3", or before any tab is tapped, mode 0. A new adapter
                            // is then set on listView.
                            adapter = new Restaurant_bespeak_list_adapter(mResdata, act,1);
                        }else{
                            adapter = new Restaurant_bespeak_list_adapter(mResdata, act,0);
                        }
                        listView.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getShareResStalls() {
        // merId is sent as a string through "" + concatenation. The stalls come back under
        // value.stalls of the response.
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this)).addHeader("userId", SPUtils.getUserId(this)).url("https://api.restaurant.example/web.app/merchant/selectEntrepotByBookTimeForShare.aj").tag(this).addParams("merId", "" + resdata.merId).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                ToastUtil.makeText(RestaurantActivity.this, "连接服务器失败，请稍后再试");
                EBLog.i("共享餐厅下的档口reeor"+resdata.merId+"====="+e.getMessage());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String s, int i) {
                hideProgressDialog();
                EBLog.i("共享餐厅下的档口onResponse"+resdata.merId+"====="+s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    int status = jsonObject.getInt("status");
                    isError(status, jsonObject.getString("message"));
                    if (success) {
                        EntityResFoodToday enti = JSON.parseObject(s, EntityResFoodToday.class);
                        if (enti.message.length() > 0) {
                            ToastUtil.makeText(RestaurantActivity.this, enti.message);
                        }
                        // The stall list is refilled in place for cloud_restaurant_adapter. With
                        // at least one stall the first one's name becomes stallName, matching
                        // select = 0; with none both lists are hidden.
                        datalist.clear();
                        datalist.addAll(enti.value.stalls);
                        if (datalist.size() > 0) {
                            //默认显示第一个
                            stallName = datalist.get(0).merName;
                        }else{
                            listView.setVisibility(View.GONE);
                            dlv.setVisibility(View.GONE);
                        }
                        cloud_restaurant_adapter.notifyDataSetChanged();
                        // The menu request is chained only after the stalls are parsed, because it
                        // needs the first stall's boothId.
                        if(datalist.size()>0){
                            getShareResforId(datalist.get(0).boothId);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Any count of 0 or less hides the badge and shows the empty-cart icon; a positive count shows
     * the number and the full-cart icon.
     */
    public void setCount(int showcount) {
        if (showcount > 0) {
            count.setVisibility(View.VISIBLE);
            count.setText("" + showcount);
            car.setImageResource(R.drawable.image_car);
        } else {
            count.setVisibility(View.GONE);
            car.setImageResource(R.drawable.image_car_null);
        }
    }


    /**
     * Caps the cart list at five rows. With more than five lines it measures the first five item
     * views unconstrained (measure(0, 0) passes UNSPECIFIED specs) and sums their heights plus
     * four dividers. For example, five 100 px rows with 2 px dividers give 500 + 8 = 508 px. With
     * five lines or fewer the list wraps its content.
     */
    public void refLv() {
        if (carAdapter.getCount() > 5) {
            int totalHeight = 0;
            for (int i = 0; i < 5; i++) {
                View listItem = carAdapter.getView(i, null, carlv);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = carlv.getLayoutParams();
            params.height = totalHeight + (carlv.getDividerHeight() * (5 - 1));

            carlv.setLayoutParams(params);

        } else {
            ViewGroup.LayoutParams params = carlv.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            carlv.setLayoutParams(params);
        }
        // Both adapters are notified here, so callers that change data or menu counts can rely on
        // one refLv call to redraw.
        carAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
        // An empty cart shows the placeholder price text in gray and closes the panel.
        if (data.size() == 0) {
            price_all.setText("未选购商品");
            price_all.setTextColor(getResources().getColor(R.color.gray_9));
            car_layout.setVisibility(View.GONE);
            isShowCar = false;
        } else {
            // totalPrice is reset and rebuilt through Arith, one price times count per line. Each
            // dishPrice must parse as a double, or parseDouble throws. For example, "12.5" × 2
            // plus "3" × 1 gives 28.0, shown as "¥28.0".
            totalPrice = 0;
            price_all.setTextColor(getResources().getColor(R.color.c333));
            int showcount = 0;
            for (int i = 0; i < data.size(); i++) {
                totalPrice = Arith.add(totalPrice, Arith.mul(Double.parseDouble(data.get(i).dishPrice), data.get(i).count));
                // The badge shows the sum of all line counts, not the number of lines; for
                // example, two lines with counts 2 and 1 show 3.
                showcount = showcount + data.get(i).count;
            }
            price_all.setText("¥" + totalPrice);
            if (showcount > 0) {
                count.setVisibility(View.VISIBLE);
                count.setText(showcount + "");
                car.setImageResource(R.drawable.image_car);
            } else {
                count.setVisibility(View.GONE);
                car.setImageResource(R.drawable.image_car_null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialog and cancels requests still pending under this activity's tag,
        // the tag every request here is built with.
        hideProgressDialog();
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    protected void onResume() {
        // Nothing is reloaded on resume; the menu and cart keep their current state.
        super.onResume();
    }


}
