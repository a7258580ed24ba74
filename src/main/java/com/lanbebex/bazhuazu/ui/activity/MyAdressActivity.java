/*
 * Lists the user's saved addresses, lets them add, edit or delete one, and, when opened with the
 * "click" extra set, returns the tapped address to the caller. getAddress fetches the list on
 * create and on every resume, parses it into the addressBean field and installs a new MyAdapter.
 * The adapter and its Holder hold no list of their own: binding, row clicks and deleteAddress all
 * index addressBean's value list by position. Deleting therefore has to read the address id before
 * the row leaves that list, and then tell the adapter which item was removed.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.AddressBean;
import com.lanbebex.bazhuazu.ui.custom.SwipeItemLayout;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class MyAdressActivity extends Activity {
    private RecyclerView recyclerView;
    /**
     * Latest parsed reply; its value list is the single source of rows for the adapter, the click
     * handlers and deleteAddress.
     */
    private AddressBean addressBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_myadress);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c333));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnItemTouchListener(new
                SwipeItemLayout.OnSwipeItemTouchListener(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText("我的地址");
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout xjdz = (LinearLayout) findViewById(R.id.line_xjdz);
        xjdz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MyAdressActivity.this, AddAdressActivity.class);
                i.putExtra("title", "新建地址");
                startActivity(i);
            }
        });
        // First load; onResume also reloads, so the list is fetched again each time the screen
        // comes back.
        getAddress();
        super.onCreate(savedInstanceState);
    }

    /*查询地址*/
    private void getAddress() {
        // Posts the user's token, id headers and userId parameter; each successful parse replaces
        // addressBean and installs a fresh adapter so every row is rebound from the new data.
        EBLog.i("url=https://app.api.example/web.app/");
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this)).addHeader("userId", SPUtils.getUserId(this)).url("https://app.api.example/web.app/uc/address/queryAddressByUserId.aj")
                .tag(this).
                addParams("userId", SPUtils.getUserId(this))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.makeText(MyAdressActivity.this, "连接服务器失败，请稍后再试");
                EBLog.i("我的订单列表reeor=====" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                EBLog.i("我的订单列表==" + SPUtils.getUserId(MyAdressActivity.this) + response);
                try {
                    // A reply Gson cannot parse is caught below, which leaves addressBean and the
                    // current adapter as they were.
                    addressBean = new Gson().fromJson(response, AddressBean.class);
                    if (addressBean != null) {
                        // No data is passed in because the adapter reads the outer addressBean
                        // field directly.
                        recyclerView.setAdapter(new MyAdapter(getApplicationContext()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads addressBean at bind time, so any removal from its value list must be followed by a
     * notify call to keep row positions in step.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.Holder> {

        private Context mContext;

        public MyAdapter(Context context) {
            mContext = context;
        }

        @Override
        public MyAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(mContext).inflate(R.layout.item_recycler, parent, false);
            return new Holder(root);
        }

        @Override
        public void onBindViewHolder(MyAdapter.Holder holder, int position) {
            // Only the value "1" shows the default badge; every other row sets it to GONE so a
            // recycled view does not keep the badge of an earlier default row.
            if (addressBean.getValue().get(position).getIsDefault().equals("1")) {
                holder.default_text.setVisibility(View.VISIBLE);
            } else {
                holder.default_text.setVisibility(View.GONE);
            }
            // Name and phone are joined by five spaces, the same format used for the "name" result
            // extra.
            holder.name_phone.setText(addressBean.getValue().get(position).getName() + "     " + addressBean.getValue().get(position).getMobilePhone());
            holder.address.setText(addressBean.getValue().get(position).getFullAddress());

        }

        @Override
        public int getItemCount() {
            // Returns zero when nothing has been parsed or the reply has no value list, giving an
            // empty page.
            return addressBean != null && addressBean.getValue() != null ? addressBean.getValue().size() : 0;
        }

        class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            private TextView default_text, name_phone, address;
            private ImageView imageView;
            private RelativeLayout relativeLayout;

            /**
             * The main area gets click and long-click listeners while the delete and mark views
             * get click listeners; all clicks go to onClick, which tells them apart by view id.
             */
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
                        // Only a caller that passed "click" as true gets a result; otherwise
                        // tapping a row does nothing.
                        if (getIntent().getBooleanExtra("click", false)) {
                            Intent intent = new Intent();
                            intent.putExtra("realName", addressBean.getValue().get(getAdapterPosition()).getName());
                            intent.putExtra("name", addressBean.getValue().get(getAdapterPosition()).getName() + "     " + addressBean.getValue().get(getAdapterPosition()).getMobilePhone());
                            intent.putExtra("address", addressBean.getValue().get(getAdapterPosition()).getFullAddress());
                            intent.putExtra("addressId", addressBean.getValue().get(getAdapterPosition()).getAddressId() + "");
                            // Result code 2 carries the real name, the combined name and phone,
                            // the full address and the address id, which is turned into a String
                            // with + "".
                            setResult(2, intent);
                            finish();
                        }
                        break;
                    case R.id.mark:
                        // Opens the form prefilled with this row's fields; the edited address
                        // shows on return because onResume reloads the list.
                        int posi = getAdapterPosition();
                        Intent i = new Intent(MyAdressActivity.this, AddAdressActivity.class);
                        i.putExtra("name", addressBean.getValue().get(posi).getName());
                        i.putExtra("phone", addressBean.getValue().get(posi).getMobilePhone());
                        i.putExtra("district", addressBean.getValue().get(posi).getDistrict());
                        i.putExtra("road", addressBean.getValue().get(posi).getAdditionalAddress());
                        i.putExtra("default", addressBean.getValue().get(posi).getIsDefault());
                        i.putExtra("title", "编辑地址");
                        i.putExtra("addressid", addressBean.getValue().get(posi).getAddressId() + "");
                        startActivity(i);
                        break;
                    case R.id.delete:
                        int pos = getAdapterPosition();
                        // A row already being removed has no position; a second tap on it does nothing.
                        if (pos == RecyclerView.NO_POSITION) {
                            break;
                        }
                        // deleteAddress reads the address id at pos while building its request, so
                        // it must run before the removal; with A, B, C and pos 1, B's id is sent,
                        // then the list becomes A, C.
                        deleteAddress(pos);
                        addressBean.getValue().remove(pos);
                        // notifyItemRemoved shifts later rows up without a full rebind, so their
                        // getAdapterPosition values drop by one.
                        notifyItemRemoved(pos);
                        break;
                }
            }

            @Override
            public boolean onLongClick(View v) {
                // Returns false, so the long press is not consumed.
                return false;
            }
        }
    }

    /*删除地址*/
    private void deleteAddress(int i) {
        // Posts userId, the stored "userPhone" value (an empty string if none is saved) and the id
        // of the address at index i. By the time the reply arrives the row has already been
        // removed locally; the reply is only logged, and an error only shows a toast.
        EBLog.i("url=https://app.api.example/web.app/");
        OkHttpUtils.post().addHeader("token", SPUtils.getToken(this)).addHeader("userId", SPUtils.getUserId(this)).url("https://app.api.example/web.app/uc/address/removeAddress.aj").tag(this).
                addParams("userId", SPUtils.getUserId(this)).addParams("mobilePhone", SPUtils.getParam(this, "userPhone", "").toString()).
                addParams("addressId", addressBean.getValue().get(i).getAddressId() + "")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.makeText(MyAdressActivity.this, "连接服务器失败，请稍后再试");
                EBLog.i("我的订单列表reeor=====" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                EBLog.i("我的订单列表==" + SPUtils.getUserId(MyAdressActivity.this) + response);
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloading on resume picks up addresses created or edited in AddAdressActivity.
        getAddress();
        super.onResume();
    }

}
