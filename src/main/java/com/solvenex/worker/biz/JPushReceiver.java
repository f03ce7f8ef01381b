/*
 * Turns custom push messages into EventBus events; other broadcast actions are ignored.
 */
package com.solvenex.worker.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.entity.MsgEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 极光自定义消息: 附加字段 type 作为 MsgEvent 发到 EventBus (type 1 为新订单)
 */
public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            // A missing or empty extra gives type 0, and fastjson's getIntValue also yields 0 when
            // the key is absent.
            int type = TextUtils.isEmpty(extra) ? 0 : JSONObject.parseObject(extra).getIntValue("type");
            // Posted on the default bus with the message body as its text.
            EventBus.getDefault().post(new MsgEvent(type, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE)));
        }
    }
}
