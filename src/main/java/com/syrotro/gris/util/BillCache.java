package com.syrotro.gris.util;

import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.gris.module.BillSequenceList;
import com.syrotro.gris.process.sort.BillQueue;

import java.util.List;

public class BillCache {
	public static BillSequenceList sequenceList;
	public static BillQueue queue;
	public static boolean initialized = false;
	
	public static List<String> loadKeys(){
		List<String> keyList = PrefsHelper.getInstance().getList("Constant.cacheKey", String.class);
		return keyList;
	}
	
	public static void clearKeys(){
		PrefsHelper.getInstance().put("Constant.cacheKey", (Object) "");
	}
}
