/*
 * Shows a list of card transaction records, passed in through the intent as fixed-layout strings,
 * with one row per record. onCreate sets the title and back button, then hands the intent's "list"
 * extra to setList. setList clears the container and inflates one item view per string. Each row
 * reads fixed character positions of its string: a five-digit code for the line name, a
 * two-character type field that picks recharge or spending, a hex amount in hundredths, and date
 * and time digits.
 */
package com.lanbebex.bazhuazu.nfc;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;

public class OrderListActivity extends Activity {

    /**
     * Container that setList fills; onCreate looks it up before calling setList, which needs it to
     * be assigned.
     */
    private LinearLayout add_line;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ykt_orderlist);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c333));
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText("交易记录");
        add_line = findViewById(R.id.add_l);
        // The "list" extra is expected to be present, since setList calls size() on it directly.
        setList(getIntent().getStringArrayListExtra("list"));
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.back_l);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    public void setList(ArrayList<String> list) {
        // Clearing first means a repeated call replaces the rows rather than appending to them.
        add_line.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View view = View.inflate(this, R.layout.item_ykt_ten_list, null);
            TextView line = view.findViewById(R.id.line);
            // Characters 20 to 24 are read as a decimal number, so that slice must hold only
            // digits or parseInt throws; every string must also be at least 44 characters long for
            // the later substrings.
            int lineCode = Integer.parseInt(list.get(i).substring(20, 25));
            switch (lineCode) {
                case 30001:
                    line.setText("地铁一号线");
                    break;
                case 30010:
                    line.setText("地铁十号线");
                    break;
                case 30091:
                    line.setText("地铁S1线");
                    break;
                case 30085:
                    line.setText("地铁城市副中心线");
                    break;
                case 30090:
                    line.setText("地铁十号线");
                    break;
                case 30089:
                    line.setText("地铁西郊线");
                    break;
                case 30014:
                    line.setText("地铁十四号线");
                    break;
                case 30011:
                    line.setText("地铁十一号线");
                    break;
                case 30016:
                    line.setText("地铁十六号线");
                    break;
                case 30093:
                    line.setText("地铁大兴线");
                    break;
                case 30006:
                    line.setText("地铁六号线");
                    break;
                case 30062:
                    line.setText("地铁S2线");
                    break;
                case 30008:
                    line.setText("地铁八号线");
                    break;
                case 30005:
                    line.setText("地铁五号线");
                    break;
                case 30094:
                    line.setText("地铁昌平线");
                    break;
                case 30013:
                    line.setText("地铁十三号线");
                    break;
                case 30098:
                    line.setText("地铁机场线");
                    break;
                case 30009:
                    line.setText("地铁九号线");
                    break;
                case 30007:
                    line.setText("地铁七号线");
                    break;
                case 30084:
                    line.setText("地铁怀柔-密云线");
                    break;
                case 30015:
                    line.setText("地铁十五号线");
                    break;
                case 30002:
                    line.setText("地铁二号线");
                    break;
                case 30092:
                    line.setText("地铁燕房线");
                    break;
                case 30097:
                    line.setText("地铁八通线");
                    break;
                case 30004:
                    line.setText("地铁四号线");
                    break;
                case 30095:
                    line.setText("地铁房山线");
                    break;
                case 30096:
                    line.setText("地铁亦庄线");
                    break;
                default:
                    // Codes not listed fall back on the type field at characters 18 and 19. Only
                    // "06" gets a label; otherwise the row keeps whatever text the item layout
                    // gives it.
                    if (list.get(i).substring(18, 20).equals("06")) {
                        line.setText("公交");
                    }
                    break;
            }

            TextView price = view.findViewById(R.id.price);
            TextView time = view.findViewById(R.id.time);
            ImageView type = view.findViewById(R.id.type);

            // Type "02" is shown as a recharge with a plus sign and its own icon; every other
            // type, including "06", is shown as spending with a minus sign.
            if (list.get(i).substring(18, 20).equals("02")) {
                type.setBackgroundResource(R.drawable.czty);
                // The amount is eight hex digits at characters 10 to 17, in hundredths: "000003E8"
                // is 1000, and dividing by 100.0 gives "+10.0元". A value above 7FFFFFFF does not
                // fit in an int and valueOf throws.
                price.setText("+" + Integer.valueOf(list.get(i).substring(10, 18), 16) / 100.0 + "元");
                // Characters 32 to 43 are read as four digits of year, then two each of month,
                // day, hour and minute, joined into a yyyy-MM-dd HH:mm text after the record
                // label.
                time.setText("充值记录 " + list.get(i).substring(32, 36) + "-" + list.get(i).substring(36, 38) + "-" + list.get(i).substring(38, 40) + " "
                        + list.get(i).substring(40, 42) + ":" + list.get(i).substring(42, 44));
            } else {
                // Same amount decoding as the recharge branch, but prefixed with a minus sign.
                price.setText("-" + Integer.valueOf(list.get(i).substring(10, 18), 16) / 100.0 + "元");
                time.setText("消费记录 " + list.get(i).substring(32, 36) + "-" + list.get(i).substring(36, 38) + "-" + list.get(i).substring(38, 40) + " "
                        + list.get(i).substring(40, 42) + ":" + list.get(i).substring(42, 44));
            }

            add_line.addView(view);
        }
    }
}
