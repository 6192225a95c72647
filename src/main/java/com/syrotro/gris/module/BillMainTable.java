/*
 * Holds a main table's name and its label/text items in insertion order. The class offers only add
 * methods, though getMainTableItems exposes the live list.
 */
package com.syrotro.gris.module;

import java.util.ArrayList;

/**
 * 主表基本信息
 */
public class BillMainTable extends BaseModule {

	private static final long serialVersionUID = -7697897561254624872L;
	private String mainTableName;
	private ArrayList<MainTableItem> mainTableItems = new ArrayList<MainTableItem>();
	
	
	public String getMainTableName() {
		return mainTableName;
	}

	public void setMainTableName(String mainTableName) {
		this.mainTableName = mainTableName;
	}

	public ArrayList<MainTableItem> getMainTableItems() {
		return mainTableItems;
	}
	
	public void addAllMainTableItem(ArrayList<MainTableItem> mainTableItems) {
		this.mainTableItems.addAll(mainTableItems);
	}

	public void addMainTableItem(MainTableItem mainTableItem) {
		this.mainTableItems.add(mainTableItem);
	}

	
	/**
	 * 主表内容项
	 */
	public static class MainTableItem extends BaseModule {
		private static final long serialVersionUID = 6413751234638821029L;
		/**
		 * xmmc and text have package access and no setters, so only code in this package can
		 * assign them. Otherwise they read as null.
		 */
		String xmmc;
		String text;

		public String getXmmc() {
			return xmmc;
		}

		public String getText() {
			return text;
		}
	}
}
