/*
 * Records when a session began; checkRestart sends the user to a startup screen once more than 30
 * minutes have passed.
 */
package com.syrotro.gris.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrotro.gris.ui.activity.JdzyInitActivity;
import com.syrotro.gris.ui.activity.LoadingActitity;

import java.util.Date;

public class AppSession {
	public static long startTime = 0;
	public static void recordStart(){
		// Only the first call after a reset records a time, so later calls keep the earlier start.
		if(startTime == 0)
		startTime =  new Date().getTime();
	}
	public static void checkRestart(Context context){
		long endTime =  new Date().getTime();
		Log.d("reStart","startDate:"+startTime+"  endData"+endTime);
		long timeSpan = endTime - startTime;
		// 1800000 ms is 30 minutes; a start of 0 means nothing was recorded, so no screen is
		// opened.
		if(startTime >0 && timeSpan>1800000){
			//>30分钟 跳转到启动页面
			String syroTroString = "syroTro";
			if("independence".equals(syroTroString.toLowerCase())){
				Intent intent4 = new Intent(context, JdzyInitActivity.class);
				context.startActivity(intent4);//跳转启动界面
			}else{
				Intent intent4 = new Intent(context, LoadingActitity.class);
				context.startActivity(intent4);//跳转启动界面
			}	
		}
		 // Reset on every check, so the next recordStart begins a new interval.
		 startTime = 0;
	}
	public static void clear(){
		startTime = 0;
	}
}
