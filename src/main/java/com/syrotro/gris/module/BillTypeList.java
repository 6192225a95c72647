/*
 * Holds a list of BillType items with list-style access by position and by size. parse replaces
 * the list with fastjson's parseArray result and rethrows a JSONException as a plain Exception
 * that carries only that exception's cause.
 */
package com.syrotro.gris.module;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.util.ArrayList;
import java.util.List;

public class BillTypeList extends BaseListModule {

	private static final long serialVersionUID = -2422080811736385333L;
	
	private List<BillType> billTypes;
	
	public BillTypeList() {
		
		billTypes = new ArrayList<BillType>();
	}
	
	public List<BillType> getBillTypes() {
		return billTypes;
	}
	
	public void addAll(List<BillType> billTypes) {
		
		this.billTypes.addAll(billTypes);
	}
	
	public void addBillType(BillType billType) {
		
		billTypes.add(billType);
	}
	
	public BillType get(int position) {
		
		return billTypes.get(position);
	}
	
	public int size() {
		
		return billTypes.size();
	}
	
	public static BillTypeList parse(String packageData) throws Exception {
		
		BillTypeList billTypeList = new BillTypeList();
		try {
			
			// Replaces the constructor's empty list, so get, size and the add methods then act on
			// whatever list parseArray returned.
			billTypeList.billTypes = JSON.parseArray(packageData, BillType.class);
			
		} catch (JSONException e) {
			
			throw new Exception("解析单据类型数据出错", e.getCause());
		}
		
		return billTypeList;
	}

}
