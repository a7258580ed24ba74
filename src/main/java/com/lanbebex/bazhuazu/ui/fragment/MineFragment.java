package com.lanbebex.bazhuazu.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.biz.iview.IMineFragmentView;
import com.lanbebex.bazhuazu.biz.presenter.MineFragmentPresenter;
import com.lanbebex.bazhuazu.ui.activity.LoginActivity;
import com.lanbebex.bazhuazu.ui.activity.MyOrder2Activity;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;

/**
 * 我的：头像、用户名、客服电话、公交币、卡券和卡的个数，以及用户自己的各个页面的入口。
 * 没有登录时点击头像或用户名去登录；登录后点击头像换一张照片。
 */
public class MineFragment extends Fragment implements IMineFragmentView {

    private static final int PICK_IMAGE = 1;

    private View view;
    private MineFragmentPresenter presenter;
    private ImageView avatar;
    private TextView name, service, transit, coupons, cards;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        presenter = new MineFragmentPresenter(this, getActivity());
        avatar = (ImageView) view.findViewById(R.id.mine_avatar);
        name = (TextView) view.findViewById(R.id.mine_name);
        service = (TextView) view.findViewById(R.id.mine_service);
        transit = (TextView) view.findViewById(R.id.mine_transit);
        coupons = (TextView) view.findViewById(R.id.mine_coupons);
        cards = (TextView) view.findViewById(R.id.mine_cards);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loggedIn()) {
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
                }
            }
        });
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loggedIn();
            }
        });
        view.findViewById(R.id.mine_orders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loggedIn()) {
                    startActivity(new Intent(getActivity(), MyOrder2Activity.class));
                }
            }
        });
        return view;
    }

    /** 已登录返回 true；没有登录时打开登录页 */
    private boolean loggedIn() {
        if (SPUtils.getUserId(getActivity()).length() > 0) {
            return true;
        }
        startActivity(new Intent(getActivity(), LoginActivity.class));
        return false;
    }

    /** 页面回到前台（比如登录、退出之后）时按当前用户刷新 */
    @Override
    public void onResume() {
        super.onResume();
        if (SPUtils.getUserId(getActivity()).length() > 0) {
            presenter.getMineMessage();
            presenter.getMineMessage_m();
        } else {
            avatar.setImageResource(R.drawable.defalut_header);
            setMessage("", "点击登录", "");
            setMessage_m("0", "0", "0");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            String imgUrl = data.getData().toString();
            Glide.with(this).load(imgUrl).into(avatar);
            presenter.update_image(imgUrl);
        }
    }

    @Override
    public void setMessage(String imgUrl, String username, String customerService) {
        if (imgUrl.length() > 0) {
            Glide.with(this).load(imgUrl).placeholder(R.drawable.defalut_header).into(avatar);
        }
        name.setText(username);
        service.setText("客服电话：" + customerService);
    }

    @Override
    public void setMessage_m(String transitCurrency, String cardCoupons, String cardCount) {
        transit.setText(transitCurrency);
        coupons.setText(cardCoupons);
        cards.setText(cardCount);
    }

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
        ToastUtil.makeText(getActivity(), msg);
    }
}
