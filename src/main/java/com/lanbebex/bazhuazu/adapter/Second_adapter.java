/*
 * Binds nearby-restaurant entries to rows using a ViewHolder, formatting the opening hours,
 * address and distance with fixed prefixes and units. The distance arrives as a string and is
 * parsed on each bind to choose between metres and kilometres.
 */
package com.lanbebex.bazhuazu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityRes;

import java.util.ArrayList;

/**
 * 附近餐厅列表的行：商户图标、名称、营业时间、地址和距离。
 */
public class Second_adapter extends BaseAdapter {

    private ArrayList<EntityRes.val> list;
    private Context context;

    public Second_adapter(ArrayList<EntityRes.val> list, Context context) {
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
            convertView = View.inflate(context, R.layout.item_second, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.restaurant_name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.addre = (TextView) convertView.findViewById(R.id.addre);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EntityRes.val en = list.get(position);
        holder.name.setText(en.merName);
        // The labels are fixed Chinese prefixes; a null field prints as the text "null".
        holder.time.setText("营业时间：" + en.officeHours);
        holder.addre.setText("地址：" + en.address);
        // 距离是整数米：满 1000 米按公里显示，如 "1500" 显示 1.5km
        if (Integer.parseInt(en.distance) >= 1000) {
            // Dividing a double prints at least one decimal place: "1000" shows "1.0km" and "2350"
            // shows "2.35km".
            holder.distance.setText(Double.parseDouble(en.distance) / 1000 + "km");
        } else {
            holder.distance.setText(en.distance + "m");
        }
        // Uses a different base path and fallback drawable from the dish adapters.
        Glide.with(context).load("https://api.canteen.example/oss/" + en.icon).error(R.drawable.defalut_logo).into(holder.img);
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView name, time, addre, distance;
    }
}
