/*
 * Displays the activity_supermarket layout with the status bar tinted to the c_title color. It has
 * no input handling or state of its own.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lanbebex.bazhuazu.R;
import com.jaeger.library.StatusBarUtil;

public class SuperMarketActivity extends Activity{
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_supermarket);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.c_title));
        super.onCreate(savedInstanceState);
    }
}
