/*
 * Shows a list screen titled with a restaurant heading, filled through Cloud_Restaurant_adapter
 * with names built in memory by getData. The left header image closes the screen, and it is the
 * only view whose click is handled.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.Cloud_Restaurant_adapter;

import java.util.ArrayList;
import java.util.List;

public class CloudRestaurantActivity extends Activity implements View.OnClickListener {

    private TextView text_title;
    private ImageView image_back;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloud_restaurant);
        initViews();
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds the header and list, gives the adapter the getData list, and sets the back image's
     * drawable and click listener to this activity.
     */
    public void initViews(){
        text_title=(TextView)findViewById(R.id.head_title);
        listView=(ListView)findViewById(R.id.cloud_restaurant_list);
        Cloud_Restaurant_adapter adapter=new Cloud_Restaurant_adapter(getData(),this);
        listView.setAdapter(adapter);
        text_title.setText("云餐厅");
        image_back=(ImageView)findViewById(R.id.head_image_left);
        image_back.setBackgroundResource(R.drawable.common_bt_navbar_back_pressed);
        image_back.setOnClickListener(this);
    }

    /**
     * Returns six entries, three names each listed twice, in the order the list shows them.
     */
    private  List<String> getData() {
        List<String> data = new ArrayList<String>();
        data.add("唯实餐厅");
        data.add("致真餐厅");
        data.add("首享餐厅");
        data.add("唯实餐厅");
        data.add("致真餐厅");
        data.add("首享餐厅");
        return data;
    }

    @Override
    public void onClick(View v) {
        // Only head_image_left is handled; any other id is ignored.
        switch (v.getId()){
            case R.id.head_image_left:
                finish();
                break;
            default:
                break;
        }
    }
}
