/*
 * Shows the user's cards in a list fetched from the server, opens the pay-code screen for a tapped
 * card, and offers an add action. The host activity's intent sets the mode. When its "haveMerId"
 * extra is 1, getCardList copies merchant id, name and icon from that intent into fields, the add
 * button registers a card for that merchant through addCard, and the button is hidden once the
 * list already holds that merchant. Otherwise the add button opens AddCardActivity with the
 * current list. onCreateView loads the list once and onResume reloads it on every later resume.
 */
package com.lanbebex.bazhuazu.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.Card_adapter;
import com.lanbebex.bazhuazu.bean.home.EntityCard;
import com.lanbebex.bazhuazu.bean.home.EntityOnlineCode;
import com.lanbebex.bazhuazu.ui.activity.AddCardActivity;
import com.lanbebex.bazhuazu.ui.activity.BrushCardPayCodeActivity;
import com.lanbebex.bazhuazu.ui.activity.CardShowActivity;
import com.lanbebex.bazhuazu.ui.activity.LoginActivity;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CardFragment extends Fragment {

    private ListView listView;
    private AutoLinearLayout add;
    /**
     * The same list instance is handed to the adapter, so it is only ever changed in place (clear
     * plus addAll) and then announced with notifyDataSetChanged.
     */
    private ArrayList<EntityCard.val> data;
    private Card_adapter adapter;
    /**
     * Stays false until the first onResume, which lets onResume skip the load that onCreateView
     * has just started.
     */
    private boolean isload;
    /**
     * Filled only in merchant mode by getCardList and read by addCard, so getCardList must run
     * before the add button can register a card.
     */
    String merId = "";
    String merName = "";
    String icon = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card, container, false);
        EBLog.i((String) SPUtils.getParam(getActivity(), "userId", "") + "====");
        this.listView = (ListView) view.findViewById(R.id.lv);
        this.add = (AutoLinearLayout) view.findViewById(R.id.add);
        data = new ArrayList<>();
        // Row positions in the ListView match indexes in data because the adapter is built on this
        // list.
        adapter = new Card_adapter(data, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BrushCardPayCodeActivity.class);
                // The tapped card object itself goes in the "data" extra, looked up by the row
                // position.
                intent.putExtra("data", data.get(position));
                startActivity(intent);
            }
        });
        // The first load happens here; onResume skips its reload on this first pass because isload
        // is still false.
        getCardList();
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity().getIntent().getIntExtra("haveMerId", 0) == 1) {
                    addCard();
                } else {
                    Intent intent = new Intent(getActivity(), AddCardActivity.class);
                    // The whole current card list is passed on, not a single card.
                    intent.putExtra("data", data);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    public void getCardList() {
        // Reset on every call so a non-merchant load sends an empty merId; merName and icon are
        // not reset and keep earlier values.
        merId = "";
        if (getActivity().getIntent().getIntExtra("haveMerId", 0) == 1) {
            merId = getActivity().getIntent().getStringExtra("merId");
            merName = getActivity().getIntent().getStringExtra("merName");
            icon = getActivity().getIntent().getStringExtra("icon");
        }
        // The request carries token and userId headers and is tagged with this fragment so
        // onDestroy can cancel it; the cardType value is sent as given.
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(getActivity())).addHeader("userId", SPUtils.getUserId(getActivity())).url("https://app.api.example/web.app/card/selectCardListByUserId.aj").tag(this)
                .addParams("userId", (String) SPUtils.getParam(getActivity(),"userId",""))
                .addParams("cardType", "10020").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.makeText(getActivity(), "连接服务器失败，请稍后再试");
                EBLog.i("卡列表onError=" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                // The add button is shown on any response, whatever its status; the merchant match
                // below can hide it again.
                add.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean and getInt throw JSONException when the key is missing, which is
                    // caught below and leaves the list as it was.
                    boolean success = jsonObject.getBoolean("success");
                    int status = jsonObject.getInt("status");
                    // A status of 999 shows the server message, or a fallback when it is empty,
                    // and opens LoginActivity only while the shared EBApplication.isopenlogin flag
                    // is false, then sets it so later 999 responses do not open a second login
                    // screen.
                    if (status == 999) {
                        String message = jsonObject.getString("message");
                        if (message.length() <= 0) {
                            message = "用户失效请重新登陆";
                        }
                        ToastUtil.makeText(getActivity().getApplicationContext(), message);
                        EBLog.i("启动登录=cardf1");
                        if (!EBApplication.isopenlogin) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }

                        EBApplication.isopenlogin = true;
                    } else if (status == 998) {


                    } else {
                        // Any status other than 999 and 998 clears the shared flag, so the next
                        // 999 may open login again.
                        EBApplication.isopenlogin = false;
                        if (success) {
                            // fastjson maps the whole response into EntityCard, whose value field
                            // holds the card list.
                            EntityCard enti = JSON.parseObject(response, EntityCard.class);
                            if (enti.message.length() > 0) {
                            }
                            data.clear();
                            data.addAll(enti.value);
                            // hide the add button when the user already holds a card of this merchant
                            if (getActivity().getIntent().getIntExtra("haveMerId", 0) == 1) {
                                // Stops at the first card whose merId equals the merchant from the
                                // intent; for example, merId "42" with a listed card of merId "42"
                                // hides the add button.
                                for (EntityCard.val val : data) {
                                    if (val.merId.equals(merId)) {
                                        add.setVisibility(View.GONE);
                                        break;
                                    }
                                }
                            }

                            adapter.notifyDataSetChanged();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void addCard() {
        // Sends the merId captured by the last getCardList call; with an empty merId the request
        // still goes out.
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(getActivity())).addHeader("userId", SPUtils.getUserId(getActivity())).url("https://app.api.example/web.app/card/addCardForMer.aj").tag(this)
                .addParams("userId", SPUtils.getUserId(getActivity())).addParams("merId", merId).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.makeText(getActivity(), "连接服务器失败，请稍后再试");
                EBLog.i("添加卡onError=" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                EBLog.i("添加卡=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    int status = jsonObject.getInt("status");
                    if (status == 999) {
                        String message = jsonObject.getString("message");
                        if (message.length() <= 0) {
                            message = "用户失效请重新登陆";
                        }
                        ToastUtil.makeText(getActivity().getApplicationContext(), message);
                        EBLog.i("启动登录=cardf2");
                        if (!EBApplication.isopenlogin) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }

                        EBApplication.isopenlogin = true;
                    } else if (status == 998) {


                    } else {
                        EBApplication.isopenlogin = false;
                        if (success) {
                            ToastUtil.makeText(getActivity(), "添加成功");
                            // The response is parsed a second time, as EntityOnlineCode, to read
                            // the new cardId.
                            EntityOnlineCode enti = JSON.parseObject(response, EntityOnlineCode.class);
                            if (enti.message.length() > 0) {
                                ToastUtil.makeText(getActivity(), enti.message);
                            }
                            // A local card record is built from the returned cardId plus the
                            // merchant name and icon from the intent, with a zero balance, rather
                            // than fetched again.
                            EntityCard.val card = new EntityCard.val();
                            card.cardId = enti.value.cardId;
                            card.merName = merName;
                            card.icon = icon;
                            card.cardBalance = "0.00";
                            Intent intent = new Intent(getActivity(), CardShowActivity.class);
                            intent.putExtra("data", card);
                            // An isRecharge of 1 is passed along with the new card to
                            // CardShowActivity.
                            intent.putExtra("isRecharge", 1);
                            startActivity(intent);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        EBLog.i("onResume");
        // The adapter check holds only once onCreateView has run, and isload skips the first
        // resume, so only returns to this screen reload.
        if (adapter != null && isload) {
            getCardList();
        }
        isload = true;
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending request tagged with this fragment.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
