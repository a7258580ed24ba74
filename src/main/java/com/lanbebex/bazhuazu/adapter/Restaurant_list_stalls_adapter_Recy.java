/*
 * RecyclerView version of the stall list for RestaurantActivityDesign: each row shows a stall's
 * merName, highlights the position equal to the activity's select field, and forwards taps to an
 * onItemClickListener. The adapter only reads select, so a new highlight appears only when rows
 * are rebound after select changes.
 */
package com.lanbebex.bazhuazu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityResFoodToday;
import com.lanbebex.bazhuazu.ui.activity.RestaurantActivityDesign;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;

public class Restaurant_list_stalls_adapter_Recy extends RecyclerView.Adapter<Restaurant_list_stalls_adapter_Recy.CityViewHolder> {

    private ArrayList<EntityResFoodToday.valu.sta> list;
    private RestaurantActivityDesign context;

    /**
     * Must be set with setListener before any row is tapped, because the click handler calls it
     * without a null check.
     */
    private onItemClickListener listener;

    public Restaurant_list_stalls_adapter_Recy(ArrayList<EntityResFoodToday.valu.sta> list, RestaurantActivityDesign context) {
        this.list = list;
        this.context = context;
    }

    public void setListener(Restaurant_list_stalls_adapter_Recy.onItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Restaurant_list_stalls_adapter_Recy.CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Restaurant_list_stalls_adapter_Recy.CityViewHolder(LayoutInflater.from(context).inflate(R.layout.item_restaurant_list_today_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(final Restaurant_list_stalls_adapter_Recy.CityViewHolder holder, final int position) {

        final EntityResFoodToday.valu.sta stall = list.get(position);
        // Both branches set the background and the indicator, so a rebound holder does not keep a
        // previous row's selection.
        if (position == context.select) {
            holder.rlContentWrapper.setBackgroundResource(R.color.white);
            holder.view.setVisibility(View.VISIBLE);

        } else {
            holder.rlContentWrapper.setBackgroundResource(R.color.today_meun_res_list);
            holder.view.setVisibility(View.GONE);

        }

        holder.text.setText(stall.merName);

        // The position passed on is the one captured when this holder was bound.
        holder.rlContentWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.itemClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface onItemClickListener {

        void itemClick(int position);

    }

    public class CityViewHolder extends RecyclerView.ViewHolder {

        TextView text;
        AutoLinearLayout rlContentWrapper;
        View view;




        public CityViewHolder(View itemView) {
            super(itemView);
            // Looks up the wrapper that takes the tap and the highlight, the name label, and the
            // indicator view.
            rlContentWrapper = (AutoLinearLayout) itemView.findViewById(R.id.rl_content_wrapper);
            text = (TextView) itemView.findViewById(R.id.restaurant_name);
            view = itemView.findViewById(R.id.view);

        }
    }
}
