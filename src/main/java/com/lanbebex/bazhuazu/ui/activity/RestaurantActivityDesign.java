/*
 * Shows one merchant's menu for booking a meal by period (breakfast, lunch or dinner tabs), keeps
 * a cart of chosen dishes and opens checkout with it. initViews reads the merchant from the intent
 * extra "data" and wires up the tabs, the stall column, the dish list and the cart list; initData
 * then either loads a shared merchant's stalls and the first stall's menu (type 1) or loads the
 * merchant's menu directly. Each menu response sets nowbookType, bookDate, startTime/endTime, the
 * tab labels, cloud_list and the can flag, then selects the tab for selectbookType. The cart list
 * data and the menu list cloud_list are shared with their adapters, and refLv recomputes the badge
 * and the total from data. A child activity that returns RESULT_OK makes this activity return
 * RESULT_OK and close too.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.Car_adapter_Design;
import com.lanbebex.bazhuazu.adapter.Restaurant_bespeak_list_adapter_Recy;
import com.lanbebex.bazhuazu.adapter.Restaurant_list_stalls_adapter_Recy;
import com.lanbebex.bazhuazu.bean.home.CloudRestaurantBotherBean;
import com.lanbebex.bazhuazu.bean.home.EntityRes;
import com.lanbebex.bazhuazu.bean.home.EntityResFoodToday;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.util.Arith;
import com.lanbebex.bazhuazu.util.DBundle;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.google.gson.Gson;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家详情页
 *
 */
public class RestaurantActivityDesign extends BaseActivity {


    private ImageView other_dining;
    private AutoLinearLayout title_layout, date1_layout, date2_layout, date3_layout, car_layout;
    private TextView go, name, text_nodish, date, clear;//去结算
    private ImageView img_small2, no_dishlist;
    private TextView date1, date2, date3, time, date1_tv, date2_tv, date3_tv, count, price_all;
    /**
     * This activity itself, assigned in initViews; requests, toasts and adapters use it as their
     * Context.
     */
    private RestaurantActivityDesign act;
    private TextView notice, text_title;
    /**
     * Merchant passed in as the intent extra "data". Its merId goes with every request, and its
     * type picks the flow: 1 loads stalls and per-stall menus, any other value loads one menu for
     * the whole merchant.
     */
    private EntityRes.val resdata;//选择的商家
    private ListView carlv;
    /**
     * Cart list adapter, built over the cart list data.
     */
    private Car_adapter_Design carAdapter;
    private LinearLayoutManager mLinearLayoutManager;


    /**
     * Dish list for the current stall and meal; its adapter is dishAdapter over cloud_list.
     */
    private RecyclerView recyclerView;

    /**
     * Stall column, used only for type 1 merchants and hidden otherwise; its adapter reads
     * datalist.
     */
    private RecyclerView mGoodsCateGoryList;
    private Restaurant_list_stalls_adapter_Recy mGoodsCategoryListAdapter;
    private boolean isHttpGo = false;
    /**
     * Created on first use by showProgressDialog and then reused.
     */
    private ProgressDialog progressDialog;

    /**
     * Creates the dialog only once. It calls show only when the dialog is not already showing, so
     * repeated calls leave one dialog on screen.
     */
    @Override
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在加载");
        }
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Does nothing if no dialog was ever created or it is already hidden, so the network callbacks
     * and onDestroy can all call it.
     */
    @Override
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }


    /**
     * Adapter over cloud_list. It is notified after every menu load and every cart refresh.
     */
    private Restaurant_bespeak_list_adapter_Recy dishAdapter;


    /**
     * Holds three tabs. Positions 0, 1 and 2 stand for bookType "1", "2" and "3" (breakfast,
     * lunch, dinner).
     */
    private TabLayout slidingTabLayout;
    private List<Fragment> mFragments = new ArrayList<>();

    /**
     * Placeholder text shown when the chosen meal has no dishes. It is set both on tab change and
     * when a menu response comes back empty.
     */
    private String canbie = "";
    private List<String> mTitles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs last, so whatever the base class does inside it already finds the
        // content view set and calendar created.
        setContentView(R.layout.activity_food_list_);
        EBApplication.needDelActivitys.add(this);
        calendar = Calendar.getInstance();
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onSuccess() {

    }


    /**
     * Of these, only view is looked up here: it is the backdrop behind the cart panel, and tapping
     * it hides the panel.
     */
    private View view, view1, view2, view3;
    /**
     * Booth whose menu was last requested. A tab change on a type 1 merchant reloads this booth.
     */
    private String currentBoothId = "";
    /**
     * All three are filled from menu responses and passed on to checkout. bookDate comes from
     * value.date, and startTime and endTime come from the time entry of the server's current meal.
     */
    private String bookDate = "", startTime = "", endTime = "";
    private ImageView img_small;
    /**
     * Stalls of a shared merchant, refilled in place by getShareResStalls so that the stall
     * adapter keeps the same list.
     */
    private ArrayList<EntityResFoodToday.valu.sta> datalist;
    /**
     * The cart. Each entry carries its own count, and refLv multiplies getDishPrice by count for
     * the total. It is emptied on every meal or stall change and on clear.
     */
    public ArrayList<CloudRestaurantBotherBean.ValueBean.DishEntrepotsBean> data = new ArrayList<CloudRestaurantBotherBean.ValueBean.DishEntrepotsBean>();

    /**
     * Dishes of the current menu, refilled in place on each response. Each dish's now_count is set
     * back to 0 when the cart is cleared.
     */
    public ArrayList<CloudRestaurantBotherBean.ValueBean.DishEntrepotsBean> cloud_list = new ArrayList<CloudRestaurantBotherBean.ValueBean.DishEntrepotsBean>();

    /**
     * Index of the highlighted stall. It starts at 0, which is the first stall that
     * getShareResStalls loads.
     */
    public int select = 0;


    private ImageView car, back;

    /**
     * Tracks whether the cart panel is open. The car button toggles it, and the backdrop and an
     * empty cart reset it to false.
     */
    private boolean isShowCar;


    @Override
    public void initViews() {
        // The dialog is hidden again in the callbacks of getCloudRes and getShareResStalls.
        showProgressDialog();
        EBLog.i("我走了");
        EBLog.i("我走了吗");
        datalist = new ArrayList<>();
        date = (TextView) findViewById(R.id.date);
        notice = (TextView) findViewById(R.id.notice);
        name = (TextView) findViewById(R.id.name);
        time = (TextView) findViewById(R.id.time);
        text_nodish = (TextView) findViewById(R.id.text_nodish);


        img_small2 = (ImageView) findViewById(R.id.img_small2);
        other_dining = (ImageView) findViewById(R.id.other_dining);
        no_dishlist = (ImageView) findViewById(R.id.no_dishlist);
        act = this;
        // The caller must supply this extra; the header, the image URL and every request read it
        // without a null check.
        resdata = (EntityRes.val) getIntent().getSerializableExtra("data");
        // With fromselect == 1 the header is refreshed from the server by getInfo. Otherwise the
        // other-dining button and its label are shown instead.
        if (getIntent().getIntExtra("fromselect", 0) == 1) {
            getInfo();
        } else {
            other_dining.setVisibility(View.VISIBLE);
            findViewById(R.id.other_dining_word).setVisibility(View.VISIBLE);
        }
        // The header is first filled from the passed merchant; getInfo may overwrite it later.
        time.setText("营业时间： " + resdata.officeHours);
        name.setText(resdata.merName);
        // The notice view is made visible only for a non-empty notice; otherwise it keeps its
        // layout visibility.
        if (resdata.notice.length() > 0) {
            notice.setVisibility(View.VISIBLE);
        }
        notice.setText(resdata.notice);

        // The merchant's icon path is appended to a fixed image base path and loaded by setPhoto.
        setPhoto("https://app.api.canteen.example/oss/" + resdata.icon);
        carAdapter = new Car_adapter_Design(data, act);
        view = findViewById(R.id.view);

        go = (TextView) findViewById(R.id.go);
        price_all = (TextView) findViewById(R.id.price_all);
        clear = (TextView) findViewById(R.id.clear);

        carlv = (ListView) findViewById(R.id.car_lv);
        //初始化时间<>init Date items
        slidingTabLayout = (TabLayout) findViewById(R.id.slidinglayout);
        // Tab order matters: getShareResforId and getCloudRes address tabs by index, bookType
        // minus one.
        slidingTabLayout.addTab(slidingTabLayout.newTab().setText("早餐"));
        slidingTabLayout.addTab(slidingTabLayout.newTab().setText("午餐"));
        slidingTabLayout.addTab(slidingTabLayout.newTab().setText("晚餐"));
        // This listener is attached after the tabs are added. Adding the first tab selects it
        // without a listener call, so no request starts here.
        slidingTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Sets the placeholder text for the new meal; a later empty response sets it again
                // from selectbookType.
                switch (tab.getPosition()) {
                    case 0:
                        canbie = "此档口暂无早餐";
                        break;
                    case 1:
                        canbie = "此档口暂无午餐";
                        break;
                    case 2:
                        canbie = "此档口暂无晚餐";
                        break;
                }
                text_nodish.setText(canbie);
                EBLog.i("选的是=" + tab.getPosition());
                // Tab position plus one gives the bookType sent to the server. For example, the
                // lunch tab at position 1 gives "2".
                selectbookType = "" + (tab.getPosition() + 1);
                // Changing meal empties the cart and resets the badge, the total and the cart
                // panel before the new menu is requested.
                data.clear();
                setCount(0);
                refLv();
                // Type 1 reloads the booth last requested, with the new bookType; other merchants
                // reload their whole menu.
                if (resdata.type == 1) {
                    getShareResforId(currentBoothId);
                } else {
                    getCloudRes();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        mGoodsCateGoryList = (RecyclerView) findViewById(R.id.goods_category_list);
        recyclerView = (RecyclerView) findViewById(R.id.goods_recycleView);
        mGoodsCategoryListAdapter = new Restaurant_list_stalls_adapter_Recy(datalist, this);
        mGoodsCateGoryList.setLayoutManager(new LinearLayoutManager(act));
        mGoodsCateGoryList.setAdapter(mGoodsCategoryListAdapter);
        // Acts only on a stall other than the highlighted one, so tapping the current stall does
        // not reload it.
        mGoodsCategoryListAdapter.setListener(new Restaurant_list_stalls_adapter_Recy.onItemClickListener() {
            @Override
            public void itemClick(int position) {
                if (select != position) {
                    // Switching stall empties the cart, in the same way a meal change does.
                    data.clear();
                    setCount(0);
                    refLv();
                    select = position;
                    mGoodsCateGoryList.clearFocus();
                    stallName = datalist.get(position).merName;
                    // Clearing the meal makes the next response adopt the server's current meal
                    // and recompute finalType, as on first load.
                    selectbookType="";
                    getShareResforId(datalist.get(position).boothId);
                    mGoodsCategoryListAdapter.notifyDataSetChanged();
                    recyclerView.scrollTo(0, 0);

                }
            }
        });
        // Vertical, not reversed; the dish list scrolls top to bottom.
        mLinearLayoutManager = new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter keeps the cloud_list object. Menu loads therefore refill that list instead
        // of assigning a new one.
        dishAdapter = new Restaurant_bespeak_list_adapter_Recy(cloud_list, act);
        recyclerView.setAdapter(dishAdapter);

        carlv.setAdapter(carAdapter);

        car_layout = (AutoLinearLayout) findViewById(R.id.car_layout);
        title_layout = (AutoLinearLayout) findViewById(R.id.title_layout);

        car = (ImageView) findViewById(R.id.car);
        back = (ImageView) findViewById(R.id.back);
        count = (TextView) findViewById(R.id.count);


    }

    /**
     * Posts merId with the token and userId headers stored by SPUtils. On success it overwrites
     * opening hours, name and notice, and toasts any non-empty message. A JSONException is only
     * printed, and the header keeps the values from the passed merchant.
     */
    private void getInfo() {

        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(act))
                .addHeader("userId", SPUtils.getUserId(act))
                .url("https://app.api.canteen.example/web.app/merchant/selectMerchantAddressInfoByMerId.aj").tag(this)
                .addParams("merId", resdata.merId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(act, "连接服务器失败，请稍后再试");
                        EBLog.i("查询商户信息reeor" + resdata.merId + "=====" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("查询商户信息onResponse" + resdata.merId + "=====" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            // isError receives the status and message of every parsed response,
                            // before success is checked.
                            isError(status, jsonObject.getString("message"));
                            if (success) {
                                time.setText("营业时间： " + jsonObject.getString("officeHours"));
                                name.setText(jsonObject.getString("merName"));


                                String noticeText = jsonObject.getString("notice");
                                if (noticeText.length() > 0) {
                                    notice.setVisibility(View.VISIBLE);
                                }
                                notice.setText(noticeText);
                                String message = jsonObject.getString("message");
                                if (message.length() > 0) {
                                    ToastUtil.makeText(act, message);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onError(String errorMsg, String code) {

    }


    /**
     * If Glide fails to load the URL, the defalut_logo drawable is shown in img_small2.
     */
    private void setPhoto(String url) {
        EBLog.i("图片url=" + url);
        Glide.with(this).load(url).error(R.drawable.defalut_logo).into(img_small2);
    }


    /**
     * Only logs. The new intent is not stored with setIntent, so getIntent still returns the one
     * that started the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        EBLog.i("餐厅newIntent");
        super.onNewIntent(intent);
    }


    @Override
    public void showLoading() {

    }


    @Override
    public void hideLoading() {
    }


    @Override
    public void initListeners() {
        // Checkout is opened for a result, and onActivityResult closes this screen when it returns
        // RESULT_OK.
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkout opens only with a non-empty cart. startTime and endTime are those of
                // the server's current meal (nowbookType), and bookDate comes from the last menu
                // response.
                if (data.size() > 0) {
                    openActivityForResult(RestaurantBespeakClearActivity.class, 0, new DBundle().
                            putString("boothName", stallName)
                            .putString("date", bookDate)
                            .putString("name", resdata.merName)
                            .putString("startTime", startTime).putString("endTime", endTime)
                            .putSerializable("resdata", resdata)
                            .putSerializable("data", data)
                            .putDouble("totalPrice", totalPrice)
                            .get());
                } else {
                    ToastUtil.makeText(act,"购物车是空的~");
                }
            }
        });
        // If the stored "restReserve" parameter is non-empty, opens the address picker for a
        // result; otherwise just closes this screen.
        other_dining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(SPUtils.getParam(RestaurantActivityDesign.this, "restReserve", "").toString().length() > 0) {
					openActivityForResult(SelectAddressActivity.class, 0, null);

            }else{
            	finish();
            }
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dish added again later starts from one portion.
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).count = 1;
                }
                data.clear();
                setCount(0);
                refLv();
                // Resets each menu dish's own counter to 0, so the dish rows and the emptied cart
                // agree.
                for (int i = 0; i < cloud_list.size(); i++) {
                    cloud_list.get(i).now_count = 0;
                }
            }
        });
        // Tapping the backdrop closes the cart panel and records it as closed, so the next car tap
        // opens it again.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                car_layout.setVisibility(View.GONE);
                isShowCar = false;

            }
        });
        // Does nothing on an empty cart. Otherwise it refreshes the cart rows and then toggles the
        // panel according to isShowCar.
        car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
    }

    /*选中的预定类型*/
    private String selectbookType = "";
    /**
     * Chosen stall's name, sent to checkout as boothName. It comes from the first stall loaded or
     * from a clicked stall; a whole-merchant menu leaves it empty. The field above,
     * selectbookType, holds the chosen meal "1" to "3", or "" until a response fills it from
     * nowbookType.
     */
    private String stallName = "";

    private void getShareResforId(final String boothId) {
        // currentBoothId remembers the booth, so that a tab change can reload the same booth's
        // menu for the new meal.
        currentBoothId = boothId;
        // Posts merId, the chosen bookType (possibly "") and boothId. The response replaces
        // cloud_list and the tab labels for that booth.
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(act))
                .addHeader("userId", SPUtils.getUserId(act))
                .url("https://app.api.canteen.example/web.app/merchant/selectEntrepotByBookTimeByBooth.aj").tag(this)
                .addParams("merId", resdata.merId)
                .addParams("bookType", selectbookType)
                .addParams("boothId", boothId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(act, "连接服务器失败，请稍后再试");
                        EBLog.i(boothId + "根据档口Id菜单reeor" + resdata.merId + "=====" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        EBLog.i("共享餐厅的id=" + boothId + "根据档口Id菜单onResponse" + resdata.merId + "=====" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            // nowbookType and bookDate are read from the nested value object
                            // before success is checked. Any JSONException raised here skips the
                            // rest of the update.
                            nowbookType = new JSONObject(jsonObject.getString("value")).getInt("nowBookeType") + "";
                            bookDate = new JSONObject(jsonObject.getString("value")).getString("date");
                            int status = jsonObject.getInt("status");

                            isError(status, jsonObject.getString("message"));
                            if (success) {


                                // In this block, data is the parsed response and hides the cart
                                // field of the same name. The cart is not touched here.
                                CloudRestaurantBotherBean data = new Gson().fromJson(response, CloudRestaurantBotherBean.class);


                                if (data.getMessage().length() > 0) {
                                    ToastUtil.makeText(act, data.getMessage());

                                }
                                // With exactly three time entries, they are taken as breakfast,
                                // lunch and dinner in list order. Each tab label is the meal, a
                                // line break, the first five characters of bookEnd and "前". For
                                // example, a bookEnd of "10:30:00" gives "午餐\n10:30前". startTime
                                // and endTime come from index nowbookType − 1, so nowbookType "3"
                                // reads entry 2.
                                if (data.getValue().getMerchantDishTimePoList().size() == 3) {
                                    slidingTabLayout.getTabAt(0).setText("早餐\n" + data.getValue().getMerchantDishTimePoList().get(0).getBookEnd().substring(0, 5) + "前");
                                    slidingTabLayout.getTabAt(1).setText("午餐\n" + data.getValue().getMerchantDishTimePoList().get(1).getBookEnd().substring(0, 5) + "前");
                                    slidingTabLayout.getTabAt(2).setText("晚餐\n" + data.getValue().getMerchantDishTimePoList().get(2).getBookEnd().substring(0, 5) + "前");
                                    startTime = data.getValue().getMerchantDishTimePoList().get(Integer.parseInt(nowbookType) - 1).getStartTime() + "";
                                    endTime = data.getValue().getMerchantDishTimePoList().get(Integer.parseInt(nowbookType) - 1).getEndTime() + "";
                                } else {
                                    if (data.getValue().getMerchantDishTimePoList().size() > 0) {

                                        for (int i = 0; i < data.getValue().getMerchantDishTimePoList().size(); i++) {
                                            switch (data.getValue().getMerchantDishTimePoList().get(i).getBookType()) {
                                                case 1:
                                                    slidingTabLayout.getTabAt(0).setText("早餐\n" + data.getValue().getMerchantDishTimePoList().get(i).getBookEnd().substring(0, 5) + "前");
                                                    if (Integer.parseInt(nowbookType) == 1) {
                                                        startTime = data.getValue().getMerchantDishTimePoList().get(i).getStartTime() + "";
                                                        endTime = data.getValue().getMerchantDishTimePoList().get(i).getEndTime() + "";
                                                    }
                                                    break;
                                                case 2:
                                                    slidingTabLayout.getTabAt(1).setText("午餐\n" + data.getValue().getMerchantDishTimePoList().get(i).getBookEnd().substring(0, 5) + "前");
                                                    if (Integer.parseInt(nowbookType) == 2) {
                                                        startTime = data.getValue().getMerchantDishTimePoList().get(i).getStartTime() + "";
                                                        endTime = data.getValue().getMerchantDishTimePoList().get(i).getEndTime() + "";
                                                    }
                                                    break;
                                                case 3:
                                                    slidingTabLayout.getTabAt(2).setText("晚餐\n" + data.getValue().getMerchantDishTimePoList().get(i).getBookEnd().substring(0, 5) + "前");
                                                    if (Integer.parseInt(nowbookType) == 3) {
                                                        startTime = data.getValue().getMerchantDishTimePoList().get(i).getStartTime() + "";
                                                        endTime = data.getValue().getMerchantDishTimePoList().get(i).getEndTime() + "";
                                                    }
                                                    break;

                                            }
                                        }
                                    }

                                }
                                // cloud_list is cleared and refilled rather than replaced, so it
                                // stays the same list object that was handed to dishAdapter.
                                cloud_list.clear();
                                cloud_list.addAll(data.getValue().getDishEntrepots());
                                /**
                                 * 判断可不可点击
                                 */
                                if (selectbookType.equals("")) {
                                    // Runs only when no meal is chosen yet, on the first load or
                                    // after a stall change. finalType and the chosen meal both
                                    // take the server's current meal.
                                    finalType = Integer.parseInt(nowbookType);
                                    selectbookType = nowbookType;
                                }
                                // can is 0 only for a meal earlier than the server's current one.
                                // For example, with finalType 2, breakfast ("1") gives 0, while
                                // lunch or dinner gives 1.
                                if (Integer.parseInt(selectbookType) < finalType) {
                                    can = 0;
                                } else {
                                    can = 1;
                                }

                                // An empty menu hides the dish list and shows the placeholder
                                // image and text for the chosen meal. Any non-empty menu shows the
                                // list and hides both.
                                if (data.getValue().getDishEntrepots().size() == 0) {
                                    no_dishlist.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                    text_nodish.setVisibility(View.VISIBLE);
                                    switch (selectbookType) {
                                        case "1":
                                            canbie = "此档口暂无早餐";
                                            break;
                                        case "2":
                                            canbie = "此档口暂无午餐";
                                            break;
                                        case "3":
                                            canbie = "此档口暂无晚餐";
                                            break;
                                    }
                                    text_nodish.setText(canbie);
                                } else {
                                    no_dishlist.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    text_nodish.setVisibility(View.GONE);

                                }
                                // Selects the tab for the chosen meal. If that tab is already
                                // selected, only the empty onTabReselected runs. If the server's
                                // current meal differs from the tab shown, for example lunch while
                                // breakfast is selected, onTabSelected runs once: it clears the
                                // cart and reloads with "2". That second response finds the meal
                                // already set and stops there.
                                slidingTabLayout.getTabAt(Integer.parseInt(selectbookType) - 1).select();
                                dishAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    private Calendar calendar = null;

    /**
     * Server's current meal from the last menu response's value.nowBookeType, as a string. "1" is
     * used only until the first response arrives.
     */
    private String nowbookType = "1";


    /**
     * Needs initViews to have run first, because it reads resdata and mGoodsCateGoryList. A type 1
     * merchant loads stalls, which then load the first stall's menu. Any other type hides the
     * stall column and loads one menu.
     */
    @Override
    public void initData() {
        if (resdata.type == 1) {
            getShareResStalls();
        } else {
            mGoodsCateGoryList.setVisibility(View.GONE);
            getCloudRes();
        }

    }

    /**
     * Server's current meal, recorded when the chosen meal was last empty. It is compared with the
     * chosen meal to set can.
     */
    private int finalType;
    /**
     * Public flag: 0 for a meal earlier than finalType, 1 otherwise. Set on every successful menu
     * response.
     */
    public int can;


    /**
     * 即时订餐
     */
    private void getCloudRes() {
        // Posts merId and the chosen bookType without a booth. The response handling matches
        // getShareResforId, except that it also hides the progress dialog and sets the date label.
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(act))
                .addHeader("userId", SPUtils.getUserId(act))
                .url("https://app.api.canteen.example/web.app/merchant/selectEntrepotByBookTime.aj").tag(this)
                .addParams("merId", resdata.merId)
                .addParams("bookType", selectbookType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(act, "连接服务器失败，请稍后再试");
                        EBLog.i(resdata.merId + "菜单reeor" + e.getMessage());
                        hideProgressDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The dialog is hidden in both callbacks, so the one shown in initViews
                        // cannot stay up after this request ends.
                        hideProgressDialog();
                        EBLog.i(resdata.merId + "菜单onResponse" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            nowbookType = new JSONObject(jsonObject.getString("value")).getInt("nowBookeType") + "";
                            bookDate = new JSONObject(jsonObject.getString("value")).getString("date");
                            int status = jsonObject.getInt("status");

                            isError(status, jsonObject.getString("message"));
                            if (success) {
                                CloudRestaurantBotherBean data = new Gson().fromJson(response, CloudRestaurantBotherBean.class);

                                if (data.getMessage().length() > 0) {
                                    ToastUtil.makeText(act, data.getMessage());

                                }
                                if (data.getValue().getMerchantDishTimePoList().size() == 3) {
                                    slidingTabLayout.getTabAt(0).setText("早餐\n" + data.getValue().getMerchantDishTimePoList().get(0).getBookEnd().substring(0, 5) + "前");
                                    slidingTabLayout.getTabAt(1).setText("午餐\n" + data.getValue().getMerchantDishTimePoList().get(1).getBookEnd().substring(0, 5) + "前");
                                    slidingTabLayout.getTabAt(2).setText("晚餐\n" + data.getValue().getMerchantDishTimePoList().get(2).getBookEnd().substring(0, 5) + "前");
                                    startTime = data.getValue().getMerchantDishTimePoList().get(Integer.parseInt(nowbookType) - 1).getStartTime() + "";
                                    endTime = data.getValue().getMerchantDishTimePoList().get(Integer.parseInt(nowbookType) - 1).getEndTime() + "";
                                    // The date label takes characters 5–7 and 8–10 of value.date.
                                    // For a value shaped yyyy-MM-dd that gives "MM月dd日", then the
                                    // weekday on the next line. On this path it is set only when
                                    // an entry for the current meal is found.
                                    date.setText(data.getValue().getDate().substring(5, 7) + "月" + data.getValue().getDate().substring(8, 10) + "日\n" + data.getValue().getWeekDay());
                                } else {
                                    if (data.getValue().getMerchantDishTimePoList().size() > 0) {

                                        for (int i = 0; i < data.getValue().getMerchantDishTimePoList().size(); i++) {
                                            switch (data.getValue().getMerchantDishTimePoList().get(i).getBookType()) {
                                                case 1:
                                                    slidingTabLayout.getTabAt(0).setText("早餐\n" + data.getValue().getMerchantDishTimePoList().get(i).getBookEnd().substring(0, 5) + "前");
                                                    if (Integer.parseInt(nowbookType) == 1) {
                                                        startTime = data.getValue().getMerchantDishTimePoList().get(i).getStartTime() + "";
                                                        endTime = data.getValue().getMerchantDishTimePoList().get(i).getEndTime() + "";
                                                        date.setText(data.getValue().getDate().substring(5, 7) + "月" + data.getValue().getDate().substring(8, 10) + "日\n" + data.getValue().getWeekDay());

                                                    }
                                                    break;
                                                case 2:
                                                    slidingTabLayout.getTabAt(1).setText("午餐\n" + data.getValue().getMerchantDishTimePoList().get(i).getBookEnd().substring(0, 5) + "前");
                                                    if (Integer.parseInt(nowbookType) == 2) {
                                                        startTime = data.getValue().getMerchantDishTimePoList().get(i).getStartTime() + "";
                                                        endTime = data.getValue().getMerchantDishTimePoList().get(i).getEndTime() + "";
                                                        date.setText(data.getValue().getDate().substring(5, 7) + "月" + data.getValue().getDate().substring(8, 10) + "日\n" + data.getValue().getWeekDay());

                                                    }
                                                    break;
                                                case 3:
                                                    slidingTabLayout.getTabAt(2).setText("晚餐\n" + data.getValue().getMerchantDishTimePoList().get(i).getBookEnd().substring(0, 5) + "前");
                                                    if (Integer.parseInt(nowbookType) == 3) {
                                                        startTime = data.getValue().getMerchantDishTimePoList().get(i).getStartTime() + "";
                                                        endTime = data.getValue().getMerchantDishTimePoList().get(i).getEndTime() + "";
                                                        date.setText(data.getValue().getDate().substring(5, 7) + "月" + data.getValue().getDate().substring(8, 10) + "日\n" + data.getValue().getWeekDay());

                                                    }
                                                    break;
                                            }
                                        }
                                    }

                                }
                                // Refilled in place, because dishAdapter holds this same list
                                // object.
                                cloud_list.clear();
                                cloud_list.addAll(data.getValue().getDishEntrepots());
                                /**
                                 * 判断可不可点击
                                 */
                                if (selectbookType.equals("")) {
                                    finalType = Integer.parseInt(nowbookType);
                                    selectbookType = nowbookType;
                                }
                                if (Integer.parseInt(selectbookType) < finalType) {
                                    can = 0;
                                } else {
                                    can = 1;
                                }

                                if (data.getValue().getDishEntrepots().size() == 0) {
                                    no_dishlist.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);

                                    switch (selectbookType) {
                                        case "1":
                                            canbie = "此档口暂无早餐";
                                            break;
                                        case "2":
                                            canbie = "此档口暂无午餐";
                                            break;
                                        case "3":
                                            canbie = "此档口暂无晚餐";
                                            break;
                                    }
                                    text_nodish.setText(canbie);
                                    text_nodish.setVisibility(View.VISIBLE);
                                } else {
                                    no_dishlist.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);

                                    text_nodish.setVisibility(View.GONE);
                                }
                                slidingTabLayout.getTabAt(Integer.parseInt(selectbookType) - 1).select();
                                dishAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*获取共享菜单下档口*/
    private void getShareResStalls() {
        // Posts merId and the chosen bookType. It fills the stall column, sets the date label and
        // then requests the first stall's menu. The response is parsed with fastjson into
        // EntityResFoodToday, not with Gson.
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(act))
                .addHeader("userId", SPUtils.getUserId(act))
                .url("https://app.api.canteen.example/web.app/merchant/selectEntrepotByBookTimeForShare.aj").tag(this)
                .addParams("merId", resdata.merId + "")
                .addParams("bookType", selectbookType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(act, "连接服务器失败，请稍后再试");
                        EBLog.i("共享餐厅下的档口reeor" + resdata.merId + "=====" + e.getMessage());
                        hideProgressDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideProgressDialog();
                        EBLog.i("共享餐厅下的档口onResponse" + resdata.merId + "=====" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");

                            isError(status, jsonObject.getString("message"));
                            if (success) {
                                EntityResFoodToday enti = JSON.parseObject(response, EntityResFoodToday.class);
                                if (enti.message.length() > 0) {
                                    ToastUtil.makeText(act, enti.message);

                                }
                                date.setText(enti.value.date.substring(5, 7) + "月" + enti.value.date.substring(8, 10) + "日\n" + enti.value.weekDay);
                                // Refilled in place, because the stall adapter holds this same
                                // list.
                                datalist.clear();
                                datalist.addAll(enti.value.stalls);
                                // With no stalls, both the dish list and the stall column are
                                // hidden and no menu request follows.
                                if (datalist.size() > 0) {
                                    stallName = datalist.get(0).merName;
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    mGoodsCateGoryList.setVisibility(View.GONE);
                                }
                                mGoodsCategoryListAdapter.notifyDataSetChanged();
                                // Loads the first stall's menu, which matches the initial
                                // highlight select = 0.
                                if (datalist.size() > 0) {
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
     * A positive count shows the badge with that number and the full cart icon; zero or less hides
     * the badge and shows the empty icon.
     */
    public void setCount(int showcount) {
        if (showcount > 0) {
            count.setVisibility(View.VISIBLE);


            count.setText(showcount + "");
            car.setImageResource(R.drawable.image_car);
        } else {
            count.setVisibility(View.GONE);
            car.setImageResource(R.drawable.image_car_null);
        }
    }

    public void refLv() {
        // The cart list is capped at the height of five rows. Height is the sum of the first five
        // measured rows plus the four dividers between them. For example, eight rows of 100 px with
        // a 2 px divider give 500 + 8 = 508 px. Five items or fewer use WRAP_CONTENT.
        if (carAdapter.getCount() > 5) {
            int totalHeight = 0;
            for (int i = 0; i < 5; i++) {
                // Each row is built fresh with a null convertView and measured with unspecified
                // size, so its height is its natural height.
                View listItem = carAdapter.getView(i, null, carlv);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = carlv.getLayoutParams();

            params.height = totalHeight + carlv.getDividerHeight() * (5 - 1);
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            carlv.setLayoutParams(params);
        } else {

            ViewGroup.LayoutParams params = carlv.getLayoutParams();
            params.height = AutoLinearLayout.LayoutParams.WRAP_CONTENT;

            carlv.setLayoutParams(params);
        }
        // Both adapters are notified, so the cart rows and the dish rows show current counts.
        carAdapter.notifyDataSetChanged();
        dishAdapter.notifyDataSetChanged();
        // An empty cart shows the "未选购商品" text in gray, closes the panel and leaves totalPrice at
        // its last value. Checkout never reads that value, because it opens only with a non-empty
        // cart.
        if (data.size() == 0) {
            price_all.setText("未选购商品");
            price_all.setTextColor(getResources().getColor(R.color.gray_9));
            car_layout.setVisibility(View.GONE);
            isShowCar = false;
        } else {
            // The total is rebuilt from zero with Arith, summing price times count over the cart.
            // For example, one dish at 12.5 with count 2 and one at 8 with count 1 give 33.0,
            // shown as "¥33.0", with a badge of 3.
            totalPrice = 0.0;
            price_all.setTextColor(getResources().getColor(R.color.c333));
            int showcount = 0;
            for (int i = 0; i < data.size(); i++) {
                totalPrice = Arith.add(totalPrice, Arith.mul(data.get(i).getDishPrice(), data.get(i).count));
                showcount += data.get(i).count;
            }
            price_all.setText("¥" + totalPrice);
            // Repeats setCount's badge and icon logic with the summed count.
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

    /**
     * Cart total from the last refLv on a non-empty cart, sent to checkout as totalPrice.
     */
    private double totalPrice;

    /**
     * Checkout and the address picker are both opened with request code 0. Either one returning
     * RESULT_OK passes RESULT_OK on to this screen's caller and closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            RestaurantActivityDesign.this.setResult(RESULT_OK);
            RestaurantActivityDesign.this.finish();
        }
    }

    /**
     * Dismisses any open dialog and cancels the requests tagged with this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
