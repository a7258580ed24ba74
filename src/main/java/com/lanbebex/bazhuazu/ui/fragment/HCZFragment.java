/*
 * Shows a screen titled with a fixed string and its back control hidden, where tapping one image
 * opens NfcMainActivity. All the wiring happens in onCreateView, which inflates the layout, finds
 * the refresh layout, sets the title, hides back and attaches the click listener.
 */
package com.lanbebex.bazhuazu.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.allure.lbanners.LMBanners;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.KaJingCaiAdapter;
import com.lanbebex.bazhuazu.bean.home.KaJingCaiBean;
import com.lanbebex.bazhuazu.nfc.NfcMainActivity;

import java.util.ArrayList;
import java.util.List;

public class HCZFragment extends Fragment {


    private View view;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private KaJingCaiAdapter adapter;
    private TextView textView_cloud_restsurant, textView_pay;
    private ListView listView;
    private KaJingCaiBean kaJingCaiBean;
    private BGARefreshLayout mRefreshLayout;
    private WebView webView;
    private LMBanners mLBanners;
    private List<String> networkImages = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and returned as this fragment's root.
        view = inflater.inflate(R.layout.fragment_hcz, container, false);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.rl_modulename_refresh);
        ((TextView) view.findViewById(R.id.tv_title)).setText("惠充值");
        // The back control from the shared title layout is hidden.
        view.findViewById(R.id.ll_back).setVisibility(View.GONE);
        ImageView qcz = (ImageView) view.findViewById(R.id.qcz);
        qcz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new NfcMainActivity; nothing is passed in the intent.
                startActivity(new Intent(getActivity(), NfcMainActivity.class));
            }
        });
        return view;
    }
}
