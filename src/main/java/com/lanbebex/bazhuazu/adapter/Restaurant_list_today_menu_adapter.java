/*
 * Lists the stalls of a shared restaurant and highlights the stall whose index equals the select
 * field of the owning page. getView reads that field whenever a row is bound, so after select
 * changes, rows already on screen show the old state until the list is redrawn, for example
 * through notifyDataSetChanged.
 */
package com.lanbebex.bazhuazu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityResFoodToday;
import com.lanbebex.bazhuazu.ui.activity.TodayMeunActivity;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;

/**
 * 今日菜单里共享餐厅的档口列表。context.select 所在的行是选中的档口：白底并显示左侧标记。
 */
public class Restaurant_list_today_menu_adapter extends BaseAdapter {

    private ArrayList<EntityResFoodToday.valu.sta> list;
    /**
     * Typed as the concrete page rather than Context, because getView needs its public select
     * field.
     */
    private TodayMeunActivity context;

    public Restaurant_list_today_menu_adapter(ArrayList<EntityResFoodToday.valu.sta> list, TodayMeunActivity context) {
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
            convertView = View.inflate(context, R.layout.item_restaurant_list_today_menu, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.restaurant_name);
            holder.view = convertView.findViewById(R.id.view);
            holder.layout = (AutoLinearLayout) convertView.findViewById(R.id.rl_content_wrapper);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 复用的行保留着上一行的样子，所以两种情况都要设置
        if (position == context.select) {
            holder.layout.setBackgroundResource(R.color.white);
            holder.view.setVisibility(View.VISIBLE);
        } else {
            holder.layout.setBackgroundResource(R.color.today_meun_res_list);
            holder.view.setVisibility(View.GONE);
        }
        holder.text.setText(list.get(position).merName);
        return convertView;
    }

    class ViewHolder {
        TextView text;
        AutoLinearLayout layout;
        View view;
    }
}
