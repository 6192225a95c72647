package com.syrotro.gris.module;

/**
 * Body of the sl_get_user_name reply (Gson): the user name the device is bound to.
 */
public class SLUserBean {

	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
