/*
 * Holds a sub-table such as a cost detail sheet: its name, a row-count string, a collapse flag,
 * and rows each made of label/text items. The class itself offers only add methods for rows and
 * items.
 */
package com.syrotro.gris.module;

import java.util.ArrayList;

/**
 * 子表基础信息，例如：费用明细表等
 */
public class BillSubTable extends BaseModule {

	private static final long serialVersionUID = -4026669148848477280L;
	/**
	 * 子表每行内容
	 */
	private ArrayList<SubTableRow> subTableRows = new ArrayList<BillSubTable.SubTableRow>();
	/**
	 * 子表名称
	 */
	private String subTableName;
	/**
	 * The row count is a string kept apart from subTableRows, so it need not match the list size.
	 * subTableIsShrink is a Boolean and may be null.
	 */
	private String subTableRowCount;
	private Boolean subTableIsShrink;
	
	public ArrayList<SubTableRow> getSubTableRows() {
		return subTableRows;
	}

	public void addAllSubTableRow(ArrayList<SubTableRow> subTableRows) {
		this.subTableRows.addAll(subTableRows);
	}
	
	public void addSubTableRow(SubTableRow subTableRow) {
		this.subTableRows.add(subTableRow);
	}

	public String getSubTableName() {
		return subTableName;
	}

	public void setSubTableName(String subTableName) {
		this.subTableName = subTableName;
	}

	public String getSubTableRowCount() {
		return subTableRowCount;
	}

	public void setSubTableRowCount(String subTableRowCount) {
		this.subTableRowCount = subTableRowCount;
	}

	public Boolean getSubTableIsShrink() {
		return subTableIsShrink;
	}

	public void setSubTableIsShrink(Boolean subTableIsShrink) {
		this.subTableIsShrink = subTableIsShrink;
	}

	/**
	 * 子表的每一行内容，通过子表内容项集合实现
	 */
	public static class SubTableRow extends BaseModule {
		private static final long serialVersionUID = -4694972368401368060L;
		/**
		 * 子表内容项集合
		 */
		ArrayList<SubTableItem> subTableItems = new ArrayList<BillSubTable.SubTableItem>();
		/**
		 * 子表行索引
		 */
		String tableRowIndex;


		public ArrayList<SubTableItem> getSubTableItems() {
			return subTableItems;
		}

		public int getTableRowIndex() {
			// tableRowIndex must hold an integer string. Surrounding spaces are trimmed, so " 3 "
			// gives 3, while null or non-numeric text throws.
			return Integer.valueOf(tableRowIndex.trim());
		}
	}
	
	/**
	 * 子表内容项
	 */
	public static class SubTableItem extends BaseModule {
		private static final long serialVersionUID = 8932580304198412301L;
		/**
		 * These fields have package access and no setters, so only code in this package can assign
		 * them.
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
