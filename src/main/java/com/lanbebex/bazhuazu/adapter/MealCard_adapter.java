/*
 * Shows meal-card entries in a ListView-style list: merchant name, balance with a yuan suffix,
 * card id and an icon per row. Rows are recycled through convertView, and a ViewHolder stored in
 * the view's tag keeps the child lookups. The recharge button opens CardShowActivity with the
 * row's entry attached. The constructor stores the given list reference itself, so later changes
 * to that list show up after the adapter is notified.
 */
package com.lanbebex.bazhuazu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityCard;
import com.lanbebex.bazhuazu.ui.activity.CardShowActivity;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

/**
 * 套餐卡
 */
public class MealCard_adapter extends BaseAdapter {
    private ArrayList<EntityCard.val> list;
    private Context context;

    public MealCard_adapter(ArrayList<EntityCard.val> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Follows the list's current size, so the list must be non-null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        // Inflation, view lookups and AutoUtils.autoSize happen only for a new view; a recycled
        // view reuses the holder from its tag and is not resized again.
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_mealcard, null);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) view.findViewById(R.id.restaurant_name);
            viewHolder.recharge = (TextView) view.findViewById(R.id.recharge);
            viewHolder.num = (TextView) view.findViewById(R.id.num);
            viewHolder.img = (ImageView) view.findViewById(R.id.img);
            viewHolder.price = (TextView) view.findViewById(R.id.price);
            view.setTag(viewHolder);
            AutoUtils.autoSize(view);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        final EntityCard.val en = list.get(position);
        viewHolder.text.setText(en.merName);
        viewHolder.price.setText(en.cardBalance+"元");
        viewHolder.num.setText(en.cardId);
        Glide.with(context).load("https://media.rewards.example/oss/"+en.icon).error(R.drawable.defalut).into(viewHolder.img);
        // The listener is replaced on every bind, so a recycled view opens its current row's
        // entry; en is final so the listener can capture it. Passing en as an extra requires
        // EntityCard.val to be Serializable or Parcelable.
        viewHolder.recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in=new Intent(context, CardShowActivity.class);
                in.putExtra("data",en);
                in.putExtra("isRecharge",1);//用来标记从哪一个页面进来的
                context.startActivity(in);
            }
        });

        return view;
    }

    class ViewHolder {
        TextView text,recharge,num,price;
        ImageView img;

    }

}
