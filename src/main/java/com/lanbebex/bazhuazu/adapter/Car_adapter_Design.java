/*
 * Shows RestaurantActivityDesign's cart, with one DishEntrepotsBean per row showing dish name,
 * price and count, plus add and sub buttons. Each button edits the shared list in place and looks
 * up the dish with the same getDeId() in act.cloud_list. When found, it copies the new count into
 * that entry's now_count. It then calls back into the activity to refresh. Lowering a count of one
 * removes the dish from the cart and sets the matching now_count to 0.
 */
package com.lanbebex.bazhuazu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.CloudRestaurantBotherBean;
import com.lanbebex.bazhuazu.ui.activity.RestaurantActivityDesign;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class Car_adapter_Design extends BaseAdapter {

    /**
     * The cart list passed in is the same one the activity holds, and the handlers below change it
     * directly.
     */
    private ArrayList<CloudRestaurantBotherBean.ValueBean.DishEntrepotsBean> list;
    private RestaurantActivityDesign act;

    public Car_adapter_Design(ArrayList<CloudRestaurantBotherBean.ValueBean.DishEntrepotsBean> list, RestaurantActivityDesign context) {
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
     * position is final because the add and sub listeners capture it and act on the row's index
     * from its last bind.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Only a new row inflates item_car and looks up its views. Reused rows take the ViewHolder
        // from their tag.
        if (convertView == null) {
            convertView = View.inflate(act, R.layout.item_car, null);
            holder = new ViewHolder();

            holder.text = (TextView) convertView.findViewById(R.id.restaurant_name);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.sub = (AutoLinearLayout) convertView.findViewById(R.id.sub);
            holder.add = (AutoLinearLayout) convertView.findViewById(R.id.add);

            convertView.setTag(holder);
            // Sizing is done once, when the row is created.
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CloudRestaurantBotherBean.ValueBean.DishEntrepotsBean dishEntrepotsBean = list.get(position);
        holder.text.setText(dishEntrepotsBean.getDishName());
        // The empty-string concatenation converts the price and count to text in their default
        // form.
        holder.price.setText("" + dishEntrepotsBean.getDishPrice());
        holder.count.setText("" + dishEntrepotsBean.count);

        // The listener is installed again on every bind, so it always refers to the item bound to
        // this row now.
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isHave = false;
                int matchIndex = -1;
                // The search scans cloud_list in order for the first entry whose getDeId() matches
                // the cart item's, and leaves matchIndex at -1 when there is none.
                for (int i = 0; i < act.cloud_list.size(); i++) {
                    if (act.cloud_list.get(i).getDeId() == list.get(position).getDeId()) {
                        isHave = true;
                        matchIndex = i;
                        break;
                    }
                }
                // The increment happens before the copy, so the catalog entry gets the updated
                // count; for example, 1 becomes 2 in both places.
                list.get(position).count++;
                if(isHave){
                    act.cloud_list.get(matchIndex).now_count = list.get(position).count;
                }
                // setCount is given act.data.size() before refLv redraws.
                act.setCount(act.data.size());
                act.refLv();

            }
        });


        holder.sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isHave = false;
                int matchIndex = -1;
                for (int i = 0; i < act.cloud_list.size(); i++) {
                    if (act.cloud_list.get(i).getDeId() == list.get(position).getDeId()) {
                        isHave = true;
                        matchIndex = i;
                        break;
                    }
                }
                // A count of 1 or less means one more tap empties that line. A count of 1 removes
                // the row and resets now_count to 0, while a count of 4 becomes 3 and is copied
                // across.
                if (list.get(position).count <= 1) {
                    // After removal, later items move down one index, and setCount runs only on
                    // this branch.
                    list.remove(position);
                    act.setCount(act.data.size());
                    if(isHave){
                        act.cloud_list.get(matchIndex).now_count = 0;
                    }
                } else {
                    list.get(position).count--;
                    if(isHave){
                        act.cloud_list.get(matchIndex).now_count = list.get(position).count;
                    }
                }

                // The redraw runs for both outcomes, removal and decrement.
                act.refLv();
            }
        });
        return convertView;
    }


    /**
     * Cached views for one cart row, kept as the row's tag.
     */
    class ViewHolder {

        TextView text, count, price;

        AutoLinearLayout sub, add;
    }
}
