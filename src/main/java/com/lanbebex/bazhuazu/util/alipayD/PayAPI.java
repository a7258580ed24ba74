package com.lanbebex.bazhuazu.util.alipayD;

/**
 * 支付入口：发起支付宝 / 微信支付请求。
 */
public class PayAPI {

    private static final PayAPI INSTANCE = new PayAPI();

    private PayAPI() {
    }

    public static PayAPI getInstance() {
        return INSTANCE;
    }

    /**
     * 发起支付宝支付，结果回调到请求的 OnAliPayListener（主线程）
     */
    public void sendPayRequest(AliPayReq aliPayReq) {
        aliPayReq.send();
    }

    /**
     * 发起微信支付，结果由微信回到 wxapi.WXPayEntryActivity
     */
    public void sendPayRequest(WechatPayReq wechatPayReq) {
        wechatPayReq.send();
    }
}
