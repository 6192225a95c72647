/*
 * Builds one bill's detail view from a JSON string. parse reads header fields, then the main
 * table, the detail tables and the electronic documents into a new instance that exposes only
 * getters. Items with empty text are dropped, and main items showing a zero ￥ amount are skipped.
 * Rows and tables left with no items are not kept. A fastjson JSONException is rethrown as a plain
 * Exception with a fixed message; other runtime errors propagate unchanged.
 */
package com.syrotro.gris.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.syrotro.android.tools.helpers.JsonUtils;

import java.util.ArrayList;

/**
 * 单据的明细信息
 */
public class BillDetail extends BaseModule{
	private static final long serialVersionUID = 3026213229087306770L;
	private boolean isFirstActivity;
	private boolean isEjectComplianceHtml; // 是否是需要弹出合规性检测的单据
	private boolean isBackActivity;
	private String signRule;
	private String title;
	private String typeId;
	private String billId;
	private String ywId;
	
	/**
	 * Set only by parse; it is null on an instance not built through parse.
	 */
	private BillMainTable mBillMainTable;
	private ArrayList<Electronicdoc> electronicdocs = new ArrayList<Electronicdoc>();

	private ArrayList<BillSubTable> subTables = new ArrayList<BillSubTable>();

	public void setEjectComplianceHtml(boolean isEjectComplianceHtml) {
		this.isEjectComplianceHtml = isEjectComplianceHtml;
	}
	
	public boolean isEjectComplianceHtml() {
		return isEjectComplianceHtml;
	}

	public ArrayList<Electronicdoc> getElectronicdocs() {
		return electronicdocs;
	}
	
	public BillMainTable getBillMainTable() {
		return mBillMainTable;
	}

	public ArrayList<BillSubTable> getSubTables() {
		return subTables;
	}

	public String getTitle() {
		return title;
	}

	public String getSignRule() {
		return signRule;
	}
	
	public boolean isBackActivity() {
		return isBackActivity;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getBillId() {
		return billId;
	}

	public String getYwId() {
		return ywId;
	}

	public boolean isFirstActivity() {
		return isFirstActivity;
	}
	/**
	 * 解析数据
	 * 
	 * @param data
	 * @return 单据明细：基本信息、主表、明细表及电子文档
	 * @throws Exception
	 */
	public static BillDetail parse(String data) throws Exception {
		BillDetail billDetail = new BillDetail();
		try {
			JSONObject obj = JSONObject.parseObject(data);
			// systemCode is a protected field inherited from BaseModule, so it is written
			// directly.
			billDetail.systemCode = JsonUtils.getString(obj, "systemCode");
			billDetail.title = JsonUtils.getString(obj, "title");
			billDetail.typeId = JsonUtils.getString(obj, "typeId");
			billDetail.isBackActivity = JsonUtils.getBoolean(obj,"backActivity");
			billDetail.billId = JsonUtils.getString(obj, "billId");
			billDetail.ywId = JsonUtils.getString(obj, "ywid");
			billDetail.isFirstActivity = JsonUtils.getBoolean(obj,"firstActivity");
			billDetail.isEjectComplianceHtml = JsonUtils.getBoolean(obj, "isEjectComplianceHtml");
			// 签核规则
			billDetail.signRule = JsonUtils.getString(obj, "signRule");
			//主表
			BillMainTable mBillMainTable = new BillMainTable();
			// fastjson returns null for a missing "mainTable", and the next line then throws
			// NullPointerException, which the JSONException handler does not catch.
			JSONObject mainTableObj = obj.getJSONObject("mainTable");
			mBillMainTable.setMainTableName(mainTableObj.getString("tableName"));
			JSONArray mainTableItemsArray = mainTableObj.getJSONArray("mainItems");
			if (mainTableItemsArray != null) {
				for (int i = 0; i < mainTableItemsArray.size(); i++) {
					
					BillMainTable.MainTableItem mainTableItem = new BillMainTable.MainTableItem();
					JSONObject billMainItemObj = mainTableItemsArray.getJSONObject(i);
					mainTableItem.text = JsonUtils.getString(billMainItemObj, "text");
					// Items with empty text are skipped before the amount check and never reach
					// the table.
					if(mainTableItem.text.equals("")) continue;
					// 金额为0的项不显示
					if(mainTableItem.text.indexOf("￥") != -1){
						try{
							double dou = Double.valueOf(mainTableItem.text.substring(1));
							if(dou == 0){
								continue;
							}
						}catch(Exception e){
						}
					}
					mainTableItem.xmmc = billMainItemObj.getString("xmmc");
					mBillMainTable.addMainTableItem(mainTableItem);
				}
			}
			
			
			billDetail.mBillMainTable = mBillMainTable;
			
			JSONArray detailTableArray = obj.getJSONArray("detailTables");
			if (detailTableArray != null) {
				for (int i = 0; i < detailTableArray.size(); i++) {
					JSONObject detailTableObj = detailTableArray.getJSONObject(i);
					BillSubTable mBillSubTable = new BillSubTable();
					mBillSubTable.setSubTableName(detailTableObj.getString("tableName"));
					// Row count and the shrink flag are copied as given by the JSON and are not
					// checked against the rows that are actually kept.
					mBillSubTable.setSubTableRowCount(detailTableObj.getString("tableRowCount"));
					mBillSubTable.setSubTableIsShrink(detailTableObj.getBoolean("isShrink"));
					// Unlike mainItems and rowItems, tableRows is not null-checked, so a detail
					// table without it throws NullPointerException out of parse.
					JSONArray tableRowsArray = detailTableObj.getJSONArray("tableRows");
					for (int j = 0; j < tableRowsArray.size(); j++) {
						JSONObject tableRowsObj = tableRowsArray.getJSONObject(j);
						BillSubTable.SubTableRow subTableRow = new BillSubTable.SubTableRow();
						subTableRow.tableRowIndex = tableRowsObj.getString("rowIndex");
						JSONArray rowItemsArray = tableRowsObj.getJSONArray("rowItems");
						if (rowItemsArray != null) {
							for (int k = 0; k < rowItemsArray.size(); k++) {
								JSONObject rowItemsObj = rowItemsArray.getJSONObject(k);
								BillSubTable.SubTableItem subTableItem = new BillSubTable.SubTableItem();
								subTableItem.text = JsonUtils.getString(rowItemsObj, "text");
								if(subTableItem.text.equals("")) continue;
								subTableItem.xmmc = rowItemsObj.getString("xmmc");
								subTableRow.subTableItems.add(subTableItem);
							}
						}
						// Rows whose items were all empty are dropped. Kept rows keep their JSON
						// rowIndex, so the indices can have gaps.
						if(subTableRow.subTableItems != null && subTableRow.subTableItems.size() > 0){
							mBillSubTable.addSubTableRow(subTableRow);
						}
					}
					// A detail table is added only if at least one row survived the filtering.
					if(mBillSubTable.getSubTableRows().size() >0){
						billDetail.subTables.add(mBillSubTable);
					}
				}
			}
			
			JSONArray electronicdocArray = obj.getJSONArray("electronicdoc");
			if (electronicdocArray != null) {
				for (int i = 0; i < electronicdocArray.size(); i++) {
					JSONObject electronicdocObj = electronicdocArray.getJSONObject(i);
					Electronicdoc mElectronicdoc = new Electronicdoc();
					mElectronicdoc.setUuid(electronicdocObj.getString("uuid"));
					mElectronicdoc.setFileName(electronicdocObj.getString("fileName"));
					mElectronicdoc.setJcrresfolderid(electronicdocObj.getString("jcrresfolderid"));
					mElectronicdoc.setFileType(electronicdocObj.getString("fileType"));
					mElectronicdoc.setFileLength(electronicdocObj.getString("fileLength"));
					mElectronicdoc.setDocTransformUrl(electronicdocObj.getString("docTransformUrl"));
					billDetail.electronicdocs.add(mElectronicdoc);
				}
			}
			
			return billDetail;
		} catch (JSONException e) {
			// Passes the JSONException's cause rather than the exception itself, so the new
			// exception's cause may be null.
			throw new Exception("解析单据明细数据出错", e.getCause());
		}
	}
}
