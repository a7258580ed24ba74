/*
 * Feeds a ViewPager with a fixed set of fragments and their tab titles, matched by index.
 */
package com.lanbebex.bazhuazu.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 标签页的 ViewPager 适配器：第 i 页是 fragments 的第 i 个，页标题（TabLayout 的标签文字）是 titles[i]。
 * 页数取 fragments 的个数。
 */
public class AdapterViewPager extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments;
    private final String[] titles;

    /**
     * The context argument is not stored; only the fragment manager and the two collections are
     * kept.
     */
    public AdapterViewPager(Context context, FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // getCount follows fragments, so titles must have at least as many entries as fragments or
        // this index is out of range.
        return titles[position];
    }
}
