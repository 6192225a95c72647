/*
 * Describes one selectable network option: a display name, a value, whether it is a normal
 * choosable type, and whether it is currently selected. The selected flag always starts false. The
 * no-argument constructor gives empty name and value with isChooseType true.
 */
package com.syrotro.android.tools.module;

import java.io.Serializable;

public class NetType implements Serializable{
	private static final long serialVersionUID = -932489761999894435L;
	private String netName;
	private String netValue;
	private boolean isChooseType;
	private boolean isSelect;
	
	public NetType(){
		this("", "");
	}
	
	public NetType(String netName, String netValue) {
		this(netName, netValue, true);
	}
	
	public NetType(String netName, String netValue, boolean isChooseType) {
		this.netName = netName;
		this.netValue = netValue;
		this.isChooseType = isChooseType;
		this.isSelect = false;
	}
	
	public String getNetName() {
		return netName;
	}
	public void setNetName(String netName) {
		this.netName = netName;
	}
	public String getNetValue() {
		return netValue;
	}
	public void setNetValue(String netValue) {
		this.netValue = netValue;
	}
	public boolean isChooseType() {
		return isChooseType;
	}
	public void setChooseType(boolean isChooseType) {
		this.isChooseType = isChooseType;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	
	/**
	 * Equality uses name, value and isChooseType but not isSelect, so a selected and an unselected
	 * copy of the same option compare equal. ServerConfigInfo.setSelectNetType relies on this.
	 */
	@Override
	public boolean equals(Object object){
		if (object == null || !(object instanceof NetType)){
			return false;
		}else {
			NetType type = (NetType) object;
			return getNetName().equals(type.getNetName()) 
					&& getNetValue().equals(type.getNetValue()) 
					&& this.isChooseType == type.isChooseType;
		}
	}
}
