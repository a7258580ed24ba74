/*
 * Hosts the six bottom tabs and keeps the coordinates that other screens read through the static
 * instance. onCreate records itself in instance and Constant.isMainOpen, tries to read a location,
 * then adds all six fragments hidden and shows the first. Each tab check after that shows the
 * matching fragment and hides the rest. onDestroy clears the flag, and it clears instance only if
 * no newer MainActivity has replaced it.
 */
package com.lanbebex.bazhuazu.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioGroup;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.ui.fragment.HCZFragment;
import com.lanbebex.bazhuazu.ui.fragment.HomeFragment;
import com.lanbebex.bazhuazu.ui.fragment.MineFragment;
import com.lanbebex.bazhuazu.ui.fragment.NearFragment;
import com.lanbebex.bazhuazu.ui.fragment.NearbyFragment2;
import com.lanbebex.bazhuazu.ui.fragment.NewAddFragment;
import com.lanbebex.bazhuazu.util.Constant;

/**
 * 主页面：底部的标签切换首页、我的等页面，并记下当前位置（附近的餐厅按它查询）。
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static handle that other activities use to read latitude and longitude; it is null before
     * the first onCreate and after this activity is destroyed.
     */
    public static MainActivity instance;

    /** 当前位置；没有定位结果时用默认位置 */
    public String latitude = "31.2304";
    public String longitude = "121.4737";

    /**
     * fragments and tabs are parallel arrays: tabs[i] is the radio button for fragments[i], so
     * both must keep the same length and order.
     */
    private final Fragment[] fragments = {new HomeFragment(), new NearbyFragment2(), new NearFragment(), new NewAddFragment(), new HCZFragment(), new MineFragment()};
    private final int[] tabs = {R.id.tab_home, R.id.tab_nearby, R.id.tab_shop, R.id.tab_kjc, R.id.tab_hcz, R.id.tab_mine};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        Constant.isMainOpen = true;
        locate();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            // Adding every fragment once and only hiding them keeps each tab's state across
            // switches instead of recreating it.
            transaction.add(R.id.main_content, fragment).hide(fragment);
        }
        transaction.show(fragments[0]).commit();
        ((RadioGroup) findViewById(R.id.main_tabs)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                for (int i = 0; i < tabs.length; i++) {
                    // A checkedId that matches no tab, such as -1 after a cleared check, leaves
                    // every fragment hidden.
                    if (tabs[i] == checkedId) {
                        transaction.show(fragments[i]);
                    } else {
                        transaction.hide(fragments[i]);
                    }
                }
                transaction.commit();
            }
        });
    }

    @SuppressLint("MissingPermission")
    private void locate() {
        // Without coarse location permission it asks and returns at once;
        // onRequestPermissionsResult calls locate again if the user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are tried, in the order the manager returns them. The first one
        // with a last known fix wins, and if none has one the default coordinates stay. No updates
        // are requested, so the position can be stale.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
                return;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked; the first result decides, and that is the single
        // permission asked for.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.isMainOpen = false;
        if (instance == this) {
            instance = null;
        }
    }
}
