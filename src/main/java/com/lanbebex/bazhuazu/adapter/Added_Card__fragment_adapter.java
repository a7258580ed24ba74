/*
 * Binds the cards the user already holds for NewCardListActivity, with one EntityAddedCardList.val
 * per row from the list given to the constructor. getView inflates item_addedcard only when no
 * recycled row is offered and keeps its views in a ViewHolder tag. On every call it rewrites the
 * background, merchant name, balance, card number and cover image. The rows themselves install no
 * click listeners, so taps are left to the hosting list.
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
import com.lanbebex.bazhuazu.bean.home.EntityAddedCardList;
import com.lanbebex.bazhuazu.ui.activity.NewCardListActivity;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class Added_Card__fragment_adapter extends BaseAdapter {

    private ArrayList<EntityAddedCardList.val> list;
    private NewCardListActivity context;

    public Added_Card__fragment_adapter(ArrayList<EntityAddedCardList.val> list, NewCardListActivity context) {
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
        // Ids are just positions, so they shift whenever rows ahead of an item are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means nothing can be recycled, so the layout is inflated and its
        // views are looked up once and cached in the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_addedcard, null);
            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.restaurant_name);
            holder.balance = (TextView) convertView.findViewById(R.id.balance);
            holder.card_no = (TextView) convertView.findViewById(R.id.card_no);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.line_back = (LinearLayout) convertView.findViewById(R.id.line_background);
            convertView.setTag(holder);
            // Sizing is applied only to new rows, because recycled rows keep the sizes they were
            // given when first created.
            AutoUtils.autoSize(convertView);
        } else {
            // The tag must be the ViewHolder set above, which holds for any row this method built.
            holder = (ViewHolder) convertView.getTag();
        }
        // The background follows the row's current position on every bind, from position % 3.
        // For example, position 5 gives 5 % 3 = 2, so gray_background.
        switch (position % 3)
        {
            case 0: holder.line_back.setBackgroundResource(R.drawable.reb_background);break;
            case 1: holder.line_back.setBackgroundResource(R.drawable.bule_background);break;
            case 2: holder.line_back.setBackgroundResource(R.drawable.gray_background);break;
        }

        // Every shown field is overwritten on each bind, so a reused row never keeps text from the
        // previous item.
        EntityAddedCardList.val en = list.get(position);
        holder.name.setText(en.merName);
        // cardBalance is joined to a fixed label by string concatenation, so it is shown exactly
        // as stored, with no number formatting.
        holder.balance.setText("余额/元  "+en.cardBalance);
        // The newline puts the card id on a second line under its label.
        holder.card_no.setText("餐卡卡号\n"+en.cardId);
        // The cover image comes from coverPage under a fixed host prefix, and the defalut drawable
        // is used when the load fails.
        Glide.with(context).load("https://app.api.cardhost.example/oss/" + en.coverPage).error(R.drawable.defalut).into(holder.img);
        return convertView;
    }
    private void MaterialDialogDefault(final String merid, final int po) {
        final MaterialDialog dialog = new MaterialDialog(context);
        dialog.content("要添加该卡吗？")
                .btnText("取消", "确定")
                .show();

        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
            }
        });
    }
    /**
     * One row's cached views, stored as its tag so that rebinding skips the lookups.
     */
    class ViewHolder {

        TextView name,balance,offMessage,jihuo,card_no;
        ImageView img,add_img;

        LinearLayout line_back;
        AutoLinearLayout add;
    }
}
