/*
 * Starts the JPush service for a given context, with JPush debug logging turned on before
 * initialization.
 */
package com.syrotro.gris.util;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class UserSwitcher {
	public static void initPush(Context context,String sequence, String postfix){
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(context); // 初始化 JPush
	}
	
	public static void stopPush(Context context,String sequence,String postfix){
	}
}
