/*
 * Lists the user's coupons in three swipeable tabs: unused, used and expired. initViews wires the
 * back button and pager, then loadData sets the tab titles, builds one CardFragment2 per title
 * with a "type" argument of 1 to 3, and ties the TabLayout to the pager. setNum later rewrites the
 * three tab labels with counts and needs those tabs to exist already.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.AdapterViewPager;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;
import com.lanbebex.bazhuazu.ui.fragment.CardFragment2;
import com.lanbebex.bazhuazu.util.DViewPager;
import com.lanbebex.bazhuazu.util.log.EBLog;

import java.util.ArrayList;

/**
 * Description: 我的优惠券页面
 */
public class QuanActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private DViewPager dViewPager;
    private TabLayout tab_layout;

    /**
     * Empty until loadData assigns the three titles; getFragmentBases sizes its loop from this
     * array, so with the empty array it would build no pages.
     */
    private String[] titles = new String[]{};
    /**
     * Page fragments, built once and reused on later calls.
     */
    private ArrayList<Fragment> fragmentBases = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_quan);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {

        TextView titleTX = (TextView) findViewById(R.id.tv_title);
        titleTX.setText("我的优惠券");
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
        loadData();


    }


    private void loadData() {
        // Titles must be set before getFragmentBases runs, since it creates one fragment per
        // title.
        titles = new String[]{"未使用", "已使用", "已过期"};
        dViewPager.setAdapter(new AdapterViewPager(this, getSupportFragmentManager(), getFragmentBases(), titles));
        // Tabs are created from the pager's adapter, so they exist only after this call.
        tab_layout.setupWithViewPager(dViewPager);

    }

    private ArrayList<Fragment> getFragmentBases() {
        // Builds only when the list is empty, so repeated calls return the same fragments instead
        // of adding duplicates.
        if (fragmentBases.size() == 0) {
            for (int i = 0; i < titles.length; i++) {
                CardFragment2 newFragment = new CardFragment2();
                Bundle bundle = new Bundle();
                // Page index plus one: 未使用 gets 1, 已使用 gets 2, 已过期 gets 3.
                bundle.putInt("type", i + 1);
                newFragment.setArguments(bundle);
                fragmentBases.add(newFragment);
            }
        }
        return fragmentBases;
    }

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
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Only logs the selected page index; selection changes nothing else.
        EBLog.i("选择的="+arg0);
    }



    /**
     * Writes counts into the fixed tab indices 0 to 2, e.g. setNum(2, 0, 5) gives "未使用 (2)", "已使用
     * (0)", "已过期 (5)". Called before loadData, getTabAt returns null and the call throws.
     */
    public void setNum(int num1,int num2,int num3) {

        tab_layout.getTabAt(0).setText("未使用 (" + num1 + ")");
        tab_layout.getTabAt(1).setText("已使用 (" + num2 + ")");
        tab_layout.getTabAt(2).setText("已过期 (" + num3 + ")");
    }


}
