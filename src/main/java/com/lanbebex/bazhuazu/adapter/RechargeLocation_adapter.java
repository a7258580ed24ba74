/*
 * Supplies a list widget with the recharge entries nested in a RechargeLocation_list_bean, each
 * row showing a title and an image loaded by Glide. Every lookup walks
 * getValue().getRechargeList() on the bean, so the bean, its value and that list must be non-null
 * whenever the widget asks for rows.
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
import com.lanbebex.bazhuazu.bean.home.RechargeLocation_list_bean;
import com.zhy.autolayout.utils.AutoUtils;

public class RechargeLocation_adapter extends BaseAdapter {

    private RechargeLocation_list_bean rechargeLocation_list;
    private Context context;

    public RechargeLocation_adapter(RechargeLocation_list_bean rechargeLocation_list, Context context) {
        this.rechargeLocation_list = rechargeLocation_list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return rechargeLocation_list.getValue().getRechargeList().size();
    }

    @Override
    public Object getItem(int position) {
        return rechargeLocation_list.getValue().getRechargeList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        // A row is inflated and its holder built only when no recycled view is offered; autoSize
        // runs only here, so reused views are not scaled a second time.
        if (null == convertView) {
            view = View.inflate(context, R.layout.item_recharge_location, null);
            holder = new ViewHolder();

            holder.recharge_message = (TextView) view.findViewById(R.id.recharge_message);
            holder.recharge_img = (ImageView) view.findViewById(R.id.recharge_img);
            view.setTag(holder);
            AutoUtils.autoSize(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.recharge_message.setText(rechargeLocation_list.getValue().getRechargeList().get(position).getRechargeTitle());


        // The image path is appended to a fixed base URL; a failed load shows the default
        // drawable, and Glide replaces any earlier request on the same recycled ImageView.
        Glide.with(context)
                .load("https://app.api.example/oss/" + rechargeLocation_list.getValue().getRechargeList().get(position).getRechargeImgPath())
                .error(R.drawable.defalut)
                .into(holder.recharge_img);

        return view;


    }

    class ViewHolder {
        ImageView recharge_img;
        TextView recharge_message;
    }
}
