/*
 * Shows paid orders in a RecyclerView with a single row layout. Each row previews at most the
 * first two dishes of an order and reveals a more section when there are three or more. Each bind
 * fills the order number, pay time, dish previews, dish count and total actual price, and wires
 * the row's get button to the listener set through setListener. Preview visibility is set on every
 * bind because holders are recycled across orders of different sizes.
 */
package com.lanbebex.bazhuazu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityHomeOrder;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;

public class HomeOrderAdapter extends RecyclerView.Adapter<HomeOrderAdapter.CityViewHolder> {

    private Context mContext;
    /**
     * The constructor replaces this with its argument, so the list is shared with the caller and
     * must be non-null.
     */
    private ArrayList<EntityHomeOrder.val.order> mList = new ArrayList<>();
    private onItemClickListener listener;

    public HomeOrderAdapter(Context mContext, ArrayList<EntityHomeOrder.val.order> orders) {
        this.mContext = mContext;
        this.mList = orders;
    }

    public void setListener(onItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public HomeOrderAdapter.CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored and every row uses item_home_order, so any holder can be rebound to
        // any order.
        return new CityViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_order, parent, false));
    }

    @Override
    public void onBindViewHolder(HomeOrderAdapter.CityViewHolder holder, final int position) {
        // The order number gets a fixed label prefix, and payTime is shown as received.
        EntityHomeOrder.val.order enti = mList.get(position);
        holder.order.setText("订单编号：" + enti.orderId);

        holder.date.setText(enti.payTime);

        // dishList must not be null. With zero dishes the first dish's views are cleared and the
        // second dish and "more" sections are hidden.
        if (enti.dishList.size() == 1) {
            // One dish: the first preview is filled, and both the second preview and the more
            // section are hidden, so a holder last used for a larger order shows no leftover
            // dishes. num shows itemNum with 份, for example 2份, and the price view ends up showing
            // actualUnitPrice.
            holder.price.setText("¥" + enti.dishList.get(0).itemNum);
            // Dish pictures are a fixed URL prefix plus dishPicture, falling back to defalut on
            // failure.
            Glide.with(mContext).load("https://app.api.example/oss/" + enti.dishList.get(0).dishPicture).error(R.drawable.defalut).into(holder.img);
            holder.name.setText(enti.dishList.get(0).dishName);
            holder.num.setText(enti.dishList.get(0).itemNum + "份");
            holder.price.setText("¥" + enti.dishList.get(0).actualUnitPrice);

            holder.good2_layout.setVisibility(View.GONE);
            holder.more_layout.setVisibility(View.GONE);
        } else if (enti.dishList.size() == 2) {
            // Two dishes: both previews are filled, the second is made visible, and more stays
            // hidden.
            holder.price.setText("¥" + enti.dishList.get(0).itemNum);
            Glide.with(mContext).load("https://app.api.example/oss/" + enti.dishList.get(0).dishPicture).error(R.drawable.defalut).into(holder.img);
            holder.name.setText(enti.dishList.get(0).dishName);
            holder.num.setText(enti.dishList.get(0).itemNum + "份");
            holder.price.setText("¥" + enti.dishList.get(0).actualUnitPrice);

            holder.price2.setText("¥" + enti.dishList.get(1).itemNum);
            Glide.with(mContext).load("https://app.api.example/oss/" + enti.dishList.get(1).dishPicture).error(R.drawable.defalut).into(holder.img2);
            holder.name2.setText(enti.dishList.get(1).dishName);
            holder.num2.setText(enti.dishList.get(1).itemNum + "份");
            holder.price2.setText("¥" + enti.dishList.get(1).actualUnitPrice);

            holder.good2_layout.setVisibility(View.VISIBLE);
            holder.more_layout.setVisibility(View.GONE);
        } else if (enti.dishList.size() >= 3) {
            // Three or more: the same two previews are shown and more_layout appears. Dishes from
            // index 2 on are only counted below, never shown individually.
            holder.price.setText("¥" + enti.dishList.get(0).itemNum);
            Glide.with(mContext).load("https://app.api.example/oss/" + enti.dishList.get(0).dishPicture).error(R.drawable.defalut).into(holder.img);
            holder.name.setText(enti.dishList.get(0).dishName);
            holder.num.setText(enti.dishList.get(0).itemNum + "份");
            holder.price.setText("¥" + enti.dishList.get(0).actualUnitPrice);

            holder.price2.setText("¥" + enti.dishList.get(1).itemNum);
            Glide.with(mContext).load("https://app.api.example/oss/" + enti.dishList.get(1).dishPicture).error(R.drawable.defalut).into(holder.img2);
            holder.name2.setText(enti.dishList.get(1).dishName);
            holder.num2.setText(enti.dishList.get(1).itemNum + "份");
            holder.price2.setText("¥" + enti.dishList.get(1).actualUnitPrice);

            holder.good2_layout.setVisibility(View.VISIBLE);
            holder.more_layout.setVisibility(View.VISIBLE);
        } else {
            // Zero dishes: Glide.clear cancels any pending load into img, so an earlier order's
            // picture cannot arrive late into this row.
            Glide.clear(holder.img);
            holder.name.setText("");
            holder.num.setText("");
            holder.price.setText("");
            holder.good2_layout.setVisibility(View.GONE);
            holder.more_layout.setVisibility(View.GONE);
        }

        // The count covers every dish; for example, five dishes give 共5件商品，实付 even though only two
        // are previewed.
        holder.num_all.setText("共" + enti.dishList.size() + "件商品，实付");
        // position is fixed at bind time, and the listener must be set before a tap because it is
        // called without a null check.
        holder.get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.itemClick(position);
            }
        });

        // The order total comes from actualPrice, not from summing the dish prices.
        holder.price_all.setText("¥" + enti.actualPrice);


    }

    public interface onItemClickListener {
        public void itemClick(int position);
    }

    @Override
    public int getItemCount() {
        // Both branches equal mList.size().
        return mList.size() == 0 ? 0 : mList.size();
    }

    /**
     * Fields ending in 2 belong to the second dish preview inside good2_layout. img and img2 map
     * to img_order and img_order2.
     */
    public class CityViewHolder extends RecyclerView.ViewHolder {

        TextView price;
        TextView price2;
        TextView num;
        TextView num2;
        TextView num_all;
        TextView price_all;
        TextView date;
        TextView order;
        TextView name;
        TextView name2;
        TextView get;

        ImageView img;
        ImageView img2;

        AutoLinearLayout more_layout;
        AutoLinearLayout good2_layout;

        public CityViewHolder(View itemView) {
            super(itemView);
            price = (TextView) itemView.findViewById(R.id.price);
            price2 = (TextView) itemView.findViewById(R.id.price2);
            num = (TextView) itemView.findViewById(R.id.num);
            num2 = (TextView) itemView.findViewById(R.id.num2);
            num_all = (TextView) itemView.findViewById(R.id.num_all);
            price_all = (TextView) itemView.findViewById(R.id.price_all);
            date = (TextView) itemView.findViewById(R.id.date);
            order = (TextView) itemView.findViewById(R.id.order);
            name = (TextView) itemView.findViewById(R.id.name);
            name2 = (TextView) itemView.findViewById(R.id.name2);
            get = (TextView) itemView.findViewById(R.id.get);

            img = (ImageView) itemView.findViewById(R.id.img_order);
            img2 = (ImageView) itemView.findViewById(R.id.img_order2);

            more_layout = (AutoLinearLayout) itemView.findViewById(R.id.more_layout);
            good2_layout = (AutoLinearLayout) itemView.findViewById(R.id.good2_layout);
        }
    }
}
