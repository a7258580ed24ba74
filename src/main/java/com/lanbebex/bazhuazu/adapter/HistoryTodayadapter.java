/*
 * Shows dated history entries in a ListView, caching each row's two text views in a ViewHolder.
 * The adapter keeps a reference to the caller's list rather than a copy, so items the page adds to
 * it are seen here at the next getCount and getView.
 */
package com.lanbebex.bazhuazu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityToday;

import java.util.ArrayList;

/**
 * 历史上的今天列表：每行显示事件日期和标题。列表由页面持有并追加，改动后调用 notifyDataSetChanged。
 */
public class HistoryTodayadapter extends BaseAdapter {

    /**
     * The same list object the page appends to; getCount reads its size live.
     */
    private ArrayList<EntityToday.body> list;
    private Context context;

    public HistoryTodayadapter(ArrayList<EntityToday.body> list, Context context) {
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
        // Only new rows look up their views; recycled rows take the holder from their tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_history_today, null);
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.history_date);
            holder.title = (TextView) convertView.findViewById(R.id.history_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EntityToday.body item = list.get(position);
        holder.date.setText(item.date);
        holder.title.setText(item.title);
        return convertView;
    }

    class ViewHolder {
        TextView date;
        TextView title;
    }
}
