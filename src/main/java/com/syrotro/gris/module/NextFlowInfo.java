/*
 * Plain holder for the next step of a flow: ten strings, eight sharing a nextAct prefix, each with
 * a getter and setter that store and return the value unchanged. It extends BaseModule and adds no
 * logic of its own.
 */
package com.syrotro.gris.module;

/**
 * 下一步操作
 *
 */
public class NextFlowInfo extends BaseModule {

	private String key;
	private String nextActDwdh; 
	private String nextActDwmc;
	private String nextActFlowId;
	private String nextActFlowName;
	private String nextActPostId;
	private String nextActPostName;
	private String nextActYhdm;
	private String nextActYhmc;
	/**
	 * Outside the nextAct group; like every field here it stays null until its setter is called.
	 */
	private String faid;

	public String getFaid() {
		return faid;
	}



	public void setFaid(String faid) {
		this.faid = faid;
	}



	public String getKey() {
		return key;
	}



	public void setKey(String key) {
		this.key = key;
	}



	public String getNextActDwdh() {
		return nextActDwdh;
	}



	public void setNextActDwdh(String nextActDwdh) {
		this.nextActDwdh = nextActDwdh;
	}



	public String getNextActDwmc() {
		return nextActDwmc;
	}



	public void setNextActDwmc(String nextActDwmc) {
		this.nextActDwmc = nextActDwmc;
	}



	public String getNextActFlowId() {
		return nextActFlowId;
	}



	public void setNextActFlowId(String nextActFlowId) {
		this.nextActFlowId = nextActFlowId;
	}



	public String getNextActFlowName() {
		return nextActFlowName;
	}



	public void setNextActFlowName(String nextActFlowName) {
		this.nextActFlowName = nextActFlowName;
	}



	public String getNextActPostId() {
		return nextActPostId;
	}



	public void setNextActPostId(String nextActPostId) {
		this.nextActPostId = nextActPostId;
	}



	public String getNextActPostName() {
		return nextActPostName;
	}



	public void setNextActPostName(String nextActPostName) {
		this.nextActPostName = nextActPostName;
	}



	public String getNextActYhdm() {
		return nextActYhdm;
	}



	public void setNextActYhdm(String nextActYhdm) {
		this.nextActYhdm = nextActYhdm;
	}



	public String getNextActYhmc() {
		return nextActYhmc;
	}



	public void setNextActYhmc(String nextActYhmc) {
		this.nextActYhmc = nextActYhmc;
	}



	/**
	 * Explicit call to BaseModule's no-argument constructor, which must exist and be accessible
	 * for this class to compile.
	 */
	public NextFlowInfo() {
		super();
	}
	
	
	
}
