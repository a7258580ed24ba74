/*
 * Shows a list of restaurant names, one plain string per row. No view holder is kept, so the name
 * view is looked up again each time a row is bound.
 */
package com.lanbebex.bazhuazu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;

import java.util.List;

/**
 * 云餐厅列表：每行一个餐厅名称。
 */
public class Cloud_Restaurant_adapter extends BaseAdapter {

    private List<String> list;
    private Context context;

    public Cloud_Restaurant_adapter(List<String> list, Context context) {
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_cloud_restaurant, null);
        }
        ((TextView) convertView.findViewById(R.id.cloud_restaurant_name)).setText(list.get(position));
        return convertView;
    }
}
