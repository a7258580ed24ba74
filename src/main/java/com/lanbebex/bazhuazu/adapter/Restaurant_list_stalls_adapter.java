/*
 * Backs a ListView of food stalls for RestaurantActivity, showing each stall's merName and marking
 * the row whose position equals the activity's select field. Rows are recycled through
 * convertView, with a ViewHolder stored as the view's tag so the child views are looked up only
 * once per inflated row.
 */
package com.lanbebex.bazhuazu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityResFoodToday;
import com.lanbebex.bazhuazu.ui.activity.RestaurantActivity;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class Restaurant_list_stalls_adapter extends BaseAdapter {

    private ArrayList<EntityResFoodToday.valu.sta> list;
    private RestaurantActivity context;

    public Restaurant_list_stalls_adapter(ArrayList<EntityResFoodToday.valu.sta> list, RestaurantActivity context) {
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
        // Positions double as ids, so a row's id changes whenever items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A fresh row is inflated and scaled by AutoUtils once; a recycled row reuses the holder
        // from its tag and skips both steps.
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_restaurant_list_today_menu, null);
            holder = new ViewHolder();
            holder.text = (TextView) view.findViewById(R.id.restaurant_name);
            holder.view = view.findViewById(R.id.view);
            holder.layout = (AutoLinearLayout) view.findViewById(R.id.rl_content_wrapper);
            view.setTag(holder);
            AutoUtils.autoSize(view);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        final EntityResFoodToday.valu.sta en = list.get(position);
        // Both branches set the background and the indicator, so a recycled row never keeps the
        // previous row's highlight.
        if (position == context.select) {
            holder.layout.setBackgroundResource(R.color.white);
            holder.view.setVisibility(View.VISIBLE);
        }else{
            holder.layout.setBackgroundResource(R.color.today_meun_res_list);
            holder.view.setVisibility(View.GONE);
        }

        holder.text.setText(en.merName);


        return view;
    }

    class ViewHolder {
        TextView text;
        AutoLinearLayout layout;
        View view;
    }
}
