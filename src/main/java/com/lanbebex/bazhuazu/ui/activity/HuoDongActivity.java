/*
 * Shows the activity news screen as a swipeable pager with a single page: one HuodongFragment
 * under one title. The tab strip the layout provides is hidden. initViews sets the header and back
 * button, enables swiping on the DViewPager, registers this class as its page listener, and calls
 * loadData, which sets the titles first and then builds one fragment per title.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Dialog;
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
import com.lanbebex.bazhuazu.ui.fragment.HuodongFragment;
import com.lanbebex.bazhuazu.util.DViewPager;
import com.lanbebex.bazhuazu.util.log.EBLog;

import java.util.ArrayList;

public class HuoDongActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private String orderId;
    /**
     * Starts empty. loadData fills it before getFragmentBases reads its length, which is why the
     * fragment count follows the title count.
     */
    private String[] titles = {};
    private ImageView wx_img, img, zfb_img;
    private Dialog dialog;
    private TabLayout tab_layout;
    private int payWay;
    /**
     * Built once and then reused, because getFragmentBases adds fragments only while this list is
     * empty.
     */
    private ArrayList<Fragment> fragmentBases = new ArrayList<>();
    private DViewPager dViewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order2);
        // The tab strip is hidden as soon as the layout is set; loadData still links it to the
        // pager, so the tabs get labels but are not shown.
        findViewById(R.id.tab_layout).setVisibility(View.GONE);

        super.onCreate(savedInstanceState);


    }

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
    public void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("活动动态");
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tab_layout = ((TabLayout) findViewById(R.id.tab_layout));
        dViewPager = ((DViewPager) findViewById(R.id.viewpager_my_order));
        dViewPager.setCanScroll(true);
        dViewPager.setOnPageChangeListener(this);
        loadData();
    }

    /**
     * 载入数据
     */
    private void loadData() {
        titles = new String[1];
        titles[0] = "当期活动";
        dViewPager.setAdapter(new AdapterViewPager(this, getSupportFragmentManager(), getFragmentBases(), titles));
        // setupWithViewPager reads tab labels from the pager adapter, so the titles have to be
        // filled before the adapter is built above.
        tab_layout.setupWithViewPager(dViewPager);
    }

    private ArrayList<Fragment> getFragmentBases() {
        // The size check stops a repeated loadData call from adding a second set of fragments;
        // with one title, the list holds exactly one HuodongFragment.
        if (fragmentBases.size() == 0) {
            for (int i = 0; i < titles.length; i++) {
                fragmentBases.add(new HuodongFragment());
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
        // Page changes are only logged; nothing else reacts to the selected index.
        EBLog.i("选择的=" + arg0);
    }

    public void setNum(int one, int two, int three) {

    }
}
