/*
 * Lists promotional activities from a HuodongBean in a RecyclerView, one row per entry of its
 * activity exhibition list. Each row loads the entry's image and shows its description, and
 * tapping the image opens WebVIewActivity with the entry's title and URL. Every read goes through
 * huodongBean.getValue().getActivityExhibitionList(), so the bean passed to the constructor is the
 * single data source.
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
import com.lanbebex.bazhuazu.bean.home.HuodongBean;
import com.lanbebex.bazhuazu.bean.home.OrderListBean_;
import com.lanbebex.bazhuazu.ui.activity.WebVIewActivity;

import java.util.ArrayList;

public class HuodongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int FIRST_STICKY_VIEW = 1;
    public static final int HAS_STICKY_VIEW = 2;
    public static final int NONE_STICKY_VIEW = 3;
    private onItemClickListener listener;
    private Context mContext;
    private ArrayList<OrderListBean_.ValueBean.OrderListBean> mList = new ArrayList<>();
    /**
     * Held by reference. getItemCount guards the null chain, so binding only happens when the
     * bean, its value and its list are all present.
     */
    private HuodongBean huodongBean;

    public HuodongAdapter(Context mContext, HuodongBean huodongBean) {
        this.mContext = mContext;
        this.huodongBean = huodongBean;
    }

    public void setListener(onItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {

        // Position doubles as view type, so a holder is reused only for the same position; the
        // layout is identical for every type.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new CityViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_huodong, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The image URL is a fixed prefix plus the entry's image path, with zwtkjc shown if
        // loading fails.
        Glide.with(mContext).load("https://app.api.example/oss/" + huodongBean.getValue().getActivityExhibitionList().get(position).getExhibitionActivityImage())
                .error(R.drawable.zwtkjc).into(((CityViewHolder) holder).bac);

        ((CityViewHolder) holder).message1.setText(huodongBean.getValue().getActivityExhibitionList().get(position).getExhibitionActivityDesc());

        ((CityViewHolder) holder).bac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Title and URL are read from huodongBean at click time using the captured
                // position. They therefore reflect the list as it is when tapped, not when bound.
                Intent i = new Intent(mContext, WebVIewActivity.class);
                i.putExtra("title", huodongBean.getValue().getActivityExhibitionList().get(position).getExhibitionActivityTitle());
                i.putExtra("url", huodongBean.getValue().getActivityExhibitionList().get(position).getExhibitionActivityUrl());
                mContext.startActivity(i);
            }
        });


    }

    @Override
    public int getItemCount() {
        // Returns 0 when the bean, its value or its list is null or the list is empty, and
        // otherwise the list size; for example, a three-entry list gives three rows.
        return huodongBean == null || huodongBean.getValue() == null || huodongBean.getValue().getActivityExhibitionList() == null || huodongBean.getValue().getActivityExhibitionList().size() == 0 ? 0 : huodongBean.getValue().getActivityExhibitionList().size();
    }

    /**
     * Only message1, message2 and bac are looked up, so the other fields stay null. Binding
     * touches only message1 and bac.
     */
    class CityViewHolder extends RecyclerView.ViewHolder {

        ImageView jhkp;
        ImageView sqqy;
        RelativeLayout r;
        ImageView sfjh;
        TextView title;
        TextView message1;
        TextView message2;
        ImageView bac;

        public CityViewHolder(View itemView) {
            super(itemView);
            message1 = (TextView) itemView.findViewById(R.id.message1);
            message2 = (TextView) itemView.findViewById(R.id.message2);
            bac = (ImageView) itemView.findViewById(R.id.bac);

        }
    }

    public interface onItemClickListener {
        public void itemClick(int position);
    }

}
