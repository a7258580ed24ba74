/*
 * Lists nearby addresses in a ListView, showing each entry's merName, its address after a fixed
 * prefix, and its distance in metres or kilometres. Row views are recycled through convertView,
 * with the holder kept as the view's tag.
 */
package com.lanbebex.bazhuazu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityRes;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class Select_address_adapter extends BaseAdapter {

	private ArrayList<EntityRes.val> list;
	private Context context;

	public Select_address_adapter(ArrayList<EntityRes.val> list, Context context) {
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
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = View.inflate(context, R.layout.item_address, null);
			holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.restaurant_name);
			holder.distance = (TextView) view.findViewById(R.id.address);
			holder.addre = (TextView) view.findViewById(R.id.addre);

			view.setTag(holder);
			AutoUtils.autoSize(view);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		EntityRes.val en = list.get(position);
		
		holder.text.setText(en.merName);
		holder.addre.setText("地址："+en.address);
			// distance must be an integer string, since parseInt throws on anything else such as
			// "12.5"; 1500 shows as 1.5km, 1000 as 1.0km and 800 as 800m.
			if (Integer.parseInt(en.distance) >=1000) {
				holder.distance.setText(Double.parseDouble(en.distance)/1000 + "km");
			} else {
				holder.distance.setText(en.distance + "m");
			}


		return view;
	}

	class ViewHolder {
		TextView text;
		 TextView distance;
		 TextView addre;
	}
}
