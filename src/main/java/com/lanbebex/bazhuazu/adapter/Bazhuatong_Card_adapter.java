/*
 * Shows the user's cards in NewCardListActivity, reading every row from the BazhuatongCardListBean
 * given to the constructor through getValue(). Because getValue() is asked on each call, nothing
 * is cached here. Each row shows a card number, an activation time and a cover image loaded with
 * Glide. Tapping the image starts CardDetail_bztkActivity with that card's coverPage passed under
 * the url extra.
 */
package com.lanbebex.bazhuazu.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.BazhuatongCardListBean;
import com.lanbebex.bazhuazu.bean.home.EntityCardList;
import com.lanbebex.bazhuazu.ui.activity.CardDetail_bztkActivity;
import com.lanbebex.bazhuazu.ui.activity.NewCardListActivity;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class Bazhuatong_Card_adapter extends BaseAdapter {

    private ArrayList<EntityCardList.val> list;
    private NewCardListActivity context;
    private BazhuatongCardListBean bazhuatongCardListBean;

    public Bazhuatong_Card_adapter(BazhuatongCardListBean bazhuatongCardListBean, NewCardListActivity context) {
        this.bazhuatongCardListBean = bazhuatongCardListBean;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count comes from the bean each time, so it follows whatever list the bean holds when
        // the ListView asks.
        return bazhuatongCardListBean.getValue().size();
    }

    @Override
    public Object getItem(int position) {
        return bazhuatongCardListBean.getValue().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across changes to the bean's list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new row inflates item_bazhuatong_card and caches its three views. A recycled row
        // reuses the holder from its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_bazhuatong_card, null);
            holder = new ViewHolder();
            holder.cardid = (TextView) convertView.findViewById(R.id.cardid);
            holder.img = (ImageView) convertView.findViewById(R.id.back_image);
            holder.time = (TextView) convertView.findViewById(R.id.time);

            convertView.setTag(holder);
            // Sizing runs only for freshly inflated rows, since recycled ones were sized when
            // created.
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The card id is concatenated after a fixed label and shown as stored.
        holder.cardid.setText("卡号："+bazhuatongCardListBean.getValue().get(position).getCardId());
        // The listener is replaced on every bind and looks up the card at click time, using the
        // position from this bind.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, CardDetail_bztkActivity.class);
                // The extra carries the raw coverPage path, not the full address built below for
                // Glide.
                i.putExtra("url",bazhuatongCardListBean.getValue().get(position).getCoverPage());
                context.startActivity(i);
            }
        });
        // The same coverPage path, with a fixed host prefix, feeds the image. The bztky drawable
        // is shown when loading fails.
        Glide.with(context)
                .load("https://app.api.cardhost.example/oss/" + bazhuatongCardListBean.getValue().get(position).getCoverPage())
                .error(R.drawable.bztky).into(holder.img);
        // createTime is appended to its label as is, with no date formatting here.
        holder.time.setText("激活日期:"+bazhuatongCardListBean.getValue().get(position).getCreateTime());
        return convertView;
    }


    /**
     * Holds the row's looked-up views so that getView skips findViewById on reuse.
     */
    class ViewHolder {

        TextView name,balance,offMessage,jihuo,time,cardid;
        ImageView img,add_img;

        LinearLayout line_back;
        AutoLinearLayout add;
    }
}
