/*
 * Shows the static fragment_small_super layout and logs each view creation; on destruction it
 * cancels any OkHttpUtils requests tagged with this fragment instance.
 */
package com.lanbebex.bazhuazu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.zhy.http.okhttp.OkHttpUtils;

public class SmallSuperFragment extends Fragment{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EBLog.i("nearby=oncreate");
        return inflater.inflate(R.layout.fragment_small_super,container,false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
