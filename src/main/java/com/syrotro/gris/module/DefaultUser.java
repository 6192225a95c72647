/*
 * Parses a JSON object into a default-user record: activityId, userKind, a hasDefaultOperator flag
 * and a list of DefaultOperatorGroup entries. The two kind constants carry "0" for transfer and
 * "1" for rejection, as their notes state, but parse copies userKind as received without checking
 * it against them.
 */
package com.syrotro.gris.module;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认操作员列表数据
 *
 */
public class DefaultUser extends BaseModule {
	
	public static String USER_KIND_TRANSFER_DEFAULT_USRER = "0";	//转岗
	public static String USER_KIND_REBACK_DEFAULT_USRER = "1";		//驳回
	
	private String activityId;
	private boolean hasDefaultOperator;
	private String userKind;
	private List<DefaultOperatorGroup> defaultOperatorGroups;
	
	public DefaultUser() {
		
		defaultOperatorGroups = new ArrayList<DefaultOperatorGroup>();
	}
	
	public List<DefaultOperatorGroup> getDefaultOperatorGroups() {
		return defaultOperatorGroups;
	}

	public void setDefaultOperatorGroups(
			List<DefaultOperatorGroup> defaultOperatorGroups) {
		this.defaultOperatorGroups = defaultOperatorGroups;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public boolean isHasDefaultOperator() {
		return hasDefaultOperator;
	}

	public void setHasDefaultOperator(boolean hasDefaultOperator) {
		this.hasDefaultOperator = hasDefaultOperator;
	}

	public String getUserKind() {
		return userKind;
	}

	public void setUserKind(String userKind) {
		this.userKind = userKind;
	}

	public static DefaultUser parse(String packageData) throws Exception {
		
		DefaultUser defaultUser = new DefaultUser();
		try {
			
			JSONObject jsonObject = JSONObject.parseObject(packageData);
			// An empty or missing string skips the setter, so activityId and userKind stay null
			// rather than "".
			if (!TextUtils.isEmpty(jsonObject.getString("activityId"))) {
				
				defaultUser.setActivityId(jsonObject.getString("activityId"));
			}
			if (!TextUtils.isEmpty(jsonObject.getString("userKind"))) {
				
				defaultUser.setUserKind(jsonObject.getString("userKind"));
			}
			// getBooleanValue yields false when the key is absent, so a missing flag reads as
			// having no default operator.
			defaultUser.setHasDefaultOperator(jsonObject.getBooleanValue("hasDefaultOperator"));
			
			// A missing array leaves the constructor's empty list in place.
			if (jsonObject.getJSONArray("defaultOperatorList") != null) {
				
				JSONArray jsonArray = jsonObject.getJSONArray("defaultOperatorList");
				
				for (int i = 0; i < jsonArray.size(); i++) {
					
					JSONObject jsonArr = jsonArray.getJSONObject(i);
					DefaultOperatorGroup defaultOperatorGroup = new DefaultOperatorGroup();
					// The key is spelled "actID" with a capital ID, unlike the other keys; a
					// payload that uses "actId" leaves actId null because the lookup is
					// case-sensitive.
					defaultOperatorGroup.setActId(jsonArr.getString("actID"));
					defaultOperatorGroup.setDefaultOperator(jsonArr.getString("defaultOperator"));
					defaultOperatorGroup.setDefaultOperatorName(jsonArr.getString("defaultOperatorName"));
					defaultUser.defaultOperatorGroups.add(defaultOperatorGroup);
				}
			}
			
		} catch (JSONException e) {
			
			// Only JSONException is caught here; any other runtime failure propagates without
			// being wrapped.
			throw new Exception("解析列表数据出错", e.getCause());
		}
		
		return defaultUser;
	}
	
	
	
	
	
	
}
