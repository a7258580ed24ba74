/*
 * Turns each custom push broadcast into a launch of the success page, copying the broadcast's
 * extras and adding the message body.
 */
package com.lanbebex.bazhuazu.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanbebex.bazhuazu.ui.activity.CheckSuccessActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的自定义消息：付款成功后推送的消息内容是这笔支付的结果（JSON，含 cardPayInfo.orderId），
 * 收到后打开交易成功页，data 为消息内容，推送的各项附加信息一并带过去。
 */
public class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, CheckSuccessActivity.class);
        // Extras are copied first, so the data key put next wins over any extra of the same name.
        open.putExtras(intent);
        open.putExtra("data", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
        // A receiver's context is not an activity, so startActivity needs the new-task flag.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
    }
}
