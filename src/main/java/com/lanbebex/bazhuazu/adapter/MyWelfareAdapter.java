/*
 * Shows the user's own benefit cards from a MyWelfareBean in a RecyclerView, one item_kjc row per
 * entry of its user rights-interests list. Binding sets the title, one description line and the
 * background image, and wires the activate, background and apply tap targets. Unlike the
 * login-aware path, nothing here reads the stored userId. Tapping an activated entry routes
 * straight by its page code, and the badge and overlay depend only on the activation flag. The
 * bean is fixed at construction, and getItemCount guards against null parts of it.
 */
package com.lanbebex.bazhuazu.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.MyWelfareBean;
import com.lanbebex.bazhuazu.bean.home.OrderListBean_;
import com.lanbebex.bazhuazu.ui.activity.EnableCard_Activity;
import com.lanbebex.bazhuazu.ui.activity.MyOrder_caipiaoActivity;
import com.lanbebex.bazhuazu.ui.activity.ShopListActivity;
import com.lanbebex.bazhuazu.ui.activity.WebVIewActivity;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

public class MyWelfareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    //吸顶的三种状态
    public static final int FIRST_STICKY_VIEW = 1;
    public static final int HAS_STICKY_VIEW = 2;
    public static final int NONE_STICKY_VIEW = 3;
    /**
     * The only data source: binds and clicks call get(position) on its user rights-interests list,
     * so that list must keep at least as many entries as the adapter last reported.
     */
    private MyWelfareBean myWelfareBean;
    private onItemClickListener listener;
    private ArrayList<OrderListBean_.ValueBean.OrderListBean> mList = new ArrayList<>();

    public MyWelfareAdapter(Context mContext, MyWelfareBean myWelfareBean) {
        this.mContext = mContext;
        this.myWelfareBean = myWelfareBean;
    }

    public void setListener(onItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * One view type per position, so a holder is only reused for the same position;
     * onCreateViewHolder ignores the type.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityViewHolder((LayoutInflater.from(mContext).inflate(R.layout.item_kjc, parent, false)));
    }

    /**
     * Position is captured by the click listeners, so a tap uses the entry at that index at tap
     * time. message2 is never set here, and at the end only the badge background and the r
     * overlay's visibility are updated. Activated entries get yjh with r hidden; any other
     * isActivate value gets wjh with r shown.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        ((CityViewHolder) holder).title.setText(myWelfareBean.getValue().getUserRightsInterestsList().get(position).getRightsInterestsTitle());
        ((CityViewHolder) holder).message1.setText(myWelfareBean.getValue().getUserRightsInterestsList().get(position).getDesc());
        // Image path joined to a fixed media host prefix, with zwtkjc shown if loading fails.
        Glide.with(mContext)
                .load("https://media.rewards.example/oss/" + myWelfareBean.getValue().getUserRightsInterestsList().get(position).getRightsInterestsImg())
                .error(R.drawable.zwtkjc)
                .into(((CityViewHolder) holder).bac);

        //激活卡片
        ((CityViewHolder) holder).jhkp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same activation screen opens for every row, with no card data attached.
                mContext.startActivity(new Intent(mContext, EnableCard_Activity.class));

            }
        });
        ((CityViewHolder) holder).bac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isActivate == 1 navigates, so taps on other entries do nothing. Page code
                // "88" opens MyOrder_caipiaoActivity, "35" opens the web detail page for the
                // default goods id, and anything else opens ShopListActivity.
                if (myWelfareBean.getValue().getUserRightsInterestsList().get(position).getIsActivate()==1) {//已激活
                    //判断类型
                    if (myWelfareBean.getValue().getUserRightsInterestsList().get(position).getPageIdentificationCharacter().equals("88")) {//彩票
                        mContext.startActivity(new Intent(mContext, MyOrder_caipiaoActivity.class));

                    } else if (myWelfareBean.getValue().getUserRightsInterestsList().get(position).getPageIdentificationCharacter().equals("35")) {

                        // Same detail intent as the apply button: a fixed title plus the shop URL
                        // with this entry's goods id.
                        Intent intent = new Intent(mContext, WebVIewActivity.class);
                        intent.putExtra("title", "商品详情");
                        intent.putExtra("url", "https://shop.rewards.example/shopList/#/cardDetail?goodsid=" + myWelfareBean.getValue().getUserRightsInterestsList().get(position).getDefaultGoodsId());
                        mContext.startActivity(intent);
                    } else {
                        mContext.startActivity(new Intent(mContext, ShopListActivity.class));

                    }
                    
                    

                }

            }
        });
        ((CityViewHolder) holder).sqqy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail page whatever the activation state.
                Intent intent=new Intent(mContext, WebVIewActivity.class);
                intent.putExtra("title","商品详情");
                intent.putExtra("url","https://shop.rewards.example/shopList/#/cardDetail?goodsid="+myWelfareBean.getValue().getUserRightsInterestsList().get(position).getDefaultGoodsId());
                mContext.startActivity(intent);

            }
        });

//判断是否激活
        if (myWelfareBean.getValue().getUserRightsInterestsList().get(position).getIsActivate() == 1) {
            //激活了
            ((CityViewHolder) holder).sfjh.setBackgroundResource(R.drawable.yjh);
            ((CityViewHolder) holder).r.setVisibility(View.GONE);
        } else {
            //未激活
            ((CityViewHolder) holder).sfjh.setBackgroundResource(R.drawable.wjh);
            ((CityViewHolder) holder).r.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public int getItemCount() {
        // List size, or 0 when the bean, its value or the list is null or empty.
        return myWelfareBean != null && myWelfareBean.getValue() != null &&
                myWelfareBean.getValue().getUserRightsInterestsList() != null && myWelfareBean.getValue().getUserRightsInterestsList().size() != 0 ? myWelfareBean.getValue().getUserRightsInterestsList().size() : 0;
    }

    /**
     * Posts userId and orderId, with token and userId headers from stored preferences, to the
     * delivery-confirmation endpoint, tagged with this adapter for cancellation. A connection
     * error shows a failure toast. Any response body shows the confirmation toast and is only
     * logged.
     */
    private void confirmReceipt(String oid) {
        EBLog.i("url=" + "https://media.rewards.example/web.app/");
        OkHttpUtils
                .post()//
                .addHeader("token", SPUtils.getToken(mContext))//
                .addHeader("userId", SPUtils.getUserId(mContext))//
                .url("https://media.rewards.example/web.app/" + "order/confirmDeliveryB2COrderByOrderId.aj")//
                .tag(this)//
                .addParams("userId", SPUtils.getUserId(mContext))//
                .addParams("orderId", oid)//
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.makeText(mContext, "连接服务器失败，请稍后再试");
                        EBLog.i("我的订单列表reeor=====" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("我的订单列表==" + SPUtils.getUserId(mContext) + response);
                        try {
                            ToastUtil.makeText(mContext, "您已确认收货");


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

    }

    /**
     * Callback that receives a tapped row's position.
     */
    public interface onItemClickListener {
        void itemClick(int position);
    }


    /**
     * Holds the item_kjc children, found once per created row; the casts assume those ids have
     * these types.
     */
    class CityViewHolder extends RecyclerView.ViewHolder {
        TextView title, message1, message2;
        ImageView bac, sqqy, jhkp, sfjh;
        RelativeLayout r;

        public CityViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            message1 = (TextView) itemView.findViewById(R.id.message1);
            message2 = (TextView) itemView.findViewById(R.id.message2);
            r = (RelativeLayout) itemView.findViewById(R.id.qyjh_r);
            bac = (ImageView) itemView.findViewById(R.id.bac);
            sqqy = (ImageView) itemView.findViewById(R.id.sqqy);
            jhkp = (ImageView) itemView.findViewById(R.id.jhkp);
            sfjh = (ImageView) itemView.findViewById(R.id.sfjh);

        }
    }
}
