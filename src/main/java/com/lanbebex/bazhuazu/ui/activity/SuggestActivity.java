/*
 * Shows a screen whose title and status bar color are set in code, with a back row that closes it.
 * It keeps no state and loads no data.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.jaeger.library.StatusBarUtil;

public class SuggestActivity extends Activity{
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.setColor(this,getResources().getColor(R.color.c333));
        setContentView(R.layout.activity_suggset);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("我的推荐");
        // Tapping the back row finishes this activity, so the screen that launched it shows again.
        LinearLayout backl = (LinearLayout) findViewById(R.id.back_l);
        backl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The superclass onCreate is called only after the status bar, layout, title and listener
        // are set up.
        super.onCreate(savedInstanceState);
    }
}
