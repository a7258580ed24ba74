/*
 * Shows a restaurant's dishes as RecyclerView rows and keeps them in step with the hosting
 * activity's cart list act.data. Each row reads its dish bean for the name, price, optional
 * description and picture. The add and subtract buttons change the bean's now_count and the cart
 * entry with the same deId, then call act.setCount and act.refLv, and notifyDataSetChanged rebinds
 * every row. Adding is gated by act.can: a value of zero blocks it and shows a toast instead.
 */
package com.lanbebex.bazhuazu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.CloudRestaurantBotherBean;
import com.lanbebex.bazhuazu.ui.activity.RestaurantActivityDesign;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;

public class Restaurant_bespeak_list_adapter_Recy extends RecyclerView.Adapter<Restaurant_bespeak_list_adapter_Recy.CityViewHolder> {

    /**
     * Backing dishes, stored by reference; the click handlers change each bean's now_count in
     * place, so the caller's list holds the same objects that are changed.
     */
    private ArrayList<CloudRestaurantBotherBean.ValueBean.DishEntrepotsBean> list;
    /**
     * Hosting activity; the click handlers read and call its can flag, its data cart list,
     * setCount and refLv directly.
     */
    private RestaurantActivityDesign act;

    private onItemClickListener listener;

    public Restaurant_bespeak_list_adapter_Recy(ArrayList<CloudRestaurantBotherBean.ValueBean.DishEntrepotsBean> list, RestaurantActivityDesign context) {
        this.list = list;
        this.act = context;
    }

    public void setListener(Restaurant_bespeak_list_adapter_Recy.onItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Restaurant_bespeak_list_adapter_Recy.CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Restaurant_bespeak_list_adapter_Recy.CityViewHolder(LayoutInflater.from(act).inflate(R.layout.item_food, parent, false));
    }

    @Override
    public void onBindViewHolder(Restaurant_bespeak_list_adapter_Recy.CityViewHolder holder, final int position) {

        // The same bean object is what gets appended to act.data when its dish is not yet in the
        // cart.
        final CloudRestaurantBotherBean.ValueBean.DishEntrepotsBean dishEntrepotsBean = list.get(position);

        holder.text.setText(dishEntrepotsBean.getDishName());
        // now_count is the quantity this row shows; the add and subtract handlers below change it.
        holder.count.setText(dishEntrepotsBean.now_count + "");
        holder.price.setText("¥" + dishEntrepotsBean.getDishPrice());
        // A null description hides the view; a non-null one is shown, even if it is empty.
        if (dishEntrepotsBean.getDishDesc() != null) {
            holder.des.setText(dishEntrepotsBean.getDishDesc() + "");
            holder.des.setVisibility(View.VISIBLE);

        } else {
            holder.des.setVisibility(View.GONE);

        }
        // Only can == 1 gets the normal add icon; any other value shows the grey one, even
        // non-zero values that still allow adding.
        if (act.can == 1) {
            holder.add_img.setBackgroundResource(R.drawable.image_add);

        } else {
            holder.add_img.setBackgroundResource(R.drawable.image_add_gary);

        }

        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EBLog.i("点击加can=" + act.can);

                // Bumps the row quantity first, then looks for a cart entry with the same deId;
                // the first match wins.
                if (act.can != 0) {
                    boolean have = false;
                    int matchIndex = -1;
                    list.get(position).now_count=list.get(position).now_count+1;
                    for (int i = 0; i < act.data.size(); i++) {
                        if (act.data.get(i).getDeId() == (list.get(position).getDeId())) {
                            have = true;
                            matchIndex = i;

                            break;
                        }
                    }
                    EBLog.i("have=" + have);

                    // An existing entry has its own count incremented; a new dish is appended as
                    // this row's bean, leaving its count field as it is.
                    if (have) {
                        act.data.get(matchIndex).count = act.data.get(matchIndex).count + 1;

                    } else {
                        act.data.add(dishEntrepotsBean);

                    }
                    // The activity receives the number of distinct cart entries, not the total
                    // quantity: two portions of one dish give 1.
                    act.setCount(act.data.size());
                    act.refLv();
                    notifyDataSetChanged();

                } else {
                    ToastUtil.makeText(act, "预订时间已过");

                }
            }
        });
        // The count label and subtract button appear only once the row has at least one portion,
        // which is why the handlers rebind every row after a change.
        if (dishEntrepotsBean.getNow_count()>0) {
            holder.count.setVisibility(View.VISIBLE);
            holder.sub.setVisibility(View.VISIBLE);

        } else {
            holder.count.setVisibility(View.GONE);
            holder.sub.setVisibility(View.GONE);

        }



        holder.sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                EBLog.i("act.data.get(matchIndex).count=" + list.get(position).now_count);
                // The decrement is clamped at zero: 3 becomes 2, 1 becomes 0, and 0 stays 0.
                if (list.get(position).now_count - 1 > 0) {
                    list.get(position).now_count = list.get(position).now_count - 1;

                } else {
                    list.get(position).now_count = 0;

                }

                int matchIndex = -1;
                boolean have = false;
                for (int i = 0; i < act.data.size(); i++) {
                    if (act.data.get(i).getDeId() == (list.get(position).getDeId())) {
                        have = true;
                        matchIndex = i;


                        break;
                    }
                }
                if (have) {
                    EBLog.i("act.data.get(matchIndex).count=" + act.data.get(matchIndex).count + "now_count=" + list.get(position).now_count);
                    // Unlike adding, subtracting copies the row quantity onto the cart entry, so
                    // after this step the two counts agree.
                    act.data.get(matchIndex).count = list.get(position).now_count;

                    // Once the quantity reaches zero the entry is dropped; its count is reset to 1
                    // first, so the object carries count 1 if it is appended to the cart again.
                    if (act.data.get(matchIndex).count <= 0) {
                        act.data.get(matchIndex).count = 1;
                        act.data.remove(matchIndex);

                    }
                }
                act.setCount(act.data.size());
                act.refLv();
                notifyDataSetChanged();


            }
        });

        // Loads the dish picture from the remote image path joined with getDishPicture, falling
        // back to the default drawable when loading fails.
        Glide.with(act).load("https://app.api.example/oss/" + dishEntrepotsBean.getDishPicture()).error(R.drawable.defalut).into(holder.img);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class CityViewHolder extends RecyclerView.ViewHolder {

        TextView text;
        TextView count;
        TextView price;
        TextView des;
        AutoLinearLayout sub;
        AutoLinearLayout add;
        ImageView img;
        ImageView add_img;

        /**
         * Binds the item_food views; the description, count and subtract views are shown or hidden
         * per row in onBindViewHolder.
         */
        public CityViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.restaurant_name);
            des = (TextView) itemView.findViewById(R.id.des);

            price = (TextView) itemView.findViewById(R.id.price);
            add = (AutoLinearLayout) itemView.findViewById(R.id.add);

            img = (ImageView) itemView.findViewById(R.id.img);
            add_img = (ImageView) itemView.findViewById(R.id.add_img);
            count = (TextView) itemView.findViewById(R.id.count);
            sub = (AutoLinearLayout) itemView.findViewById(R.id.sub);

        }
    }

    public interface onItemClickListener {

        void itemClick(int position);

    }
}
