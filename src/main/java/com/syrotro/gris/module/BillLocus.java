/*
 * Holds one step of a bill's circulation track as plain strings, numbers and flags, with one
 * getter and setter per field and no logic. BillLocusList.parse fills each field from the
 * same-named JSON key, so values arrive in whatever form that JSON carries.
 */
package com.syrotro.gris.module;

/**
 * 单据轨迹实体类
 */
public class BillLocus extends BaseModule {

	private static final long serialVersionUID = -4041243678517584917L;
	
	private String attrValue;
	
	private String mc;
	private String postName;
	private String postState;
	private String postyj;
	private String xsmc;
	
	// 时间相关
	private String stime;		// 接收时间
	private String ttime;		// 办结时间
	/**
	 * duration and durationText are separate strings filled from separate JSON keys, so either can
	 * be set while the other is null.
	 */
	private String duration;	// 停滞时间
	private String durationText;// 停滞时间
	private String etime;
	
	private String activityId;
	
	// 是否有语音
	private boolean haveVoice;
	/**
	 * voiceLength is independent of haveVoice. parse sets it to 0 when the key is missing,
	 * whatever the flag says.
	 */
	private int voiceLength;
	
	// 是否有图片
	private boolean haveImage;

	public String getAttrValue() {
		return attrValue;
	}

	public void setAttrValue(String attrValue) {
		this.attrValue = attrValue;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public String getPostState() {
		return postState;
	}

	public void setPostState(String postState) {
		this.postState = postState;
	}

	public String getPostyj() {
		return postyj;
	}

	public void setPostyj(String postyj) {
		this.postyj = postyj;
	}

	public String getTtime() {
		return ttime;
	}

	public void setTtime(String ttime) {
		this.ttime = ttime;
	}

	public String getXsmc() {
		return xsmc;
	}

	public void setXsmc(String xsmc) {
		this.xsmc = xsmc;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public boolean isHaveVoice() {
		return haveVoice;
	}

	public void setHaveVoice(boolean haveVoice) {
		this.haveVoice = haveVoice;
	}

	public int getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}

	public boolean isHaveImage() {
		return haveImage;
	}

	public void setHaveImage(boolean haveImage) {
		this.haveImage = haveImage;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getDurationText() {
		return durationText;
	}

	public void setDurationText(String durationText) {
		this.durationText = durationText;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}
	
	
}
