/*
 * Parses the "yhdmList" array inside a JSON object into DefaultOperator items for a copy-send
 * person list. Each element's "yhmc" goes into the item's xsmc and its "yhdm" into its yhdm; the
 * item's own yhmc stays unset.
 */
package com.syrotro.gris.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 抄送人员列表
 *
 */
public class CopySendPersonList extends BaseListModule {
	
	private List<DefaultOperator> operatorList;
	
	public CopySendPersonList() {
		
		operatorList = new ArrayList<DefaultOperator>();
	}

	public static CopySendPersonList parse(String packageData) throws Exception {
		
		CopySendPersonList copySendPersonList = new CopySendPersonList();
		try {
			
			JSONObject jsonObject = JSONObject.parseObject(packageData);
			JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("yhdmList"));
			
			// When no array is parsed, the list stays empty rather than raising an error.
			if (jsonArray != null) {
				
				for (int i = 0; i < jsonArray.size(); i++) {
					
					JSONObject jsonArr = jsonArray.getJSONObject(i);
					DefaultOperator defaultOperatorGroup = new DefaultOperator();
					defaultOperatorGroup.setXsmc(jsonArr.getString("yhmc"));
					defaultOperatorGroup.setYhdm(jsonArr.getString("yhdm"));
					
					copySendPersonList.addOperator(defaultOperatorGroup);
				}
			}
		} catch (Exception e) {
			
			// Any failure, including a malformed top-level object, is wrapped here, and only the
			// caught exception's cause is kept, not the exception itself.
			throw new Exception("解析操作员信息出错", e.getCause());
		}
		
		return copySendPersonList;
	}
	
	
	
	
	public void addOperator(DefaultOperator operatorGroup) {
		
		operatorList.add(operatorGroup);
	}

	public List<DefaultOperator> getOperatorList() {
		return operatorList;
	}

	public void setOperatorList(List<DefaultOperator> operatorList) {
		this.operatorList = operatorList;
	}
	
	
}
