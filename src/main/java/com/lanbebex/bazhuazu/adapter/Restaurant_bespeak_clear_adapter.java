/*
 * Shows the dishes of the order being settled, reusing the same row layout and view ids as the
 * pick-up code adapter. Rows are cached with a ViewHolder, and every field is rewritten on each
 * bind so a recycled row shows only the current dish. The shown count is the dish's cart count,
 * not its menu count.
 */
package com.lanbebex.bazhuazu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.CloudRestaurantBotherBean;
import com.lanbebex.bazhuazu.ui.activity.RestaurantBespeakClearActivity;

import java.util.ArrayList;

/**
 * 订单结算页的菜品行：图片、菜名、份数和单价。
 */
public class Restaurant_bespeak_clear_adapter extends BaseAdapter {

    private ArrayList<CloudRestaurantBotherBean.ValueBean.DishEntrepotsBean> list;
    private RestaurantBespeakClearActivity context;

    public Restaurant_bespeak_clear_adapter(ArrayList<CloudRestaurantBotherBean.ValueBean.DishEntrepotsBean> list, RestaurantBespeakClearActivity context) {
        this.list = list;
        this.context = context;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Shares item_check_code with Check_code_adapter, so both adapters depend on the same
            // view ids.
            convertView = View.inflate(context, R.layout.item_check_code, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.restaurant_name);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CloudRestaurantBotherBean.ValueBean.DishEntrepotsBean dish = list.get(position);
        holder.name.setText(dish.getDishName());
        // Uses the cart field count, which starts at 1 when a dish is created, so a dish added
        // once shows "x1".
        holder.count.setText("x" + dish.count);
        // getDishPrice returns a double, so string concatenation always prints a decimal part: 12
        // shows as "¥12.0".
        holder.price.setText("¥" + dish.getDishPrice());
        // If the image fails to load, Glide shows the default drawable.
        Glide.with(context).load("https://app.api.example/oss/" + dish.getDishPicture()).error(R.drawable.defalut).into(holder.img);
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView name, count, price;
    }
}
