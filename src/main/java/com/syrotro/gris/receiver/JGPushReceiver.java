/*
 * Receives JPush operation results: the tag, tag-check and mobile-number callbacks only pass
 * through to the base class, while the alias callback also writes the result's alias, error code,
 * check tag and tag-check state to one debug log line.
 */
package com.syrotro.gris.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.service.JPushMessageReceiver;

public class JGPushReceiver extends JPushMessageReceiver {

	@Override
	public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
		super.onTagOperatorResult(context, jPushMessage);
	}

	@Override
	public void onCheckTagOperatorResult(Context context,
			JPushMessage jPushMessage) {
		super.onCheckTagOperatorResult(context, jPushMessage);
	}


	@Override
	public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        // The base handler runs first; the fields are then read and joined as
        // "alias:…;errorcode:…;checkTag:…;tagCheckStateResult:…." for the log.
        String alias = jPushMessage.getAlias();
        int errorCode = jPushMessage.getErrorCode();
        String checkTag = jPushMessage.getCheckTag();
        boolean tagCheckStateResult = jPushMessage.getTagCheckStateResult();
        String logs =
                "alias:" + alias +
                        ";errorcode:" + errorCode +
                        ";checkTag:" + checkTag +
                        ";tagCheckStateResult:" + tagCheckStateResult +
                        ".";
        Logger.d("JPushMessageReceiver", logs);
	}

	@Override
	public void onMobileNumberOperatorResult(Context context,
			JPushMessage jPushMessage) {
		super.onMobileNumberOperatorResult(context, jPushMessage);
	}
}
