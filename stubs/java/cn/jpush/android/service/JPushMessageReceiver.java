// Stand-in for the JPush SDK, which no registry serves: a receiver whose result callbacks the app
// overrides. A broadcast carrying the extras below is turned into a JPushMessage for the callback.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JPushMessage message = new JPushMessage();
        message.setAlias(intent.getStringExtra("alias"));
        message.setErrorCode(intent.getIntExtra("errorCode", 0));
        message.setCheckTag(intent.getStringExtra("checkTag"));
        message.setTagCheckStateResult(intent.getBooleanExtra("tagCheckStateResult", false));
        message.setSequence(intent.getIntExtra("sequence", 0));
        String op = intent.getStringExtra("operation");
        if ("tag".equals(op)) {
            onTagOperatorResult(context, message);
        } else if ("checkTag".equals(op)) {
            onCheckTagOperatorResult(context, message);
        } else if ("mobileNumber".equals(op)) {
            onMobileNumberOperatorResult(context, message);
        } else {
            onAliasOperatorResult(context, message);
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
