/*
 * Pages are built on demand by an inline adapter, one ImageView for each entry in images, and a
 * page listener ties the start button to the last page. Finishing after starting MainActivity
 * drops this page from the back stack, so back does not return to it.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.jaeger.library.StatusBarUtil;

/**
 * 首次启动引导页。WelcomeActivity 在 SP loginfirst 不是 "no" 时打开它；
 * 最后一页的“立即体验”记下 loginfirst = "no"，打开 MainActivity 并关闭本页。
 */
public class ViewpagerActivity extends Activity {
    /** 引导图，一页一张 */
    private final int[] images = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

    private ViewPager viewPager;
    private Button start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c_title));
        viewPager = (ViewPager) findViewById(R.id.guide_pager);
        start = (Button) findViewById(R.id.guide_start);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count follows images, so adding a drawable adds a page and moves the
                // start button onto it.
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // test is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ViewpagerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageResource(images[position]);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing each view the pager discards keeps in the container only the pages it
                // holds near the current one.
                container.removeView((View) object);
            }
        });

        // “立即体验”只在最后一页显示
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three images the button shows at position 2 only. onPageSelected does not
                // fire for the first page shown, so before any swipe the layout's own visibility
                // applies.
                start.setVisibility(position == images.length - 1 ? View.VISIBLE : View.GONE);
            }
        });

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils.setParam(ViewpagerActivity.this, "loginfirst", "no");
                startActivity(new Intent(ViewpagerActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
