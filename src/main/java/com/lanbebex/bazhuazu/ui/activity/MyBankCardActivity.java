/*
 * Shows the stored user's bank cards in a swipeable list and lets the user add, edit, delete or
 * pick one. getBankCards posts the stored token and userId, parses the reply into the shared
 * bankCardBean field and installs a fresh MyAdapter, which reads that field directly for its
 * count, its rows and its click handling. A row tap depends on the launching intent: the click
 * extra forwards the card to AddBankOkActivity, an orderId alone opens a confirmation dialog whose
 * OK button calls goDJ, and with neither a tap does nothing. Delete sends its request and removes
 * the row locally; add and edit open AddBankCardActivity, and onResume refetches the list when the
 * user returns.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.BankCardBean;
import com.lanbebex.bazhuazu.ui.custom.SwipeItemLayout;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的银行卡
 */
public class MyBankCardActivity extends Activity {
    /**
     * Parsed server reply shared by the adapter, the dialog and the delete request. Each
     * successful load replaces it, and rows index its getValue() list by adapter position.
     */
    private BankCardBean bankCardBean;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout's add button and title are relabelled below for bank cards.
        setContentView(R.layout.activity_myadress);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c333));
        ((TextView) findViewById(R.id.add_bu)).setText("添加银行卡");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        ((TextView) findViewById(R.id.tv_title)).setText("我的银行卡");
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The add entry passes only a title extra, while the edit path in Holder also passes the
        // card's fields and its accountId.
        LinearLayout xjdz = (LinearLayout) findViewById(R.id.line_xjdz);
        xjdz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyBankCardActivity.this, AddBankCardActivity.class);
                intent.putExtra("title", "新建银行卡");
                startActivity(intent);
            }
        });
        // Loads the list at once. onResume loads it again, so the first display sends two
        // requests.
        getBankCards();

        super.onCreate(savedInstanceState);
    }


    private void getBankCards() {

        // Sends userId both as a header and as a form parameter, together with the token, all read
        // through SPUtils on each call.
        String url = "https://app.api.example/web.app/uc/bankaccount/queryBankAccountByUserId.aj";
        EBLog.i("url=https://app.api.example/web.app/");
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url(url)
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed load leaves any earlier list on screen and only shows a toast.
                        ToastUtil.makeText(MyBankCardActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("我的订单列表reeor=====" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("我的订单列表==" + SPUtils.getUserId(MyBankCardActivity.this) + response);
                        try {
                            // Gson returns null for an empty body, which the check below turns
                            // into no adapter change. A malformed body throws and ends in the
                            // catch, which only prints it.
                            bankCardBean = new Gson().fromJson(response, BankCardBean.class);
                            if (bankCardBean != null) {
                                // Each successful load sets a new adapter, so RecyclerView rebinds
                                // every row from the newly assigned field without any change
                                // notification.
                                recyclerView.setAdapter(new MyAdapter(getApplicationContext()));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * position must index bankCardBean's list as it is before the row is removed.
     */
    private void deleteBankCard(int position) {
        // Sends userId, the stored userPhone parameter as mobilePhone and the accountId of the
        // card at position. The reply is only logged, so the row the caller removes stays removed
        // whatever the server answers.
        String url = "https://app.api.example/web.app/uc/bankaccount/removeBankAccount.aj";
        EBLog.i("url=https://app.api.example/web.app/");
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url(url)
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("mobilePhone", SPUtils.getParam(this, "userPhone", "").toString())
                .addParams("accountId", bankCardBean.getValue().get(position).getAccountId() + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(MyBankCardActivity.this, "连接服务器失败，请稍后再试");
                        EBLog.i("我的订单列表reeor=====" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("我的订单列表==" + SPUtils.getUserId(MyBankCardActivity.this) + response);

                    }
                });
    }

    /**
     * Binds the chosen card to the order named by the launching intent's orderId extra, then acts
     * on the JSON reply according to its status field.
     */
    public void goDJ(String accountId) {

        String url = "https://app.api.example/web.app/lotteryorder/udpateLotteryOrderBank.aj";
        OkHttpUtils.post()
                .addHeader("token", SPUtils.getToken(this))
                .addHeader("userId", SPUtils.getUserId(this))
                .url(url)
                .tag(this)
                .addParams("userId", SPUtils.getUserId(this))
                .addParams("orderId", getIntent().getStringExtra("orderId"))
                .addParams("accountId", accountId)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EBLog.i("iii=" + e.toString());
                        ToastUtil.makeText(getApplicationContext(), "连接服务器失败，请稍后再试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("iii=" + response);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            // getBoolean and getInt throw JSONException when success or status is
                            // missing. That skips every branch, and the catch only prints it.
                            boolean success = jsonObject.getBoolean("success");
                            int status = jsonObject.getInt("status");
                            // Status 0 reaches the final else branch, which shows its message once
                            // and runs finish() if success is true.
                            if (status == 999) {

                                // Status 999 shows the server message, or the fallback text when
                                // the message is empty. It opens LoginActivity only while
                                // EBApplication.isopenlogin is false, then sets the flag, so a
                                // second 999 reply does not open another login screen until an
                                // ordinary reply clears the flag.
                                String message = jsonObject.getString("message");
                                if (message.length() <= 0) {
                                    message = "用户失效请重新登陆";
                                }
                                ToastUtil.makeText(getApplicationContext().getApplicationContext(), message);
                                EBLog.i("启动登录=nearby");
                                if (!EBApplication.isopenlogin) {
                                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                }
                                EBApplication.isopenlogin = true;

                            } else if (status == 998) {
                                // 998 不做处理
                            } else {

                                // Any status other than 999 or 998 clears the login flag, so a
                                // later 999 can open LoginActivity again.
                                EBApplication.isopenlogin = false;
                                String message = jsonObject.getString("message");
                                if (success) {
                                    ToastUtil.makeText(getApplicationContext().getApplicationContext(), message);
                                    // After a successful binding the list closes and returns to
                                    // whatever opened it. On failure it stays open for another
                                    // choice.
                                    finish();
                                } else {
                                    ToastUtil.makeText(getApplicationContext().getApplicationContext(), message);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds the confirmation text from the entry at position. The caller takes accountId from
     * that same entry, so the dialog text and the request refer to the same card.
     */
    private void showNormalDialog(String accountId, int position) {
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("请确认您选择的银行卡信息:");
        normalDialog.setMessage("姓名 :" + bankCardBean.getValue().get(position).getUserName()
                + "\n" + "卡号 :" + bankCardBean.getValue().get(position).getBankAccount()
                + "\n" + "开户行 :" + bankCardBean.getValue().get(position).getBankAddress());
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button sends the binding request.
                        goDJ(accountId);
                    }
                });
        // AlertDialog dismisses itself on any button, so the empty listener simply cancels the
        // choice.
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // 显示
        normalDialog.show();
    }

    /**
     * Holds no list of its own and reads the outer bankCardBean on every call. Removing from that
     * list in Holder must therefore be paired with notifyItemRemoved to keep the view in step.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.Holder> {
        private Context mContext;

        public MyAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(mContext).inflate(R.layout.item_recycler, parent, false);
            Holder holder = new Holder(root);
            return holder;
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Only the string "1" marks the default card. Any other value hides the label.
            if (bankCardBean.getValue().get(position).getIsDefault().equals("1")) {
                holder.default_text.setVisibility(View.VISIBLE);
                holder.default_text.setText("【默认卡号】");
            } else {
                holder.default_text.setVisibility(View.GONE);
            }
            // Name and card number share one line, separated by spaces.
            holder.name_phone.setText(bankCardBean.getValue().get(position).getUserName() + "     " + bankCardBean.getValue().get(position).getBankAccount());
            holder.address.setText(bankCardBean.getValue().get(position).getBankAddress());
        }

        @Override
        public int getItemCount() {
            // Reports 0 while nothing has been parsed or the list is absent, so no row is bound
            // before data arrives.
            return bankCardBean != null && bankCardBean.getValue() != null ? bankCardBean.getValue().size() : 0;
        }

        /**
         * Listens on three views of each row: the main area for picking, delete for removal and
         * mark for editing. onClick tells them apart by view id and finds the current entry
         * through getAdapterPosition.
         */
        class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            private TextView default_text;
            private TextView name_phone;
            private TextView address;
            private ImageView imageView;
            private RelativeLayout relativeLayout;

            Holder(View itemView) {
                super(itemView);
                default_text = (TextView) itemView.findViewById(R.id.default_);
                name_phone = (TextView) itemView.findViewById(R.id.name_number);
                address = (TextView) itemView.findViewById(R.id.address);
                imageView = (ImageView) itemView.findViewById(R.id.mrdz);
                relativeLayout = (RelativeLayout) itemView.findViewById(R.id.main);
                View main = itemView.findViewById(R.id.main);
                main.setOnClickListener(this);
                main.setOnLongClickListener(this);
                View delete = itemView.findViewById(R.id.delete);
                delete.setOnClickListener(this);
                View mark = itemView.findViewById(R.id.mark);
                mark.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.main:
                        // getAdapterPosition reflects rows removed earlier, so p matches the entry
                        // the user actually tapped.
                        int p = getAdapterPosition();
                        if (getIntent().getBooleanExtra("click", false)) {
                            // With the click extra the chosen card goes on to the redemption page
                            // (and back to the caller with result code 2) instead of the dialog.
                            Intent intent = new Intent(MyBankCardActivity.this, AddBankOkActivity.class);
                            // The orderId from this activity's own launching intent is passed on
                            // unchanged. The card id travels as text under the key zhujian.
                            intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
                            intent.putExtra("name", bankCardBean.getValue().get(p).getUserName());
                            intent.putExtra("number", bankCardBean.getValue().get(p).getBankAccount());
                            intent.putExtra("address", bankCardBean.getValue().get(p).getBankAddress());
                            intent.putExtra("zhujian", bankCardBean.getValue().get(p).getAccountId() + "");
                            startActivity(intent);
                            setResult(2, intent);
                            finish();
                        } else if (getIntent().getStringExtra("orderId") != null) {
                            // Only a redemption (an orderId given) asks to confirm the card; opened
                            // to manage the cards, a tap does nothing.
                            showNormalDialog(bankCardBean.getValue().get(p).getAccountId() + "", p);
                        }
                        break;
                    case R.id.delete:
                        // The delete request reads the accountId at pos from bankCardBean, so it
                        // has to be sent before the row is removed from the list on the next line.
                        int pos = getAdapterPosition();
                        deleteBankCard(pos);
                        // After the list entry is dropped, notifyItemRemoved updates the view, and
                        // every later row's getAdapterPosition drops by one.
                        bankCardBean.getValue().remove(pos);
                        notifyItemRemoved(pos);
                        break;
                    case R.id.mark:
                        // Editing reuses AddBankCardActivity with the card's fields, its
                        // accountId, its default flag and an edit title. onResume reloads the list
                        // when that screen returns.
                        int posi = getAdapterPosition();
                        Intent i = new Intent(MyBankCardActivity.this, AddBankCardActivity.class);
                        i.putExtra("name", bankCardBean.getValue().get(posi).getUserName());
                        i.putExtra("card", bankCardBean.getValue().get(posi).getBankAccount());
                        i.putExtra("bank", bankCardBean.getValue().get(posi).getBankAddress());
                        i.putExtra("accountId", bankCardBean.getValue().get(posi).getAccountId() + "");
                        i.putExtra("default", bankCardBean.getValue().get(posi).getIsDefault());
                        i.putExtra("title", "编辑银行卡");

                        startActivity(i);
                        break;
                }
            }

            @Override
            public boolean onLongClick(View v) {

                switch (v.getId()) {
                    case R.id.main:
                        break;
                }
                // Returning false reports the long press as not handled, so it has no effect here.
                return false;
            }
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the list each time the activity comes to the foreground, which picks up cards
        // added or edited in AddBankCardActivity.
        getBankCards();
        super.onResume();
    }
}
