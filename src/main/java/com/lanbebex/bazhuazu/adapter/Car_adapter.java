/*
 * Shows RestaurantActivity's cart, with one EntityShopCar.val per row showing dish name, price and
 * count. The add and sub buttons edit that shared list in place and copy the new count into the
 * matching entry of act.mResdata, found by deId. They then call back into the activity. A count of
 * one that is lowered removes the item from the cart and sets the matching dish's now_count to 0.
 */
package com.lanbebex.bazhuazu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityShopCar;
import com.lanbebex.bazhuazu.ui.activity.RestaurantActivity;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class Car_adapter extends BaseAdapter {

    /**
     * The cart list is shared with the activity, and the click handlers below change it in place.
     */
    private ArrayList<EntityShopCar.val> list;
    private RestaurantActivity act;

    public Car_adapter(ArrayList<EntityShopCar.val> list, RestaurantActivity context) {
        this.list = list;
        this.act = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * position is final because both click listeners capture it, so each handler acts on the index
     * the row had at its last bind.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(act, R.layout.item_car, null);
            holder = new ViewHolder();

            holder.text = (TextView) convertView.findViewById(R.id.restaurant_name);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.sub = (AutoLinearLayout) convertView.findViewById(R.id.sub);
            holder.add = (AutoLinearLayout) convertView.findViewById(R.id.add);

            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EntityShopCar.val entity = list.get(position);
        holder.text.setText(entity.dishName);
        // Concatenating with an empty string turns the price and count into text in their default
        // string form.
        holder.price.setText("" + entity.dishPrice);
        holder.count.setText("" + entity.count);

        // The listener is reinstalled on every bind, so a recycled row always edits the item now
        // at its position.
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isHave = false;
                int matchIndex = -1;
                // A linear search by deId with equals that stops at the first match. For example,
                // a cart deId of "7" against mResdata deIds "3","7" gives matchIndex 1. With no
                // match, only the cart count changes.
                for (int i = 0; i < act.mResdata.size(); i++) {
                    if (act.mResdata.get(i).deId.equals(list.get(position).deId)) {
                        isHave = true;
                        matchIndex = i;
                        break;
                    }
                }
                // The count rises before it is copied, so now_count gets the new value; for
                // example, a count of 2 becomes 3 in both places.
                list.get(position).count++;
                if(isHave){
                    act.mResdata.get(matchIndex).now_count = list.get(position).count;
                }
                // setCount receives act.data.size(), and refLv follows it, so the activity redraws
                // after the count is pushed.
                act.setCount(act.data.size());
                act.refLv();

            }
        });


        holder.sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isHave = false;
                int matchIndex = -1;
                for (int i = 0; i < act.mResdata.size(); i++) {
                    if (act.mResdata.get(i).deId.equals(list.get(position).deId)) {
                        isHave = true;
                        matchIndex = i;
                        break;
                    }
                }
                // A count of 1 or less removes the row instead of going to zero. For example, a
                // count of 1 is removed and the dish's now_count becomes 0, while a count of 3
                // becomes 2.
                if (list.get(position).count <= 1) {
                    // Removing shifts later items down one index, and setCount here runs only on
                    // this branch, after the removal.
                    list.remove(position);
                    act.setCount(act.data.size());
                    if(isHave){
                        act.mResdata.get(matchIndex).now_count = 0;
                    }
                } else {
                    list.get(position).count--;
                    if(isHave){
                        act.mResdata.get(matchIndex).now_count = list.get(position).count;
                    }
                }

                // refLv runs on both branches, so the list redraws whether the item was removed or
                // decremented.
                act.refLv();
            }
        });
        return convertView;
    }


    /**
     * The row's text and button views, cached in the tag.
     */
    class ViewHolder {

        TextView text, count, price;

        AutoLinearLayout sub, add;
    }
}
