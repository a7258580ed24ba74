/*
 * Adapts a list of cart or order dishes to a ListView using the view holder pattern. On the first
 * call for a row the layout is inflated and its four child views are found once and cached in a
 * ViewHolder attached as the view's tag; recycled rows reuse that holder. Each call then rewrites
 * every field from the dish at that position, so a reused row keeps nothing from the row it showed
 * before.
 */
package com.lanbebex.bazhuazu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityShopCar;
import com.lanbebex.bazhuazu.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * 订单里的菜品行（取餐码页、订单详情页）：图片、菜名、份数和实付单价。
 */
public class Check_code_adapter extends BaseAdapter {

    private ArrayList<EntityShopCar.val> list;
    private BaseActivity context;

    public Check_code_adapter(ArrayList<EntityShopCar.val> list, BaseActivity context) {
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
        // A null convertView means the list has no recycled row to reuse, so a new one is inflated
        // and its views are looked up only this once.
        if (convertView == null) {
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
        EntityShopCar.val dish = list.get(position);
        holder.name.setText(dish.dishName);
        // The count is prefixed with "x", so itemNum 2 shows as "x2".
        holder.count.setText("x" + dish.itemNum);
        holder.price.setText("¥" + dish.dishPrice);
        // Glide loads the picture by appending dishPicture to a fixed base path; if loading fails,
        // the default drawable is shown instead.
        Glide.with(context).load("https://app.api.example/oss/" + dish.dishPicture).error(R.drawable.defalut).into(holder.img);
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView name, count, price;
    }
}
