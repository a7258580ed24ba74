/*
 * Profile tab that fills avatar, name, service phone and three counters when a user id is saved,
 * or resets them to logged-out defaults otherwise. onResume asks the presenter, which reports back
 * through setMessage and setMessage_m. Each entry goes through loggedIn, which reads the saved
 * user id and opens the login page when it is empty. Results of the image picker and the edit page
 * return through onActivityResult, which updates the views and, for the identity code, the value
 * saved under myIdentity.
 */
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
import com.lanbebex.bazhuazu.ui.activity.HomeOrderActivity;
import com.lanbebex.bazhuazu.ui.activity.IntegralActivity;
import com.lanbebex.bazhuazu.ui.activity.LoginActivity;
import com.lanbebex.bazhuazu.ui.activity.MealCardActivity;
import com.lanbebex.bazhuazu.ui.activity.MyAdressActivity;
import com.lanbebex.bazhuazu.ui.activity.MyBankCardActivity;
import com.lanbebex.bazhuazu.ui.activity.MyOrder2Activity;
import com.lanbebex.bazhuazu.ui.activity.MyOrderActivity;
import com.lanbebex.bazhuazu.ui.activity.MyWelfareActivity;
import com.lanbebex.bazhuazu.ui.activity.NewCardListActivity;
import com.lanbebex.bazhuazu.ui.activity.QuanActivity;
import com.lanbebex.bazhuazu.ui.activity.SettingActivity;
import com.lanbebex.bazhuazu.ui.activity.SuggestActivity;
import com.lanbebex.bazhuazu.ui.activity.TransitcCrrencyActivity;
import com.lanbebex.bazhuazu.ui.activity.UpdateUsernameActivity;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;

/**
 * 我的：头像、用户名、客服电话、公交币、卡券和卡的个数，以及用户自己的各个页面的入口。
 * 没有登录时点击头像或用户名去登录；登录后点击头像换一张照片。
 */
public class MineFragment extends Fragment implements IMineFragmentView {

    /**
     * Request code for the system image picker started from the avatar.
     */
    private static final int PICK_IMAGE = 1;
    /** 修改昵称或身份编码：结果 9 带回新昵称，8 带回新身份编码 */
    private static final int UPDATE_NAME = 2;

    private View view;
    private MineFragmentPresenter presenter;
    private ImageView avatar;
    /**
     * identity shows the saved identity code. The other text views are filled by setMessage and
     * setMessage_m.
     */
    private TextView name, service, transit, coupons, cards, identity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        // The presenter is created once per view and receives this fragment and the host activity.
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
        entry(R.id.mine_meal_card, new Intent(getActivity(), MealCardActivity.class));
        entry(R.id.mine_welfare, new Intent(getActivity(), MyWelfareActivity.class));
        entry(R.id.mine_coupons, new Intent(getActivity(), QuanActivity.class));
        // Each Intent is built once here and reused on every click. The card list gets the extra
        // enable set to "n".
        entry(R.id.mine_cards, new Intent(getActivity(), NewCardListActivity.class).putExtra("enable", "n"));
        entry(R.id.mine_home_order, new Intent(getActivity(), HomeOrderActivity.class));
        entry(R.id.mine_my_order, new Intent(getActivity(), MyOrderActivity.class));
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the login check runs: when logged out it opens the login page, and when
                // logged in nothing happens.
                loggedIn();
            }
        });
        // identity must be found here, before onResume, because setMessage calls showIdentity,
        // which writes into it.
        identity = (TextView) view.findViewById(R.id.mine_identity);
        update(R.id.mine_nickname, "修改昵称", name);
        // Passing null makes update prefill from the saved identity code instead of from a
        // TextView.
        update(R.id.mine_identity, "身份编码", null);
        entry(R.id.mine_address, new Intent(getActivity(), MyAdressActivity.class));
        entry(R.id.mine_bank, new Intent(getActivity(), MyBankCardActivity.class));
        entry(R.id.mine_integral, new Intent(getActivity(), IntegralActivity.class));
        entry(R.id.mine_transit_page, new Intent(getActivity(), TransitcCrrencyActivity.class));
        entry(R.id.mine_suggest, new Intent(getActivity(), SuggestActivity.class));
        entry(R.id.mine_setting, new Intent(getActivity(), SettingActivity.class));
        entry(R.id.mine_orders, new Intent(getActivity(), MyOrder2Activity.class));
        return view;
    }

    /** 点击入口 id 打开用户自己的页面 intent（没有登录时先去登录） */
    private void entry(int id, final Intent intent) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loggedIn()) {
                    startActivity(intent);
                }
            }
        });
    }

    /** 点击入口 id 打开修改页（标题 title），输入框里是现在的值：current 的文字，没有时是保存的身份编码 */
    private void update(int id, final String title, final TextView current) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loggedIn()) {
                    String value = current != null ? current.getText().toString()
                            : SPUtils.getParam(getActivity(), "myIdentity", "").toString();
                    startActivityForResult(new Intent(getActivity(), UpdateUsernameActivity.class)
                            .putExtra("title", title).putExtra("username", value), UPDATE_NAME);
                }
            }
        });
    }

    /** 已登录返回 true；没有登录时打开登录页 */
    private boolean loggedIn() {
        // A user counts as logged in when the saved user id is non-empty. The check runs on every
        // click, so logging out takes effect at once.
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
            // Logged-out defaults: the default picture is set directly, and the empty URL then
            // leaves it in place. The service line shows its label with an empty number.
            setMessage_m("0", "0", "0");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a URI is used. The avatar shows the picked image at
        // once, and its URI string is passed to the presenter.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            String imgUrl = data.getData().toString();
            Glide.with(this).load(imgUrl).into(avatar);
            presenter.update_image(imgUrl);
        } else if (requestCode == UPDATE_NAME && resultCode == 9) {
            name.setText(data.getStringExtra("name"));
        } else if (requestCode == UPDATE_NAME && resultCode == 8) {
            // The new identity code is saved first so that showIdentity reads it back for the
            // label.
            SPUtils.setParam(getActivity(), "myIdentity", data.getStringExtra("name"));
            showIdentity();
        }
    }

    @Override
    public void setMessage(String imgUrl, String username, String customerService) {
        // An empty imgUrl leaves the current avatar as it is. Otherwise the default header shows
        // until Glide finishes loading.
        if (imgUrl.length() > 0) {
            Glide.with(this).load(imgUrl).placeholder(R.drawable.defalut_header).into(avatar);
        }
        name.setText(username);
        service.setText("客服电话：" + customerService);
        showIdentity();
    }

    /** 已登录时，身份编码入口上显示保存的身份编码 */
    private void showIdentity() {
        String code = SPUtils.getParam(getActivity(), "myIdentity", "").toString();
        // Example: a saved code A12 with a logged-in user shows 身份编码：A12. With no saved code or no
        // user, only the plain label shows.
        boolean shown = code.length() > 0 && SPUtils.getUserId(getActivity()).length() > 0;
        identity.setText(shown ? "身份编码：" + code : "身份编码");
    }

    @Override
    public void setMessage_m(String transitCurrency, String cardCoupons, String cardCount) {
        // Values are shown as given; the logged-out path passes "0" for all three.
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
