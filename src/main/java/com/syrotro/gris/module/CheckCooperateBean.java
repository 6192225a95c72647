package com.syrotro.gris.module;

/**
 * Reply of check_is_cooperate_url, read with fastjson: cooperateConfirm true means the cooperate
 * step must be confirmed, for the post and user named.
 */
public class CheckCooperateBean {

	private boolean cooperateConfirm;
	private String postName;
	private String userName;

	public boolean isCooperateConfirm() {
		return cooperateConfirm;
	}

	public void setCooperateConfirm(boolean cooperateConfirm) {
		this.cooperateConfirm = cooperateConfirm;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
