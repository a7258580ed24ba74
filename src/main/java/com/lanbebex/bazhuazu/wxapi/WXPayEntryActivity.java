package com.lanbebex.bazhuazu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.nfc.NfcMainActivity;
import com.lanbebex.bazhuazu.ui.activity.SubmitOrderActivity;
import com.lanbebex.bazhuazu.util.Constant;
import com.lanbebex.bazhuazu.util.ToastUtil;
import com.lanbebex.bazhuazu.util.log.EBLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：微信 SDK 支付完成后打开它并带回结果。
 * 支付成功时置上各页面 onResume 读取的支付标记，并按 Constant.order_way_wx 交回发起支付的页面：
 * 1 提交订单页（wxpay_ok 打开订单详情）；2 一卡通充值页还开着时由它接着写卡（wxpay_success），
 * 否则是订单列表（提示支付成功，列表回到前台时重新加载）。
 * 失败或取消时只提示，然后关闭自己。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        EBLog.i("微信支付结果 type=" + resp.getType() + " errCode=" + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EBApplication.resBuyListPayed = true;
                EBApplication.isOrderPayed = true;
                EBApplication.fromPayEntryAct = true;
                if (Constant.order_way_wx == 1) {
                    SubmitOrderActivity.instance.wxpay_ok();
                } else if (NfcMainActivity.instance != null && !NfcMainActivity.instance.isFinishing()) {
                    // The transit-card top-up screen is still open: it goes on to write the card.
                    NfcMainActivity.instance.wxpay_success();
                } else {
                    ToastUtil.makeText(this, "支付成功");
                }
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtil.makeText(this, "已取消支付");
            } else {
                ToastUtil.makeText(this, "支付失败");
            }
        }
        finish();
    }
}
