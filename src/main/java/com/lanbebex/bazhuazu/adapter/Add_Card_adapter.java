/*
 * Binds a list of addable cards for AddCardActivity, with one EntityCardList.val per row. The
 * adapter keeps the list passed to its constructor by reference, so getCount and getView read that
 * same list. getView inflates item_mealcard only when no recycled row is offered and caches the
 * row's views in a ViewHolder stored as the view's tag. It then rebinds the background, texts and
 * icon on every call. Tapping bu_jihuo opens a two-button dialog, and only the second button calls
 * back into AddCardActivity.addCard with the merchant id and position.
 */
package com.lanbebex.bazhuazu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityCardList;
import com.lanbebex.bazhuazu.ui.activity.AddCardActivity;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class Add_Card_adapter extends BaseAdapter {

    private ArrayList<EntityCardList.val> list;
    private AddCardActivity context;

    public Add_Card_adapter(ArrayList<EntityCardList.val> list, AddCardActivity context) {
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
        // Row ids are plain positions, so an item's id changes when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // The inflate and the findViewById lookups run only for a brand-new row. The holder is
        // attached as the tag so that later binds of a recycled row can skip them.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_mealcard, null);
            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.restaurant_name);
            holder.balance = (TextView) convertView.findViewById(R.id.balance);
            holder.offMessage = (TextView) convertView.findViewById(R.id.offmessage);
            holder.jihuo = (TextView) convertView.findViewById(R.id.bu_jihuo);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.line_back = (LinearLayout) convertView.findViewById(R.id.line_background);
            convertView.setTag(holder);
            // Runs only on newly inflated rows, because a recycled row was already sized when it
            // was created.
            AutoUtils.autoSize(convertView);
        } else {
            // A recycled row must have been built by this method, or this cast fails.
            holder = (ViewHolder) convertView.getTag();
        }
        // The background follows the row's current position on every bind. Position 0 gets
        // reb_background, 1 gets bule_background, 2 gets gray_background, and 4 gets 4 % 3 = 1,
        // so bule_background.
        switch (position % 3)
        {
            case 0: holder.line_back.setBackgroundResource(R.drawable.reb_background);break;
            case 1: holder.line_back.setBackgroundResource(R.drawable.bule_background);break;
            case 2: holder.line_back.setBackgroundResource(R.drawable.gray_background);break;
        }

        EntityCardList.val en = list.get(position);
        // A fresh listener replaces the old one on every bind, so a recycled row's button acts on
        // the item bound to it now, not the one it showed before.
        holder.jihuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MaterialDialogDefault(en.merId, position);
            }
        });
        holder.name.setText(en.merName);
        holder.balance.setText(en.feature);
        holder.offMessage.setText(en.notice);
        // The icon path is appended to a fixed host prefix. If the load fails, Glide shows the
        // defalut drawable instead.
        Glide.with(context).load("https://app.api.cardhost.example/oss/" + en.icon).error(R.drawable.defalut).into(holder.img);
        return convertView;
    }
    /**
     * merid and po come from the bind that installed the click listener, so addCard gets the row's
     * position as of its last bind.
     */
    private void MaterialDialogDefault(final String merid, final int po) {
        final MaterialDialog dialog = new MaterialDialog(context);
        dialog.content("要添加该卡吗？")
                .btnText("取消", "确定")
                .show();

        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // This listener pairs with the first button label and only closes the dialog, so
                // nothing is added.
                dialog.dismiss();
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // addCard runs before dismiss, so the activity handles the add while the dialog is
                // still on screen.
                context.addCard(merid,po);
                dialog.dismiss();
            }
        });
    }
    /**
     * Holds one row's child views so that rebinding does not repeat findViewById.
     */
    class ViewHolder {

        TextView name,balance,offMessage,jihuo;
        ImageView img,add_img;
        LinearLayout line_back;
        AutoLinearLayout add;
    }
}
