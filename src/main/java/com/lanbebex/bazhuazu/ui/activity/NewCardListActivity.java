/*
 * Card wallet screen that pages card fragments in a swipeable DViewPager tied to a TabLayout.
 * initViews sets the title and back button, then loadData builds the tab titles and, through
 * getFragmentBases, the fragment list from the same "enable" intent extra, so titles and fragments
 * line up one-to-one. With "enable" equal to "y" only the Bazhuatong card page is used, the tab
 * strip is hidden and the title changes. Any other value adds a second meal-card page.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.AdapterViewPager;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.ui.fragment.BazhuatongCardFragment;
import com.lanbebex.bazhuazu.ui.fragment.MealCardFragment;
import com.lanbebex.bazhuazu.util.DViewPager;
import com.lanbebex.bazhuazu.util.log.EBLog;

import java.util.ArrayList;

/**
 * @desc :卡包页面
 */

public class NewCardListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private TabLayout tab_layout;
    private DViewPager dViewPager;
    private String[] titles = {};
    /**
     * Filled once by getFragmentBases and reused after that.
     */
    private ArrayList<Fragment> fragmentBases = new ArrayList<>();//存放TabViewPager的fragment
    private String orderId;
    private ImageView wx_img, zfb_img, img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_newcard_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText("卡包");
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        dViewPager = (DViewPager) findViewById(R.id.viewpager_my_order);
        dViewPager.setCanScroll(true);
        dViewPager.setOnPageChangeListener(this);
        // The "enable" extra is required, because equals is called on the extra itself and
        // launching without it throws NullPointerException here.
        if (getIntent().getStringExtra("enable").equals("y")) {
            tab_layout.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_title)).setText("八爪通卡");
        }
        loadData();
    }

    private void loadData() {
        if (getIntent().getStringExtra("enable").equals("y")) {
            titles = new String[1];
            titles[0] = "八爪通卡";
        } else {
            titles = new String[2];
            titles[0] = "八爪通";
            titles[1] = "餐卡";
        }

        // AdapterViewPager gets titles and fragments together; with "y" both hold 1 entry,
        // otherwise both hold 2.
        dViewPager.setAdapter(new AdapterViewPager(this, getSupportFragmentManager(), getFragmentBases(), titles));
        tab_layout.setupWithViewPager(dViewPager);
    }

    private ArrayList<Fragment> getFragmentBases() {
        // The list is built only when it is empty, so repeated calls reuse the same fragment
        // instances instead of adding duplicates.
        if (fragmentBases.size() == 0) {
            fragmentBases.add(new BazhuatongCardFragment());
            if (!getIntent().getStringExtra("enable").equals("y")) {
                fragmentBases.add(new MealCardFragment());
            }
        }
        return fragmentBases;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(String errorMsg, String code) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page changes are only logged; nothing else reacts to the selected index.
        EBLog.i("选择的="+position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
