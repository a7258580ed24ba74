/*
 * Inflates the home layout and wires each service tile to open its activity. The presenter is
 * created with this fragment as its view, and of its callbacks only onError does anything, showing
 * a toast.
 */
package com.lanbebex.bazhuazu.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.biz.iview.IHomeFragmentView;
import com.lanbebex.bazhuazu.biz.presenter.HomeFragmentPresenter;
import com.lanbebex.bazhuazu.ui.activity.BrushCardPayCode_Activity;
import com.lanbebex.bazhuazu.ui.activity.CalendarActivity;
import com.lanbebex.bazhuazu.ui.activity.CloudRestaurantActivity;
import com.lanbebex.bazhuazu.ui.activity.ConstellatoryActivity;
import com.lanbebex.bazhuazu.ui.activity.ControlNumbActivity;
import com.lanbebex.bazhuazu.ui.activity.CuXiaoActivity;
import com.lanbebex.bazhuazu.ui.activity.HistoryTodayActivity;
import com.lanbebex.bazhuazu.ui.activity.HuoDongActivity;
import com.lanbebex.bazhuazu.ui.activity.QifuActivity;
import com.lanbebex.bazhuazu.ui.activity.SuperMarketActivity;
import com.lanbebex.bazhuazu.ui.activity.TurnListActivity;
import com.lanbebex.bazhuazu.util.ToastUtil;

/**
 * 首页：各项服务的入口。
 */
public class HomeFragment extends Fragment implements IHomeFragmentView {

    private View view;
    private HomeFragmentPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is kept in a field because entry looks up tiles in it. attachToRoot is false
        // because the fragment's view is added to the container by the fragment manager.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // A new presenter is created on every view creation and receives this fragment as its
        // callback target.
        presenter = new HomeFragmentPresenter(this);
        entry(R.id.home_constellation, ConstellatoryActivity.class);
        entry(R.id.home_calendar, CalendarActivity.class);
        entry(R.id.home_history, HistoryTodayActivity.class);
        entry(R.id.home_restriction, ControlNumbActivity.class);
        entry(R.id.home_qifu, QifuActivity.class);
        entry(R.id.home_cloud_restaurant, CloudRestaurantActivity.class);
        entry(R.id.home_pay_code, BrushCardPayCode_Activity.class);
        entry(R.id.home_service_points, TurnListActivity.class);
        entry(R.id.home_huodong, HuoDongActivity.class);
        entry(R.id.home_cuxiao, CuXiaoActivity.class);
        entry(R.id.home_supermarket, SuperMarketActivity.class);
        return view;
    }

    /** 点击入口 id 打开页面 cls */
    private void entry(int id, final Class<?> cls) {
        // Every id passed in must exist in fragment_home, or findViewById returns null and
        // setOnClickListener fails while the view is built.
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Intent is made on each click. cls is final so the anonymous listener can
                // capture it.
                startActivity(new Intent(getActivity(), cls));
            }
        });
    }

    /**
     * The loading and success callbacks do nothing on this page.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(String msg, String type) {
        // Only msg is shown; type is not used here.
        ToastUtil.makeText(getActivity(), msg);
    }
}
