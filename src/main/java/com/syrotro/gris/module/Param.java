/*
 * Holds two string ids, pcid and ywid, with plain accessors; both stay null until set.
 */
package com.syrotro.gris.module;

public class Param extends BaseModule {

	private String pcid;
	private String ywid;

	public String getPcid() {
		return pcid;
	}

	public void setPcid(String pcid) {
		this.pcid = pcid;
	}

	public String getYwid() {
		return ywid;
	}

	public void setYwid(String ywid) {
		this.ywid = ywid;
	}

}
