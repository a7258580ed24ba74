package com.lanbebex.bazhuazu.util.alipayD;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付请求：把服务器返回的预支付信息通过微信 SDK 发给微信，
 * 支付结果由微信回到 wxapi.WXPayEntryActivity。
 */
public class WechatPayReq {

    private Activity mActivity;
    private PayReq mReq;

    private WechatPayReq() {
    }

    /**
     * 调起微信支付
     */
    void send() {
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, mReq.appId);
        api.registerApp(mReq.appId);
        api.sendReq(mReq);
    }

    /** 各 set 方法直接填进要发给微信的 PayReq */
    public static class Builder {

        private Activity activity;
        private final PayReq req = new PayReq();

        public Builder() {
        }

        public Builder with(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setAppId(String appId) {
            req.appId = appId;
            return this;
        }

        public Builder setPartnerId(String partnerId) {
            req.partnerId = partnerId;
            return this;
        }

        public Builder setPrepayId(String prepayId) {
            req.prepayId = prepayId;
            return this;
        }

        public Builder setPackageValue(String packageValue) {
            req.packageValue = packageValue;
            return this;
        }

        public Builder setNonceStr(String nonceStr) {
            req.nonceStr = nonceStr;
            return this;
        }

        public Builder setTimeStamp(String timeStamp) {
            req.timeStamp = timeStamp;
            return this;
        }

        public Builder setSign(String sign) {
            req.sign = sign;
            return this;
        }

        public WechatPayReq create() {
            WechatPayReq payReq = new WechatPayReq();
            payReq.mActivity = activity;
            payReq.mReq = req;
            return payReq;
        }
    }
}
