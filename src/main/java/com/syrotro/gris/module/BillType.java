package com.syrotro.gris.module;

/**
 * One bill type with the number of its bills (BillTypeList, read with fastjson).
 */
public class BillType extends BaseModule {

	private static final long serialVersionUID = -5290373816453286817L;
	private String typeId;
	private String typeName;
	private String djSum;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getDjSum() {
		return djSum;
	}

	public void setDjSum(String djSum) {
		this.djSum = djSum;
	}
}
