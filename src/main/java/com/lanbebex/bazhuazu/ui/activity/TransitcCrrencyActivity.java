/*
 * Shows the transit-currency screen: it inflates its layout, tints the status bar with the title
 * color and puts a fixed label in the header, with no other behaviour.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.jaeger.library.StatusBarUtil;

/**
 * 公交币
 */
public class TransitcCrrencyActivity extends Activity {
    private TextView textView_title;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        setContentView(R.layout.activity_transit_currency);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c_title));
        textView_title=(TextView)findViewById(R.id.head_title);
        textView_title.setText("公交币");
        super.onCreate(savedInstanceState);
    }
}
