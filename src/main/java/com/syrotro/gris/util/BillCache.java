package com.syrotro.gris.util;

import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.gris.module.BillSequenceList;
import com.syrotro.gris.process.sort.BillQueue;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillCache {
	public static BillSequenceList sequenceList;
	public static BillQueue queue;
	public static boolean initialized = false;
	/** Sequence of bills opened from a push broadcast; served before queue after an approval. */
	public static BillSequenceList broadcastQueue;
	/** In-memory cache of the current bill's data (AppContext.putCache), dropped on logout. */
	public static Map<String, Object> currentCache;
	/** Set when the main bill lists must reload on the next resume of the main screen. */
	public static boolean isRefreshMain = false;
	public static boolean mainGotoTodo = false;
	public static boolean enabled = false;
	public static boolean broadcasting = false;
	
	public static List<String> loadKeys(){
		List<String> keyList = PrefsHelper.getInstance().getList("Constant.cacheKey", String.class);
		return keyList;
	}
	
	public static void clearKeys(){
		PrefsHelper.getInstance().put("Constant.cacheKey", "");
	}

	public static Set<String> getKeys(){
		List<String> keyList = loadKeys();
		return keyList == null ? null : new LinkedHashSet<String>(keyList);
	}

	public static void clear(){
		sequenceList = null;
		queue = null;
		broadcastQueue = null;
		currentCache = null;
		initialized = false;
		isRefreshMain = false;
		mainGotoTodo = false;
		enabled = false;
		broadcasting = false;
		clearKeys();
	}
}
