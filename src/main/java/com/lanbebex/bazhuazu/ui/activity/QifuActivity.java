/*
 * Shows a titled screen with a back button and an image; tapping the image hands a fixed web video
 * address to whatever app handles ACTION_VIEW for it.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.jaeger.library.StatusBarUtil;

public class QifuActivity extends Activity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        StatusBarUtil.setColor(this, getResources().getColor(R.color.c333));
        setContentView(R.layout.activity_qifu);
        TextView titleTX = (TextView) findViewById(R.id.tv_title);
        titleTX.setText("祈福");
        LinearLayout back = (LinearLayout) findViewById(R.id.back_l);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView videoImage =(ImageView) findViewById(R.id.spjtc);
        videoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Implicit view intent; if no installed app can open the address, startActivity
                // throws ActivityNotFoundException, which this handler does not catch.
                Intent intent= new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("http://v.youku.com/v_show/id_XMzQwMDg2Mzc2MA==.html?spm=a2h3j.8428770.3416059.1");
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        super.onCreate(savedInstanceState);

    }
}
