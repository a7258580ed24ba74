/*
 * Shows one merchant's menu for today. The merchant comes from the intent extra "data". The screen
 * has a header, a blurred and a plain logo, and three meal sections (breakfast, lunch, dinner)
 * built from dish rows. initViews fills the header and picks a request by the merchant's type.
 * Type 1 calls the share endpoint, which also returns a list of stalls for the ListView. Types 2,
 * 3 and 4 call the per-merchant endpoint. Tapping a stall reloads the meal sections for that
 * stall's boothId. All three request methods clear and rebuild the same containers, so whichever
 * response arrives last decides what is shown.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.Restaurant_list_today_menu_adapter;
import com.lanbebex.bazhuazu.bean.home.EntityRes;
import com.lanbebex.bazhuazu.bean.home.EntityResFoodToday;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.util.DBundle;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single merchant; every request method reads the merchant stored in data and writes
 * into the shared food containers.
 */
public class TodayMeunActivity extends BaseActivity {

    private LayoutInflater layoutInflater;
    private TextView res, go, notice, time;
    private ImageView image_back, img_small, img_small2;
    private ScrollView sv;
    private AutoLinearLayout buy, food1_layout, food2_layout, food3_layout;
    private ListView listView;
    /**
     * Merchant read from the intent in initViews. It must be present and have a non-null notice,
     * because its fields are dereferenced straight away and again in every callback and click
     * handler.
     */
    private EntityRes.val data;
    /**
     * The same list instance is handed to the adapter. It has to be changed in place and then
     * notified, never replaced, or the adapter would keep showing the old list.
     */
    private ArrayList<EntityResFoodToday.valu.sta> datalist;
    private Restaurant_list_today_menu_adapter cloud_restaurant_adapter;
    /**
     * Position of the last tapped stall. It is stored in a field so the Runnable posted in the
     * click handler can read it later.
     */
    public int select = 0;
    /**
     * The food*_linearlayout containers hold the inflated dish rows. Each is shown or hidden
     * together with its matching food*_layout header.
     */
    private AutoLinearLayout food1_linearlayout, food2_linearlayout, food3_linearlayout, top_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before calling super, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_today_menu);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initViews() {

        // The dialog is hidden only by the callbacks of getCloudRes and getShareRes. For a type
        // other than 1 to 4 no request is sent, so nothing in this class hides it.
        showProgressDialog();
        layoutInflater = LayoutInflater.from(this);
        datalist = new ArrayList<>();
        res = (TextView) findViewById(R.id.name);
        sv = (ScrollView) findViewById(R.id.sv);
        go = (TextView) findViewById(R.id.go);
        notice = (TextView) findViewById(R.id.notice);
        time = (TextView) findViewById(R.id.time);
        top_layout = (AutoLinearLayout) findViewById(R.id.top_layout);
        food1_linearlayout = (AutoLinearLayout) findViewById(R.id.food1_linearlayout);
        food2_linearlayout = (AutoLinearLayout) findViewById(R.id.food2_linearlayout);
        food3_linearlayout = (AutoLinearLayout) findViewById(R.id.food3_linearlayout);
        food1_layout = (AutoLinearLayout) findViewById(R.id.food1_layout);
        food2_layout = (AutoLinearLayout) findViewById(R.id.food2_layout);
        food3_layout = (AutoLinearLayout) findViewById(R.id.food3_layout);
        img_small2 = (ImageView) findViewById(R.id.img_small2);
        img_small = (ImageView) findViewById(R.id.img_small);
        listView = (ListView) findViewById(R.id.lv);
        // The extra is cast to EntityRes.val. The sending screen has to put that serializable type
        // under the key "data".
        data = (EntityRes.val) getIntent().getSerializableExtra("data");
        // The business-hours label is joined with officeHours exactly as the server sent it.
        time.setText("营业时间： " + data.officeHours);
        res.setText(data.merName);
        EBLog.i("notice的长度=" + data.notice.length());
        // The notice view is switched to visible only for a non-empty notice. Otherwise it keeps
        // whatever visibility the layout gives it, and the text is still set below.
        if (data.notice.length() > 0) {
            notice.setVisibility(View.VISIBLE);
        }
        notice.setText(data.notice);
        // The merchant's icon field is used as a path under the server's file prefix. The same URL
        // feeds both the blurred and the plain image.
        setPhoto("https://api.canteen.example/oss/" + data.icon);
        // The adapter gets this activity and datalist. datalist is empty until getShareRes fills
        // it.
        cloud_restaurant_adapter = new Restaurant_list_today_menu_adapter(datalist, this);
        listView.setAdapter(cloud_restaurant_adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the tapped row before anything else, so the deferred setSelection below
                // uses this position.
                select = position;
                // Focus is cleared first, and setSelection is posted rather than called directly.
                // This way the jump runs after the current touch handling and layout pass are
                // done.
                listView.clearFocus();
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(select);
                    }
                });
                // The tapped stall's boothId is sent as the merId parameter to the per-merchant
                // endpoint. This replaces all three meal sections with that stall's dishes.
                getShareResforId(datalist.get(position).boothId);
                // Asks the adapter to redraw its rows after a tap. The stall list itself is not
                // changed here.
                cloud_restaurant_adapter.notifyDataSetChanged();
                // Scrolls the outer ScrollView back to the top, so the reloaded meal sections are
                // in view.
                sv.smoothScrollTo(0, 0);

            }
        });
        // Dispatch by merchant type. Type 1 loads the share data with the stall list. Types 2 and
        // 4 load per-merchant data and hide the list. Type 3 loads per-merchant data with the list
        // left visible, but getCloudRes never fills datalist, so the list stays empty.
        if (data.type == 1) {
            getShareRes();
        } else if (data.type == 2) {
            listView.setVisibility(View.GONE);
            getCloudRes();
        } else if (data.type == 3) {
            getCloudRes();
        } else if (data.type == 4) {
            listView.setVisibility(View.GONE);
            getCloudRes();
        }
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the payment-code screen with this merchant's icon, merName and merId, and
                // with the flag haveMerId set to 1.
                startActivity(BrushCardPayCode_Activity.class, new DBundle().putString("icon", data.icon).putString("merName", data.merName).putString("merId", data.merId).putInt("haveMerId", 1).get());

            }
        });
        // 预订：打开这家商户的订餐页
        findViewById(R.id.book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the booking screen and passes the same merchant object under the key
                // "data".
                startActivity(RestaurantActivityDesign.class, new DBundle().putSerializable("data", data).get());
            }
        });
    }


    /**
     * Loads the same URL twice. The first load blurs the image with radius 20 into img_small2 and
     * also uses the blurred drawable as the background of the frm frame. The second load puts the
     * unblurred image into img_small. Both fall back to defalut_logo on error.
     */
    private void setPhoto(final String url) {

        EBLog.i("图片url=" + url);

        Glide.with(this)
                .load(url)
                .error(R.drawable.defalut_logo)
                .bitmapTransform(new BlurTransformation(this, 20))
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false leaves error handling to Glide, so the error drawable is
                        // still shown in img_small2.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Copies the blurred drawable onto the frame's background. This runs only
                        // on success, so after a failed load the frame keeps its layout
                        // background.
                        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frm);
                        frameLayout.setBackgroundDrawable(resource);
                        // Returning false lets Glide set the drawable into img_small2 as usual, in
                        // addition to the background set here.
                        return false;
                    }
                })
                .into(img_small2);


        Glide.with(this)
                .load(url)
                .error(R.drawable.defalut_logo)
                .into(img_small);

    }

    /**
     * Posts the merchant's merId with token and userId headers from SPUtils. It then rebuilds the
     * three meal sections from the breakfastList, lunchList and dinnerList in the response. The
     * request is tagged with this activity so onDestroy can cancel it.
     */
    private void getCloudRes() {

        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this)).addHeader("userId", SPUtils.getUserId(this)).url("https://api.canteen.example/web.app/merchant/selectTodayEntrepot.aj").tag(this)
                .addParams("merId", data.merId + "")
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure the user sees a toast and the dialog is closed. The
                        // meal containers keep whatever they held before.
                        ToastUtil.makeText(TodayMeunActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("菜单reeor" + data.merId + "=====" + e.getMessage());
                        hideProgressDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        // The dialog is hidden before parsing, so a malformed body does not leave
                        // it on screen.
                        hideProgressDialog();
                        EBLog.i("菜单11onResponse" + data.merId + "=====" + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getBoolean, getInt and getString throw JSONException if the key is
                            // missing or has the wrong type. That exception lands in the catch
                            // below, which shows the failure toast.
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            // isError receives the status and message on every parsed response,
                            // whether or not success is true.
                            isError(status, jsonObject.getString("message"));
                            if (success) {
                                // fastjson maps the whole body into EntityResFoodToday. Its
                                // message must be non-null for the length check below.
                                EntityResFoodToday enti = JSON.parseObject(response, EntityResFoodToday.class);
                                if (enti.message.length() > 0) {
                                    ToastUtil.makeText(TodayMeunActivity.this, enti.message);
                                }
                                // Old rows are removed first, so repeated loads replace the dishes
                                // instead of appending duplicates.
                                food1_linearlayout.removeAllViews();
                                for (int i = 0; i < enti.value.breakfastList.size(); i++) {
                                    // One layout_res row is inflated per dish, with the dish name
                                    // and price filled into its name and price views.
                                    View v = layoutInflater.inflate(R.layout.layout_res, null);
                                    ((TextView) v.findViewById(R.id.name)).setText(enti.value.breakfastList.get(i).dishName);
                                    ((TextView) v.findViewById(R.id.price)).setText("¥" + enti.value.breakfastList.get(i).dishPrice);
                                    food1_linearlayout.addView(v);
                                }
                                food2_linearlayout.removeAllViews();
                                for (int i = 0; i < enti.value.lunchList.size(); i++) {
                                    View v = layoutInflater.inflate(R.layout.layout_res, null);
                                    ((TextView) v.findViewById(R.id.name)).setText(enti.value.lunchList.get(i).dishName);
                                    ((TextView) v.findViewById(R.id.price)).setText("¥" + enti.value.lunchList.get(i).dishPrice);
                                    food2_linearlayout.addView(v);
                                }
                                food3_linearlayout.removeAllViews();
                                for (int i = 0; i < enti.value.dinnerList.size(); i++) {
                                    View v = layoutInflater.inflate(R.layout.layout_res, null);
                                    ((TextView) v.findViewById(R.id.name)).setText(enti.value.dinnerList.get(i).dishName);
                                    ((TextView) v.findViewById(R.id.price)).setText("¥" + enti.value.dinnerList.get(i).dishPrice);
                                    food3_linearlayout.addView(v);
                                }

                                // Each section's header and container follow the row count. For
                                // example, an empty breakfastList leaves 0 children, so both food1
                                // views become GONE. Three lunch dishes give 3 children, so both
                                // food2 views become VISIBLE.
                                if (food1_linearlayout.getChildCount() > 0) {
                                    food1_layout.setVisibility(View.VISIBLE);
                                    food1_linearlayout.setVisibility(View.VISIBLE);
                                } else {
                                    food1_layout.setVisibility(View.GONE);
                                    food1_linearlayout.setVisibility(View.GONE);
                                }
                                if (food2_linearlayout.getChildCount() > 0) {
                                    food2_layout.setVisibility(View.VISIBLE);
                                    food2_linearlayout.setVisibility(View.VISIBLE);
                                } else {
                                    food2_layout.setVisibility(View.GONE);
                                    food2_linearlayout.setVisibility(View.GONE);
                                }
                                if (food3_linearlayout.getChildCount() > 0) {
                                    food3_layout.setVisibility(View.VISIBLE);
                                    food3_linearlayout.setVisibility(View.VISIBLE);
                                } else {
                                    food3_layout.setVisibility(View.GONE);
                                    food3_linearlayout.setVisibility(View.GONE);
                                }

                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON, or that lacks success, status or
                            // message, ends here with the same toast as a network error.
                            e.printStackTrace();
                            ToastUtil.makeText(TodayMeunActivity.this, "连接服务器失败，请稍后再试");
                        }


                    }
                });
    }

    /**
     * Posts merId to the share endpoint. It fills the stall list from value.stalls and builds the
     * meal sections the same way getCloudRes does. Unlike getCloudRes, it reads status and message
     * and calls isError only when success is true.
     */
    private void getShareRes() {

        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this)).addHeader("userId", SPUtils.getUserId(this))
                .url("https://api.canteen.example/web.app/merchant/selectTodayEntrepotForShare.aj").tag(this)
                .addParams("merId", "" + data.merId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure shows a toast and hides the dialog. The stall list and
                        // meal sections keep their earlier contents.
                        ToastUtil.makeText(TodayMeunActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("菜单reeor" + data.merId + "=====" + e.getMessage());
                        hideProgressDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        hideProgressDialog();
                        EBLog.i("今天菜单  （共享餐厅）菜单onResponse" + data.merId + "=====" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                int status = jsonObject.getInt("status");
                                isError(status, jsonObject.getString("message"));
                                EntityResFoodToday enti = JSON.parseObject(response, EntityResFoodToday.class);
                                if (enti.message.length() > 0) {
                                    ToastUtil.makeText(TodayMeunActivity.this, enti.message);
                                }
                                // The list is cleared and refilled in place so the adapter sees
                                // the new stalls. notifyDataSetChanged must follow, or the
                                // ListView keeps showing stale rows.
                                datalist.clear();
                                datalist.addAll(enti.value.stalls);
                                cloud_restaurant_adapter.notifyDataSetChanged();
                                // Rebuilds breakfast rows from scratch, just as the per-merchant
                                // load does.
                                food1_linearlayout.removeAllViews();
                                for (int i = 0; i < enti.value.breakfastList.size(); i++) {
                                    View v = layoutInflater.inflate(R.layout.layout_res, null);
                                    ((TextView) v.findViewById(R.id.name)).setText(enti.value.breakfastList.get(i).dishName);
                                    ((TextView) v.findViewById(R.id.price)).setText("¥" + enti.value.breakfastList.get(i).dishPrice);
                                    food1_linearlayout.addView(v);
                                }
                                food2_linearlayout.removeAllViews();
                                for (int i = 0; i < enti.value.lunchList.size(); i++) {
                                    View v = layoutInflater.inflate(R.layout.layout_res, null);
                                    ((TextView) v.findViewById(R.id.name)).setText(enti.value.lunchList.get(i).dishName);
                                    ((TextView) v.findViewById(R.id.price)).setText("¥" + enti.value.lunchList.get(i).dishPrice);
                                    food2_linearlayout.addView(v);
                                }
                                food3_linearlayout.removeAllViews();
                                for (int i = 0; i < enti.value.dinnerList.size(); i++) {
                                    View v = layoutInflater.inflate(R.layout.layout_res, null);
                                    ((TextView) v.findViewById(R.id.name)).setText(enti.value.dinnerList.get(i).dishName);
                                    ((TextView) v.findViewById(R.id.price)).setText("¥" + enti.value.dinnerList.get(i).dishPrice);
                                    food3_linearlayout.addView(v);
                                }

                                // Same visibility rule as in getCloudRes: a section is shown only
                                // when at least one row was added to it.
                                if (food1_linearlayout.getChildCount() > 0) {
                                    food1_layout.setVisibility(View.VISIBLE);
                                    food1_linearlayout.setVisibility(View.VISIBLE);
                                } else {
                                    food1_layout.setVisibility(View.GONE);
                                    food1_linearlayout.setVisibility(View.GONE);
                                }
                                if (food2_linearlayout.getChildCount() > 0) {
                                    food2_layout.setVisibility(View.VISIBLE);
                                    food2_linearlayout.setVisibility(View.VISIBLE);
                                } else {
                                    food2_layout.setVisibility(View.GONE);
                                    food2_linearlayout.setVisibility(View.GONE);
                                }
                                if (food3_linearlayout.getChildCount() > 0) {
                                    food3_layout.setVisibility(View.VISIBLE);
                                    food3_linearlayout.setVisibility(View.VISIBLE);
                                } else {
                                    food3_layout.setVisibility(View.GONE);
                                    food3_linearlayout.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure here is only printed, with no toast. The dialog was
                            // already hidden at the start of onResponse.
                            e.printStackTrace();
                        }

                    }
                });

    }



    /**
     * Reloads the meal sections for one stall by sending its boothId as merId to the per-merchant
     * endpoint. It does not touch the progress dialog or datalist, so the stall list stays as it
     * was while the sections change.
     */
    private void getShareResforId(final String boothId) {

        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this)).addHeader("userId", SPUtils.getUserId(this)).url("https://api.canteen.example/web.app/merchant/selectTodayEntrepot.aj").tag(this)
                .addParams("merId", boothId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        // A failure shows a toast and leaves the previous sections as they were.
                        // The stall highlight from the tap stays in place.
                        ToastUtil.makeText(TodayMeunActivity.this, "连接服务器失败，请稍后再试");
                        // The log line includes both the stall's boothId and the parent merchant's
                        // merId.
                        EBLog.i(boothId + "根据档口Id菜单reeor" + data.merId + "=====" + e.getMessage());

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        EBLog.i(boothId + "根据档口IdonResponse" + data.merId + "=====" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            // As in getCloudRes, isError runs before success is checked.
                            isError(status, jsonObject.getString("message"));
                            if (success) {

                                EntityResFoodToday enti = JSON.parseObject(response, EntityResFoodToday.class);
                                if (enti.message.length() > 0) {
                                    ToastUtil.makeText(TodayMeunActivity.this, enti.message);
                                }
                                // Clearing before inflating means a tap on another stall fully
                                // replaces the previous stall's dishes.
                                food1_linearlayout.removeAllViews();
                                for (int i = 0; i < enti.value.breakfastList.size(); i++) {
                                    View v = layoutInflater.inflate(R.layout.layout_res, null);
                                    ((TextView) v.findViewById(R.id.name)).setText(enti.value.breakfastList.get(i).dishName);
                                    ((TextView) v.findViewById(R.id.price)).setText("¥" + enti.value.breakfastList.get(i).dishPrice);
                                    food1_linearlayout.addView(v);
                                }
                                food2_linearlayout.removeAllViews();
                                for (int i = 0; i < enti.value.lunchList.size(); i++) {
                                    View v = layoutInflater.inflate(R.layout.layout_res, null);
                                    ((TextView) v.findViewById(R.id.name)).setText(enti.value.lunchList.get(i).dishName);
                                    ((TextView) v.findViewById(R.id.price)).setText("¥" + enti.value.lunchList.get(i).dishPrice);
                                    food2_linearlayout.addView(v);
                                }
                                food3_linearlayout.removeAllViews();
                                for (int i = 0; i < enti.value.dinnerList.size(); i++) {
                                    View v = layoutInflater.inflate(R.layout.layout_res, null);
                                    ((TextView) v.findViewById(R.id.name)).setText(enti.value.dinnerList.get(i).dishName);
                                    ((TextView) v.findViewById(R.id.price)).setText("¥" + enti.value.dinnerList.get(i).dishPrice);
                                    food3_linearlayout.addView(v);
                                }

                                // Sections with no dishes for this stall are hidden. A stall that
                                // serves only lunch therefore shows just the food2 header and
                                // rows.
                                if (food1_linearlayout.getChildCount() > 0) {
                                    food1_layout.setVisibility(View.VISIBLE);
                                    food1_linearlayout.setVisibility(View.VISIBLE);
                                } else {
                                    food1_layout.setVisibility(View.GONE);
                                    food1_linearlayout.setVisibility(View.GONE);
                                }
                                if (food2_linearlayout.getChildCount() > 0) {
                                    food2_layout.setVisibility(View.VISIBLE);
                                    food2_linearlayout.setVisibility(View.VISIBLE);
                                } else {
                                    food2_layout.setVisibility(View.GONE);
                                    food2_linearlayout.setVisibility(View.GONE);
                                }
                                if (food3_linearlayout.getChildCount() > 0) {
                                    food3_layout.setVisibility(View.VISIBLE);
                                    food3_linearlayout.setVisibility(View.VISIBLE);
                                } else {
                                    food3_layout.setVisibility(View.GONE);
                                    food3_linearlayout.setVisibility(View.GONE);
                                }

                            }
                        } catch (JSONException e) {
                            // A parse failure is only printed. The sections keep their contents
                            // from before the tap.
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * The base class requires these overrides. This screen does its setup and loading in initViews
     * and the request callbacks, so each of these is left empty.
     */
    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

    }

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
    public void onSuccess() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending request tagged with this activity. The three request methods all tag
        // their calls with it.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
