/*
 * Binds a list of order records to recycled RecyclerView rows showing order id, negated price, a
 * two-line stamp, a colored status label, a type label with icon, and an optional month header.
 * onBindViewHolder builds each row from one order, plus the order just before it for the header,
 * so month groups form only from adjacent items. Row taps are forwarded by position to the
 * listener given through setListener.
 */
package com.lanbebex.bazhuazu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityOrder;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.CityViewHolder> {
    /**
     * Tag values put on each item view during binding: the first row, a row whose month differs
     * from the previous row, and a row that continues the previous month.
     */
    public static final int FIRST_STICKY_VIEW = 1;
    public static final int HAS_STICKY_VIEW = 2;
    public static final int NONE_STICKY_VIEW = 3;

    private Context mContext;
    /**
     * The constructor replaces this with the caller's list reference, so later changes the caller
     * makes show up after a notify call, and a null argument leaves it null.
     */
    private ArrayList<EntityOrder.value.orderList> mList = new ArrayList<>();
    private onItemClickListener listener;

    public OrderAdapter(Context context, ArrayList<EntityOrder.value.orderList> orders) {
        mContext = context;
        mList = orders;
    }

    public void setListener(onItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order, parent, false));
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, final int position) {

        EntityOrder.value.orderList order = mList.get(position);
        holder.tvOrderId.setText(order.orderId);
        holder.price.setText("-" + order.actualPrice);

        // createTime without the year, e.g. "MM-dd HH:mm:ss"
        String monthDayTime = order.createTime.substring(5);

        // Characters 0-5 of "MM-dd HH:mm:ss" give "MM-dd" and 6-11 give "HH:mm", so seconds are
        // dropped; createTime needs at least 16 characters or a substring call throws
        // StringIndexOutOfBoundsException.
        String monthDay = monthDayTime.substring(0, 5);
        String clockTime = monthDayTime.substring(6, 11);
        holder.time.setText(monthDay + "\n" + clockTime);

        String statusText = "";

        // Each of the six known status codes picks a label and a color resource; any other code
        // leaves the label empty and sets no color.
        if (order.orderMainStatus == 1000) {
            statusText = "待付款";
            holder.status.setTextColor(mContext.getResources().getColor(R.color.paying));
        } else if (order.orderMainStatus == 5000) {
            statusText = "已付款";
            holder.status.setTextColor(mContext.getResources().getColor(R.color.payed));
        } else if (order.orderMainStatus == 9000) {
            statusText = "交易完成";
            holder.status.setTextColor(mContext.getResources().getColor(R.color.paysuc));
        } else if (order.orderMainStatus == 5005) {
            statusText = "未核销";
            holder.status.setTextColor(mContext.getResources().getColor(R.color.payed));
        } else if (order.orderMainStatus == 7000) {
            statusText = "退款中";
            holder.status.setTextColor(mContext.getResources().getColor(R.color.payed));
        } else if (order.orderMainStatus == 9500) {
            statusText = "已退款";
            holder.status.setTextColor(mContext.getResources().getColor(R.color.payed));
        }
        holder.status.setText(statusText);

        // Fallback label for any orderBusinessType that none of the branches below match; those
        // branches also choose the icon.
        String name = "交通一卡通";

        if (order.orderBusinessType == 10100001) {
            name = "餐厅预订";
            holder.img.setImageResource(R.drawable.styd_order);
        } else if (order.orderBusinessType == 10100002) {
            name = "餐厅买单";
            holder.img.setImageResource(R.drawable.stmd_order);
        } else if (order.orderBusinessType == 20100001) {
            name = "餐卡充值";
            holder.img.setImageResource(R.drawable.stmd_order);
        } else if (order.orderBusinessType == 20100002) {
            name = "餐卡充值";
            holder.img.setImageResource(R.drawable.stmd_order);
        } else if (order.orderBusinessType == 10100003) {
            name = "餐厅预订";
            holder.img.setImageResource(R.drawable.styd_order);
        } else if (order.orderBusinessType == 10100004) {
            name = "餐卡买单";
            holder.img.setImageResource(R.drawable.stck_order);
        } else {
            holder.img.setImageResource(R.drawable.gjk_order);
        }

        String xf = "";

        // Codes 10 and 20 give the same suffix; any value other than 10, 20, 30 or 40 leaves it
        // empty, so the text reads just "【label】 ".
        if (order.orderType == 10) {
            xf = "支付";
        } else if (order.orderType == 20) {
            xf = "支付";
        } else if (order.orderType == 30) {
            xf = "兑换";
        } else if (order.orderType == 40) {
            xf = "退款";
        }


        holder.name.setText("【" + name + "】 " + xf);

        // position is the one captured at this bind; setListener must have been called before a
        // row is tapped, since listener is used without a null check.
        holder.rlContentWrapper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.itemClick(position);
            }
        });


        // A month header is shown on the first item and wherever the month changes
        if (position == 0) {
            holder.tvStickyHeader.setVisibility(View.VISIBLE);
            // The first row always gets this fixed text rather than its month number, whatever
            // month its createTime holds.
            holder.tvStickyHeader.setText("本月");
            holder.itemView.setTag(FIRST_STICKY_VIEW);
        } else {
            // Characters 5-7 of createTime are the two month digits; a header appears only when
            // they differ from the previous row's, so with rows ordered by time each month run
            // starts exactly one header.
            String month = order.createTime.substring(5, 7);
            String previousMonth = mList.get(position - 1).createTime.substring(5, 7);
            if (!TextUtils.equals(month, previousMonth)) {
                holder.tvStickyHeader.setVisibility(View.VISIBLE);
                holder.tvStickyHeader.setText(month + "月");
                holder.itemView.setTag(HAS_STICKY_VIEW);
            } else {
                // GONE is set explicitly because a recycled holder may still show a header from an
                // earlier binding.
                holder.tvStickyHeader.setVisibility(View.GONE);
                holder.itemView.setTag(NONE_STICKY_VIEW);
            }
        }

        holder.itemView.setContentDescription(order.createTime.substring(5, 7));
    }


    @Override
    public int getItemCount() {
        return mList.size() == 0 ? 0 : mList.size();
    }

    /**
     * Finds each child view once per inflated row so binding only sets values.
     */
    public class CityViewHolder extends RecyclerView.ViewHolder {

        TextView tvStickyHeader;
        AutoLinearLayout rlContentWrapper;
        TextView tvOrderId, price, time, status, name;
        ImageView img;

        public CityViewHolder(View itemView) {
            super(itemView);
            tvStickyHeader = (TextView) itemView.findViewById(R.id.tv_sticky_header_view);
            rlContentWrapper = (AutoLinearLayout) itemView.findViewById(R.id.rl_content_wrapper);
            tvOrderId = (TextView) itemView.findViewById(R.id.order_id);
            price = (TextView) itemView.findViewById(R.id.price);
            time = (TextView) itemView.findViewById(R.id.time);
            status = (TextView) itemView.findViewById(R.id.status);
            name = (TextView) itemView.findViewById(R.id.name);
            img = (ImageView) itemView.findViewById(R.id.img);
        }

    }


    public interface onItemClickListener {
        public void itemClick(int p);
    }
}
