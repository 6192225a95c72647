/*
 * Plain bean of four strings, dh, dwqx, mc and pdwdh, each written and read through its own setter
 * and getter with no checks.
 */
package com.syrotro.gris.module;

public class Company {

	private String dh;
	private String dwqx;
	private String mc;
	private String pdwdh;

	public String getDh() {
		return dh;
	}

	public void setDh(String dh) {
		this.dh = dh;
	}

	public String getDwqx() {
		return dwqx;
	}

	public void setDwqx(String dwqx) {
		this.dwqx = dwqx;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getPdwdh() {
		return pdwdh;
	}

	public void setPdwdh(String pdwdh) {
		this.pdwdh = pdwdh;
	}
}
