/*
 * Shows coupons in a RecyclerView, reading every row from the coupon list inside the
 * YouhuiquanBean given at construction. Each row displays the price, a validity range built from
 * the creation and expiry times, and a minimum-spend text. A tap on the row background forwards
 * the position to the listener set through setListener.
 */
package com.lanbebex.bazhuazu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.OrderListBean_;
import com.lanbebex.bazhuazu.bean.home.YouhuiquanBean;

import java.util.ArrayList;

public class YouhuiquanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    /**
     * 第一个stickyview
     */
    public static final int FIRST_STICKY_VIEW = 1;
    /**
     * 含有stickyview的item
     */
    public static final int HAS_STICKY_VIEW = 2;

    /**
     * 普通的item
     */
    public static final int NONE_STICKY_VIEW = 3;
    private ArrayList<OrderListBean_.ValueBean.OrderListBean> mList = new ArrayList<>();
    private Context mContext;

    private onItemClickListener listener;


    private YouhuiquanBean youhuiquanBean;

    public YouhuiquanAdapter(Context mContext, YouhuiquanBean youhuiquanBean) {
        this.mContext = mContext;
        this.youhuiquanBean = youhuiquanBean;
    }

    public void setListener(onItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView never gives one
     * position's holder to another; onCreateViewHolder ignores the type and always inflates
     * item_yhq.
     */
    @Override
    public int getItemViewType(int position) {

        return position;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new CityViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_yhq, parent, false));

    }

    /**
     * Each field is fetched from the coupon list at the bound position, which getItemCount keeps
     * within the list's size.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


        ((CityViewHolder) holder).price.setText(youhuiquanBean.getValue().getCouponList().get(position).getCouponPrice() + "");
        ((CityViewHolder) holder).time.setText(youhuiquanBean.getValue().getCouponList().get(position).getCreateTime() + "-" + youhuiquanBean.getValue().getCouponList().get(position).getInvalidTime());
        ((CityViewHolder) holder).xianzhi.setText("满" + youhuiquanBean.getValue().getCouponList().get(position).getCouponRestriction() + "元可用");


        ((CityViewHolder) holder).r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setListener has to be called before any tap, because the handler calls the
                // listener directly.
                listener.itemClick(position);
            }
        });



    }

    @Override
    public int getItemCount() {
        // Yields 0 when the bean, its value or its coupon list is null, or when the list is empty,
        // so nothing is bound; otherwise it yields the list size.
        return youhuiquanBean==null||youhuiquanBean.getValue()==null||youhuiquanBean.getValue().getCouponList()==null||youhuiquanBean.getValue().getCouponList().size()==0?0:youhuiquanBean.getValue().getCouponList().size();
    }


    class CityViewHolder extends RecyclerView.ViewHolder {
        TextView mingcheng;
        TextView price;
        TextView time;
        TextView xianzhi;
        ImageView bac;
        RelativeLayout r;


        ImageView jhkp;
        ImageView sqqy;
        ImageView sfjh;


        /**
         * Looks up the price, name, time and restriction labels, plus the r_back layout that takes
         * the row tap.
         */
        public CityViewHolder(View itemView) {
            super(itemView);

            price = (TextView) itemView.findViewById(R.id.price);
            mingcheng = (TextView) itemView.findViewById(R.id.mingcheng);
            time = (TextView) itemView.findViewById(R.id.time);
            xianzhi = (TextView) itemView.findViewById(R.id.xianzhi);
            r = (RelativeLayout) itemView.findViewById(R.id.r_back);
        }
    }

    public interface onItemClickListener {

        void itemClick(int position);

    }

}
