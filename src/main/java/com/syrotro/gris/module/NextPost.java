/*
 * One candidate post for the next step: its ids and name, two boolean flags, an int allowKind and
 * an optional DefaultOperator, with plain accessors.
 */
package com.syrotro.gris.module;

/**
 * 下一步操作岗位信息
 *
 */
public class NextPost extends BaseModule {

	/**
	 * Defaults to 0 when never set; this class puts no limit on its range.
	 */
	private int allowKind;

	private static final long serialVersionUID = 1L;
	private String actId;// 活动ID
	private String postId;// 岗位ID
	private String postName;// 岗位名称
	private boolean sgxz;//是否手工选择
	/**
	 * Null until set; OperatorList shows how DefaultOperator objects are filled with xsmc and
	 * yhdm.
	 */
	private DefaultOperator defaultOperator; //默认操作员信息
	private boolean signChooseFlag;

	public boolean isSignChooseFlag() {
		return signChooseFlag;
	}

	public void setSignChooseFlag(boolean signChooseFlag) {
		this.signChooseFlag = signChooseFlag;
	}

	public int getAllowKind() {
		return allowKind;
	}

	public void setAllowKind(int allowKind) {
		this.allowKind = allowKind;
	}

	public String getActId() {
		return actId;
	}

	public void setActId(String actId) {
		this.actId = actId;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public boolean isSgxz() {
		return sgxz;
	}

	public void setSgxz(boolean sgxz) {
		this.sgxz = sgxz;
	}

	public DefaultOperator getDefaultOperator() {
		return defaultOperator;
	}


	public void setDefaultOperator(DefaultOperator defaultOperator) {
		this.defaultOperator = defaultOperator;
	}


	/**
	 * Returns postName alone, so a list widget that renders items through toString shows the post
	 * name, or null if it was never set.
	 */
	@Override
	public String toString() {
		return postName;
	}

}
