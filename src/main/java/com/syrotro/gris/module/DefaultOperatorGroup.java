/*
 * Bean pairing an activity id with a default operator string and its display name, filled by
 * DefaultUser.parse from each "defaultOperatorList" entry. The fields are package-private, so code
 * in the same package can read them without the getters.
 */
package com.syrotro.gris.module;

/**
 * 默认操作员
 *
 */
public class DefaultOperatorGroup  extends BaseModule {

	private static final long serialVersionUID = 1L;
	String actId;
	String defaultOperator;
	String defaultOperatorName;
	public String getActId() {
		return actId;
	}
	public void setActId(String actId) {
		this.actId = actId;
	}
	public String getDefaultOperator() {
		return defaultOperator;
	}
	public void setDefaultOperator(String defaultOperator) {
		this.defaultOperator = defaultOperator;
	}
	public String getDefaultOperatorName() {
		return defaultOperatorName;
	}
	public void setDefaultOperatorName(String defaultOperatorName) {
		this.defaultOperatorName = defaultOperatorName;
	}
	
	
}
