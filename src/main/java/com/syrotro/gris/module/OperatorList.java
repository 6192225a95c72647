/*
 * Builds a list of DefaultOperator entries from a JSON response.
 */
package com.syrotro.gris.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作人员列表
 *
 */
public class OperatorList extends BaseListModule {

	private List<DefaultOperator> operatorList = new ArrayList<DefaultOperator>();

	/**
	 * Reads resultObject as text and parses that text as a JSON array; each element yields one
	 * DefaultOperator with xsmc and yhdm copied over, in array order. If no array results, the
	 * list stays empty. Any failure is rethrown as an Exception with a fixed message.
	 */
	public static OperatorList parse(String jsonString) throws Exception {
		OperatorList pl = new OperatorList();
		try {
			JSONObject object = JSONObject.parseObject(jsonString);
			String string = object.getString("resultObject");
			JSONArray array = JSONArray.parseArray(string);
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					JSONObject postObject = array.getJSONObject(i);
					DefaultOperator operator = new DefaultOperator();
					operator.setXsmc(postObject.getString("xsmc"));
					operator.setYhdm(postObject.getString("yhdm"));
					pl.addOperator(operator);
				}
			}
		} catch (Exception e) {
			throw new Exception("解析操作员信息出错", e.getCause());
		}
		return pl;
	}

	public void addOperator(DefaultOperator operator) {
		operatorList.add(operator);
	}

	public List<DefaultOperator> getOperatorList() {
		return operatorList;
	}

	public void setOperatorList(List<DefaultOperator> operatorList) {
		this.operatorList = operatorList;
	}

}
