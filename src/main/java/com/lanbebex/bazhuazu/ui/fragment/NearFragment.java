/*
 * Shows a shop web page in a WebView and bridges it to native screens. JavaScript, automatic
 * window opening and DOM storage are enabled before the first page loads. An object exposed to the
 * page as "android" lets it open a product detail screen or the order screen. Links on the shop's
 * own https host load inside the WebView, and any other link is handed to the system through
 * ACTION_VIEW.
 */
package com.lanbebex.bazhuazu.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.allure.lbanners.LMBanners;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.ui.activity.CardDetailWebActivity;
import com.lanbebex.bazhuazu.ui.activity.LoginActivity;
import com.lanbebex.bazhuazu.ui.activity.SubmitOrderActivity;
import com.lanbebex.bazhuazu.util.SPUtils;
import com.lanbebex.bazhuazu.util.log.EBLog;

import java.util.ArrayList;
import java.util.List;

public class NearFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private TextView textView_cloud_restsurant;
    private TextView textView_pay;
    private BGARefreshLayout mRefreshLayout;
    private ListView listView;
    private View view;
    private LMBanners mLBanners;
    private WebView webView;
    private List<String> networkImages = new ArrayList<String>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_web_recharge, container, false);
        // The layout's title bar is hidden, so only the WebView part is shown.
        view.findViewById(R.id.title_layout).setVisibility(View.GONE);
        webView = (WebView) view.findViewById(R.id.web_recharge);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl("https://h5.example/shopList/#/shopList");

        webView.setWebChromeClient(new WebChromeClient());
        // Page scripts reach the annotated methods as window.android.goDetailPage and
        // window.android.payHandle; only methods marked @JavascriptInterface are exposed.
        webView.addJavascriptInterface(new JavaScriptInterface(), "android");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Shop pages stay inside this WebView.
                if (isShopPage(url)) {
                    view.loadUrl(url);
                    return false;
                }
                try {
                    // Any other scheme or host, such as an http or tel link, goes to whichever app
                    // handles it; returning true stops the WebView from loading it itself.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // When no app handles the link, it is only logged and the page stays where it
                    // was.
                    EBLog.i("no activity for url=" + url);
                }
                return true;
            }
        });
        return view;
    }

    /**
     * Requires both an https scheme and the shop host, each compared ignoring case. For example,
     * an http link to the same host returns false and leaves the app, and a string with no scheme
     * parses to a null scheme, which also returns false.
     */
    private boolean isShopPage(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme()) && "h5.example".equalsIgnoreCase(uri.getHost());
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // reload reloads the page currently shown, not the starting shop list.
        webView.reload();
        mRefreshLayout.endRefreshing();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return false;
    }

    private void initRefreshLayout() {
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    /**
     * WebView calls these methods from a background thread rather than the main thread; they only
     * build and start intents.
     */
    class JavaScriptInterface {
        @JavascriptInterface
        public void goDetailPage(int id){
            // The login test is whether a userId is stored; without one, the user goes to
            // LoginActivity instead of the detail page.
            if(SPUtils.getParam(getActivity(), "userId","").toString().equals("")){
                EBLog.i("启动登录=wel");
                startActivity(new Intent(getActivity(),LoginActivity.class));

            }else{
                Log.e("vvvvv","vvvvv");
                Intent intent=new Intent(getActivity(), CardDetailWebActivity.class);
                intent.putExtra("title","商品详情");
                // The detail screen gets the shop page's detail route with the product id as the
                // goodsid value; for example, id 42 gives goodsid=42.
                intent.putExtra("url","https://h5.example/shopList/#/shopDetail?goodsid="+id);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void payHandle(String name,int id,String image,float price1){
            Log.e("vvvvv","vvvvv");
            Intent intent=new Intent(getActivity(),SubmitOrderActivity.class);
            intent.putExtra("name",name);
            // id is sent as a String while price1 stays a float, so SubmitOrderActivity must read
            // them with getStringExtra and getFloatExtra.
            intent.putExtra("id",id+"");
            intent.putExtra("img",image);
            intent.putExtra("price1",price1);
            startActivity(intent);

        }
    }
}
