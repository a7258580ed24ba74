/*
 * Lists dishes with name, optional summary, price, image and add/subtract controls, keeping two
 * counts in step: now_count on each dish here and count on the entry with the same deId in the
 * activity's data list. Each tap updates both, reports the size of the activity's list through
 * setCount, calls refLv on the activity, then redraws this list with notifyDataSetChanged. The can
 * value given at construction sets the add icon and whether adding is allowed.
 */
package com.lanbebex.bazhuazu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityShopCar;
import com.lanbebex.bazhuazu.ui.activity.RestaurantActivity;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class Restaurant_bespeak_list_adapter extends BaseAdapter {

    private ArrayList<EntityShopCar.val> list;
    private RestaurantActivity act;
    /**
     * A value of 1 shows the colored add icon and 0 refuses adding with a toast; any other value
     * shows the gray icon yet still allows adding.
     */
    private int can = 1;

    public Restaurant_bespeak_list_adapter(ArrayList<EntityShopCar.val> list, RestaurantActivity context,
                                           int ca) {
        this.list = list;
        this.act = context;
        can = ca;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        if (null == convertView) {
            view = View.inflate(act, R.layout.item_food, null);
            holder = new ViewHolder();

            holder.text = (TextView) view.findViewById(R.id.restaurant_name);

            holder.des = (TextView) view.findViewById(R.id.des);

            holder.price = (TextView) view.findViewById(R.id.price);

            holder.add = (AutoLinearLayout) view.findViewById(R.id.add);

            holder.img = (ImageView) view.findViewById(R.id.img);

            holder.add_img = (ImageView) view.findViewById(R.id.add_img);

            holder.count = (TextView) view.findViewById(R.id.count);

            holder.sub = (AutoLinearLayout) view.findViewById(R.id.sub);

            view.setTag(holder);
            AutoUtils.autoSize(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final EntityShopCar.val entity = list.get(position);

        holder.text.setText(entity.dishName);

        holder.count.setText(entity.now_count + "");

        holder.price.setText("¥" + entity.dishPrice);


         // disSummary must be non-null; an empty summary hides the text view.
         if (entity.disSummary.length() > 0) {
            holder.des.setVisibility(View.VISIBLE);
             holder.des.setText(entity.disSummary);
        } else {
            holder.des.setVisibility(View.GONE);
             holder.des.setText(entity.disSummary);
        }

        if (can == 1) {
            holder.add_img.setBackgroundResource(R.drawable.image_add);
        } else {
            holder.add_img.setBackgroundResource(R.drawable.image_add_gary);
        }

        holder.add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EBLog.i("点击加can=" + can);

                if (can != 0) {

                    int matchIndex = -1;
                    boolean have = false;
                    // Example: a dish with now_count 0 goes to 1, and if it has no entry in the
                    // activity's list it is appended, raising the reported size by one.
                    list.get(position).now_count = list.get(position).now_count + 1;

                    // Linear search by deId; every entry in the activity's list must have a
                    // non-null deId.
                    for (int i = 0; i < act.data.size(); i++) {
                        if (act.data.get(i).deId.equals(list.get(position).deId)) {
                            have = true;
                            matchIndex = i;
                            break;
                        }
                    }

                    EBLog.i("have=" + have);

                    if (have) {
                        act.data.get(matchIndex).count = act.data.get(matchIndex).count + 1;
                    } else {
                        // The dish object itself is appended, so the entry and this row share one
                        // object; its count field is left as it was.
                        act.data.add(entity);
                    }

                    // Reports the number of distinct dishes in the activity's list, not the sum of
                    // their counts.
                    act.setCount(act.data.size());


                    act.refLv();

                    notifyDataSetChanged();
                } else {

                    ToastUtil.makeText(act, "预订时间已过");

                }


            }
        });

        // Count and subtract control appear only while the dish has at least one unit.
        if (entity.now_count > 0) {
            holder.count.setVisibility(View.VISIBLE);
            holder.sub.setVisibility(View.VISIBLE);
        } else {
            holder.count.setVisibility(View.GONE);
            holder.sub.setVisibility(View.GONE);
        }


        // Listeners are set again on every bind so the captured position matches the row now
        // shown.
        holder.sub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EBLog.i("act.data.get(matchIndex).count=" + list.get(position).now_count);

                // Decrement clamped at zero: now_count 3 becomes 2, while 1 or 0 becomes 0.
                if ((list.get(position).now_count - 1) > 0) {
                    list.get(position).now_count = list.get(position).now_count - 1;
                } else {
                    list.get(position).now_count = 0;
                }
                int matchIndex = -1;
                boolean have = false;
                for (int i = 0; i < act.data.size(); i++) {
                    if (act.data.get(i).deId.equals(list.get(position).deId)) {
                        have = true;
                        matchIndex = i;
                        break;
                    }
                }
                if (have) {
                    EBLog.i("act.data.get(matchIndex).count=" + act.data.get(matchIndex).count + "now_count=" + list.get(position).now_count);
                    // The entry's count is overwritten with the row's now_count rather than
                    // decremented, so both end equal.
                    act.data.get(matchIndex).count = list.get(position).now_count;
                    // At zero the entry is removed; setting count to 1 first means that if the
                    // removed entry is the same object the add handler appended, a later add
                    // brings it back at one. Subtracting a dish with no entry changes only
                    // now_count.
                    if (act.data.get(matchIndex).count <= 0) {
                        act.data.get(matchIndex).count = 1;
                        act.data.remove(matchIndex);
                    }
                }

                act.setCount(act.data.size());


                act.refLv();

                notifyDataSetChanged();


            }
        });


        Glide.with(act)
                .load("https://app.api.example/oss/" + entity.dishPicture)
                .error(R.drawable.defalut)
                .into(holder.img);

        return view;
    }

    class ViewHolder {
        TextView count;
        TextView text, price;
        ImageView img, add_img;
        TextView des;
        AutoLinearLayout sub, add;
    }
}
