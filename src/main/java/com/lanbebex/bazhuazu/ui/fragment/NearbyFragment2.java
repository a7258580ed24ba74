/*
 * Hosts two child pages in a swipeable tab strip. onCreateView wires the tab layout and pager,
 * then loadData fills the two tab titles and gives the pager an adapter built on the child
 * fragment manager, whose pages come from getFragmentBases. The pages are created once and kept in
 * fragmentBases, so a rebuilt view reuses the same instances. Whenever the fragment becomes
 * visible to the user, the first page is asked to reload its restaurant list if that page already
 * exists.
 */
package com.lanbebex.bazhuazu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.AdapterViewPager;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.util.DViewPager;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

public class NearbyFragment2 extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Starts empty and is filled in loadData; getFragmentBases sizes its loop by this array, so
     * the array must be set first.
     */
    private String[] titles = {};

    private ArrayList<Fragment> fragmentBases = new ArrayList<Fragment>();
    private MainActivity act;
    private TabLayout tab_layout;
    private DViewPager dViewPager;
    private Fragment mSmallSuperFragment;
    private NearbyFragment nearbyFragment;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        act = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_nearby, container, false);

        tab_layout = (TabLayout) view.findViewById(R.id.tab_layout);
        dViewPager = (DViewPager) view.findViewById(R.id.viewpager_my_order);
        dViewPager.setCanScroll(true);
        dViewPager.setOnPageChangeListener(this);


        loadData();

        return view;
    }

    private void loadData() {
        // The titles must be set before getFragmentBases runs, because with the initial empty
        // array its loop would build no pages.
        titles = new String[2];
        titles[0] = "餐厅";
        titles[1] = "小超市";


        dViewPager.setAdapter(new AdapterViewPager(act, getChildFragmentManager(), getFragmentBases(), titles));
        tab_layout.setupWithViewPager(dViewPager);

    }


    private ArrayList<Fragment> getFragmentBases() {


        // Pages are built only when the list is empty, so a second onCreateView after the view was
        // torn down reuses the same two instances instead of appending another pair. With two
        // titles, index 0 yields the NearbyFragment and index 1 the SmallSuperFragment.
        if (fragmentBases.size() == 0) {
            for (int i = 0; i < titles.length; i++) {
                if (i == 0) {


                    nearbyFragment = new NearbyFragment();


                    fragmentBases.add(nearbyFragment);
                } else if (i == 1) {
                    //小超市


                    mSmallSuperFragment = new SmallSuperFragment();


                    fragmentBases.add(mSmallSuperFragment);
                }


            }

        }
        return fragmentBases;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any OkHttpUtils requests tagged with this fragment.
        OkHttpUtils.getInstance().cancelTag(this);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        EBLog.i("选择的=" + position);

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        EBLog.i("nearby2可见=" + isVisibleToUser);
        if (isVisibleToUser) {
            // This hint can arrive before onCreateView has built the children, so nearbyFragment
            // may still be null here.
            if (nearbyFragment != null) {
                nearbyFragment.getRestaurantList();
            }

        }


    }


}
