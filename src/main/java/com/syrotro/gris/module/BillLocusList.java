/*
 * Parses a JSON array of track steps into BillLocus objects and keeps them in a list in array
 * order. parse creates one BillLocus per element, copies each key into the same-named field, and
 * adds it through addBillLocus.
 */
package com.syrotro.gris.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 单据流转轨迹
 */
public class BillLocusList extends BaseListModule {

	private static final long serialVersionUID = -6898822383502280969L;
	
	private List<BillLocus> billLocusList = new ArrayList<BillLocus>();

	public List<BillLocus> getBillLocusList() {
		return billLocusList;
	}

	public void setBillLocusList(List<BillLocus> billLocusList) {
		this.billLocusList = billLocusList;
	}

	
	/**
	 * Null entries are dropped, so nothing added through this method is null. setBillLocusList can
	 * still install any list.
	 */
	public void addBillLocus(BillLocus locus) {
		if(locus != null) {
			this.billLocusList.add(locus);
		}
	}
	
	/**
	 * 解析单据流转轨迹
	 */
	public static BillLocusList parse(String text) {
		BillLocusList list = new BillLocusList();
    	// Expects text to parse to a JSON array, since the loop reads mArray.size() directly.
    	JSONArray mArray = JSONArray.parseArray(text);
    	
    	for(int i = 0; i < mArray.size(); i++) {
    		JSONObject obj = mArray.getJSONObject(i);
    		BillLocus locus = new BillLocus();
    		
    		locus.setAttrValue(obj.getString("attrValue"));
    		locus.setMc(obj.getString("mc"));
    		locus.setPostName(obj.getString("postName"));
    		locus.setPostState(obj.getString("postState"));
    		locus.setPostyj(obj.getString("postyj"));
    		locus.setTtime(obj.getString("ttime"));
    		locus.setStime(obj.getString("stime"));
    		locus.setEtime(obj.getString("etime"));
    		locus.setXsmc(obj.getString("xsmc"));
    		locus.setDuration(obj.getString("duration"));
    		locus.setActivityId(obj.getString("activityId"));
    		locus.setHaveImage(obj.getBooleanValue("haveImage"));
    		locus.setHaveVoice(obj.getBooleanValue("haveVoice"));
    		// getIntValue returns 0 when voiceLength is absent or null.
    		locus.setVoiceLength(obj.getIntValue("voiceLength"));
    		locus.setDurationText(obj.getString("durationText"));
    		locus.setStime(obj.getString("stime"));
    		list.addBillLocus(locus);
    	}
    	return list;
    }

}
