/*
 * Shows a list of orders in a RecyclerView with two row layouts, chosen by each order's business
 * type: card orders (types 20110001 and 20110002) and all other orders. onBindViewHolder maps each
 * order's status code to a status label, colour and time line, and shows a pay or confirm-receipt
 * button only for the statuses that need one. Rows whose model type is 100 are redrawn as lottery
 * entries from JSON stored on the order. Taps on general rows go to the listener given through
 * setListener. The confirm button posts to the server through confirmReceipt, which reports the
 * result in a toast.
 */
package com.lanbebex.bazhuazu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.CaiPiaoZiBean;
import com.lanbebex.bazhuazu.bean.home.OrderListBean_;
import com.lanbebex.bazhuazu.ui.activity.MyOrder_caipiaoActivity;
import com.lanbebex.bazhuazu.ui.activity.OrderDetailYktActivity;
import com.lanbebex.bazhuazu.ui.view.CircleImageView;
import com.lanbebex.bazhuazu.util.Constant;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.google.gson.Gson;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.Call;

public class Order2Adapter extends RecyclerView.Adapter<ViewHolder> {
    /**
     * Used for inflating, image loading, resources, toasts, starting activities and reading the
     * token and user id. The cast to MyOrder_caipiaoActivity in the pay handler also depends on
     * which screen this is.
     */
    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list object itself, so later
     * changes to that list show up here once the adapter is notified.
     */
    private ArrayList<OrderListBean_.ValueBean.OrderListBean> mList = new ArrayList<>();

    public Order2Adapter(Context mContext, ArrayList<OrderListBean_.ValueBean.OrderListBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    public static final int FIRST_STICKY_VIEW = 1;
    public static final int HAS_STICKY_VIEW = 2;
    public static final int NONE_STICKY_VIEW = 3;

    @Override
    public int getItemViewType(int position) {
        // The row's business type is its view type, so a holder is only reused for an order that
        // takes the same layout, even after the list changes under it.
        return mList.get(position).getOrderBusinessType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each row's view type is its business type (see getItemViewType). Business types 20110001
        // and 20110002 get the item_order2_ykt layout and CityViewHolder_ykt; every other type gets
        // item_order2 and CityViewHolder.
        return viewType == 20110001 | viewType == 20110002 ? new CityViewHolder_ykt(LayoutInflater.from(mContext).inflate(R.layout.item_order2_ykt, parent, false)) : new CityViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order2, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Final so the click listeners created below can still read this row's order when they
        // fire.
        final OrderListBean_.ValueBean.OrderListBean order = mList.get(position);
        // General rows use CityViewHolder. Every other holder here is a CityViewHolder_ykt and is
        // handled in the else branch.
        if (holder instanceof CityViewHolder) {
            // The merchant icon name is appended to a fixed server path. If the load fails, the
            // default drawable is shown.
            Glide.with(mContext).load("https://app.api.orders.example/oss/" + order.getMerIcon()).error(R.drawable.defalut).into(((CityViewHolder) holder).img);
            ((CityViewHolder) holder).name.setText(order.getMerName());
            ((CityViewHolder) holder).price.setText("¥" + order.getActualPrice());
            ((CityViewHolder) holder).old_price.setText("¥" + order.getInitialPrice());
            ((CityViewHolder) holder).old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//中划线

            // Stays empty for any status not matched below, so such a row shows no status text.
            String st = "";
            // Only status 1000 (unpaid) and status 5130 (shipped) make the action button visible.
            // The other matched statuses hide it. Unpaid rows show the creation time, and the rest
            // show the payment time.
            if (order.getOrderBusinessStatus() == 1000) {
                ((CityViewHolder) holder).button.setText("去支付");
                ((CityViewHolder) holder).button.setVisibility(View.VISIBLE);
                ((CityViewHolder) holder).button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The order id is passed with a trailing "&". Card rows pass "*" instead,
                        // so the two row kinds send different suffixes. The lottery order screen
                        // pays with its own showPayWayDialog, which takes the bare id.
                        if (mContext instanceof MyOrder_caipiaoActivity) ((MyOrder_caipiaoActivity) mContext).showPayWayDialog(order.getOrderId());
                        else Constant.instance.showPayWayDialog(order.getOrderId() + "&");
                    }
                });
                // 待付款 is the "awaiting payment" label that goes with the 去支付 ("go pay") button
                // above.
                st = "待付款";
                ((CityViewHolder) holder).status.setTextColor(mContext.getResources().getColor(R.color.gray_9));
                ((CityViewHolder) holder).time.setText("创建时间：" + order.getCreateTime());
            } else if (order.getOrderBusinessStatus() == 5000) {
                st = "待使用";
                ((CityViewHolder) holder).button.setVisibility(View.GONE);
                ((CityViewHolder) holder).status.setTextColor(mContext.getResources().getColor(R.color.gray_9));
                ((CityViewHolder) holder).time.setText("支付时间：" + order.getPayTime());
            } else if (order.getOrderBusinessStatus() == 9000) {
                st = "已完成";
                ((CityViewHolder) holder).time.setText("支付时间：" + order.getPayTime());
                ((CityViewHolder) holder).button.setVisibility(View.GONE);
                ((CityViewHolder) holder).status.setTextColor(mContext.getResources().getColor(R.color.refund_bg));
                ((CityViewHolder) holder).time.setText("支付时间：" + order.getPayTime());
            } else if (order.getOrderBusinessStatus() == 5005) {
                ((CityViewHolder) holder).button.setVisibility(View.GONE);
                st = "未核销";
                ((CityViewHolder) holder).time.setText("支付时间：" + order.getPayTime());
                ((CityViewHolder) holder).status.setTextColor(mContext.getResources().getColor(R.color.payed));
            } else if (order.getOrderBusinessStatus() == 7000) {
                st = "退款中";
                ((CityViewHolder) holder).button.setVisibility(View.GONE);
                ((CityViewHolder) holder).time.setText("支付时间：" + order.getPayTime());
                ((CityViewHolder) holder).status.setTextColor(mContext.getResources().getColor(R.color.payed));
            } else if (order.getOrderBusinessStatus() == 9500) {
                st = "已退款";
                ((CityViewHolder) holder).button.setVisibility(View.GONE);
                ((CityViewHolder) holder).time.setText("支付时间：" + order.getPayTime());
                ((CityViewHolder) holder).status.setTextColor(mContext.getResources().getColor(R.color.payed));
            } else if (order.getOrderBusinessStatus() == 5105) {
                ((CityViewHolder) holder).button.setText("确认收货");
                // The button text is set to 确认收货, but the button stays hidden because the order
                // has not shipped yet.
                st = "未发货";
                ((CityViewHolder) holder).button.setVisibility(View.GONE);
                ((CityViewHolder) holder).time.setText("支付时间：" + order.getPayTime());
                ((CityViewHolder) holder).status.setTextColor(mContext.getResources().getColor(R.color.payed));
            } else if (order.getOrderBusinessStatus() == 5130) {
                ((CityViewHolder) holder).button.setText("确认收货");
                st = "已发货";
                // Copied into finals so the click listener below can use them after this bind call
                // returns.
                final String id = order.getOrderId();
                ((CityViewHolder) holder).time.setText("支付时间：" + order.getPayTime());
                final Button cbtn = (Button) ((CityViewHolder) holder).button;

                ((CityViewHolder) holder).button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button is hidden as soon as it is tapped, before the server answers.
                        // A failed answer only shows the server's message.
                        confirmReceipt(id);
                        cbtn.setVisibility(View.GONE);

                    }
                });
                ((CityViewHolder) holder).button.setVisibility(View.VISIBLE);
                ((CityViewHolder) holder).status.setTextColor(mContext.getResources().getColor(R.color.payed));
            } else if (order.getOrderBusinessStatus() == 9130) {
                st = "已完成";
                ((CityViewHolder) holder).button.setVisibility(View.GONE);
                ((CityViewHolder) holder).status.setTextColor(mContext.getResources().getColor(R.color.refund_bg));
                ((CityViewHolder) holder).time.setText("支付时间：" + order.getPayTime());
            }else if (order.getOrderBusinessStatus() == 5405) {
                st = "客服处理中";
                ((CityViewHolder) holder).button.setVisibility(View.GONE);
                ((CityViewHolder) holder).status.setTextColor(mContext.getResources().getColor(R.color.refund_bg));
                ((CityViewHolder) holder).time.setText("支付时间：" + order.getPayTime());
            }
            ((CityViewHolder) holder).status.setText(st);

            // Model type 100 overrides what the status chain set. It hides the button, swaps the
            // image, replaces the time with the gift time, and replaces the price line with the
            // lottery numbers. The status text is replaced only for codes 6001, 9601, 9602, 9605
            // and 9606. Any other code keeps the label set above.
            if (order.getModelType() == 100) {
                ((CityViewHolder) holder).button.setVisibility(View.GONE);
                Glide.with(mContext).load("https://app.api.orders.example/oss/").error(R.drawable.xscpt).into(((CityViewHolder) holder).img);
                // The lottery details come from the order's model JSON, not from the order fields.
                // Those details are the sales time, the red and blue numbers and the stage number.
                CaiPiaoZiBean caiPiaoZiBean = new Gson().fromJson(order.getModelJson(), CaiPiaoZiBean.class);
                ((CityViewHolder) holder).time.setText("赠送时间：" + caiPiaoZiBean.getSalesTime());
                if (order.getOrderBusinessStatus() == 6001) {
                    ((CityViewHolder) holder).status.setText("未开奖");
                } else if (order.getOrderBusinessStatus() == 9601) {
                    ((CityViewHolder) holder).status.setText("未中奖");
                } else if (order.getOrderBusinessStatus() == 9602) {
                    ((CityViewHolder) holder).status.setText("已中奖");
                } else if (order.getOrderBusinessStatus() == 9605) {
                    ((CityViewHolder) holder).status.setText("已兑奖");
                } else if (order.getOrderBusinessStatus() == 9606) {
                    ((CityViewHolder) holder).status.setText("已兑奖");

                }
                ((CityViewHolder) holder).status.setTextColor(mContext.getResources().getColor(R.color.payed));

                // Built as each red number followed by one space, then the blue number, two
                // spaces, and the stage number with 期.
                String caiPiaoStr = "";
                //根据双色球具体的投注数据,给每一个号码添加对应颜色
                String[] caipiao = caiPiaoZiBean.getBettingNumberRed().split(",");
                // For the red field "01,02", this loop gives "01 02 ", which has length 6.
                for (int i = 0; i < caipiao.length; i++) {
                    String s = caipiao[i];
                    caiPiaoStr += s + " ";
                }
                // Index of the space after the last red number: 5 for "01 02 ". This index is the
                // exclusive end of the red span and sits one before the blue span's start.
                int red = caiPiaoStr.length() - 1;
                caiPiaoStr += caiPiaoZiBean.getBettingNumberBlue() + "  " + caiPiaoZiBean.getStageNumber() + "期";
                SpannableStringBuilder builder = new SpannableStringBuilder(caiPiaoStr);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
                // The red numbers end before the space at red, and the blue number follows it. For
                // example, "01 02 03 04 05 06 07  2023001期" has the red numbers at 0–16, a space
                // at 17 and the blue "07" at 18–19.
                builder.setSpan(redSpan, 0, red, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The blue span covers exactly as many characters as the blue number string. For
                // "01 02 " followed by "07", that is 6 to 8.
                builder.setSpan(blueSpan, red + 1, red + 1 + caiPiaoZiBean.getBettingNumberBlue().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((CityViewHolder) holder).caipiao.setText(builder);

                ((CityViewHolder) holder).price_line.setVisibility(View.GONE);
                ((CityViewHolder) holder).caipiao.setVisibility(View.VISIBLE);
            }else {
                ((CityViewHolder) holder).price_line.setVisibility(View.VISIBLE);
                ((CityViewHolder) holder).caipiao.setVisibility(View.GONE);
            }



            ((CityViewHolder) holder).rlContentWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the adapter position captured when the row was bound. The handler
                    // decides what a tap on a general row does.
                    listener.itemClick(position);
                }
            });
        } else {
            ((CityViewHolder_ykt) holder).click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Card rows do not use the item listener. Tapping one opens
                    // OrderDetailYktActivity directly, with the order id under the key "orderId".
                    Intent i = new Intent(mContext, OrderDetailYktActivity.class);
                    i.putExtra("orderId", order.getOrderId());
                    mContext.startActivity(i);
                }
            });
            ((CityViewHolder_ykt) holder).name.setText(order.getMerName());
            ((CityViewHolder_ykt) holder).time.setText(order.getCreateTime());
            ((CityViewHolder_ykt) holder).price.setText(order.getInitialPrice() + "元");

            // The three statuses 8005, 8010 and 8002 share the red 待写卡 label. The
            // non-short-circuit | evaluates every comparison, which makes no difference for plain
            // getters. In each card branch only status 1000 shows the pay area qzf_r.
            if (order.getOrderBusinessStatus() == 8005 | order.getOrderBusinessStatus() == 8010 | order.getOrderBusinessStatus() == 8002) {
                ((CityViewHolder_ykt) holder).type.setText("待写卡");
                ((CityViewHolder_ykt) holder).type.setTextColor(Color.RED);
                ((CityViewHolder_ykt) holder).qzf_r.setVisibility(View.GONE);
            } else if (order.getOrderBusinessStatus() == 8015) {
                ((CityViewHolder_ykt) holder).type.setText("充值异常");
                ((CityViewHolder_ykt) holder).type.setTextColor(Color.RED);
                ((CityViewHolder_ykt) holder).qzf_r.setVisibility(View.GONE);
            } else if (order.getOrderBusinessStatus() == 9710) {
                ((CityViewHolder_ykt) holder).type.setText("已充值");
                ((CityViewHolder_ykt) holder).type.setTextColor(Color.GRAY);
                ((CityViewHolder_ykt) holder).qzf_r.setVisibility(View.GONE);
            } else if (order.getOrderBusinessStatus() == 9890) {
                ((CityViewHolder_ykt) holder).type.setText("已退款");
                ((CityViewHolder_ykt) holder).type.setTextColor(Color.GRAY);
                ((CityViewHolder_ykt) holder).qzf_r.setVisibility(View.GONE);
            } else if (order.getOrderBusinessStatus() == 1000) {
                ((CityViewHolder_ykt) holder).type.setText("待支付");
                ((CityViewHolder_ykt) holder).type.setTextColor(Color.RED);
                ((CityViewHolder_ykt) holder).qzf_r.setVisibility(View.VISIBLE);
                ((CityViewHolder_ykt) holder).qzf_r.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Card payments go through the shared Constant.instance dialog even on the
                        // lottery order screen, unlike general rows.
                        Constant.instance.showPayWayDialog(order.getOrderId() + "*");
                    }
                });
            } else if (order.getOrderBusinessStatus() == 7000) {
                ((CityViewHolder_ykt) holder).type.setText("退款处理中");
                ((CityViewHolder_ykt) holder).type.setTextColor(Color.RED);
                ((CityViewHolder_ykt) holder).qzf_r.setVisibility(View.GONE);
            }

        }
    }


    @Override
    public int getItemCount() {
        // Both branches give the list size, so an empty list shows no rows.
        return mList.size() == 0 ? 0 : mList.size();
    }


    /**
     * Looks up the views of item_order2 once per holder, so binding only sets their contents. The
     * button is typed as a TextView, and the shipped-order branch casts it to Button.
     */
    public class CityViewHolder extends ViewHolder {
        public CityViewHolder(View itemView) {
            super(itemView);
            rlContentWrapper = (AutoLinearLayout) itemView.findViewById(R.id.rl_content_wrapper);
            price_line = (AutoLinearLayout) itemView.findViewById(R.id.price_line);
            price = (TextView) itemView.findViewById(R.id.price);
            time = (TextView) itemView.findViewById(R.id.time);
            status = (TextView) itemView.findViewById(R.id.status);
            button = (TextView) itemView.findViewById(R.id.button);
            old_price = (TextView) itemView.findViewById(R.id.old_price);
            type = (TextView) itemView.findViewById(R.id.type);
            caipiao = (TextView) itemView.findViewById(R.id.caipiao);
            name = (TextView) itemView.findViewById(R.id.name);
            img = (CircleImageView) itemView.findViewById(R.id.img);
        }

        CircleImageView img;
        AutoLinearLayout rlContentWrapper;
        TextView price, time, status, old_price, type, name, button, caipiao;
        AutoLinearLayout price_line;

    }

    /**
     * Holder for item_order2_ykt. The constructor looks up price, time, cardno, type, name, the
     * click area and the pay area. The pay area comes from the view id yktzf_r.
     */
    public class CityViewHolder_ykt extends ViewHolder {
        public CityViewHolder_ykt(View itemView) {
            super(itemView);
            price = (TextView) itemView.findViewById(R.id.price);
            time = (TextView) itemView.findViewById(R.id.time);
            cardno = (TextView) itemView.findViewById(R.id.cardno);
            type = (TextView) itemView.findViewById(R.id.type);
            name = (TextView) itemView.findViewById(R.id.name);
            click = (AutoLinearLayout) itemView.findViewById(R.id.click);
            qzf_r = (AutoRelativeLayout) itemView.findViewById(R.id.yktzf_r);
        }

        AutoRelativeLayout qzf_r;
        AutoLinearLayout price_line, rlContentWrapper, click;
        CircleImageView img;
        TextView price, time, type, name, cardno;


    }

    /**
     * Called from general-row taps in onBindViewHolder, so it must be set before the user taps
     * such a row.
     */
    private onItemClickListener listener;

    public void setListener(onItemClickListener mlistener) {
        this.listener = mlistener;
    }

    /**
     * Receives the adapter position of a tapped general row.
     */
    public interface onItemClickListener {
        void itemClick(int position);
    }

    /**
     * Sends the confirm-receipt request for one order id. It puts the stored token and user id in
     * the headers and sends the user id and order id as form parameters. The request is tagged
     * with this adapter, so OkHttpUtils can cancel it by that tag. The result is only shown as a
     * toast: the list is neither changed nor refreshed.
     */
    private void confirmReceipt(final String oid) {
        EBLog.i("url=https://app.api.orders.example/web.app/");

        OkHttpUtils
                .post()
                .addHeader("token", SPUtils.getToken(mContext))
                .addHeader("userId", SPUtils.getUserId(mContext))
                .url("https://app.api.orders.example/web.app/order/confirmDeliveryB2COrderByOrderId.aj")
                .tag(this)
                .addParams("userId", SPUtils.getUserId(mContext))
                .addParams("orderId", oid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network or transport failures get a generic "could not connect" toast.
                        // The exception message goes only to the log.
                        ToastUtil.makeText(mContext, "连接服务器失败，请稍后再试");
                        EBLog.i("我的订单列表reeor=====" + e.getMessage());
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        EBLog.i("我的订单列表==" + SPUtils.getUserId(mContext) + response);
                        try {
                            // Only a successful answer is a receipt; otherwise the server's
                            // message is shown.
                            JSONObject jsonObject = new JSONObject(response);
                            // Reads the server's JSON reply. If the "success" flag is true, the
                            // user gets a confirmation toast. If it is false, the reply's
                            // "message" field is shown as the toast.
                            if (jsonObject.getBoolean("success")) {
                                ToastUtil.makeText(mContext, "您已确认收货");
                            } else {
                                ToastUtil.makeText(mContext, jsonObject.getString("message"));
                            }


                        } catch (Exception e) {
                            // A reply that is not JSON, or that lacks the expected fields, only
                            // prints a stack trace, so the user sees no toast.
                            e.printStackTrace();
                        }


                    }
                });
    }


}
