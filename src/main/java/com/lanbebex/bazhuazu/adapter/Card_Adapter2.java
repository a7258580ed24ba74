/*
 * Binds a list of coupon entries to a RecyclerView. For each entry it picks one of two row layouts
 * by couponBusinessType, and it styles every row by one adapter-wide type value that is fixed in
 * the constructor. getItemViewType returns the position, and onCreateViewHolder uses that number
 * to look up the entry and choose the holder class. onBindViewHolder then branches on the holder
 * class to fill either the plain coupon row or the alternate row. type 1 draws rows as usable,
 * type 2 as used, and type 3 (or, for the plain row, any other value) as expired.
 */
package com.lanbebex.bazhuazu.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityCoupon;
import com.lanbebex.bazhuazu.ui.activity.ShopListActivity;
import com.lanbebex.bazhuazu.ui.custom.CouponView;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;

public class Card_Adapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's own reference, so the two share
     * it. A null argument makes getItemCount and every lookup throw.
     */
    private ArrayList<EntityCoupon.value.orderList> mList = new ArrayList<>();
    /**
     * Display state for every row: 1 usable, 2 used, and any other value is treated as expired by
     * the plain row. The alternate row only recognises 1, 2 and 3 for its badge.
     */
    private int type = 1;

    public static final int FIRST_STICKY_VIEW = 1;
    public static final int HAS_STICKY_VIEW = 2;
    public static final int NONE_STICKY_VIEW = 3;


    // Each position is its own view type so onCreateViewHolder can pick the layout per item
    @Override
    public int getItemViewType(int position) {

        // Because the type equals the position, RecyclerView reuses a holder only for the same
        // position, and onCreateViewHolder can treat viewType as an index into mList.
        return position;
    }

    public Card_Adapter2(Context mContext, ArrayList<EntityCoupon.value.orderList> coupons, int type) {
        this.mContext = mContext;
        this.mList = coupons;
        this.type = type;
    }

    private onItemClickListener listener;

    public void setListener(onItemClickListener listener) {
        this.listener = listener;
    }

    public interface onItemClickListener {
        void itemClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        // viewType is the adapter position here, so this reads the entry that will be bound; for
        // example, viewType 3 inspects mList.get(3).
        EntityCoupon.value.orderList enti = mList.get(viewType);

        // couponBusinessType 2 gets the item_yhq layout with CityViewHolder_sc. Every other value
        // falls to item_quan with CityViewHolder.
        if (enti.couponBusinessType == 2) {

            return new CityViewHolder_sc(LayoutInflater.from(mContext).inflate(R.layout.item_yhq, parent, false));
        } else {
            return new CityViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_quan, parent, false));
        }

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder class chosen in onCreateViewHolder decides which field set is filled. Any
        // holder that is not a CityViewHolder is cast to CityViewHolder_sc.
        if (holder instanceof CityViewHolder) {
            // Both backgrounds and the status visibility are set in every branch, so the row's
            // look always follows type.
            if (type == 1) {
                ((CityViewHolder) holder).left.setBackgroundColor(mContext.getResources().getColor(R.color.get_good_address_bg));
                ((CityViewHolder) holder).right.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                ((CityViewHolder) holder).status.setVisibility(View.GONE);
            } else if (type == 2) {
                ((CityViewHolder) holder).left.setBackgroundColor(mContext.getResources().getColor(R.color.ccc));
                ((CityViewHolder) holder).right.setBackgroundColor(mContext.getResources().getColor(R.color.today_meun_res_list));
                ((CityViewHolder) holder).status.setVisibility(View.VISIBLE);
                ((CityViewHolder) holder).status.setText("已使用");
            } else {
                ((CityViewHolder) holder).left.setBackgroundColor(mContext.getResources().getColor(R.color.ccc));
                ((CityViewHolder) holder).right.setBackgroundColor(mContext.getResources().getColor(R.color.today_meun_res_list));
                ((CityViewHolder) holder).status.setVisibility(View.VISIBLE);
                ((CityViewHolder) holder).status.setText("已过期");
            }

            // The entry is read after styling. For example, couponRestriction 100 becomes 满100元可用,
            // and the validity line is createTime joined to invalidTime with 至.
            final EntityCoupon.value.orderList enti = mList.get(position);

            ((CityViewHolder) holder).price.setText(enti.couponPrice);
            ((CityViewHolder) holder).piaoname.setText(enti.couponName);
            ((CityViewHolder) holder).name.setText(enti.couponDes);
            ((CityViewHolder) holder).can.setText("满" + enti.couponRestriction + "元可用");
            ((CityViewHolder) holder).time.setText(enti.createTime + "至" + enti.invalidTime);

            ((CityViewHolder) holder).rlContentWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // position is captured at bind time. listener must have been set through
                    // setListener before a tap, since it is called without a null check.
                    listener.itemClick(position);
                }
            });
        } else {
            // The alternate row joins the dates with a hyphen, and the + "" turns couponPrice into
            // a String whatever its field type.
            final EntityCoupon.value.orderList enti = mList.get(position);

            ((CityViewHolder_sc) holder).price.setText(enti.couponPrice + "");
            ((CityViewHolder_sc) holder).time.setText(enti.createTime + "-" + enti.invalidTime);
            ((CityViewHolder_sc) holder).xianzhi.setText("满" + enti.couponRestriction + "元可用");

            // Only usable coupons get a click handler. It starts ShopListActivity from mContext
            // without passing any coupon data.
            if (type == 1) {
                ((CityViewHolder_sc) holder).type.setBackgroundResource(R.drawable.ljsy);
                ((CityViewHolder_sc) holder).typeWord.setText("立即使用");
                ((CityViewHolder_sc) holder).type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        mContext.startActivity(new Intent(mContext, ShopListActivity.class));
                    }
                });
            }
            // Types 2 and 3 only swap the badge image and label. A type outside 1 to 3 leaves the
            // badge as inflated.
            if (type == 2) {
                ((CityViewHolder_sc) holder).type.setBackgroundResource(R.drawable.ysy);
                ((CityViewHolder_sc) holder).typeWord.setText("已使用");


            }
            if (type == 3) {
                ((CityViewHolder_sc) holder).type.setBackgroundResource(R.drawable.ygq);
                ((CityViewHolder_sc) holder).typeWord.setText("已过期");

            }


            // Every non-usable type greys the price, dates and textzh with one colour, while type
            // 1 keeps the layout's own colours. No reset is needed because type never changes
            // after construction.
            if (type != 1) {
                ((CityViewHolder_sc) holder).price.setTextColor(mContext.getResources().getColor(R.color.today_meun_res_list));
                ((CityViewHolder_sc) holder).time.setTextColor(mContext.getResources().getColor(R.color.today_meun_res_list));
                ((CityViewHolder_sc) holder).textzh.setTextColor(mContext.getResources().getColor(R.color.today_meun_res_list));
            }

        }

    }

    @Override
    public int getItemCount() {
        // Both branches yield mList.size(), so an empty list reports zero rows.
        return mList.size() == 0 ? 0 : mList.size();
    }

    /**
     * Holder for the item_quan layout. left and right are the two CouponView halves recoloured by
     * type, rlContentWrapper is the tap target, and status carries the used or expired label.
     */
    public class CityViewHolder extends RecyclerView.ViewHolder {
        CouponView left;

        AutoLinearLayout rlContentWrapper;
        CouponView right;
        TextView price;
        TextView piaoname;
        TextView name;
        TextView time;
        TextView status;
        TextView can;


        public CityViewHolder(View itemView) {
            super(itemView);
            left = (CouponView) itemView.findViewById(R.id.left);
            rlContentWrapper = (AutoLinearLayout) itemView.findViewById(R.id.rl_content_wrapper);
            right = (CouponView) itemView.findViewById(R.id.right);
            price = (TextView) itemView.findViewById(R.id.price);
            time = (TextView) itemView.findViewById(R.id.time);
            status = (TextView) itemView.findViewById(R.id.status);
            piaoname = (TextView) itemView.findViewById(R.id.piaoname);
            name = (TextView) itemView.findViewById(R.id.name);
            can = (TextView) itemView.findViewById(R.id.can);

        }
    }

    /**
     * Holder for the item_yhq layout; fields not looked up in the constructor stay null.
     * onBindViewHolder touches only price, time, xianzhi, type, typeWord and textzh.
     */
    public class CityViewHolder_sc extends RecyclerView.ViewHolder {

        TextView price;
        TextView mingcheng;
        TextView time;
        TextView xianzhi;
        RelativeLayout r;

        ImageView sqqy;
        ImageView jhkp;

        ImageView bac;
        ImageView sfjh;

        ImageView type;//已使用 未使用 以失效
        TextView typeWord;

        TextView textzh;//zhanghao


        public CityViewHolder_sc(View itemView) {
            super(itemView);
            price = (TextView) itemView.findViewById(R.id.price);
            mingcheng = (TextView) itemView.findViewById(R.id.mingcheng);
            time = (TextView) itemView.findViewById(R.id.time);
            xianzhi = (TextView) itemView.findViewById(R.id.xianzhi);
            textzh = (TextView) itemView.findViewById(R.id.textzh);
            r = (RelativeLayout) itemView.findViewById(R.id.r_back);

            // type_image holds the status badge drawable and type_word holds its label.
            type = (ImageView) itemView.findViewById(R.id.type_image);
            typeWord = (TextView) itemView.findViewById(R.id.type_word);

        }
    }


}
