package com.lanbebex.bazhuazu.util.alipayD;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付请求：把服务器签好的订单信息交给支付宝 SDK（后台线程），
 * 再在主线程按 resultStatus 回调 OnAliPayListener：
 * 9000 支付成功，8000 正在处理（待确认），6004 结果未知（需查询订单），其他（如 6001 用户取消、4000 失败）支付失败。
 */
public class AliPayReq {

    private Activity mActivity;
    /** 服务器返回的完整签名订单信息 */
    private String orderInfo;
    private OnAliPayListener mOnAliPayListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private AliPayReq() {
    }

    /**
     * 设置支付结果回调，返回自身以便链式调用
     */
    public AliPayReq setOnAliPayListener(OnAliPayListener onAliPayListener) {
        this.mOnAliPayListener = onAliPayListener;
        return this;
    }

    /**
     * 调起支付：支付宝 SDK 的调用会阻塞，放在后台线程里执行
     */
    void send() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(mActivity);
                final Map<String, String> result = payTask.payV2(orderInfo, true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result);
                    }
                });
            }
        }).start();
    }

    private void onResult(Map<String, String> result) {
        String resultStatus = result.get("resultStatus");
        String resultInfo = result.get("result");
        if ("9000".equals(resultStatus)) {
            mOnAliPayListener.onPaySuccess(resultInfo);
        } else if ("8000".equals(resultStatus)) {
            mOnAliPayListener.onPayConfirmimg(resultInfo);
        } else if ("6004".equals(resultStatus)) {
            mOnAliPayListener.onPayCheck(resultStatus);
        } else {
            mOnAliPayListener.onPayFailure(resultInfo);
        }
    }

    public static class Builder {

        private Activity activity;
        private String orderInfo;

        public Builder() {
        }

        public Builder with(Activity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * @param orderInfo 服务器返回的签名订单信息
         */
        public Builder setOrderInfo(String orderInfo) {
            this.orderInfo = orderInfo;
            return this;
        }

        public AliPayReq create() {
            AliPayReq aliPayReq = new AliPayReq();
            aliPayReq.mActivity = activity;
            aliPayReq.orderInfo = orderInfo;
            return aliPayReq;
        }
    }

    /**
     * 支付宝支付结果回调（主线程）
     */
    public interface OnAliPayListener {

        /**
         * 支付成功（9000）
         * @param resultInfo 支付结果
         */
        void onPaySuccess(String resultInfo);

        /**
         * 支付失败（用户取消、网络错误等）
         * @param resultInfo 支付结果
         */
        void onPayFailure(String resultInfo);

        /**
         * 支付结果确认中（8000）
         * @param resultInfo 支付结果
         */
        void onPayConfirmimg(String resultInfo);

        /**
         * 支付结果未知（6004），需查询订单状态
         * @param status resultStatus
         */
        void onPayCheck(String status);
    }
}
