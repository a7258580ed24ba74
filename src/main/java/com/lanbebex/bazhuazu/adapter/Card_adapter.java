/*
 * Feeds card entries to a ListView-style BaseAdapter, reusing row views through a tagged
 * ViewHolder. Each row shows the card's merchant name, balance, card number and icon, and its
 * recharge control opens CardShowActivity with the card and a recharge flag.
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

public class Card_adapter extends BaseAdapter {
    private ArrayList<EntityCard.val> list;
    private Context context;

    public Card_adapter(ArrayList<EntityCard.val> list, Context context) {

        this.list = list;
        this.context = context;

    }

    @Override
    public int getCount() {
        // list is the caller's own reference and must be non-null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not stay with an entry when the list changes.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;

        ViewHolder holder = null;
        // A fresh row is inflated, its views are looked up once, and the holder is stored as the
        // tag. AutoUtils.autoSize runs only here, so recycled rows are not rescaled again.
        if (convertView == null) {

            view = View.inflate(context, R.layout.item_card, null);
            holder = new ViewHolder();

            holder.text = (TextView) view.findViewById(R.id.restaurant_name);
            holder.recharge = (TextView) view.findViewById(R.id.recharge);
            holder.num = (TextView) view.findViewById(R.id.num);
            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.price = (TextView) view.findViewById(R.id.price);
            view.setTag(holder);
            AutoUtils.autoSize(view);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Every call rebinds from list.get(position), so a recycled view always shows the current
        // entry.
        final EntityCard.val en = list.get(position);


        holder.text.setText(en.merName);
        // The balance gets a 元 suffix, so 50 shows as 50元.
        holder.price.setText(en.cardBalance + "元");
        holder.num.setText(en.cardId);

        // The icon field is appended to a fixed URL prefix, and the defalut drawable is shown if
        // loading fails.
        Glide.with(context).load("https://app.api.example/oss/" + en.icon).error(R.drawable.defalut).into(holder.img);

        // The listener is replaced on each bind, so the captured en always matches the row's
        // current position.
        holder.recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in = new Intent(context, CardShowActivity.class);
                // en is passed whole under the data key, so EntityCard.val must go through one of
                // putExtra's object overloads; isRecharge 1 travels with it.
                in.putExtra("data", en);
                in.putExtra("isRecharge", 1);
                context.startActivity(in);
            }
        });


        return view;
    }

    class ViewHolder {
        ImageView img;
        TextView text;
        TextView num;
        TextView recharge;
        TextView price;
    }
}
