/*
 * Holds the logged-in user's session data: token, company, names, dates and the server's status
 * code and message. parse() fills it from a login JSON response with fastjson. The @SerializedName
 * annotations map the keys "userName" and "retTokenId" when Gson is used instead. Most string
 * setters store "" for null, so values that pass through parse() are non-null, while fields that
 * parse() never sets (password, loginCompName, loginUserName) stay null until set. The name
 * getters fall back to yhmc: getXsmc when the display name is empty, and getLoginUserName when no
 * login name is set.
 */
package com.syrotro.android.tools.module;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.annotations.SerializedName;
import com.syrotro.android.tools.helpers.DateUtils;
import com.syrotro.android.tools.helpers.JsonUtils;

import java.io.Serializable;

public class LoginUser implements Serializable {
	private static final long serialVersionUID = 79057446058613767L;

	private String loginCompId;// 登录公司ID
	private String loginCompName;
	private String isneedchgpwd;
	private String xsmc;// 显示名称
	@SerializedName("userName")
	private String yhmc;// 用户名称


	private int code;
	private String message;
	@SerializedName("retTokenId")
	private String tokenId;
	private String password;
	private boolean retStatus;
	private String companyName;
	private String companyId;
	private String userCode;
	private String logonDate;
	private String lastAccessDate;
	/**
	 * 已登录的用户名称
	 */
	private String loginUserName;

	public String getIsneedchgpwd() {
		return isneedchgpwd;
	}

	public void setIsneedchgpwd(String isneedchgpwd) {
		this.isneedchgpwd = isneedchgpwd;
	}

	public String getXsmc() {
		// The fallback only applies to an empty string. setXsmc(null) stores "", so a response
		// without xsmc but with userName "u01" returns "u01". If setXsmc was never called, the
		// result is null.
		return "".equals(xsmc)?yhmc:xsmc;
	}

	public String getLoginCompId() {
		return loginCompId;
	}

	public String getLoginCompName() {
		return loginCompName;
	}

	public void setLoginCompName(String loginCompName) {
		this.loginCompName = loginCompName;
	}

	public void setLoginCompId(String loginCompId) {
		this.loginCompId = loginCompId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setXsmc(String xsmc) {
		this.xsmc = xsmc == null ? "" : xsmc;
	}

	public String getYhmc() {
		return yhmc;
	}

	public void setYhmc(String yhmc) {
		this.yhmc = yhmc == null ? "" : yhmc;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message == null ? "" : message;
	}

	/**
	 * This is an alias of getYhmc(), so it shares the same null-to-"" behaviour from setYhmc.
	 */
	public String getUserName() {
		// 即用户名称 yhmc
		return getYhmc();
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId == null ? "" : tokenId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password == null ? "" : password;
	}

	public boolean isRetStatus() {
		return retStatus;
	}

	public void setRetStatus(boolean retStatus) {
		this.retStatus = retStatus;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName == null ? "" : companyName;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode == null ? "" : userCode;
	}

	public String getLogonDate() {
		return logonDate;
	}

	public void setLogonDate(String logonDate) {
		this.logonDate = logonDate == null ? "" : logonDate;
	}

	public String getLastAccessDate() {
		return lastAccessDate;
	}

	public void setLastAccessDate(String lastAccessDate) {
		this.lastAccessDate = lastAccessDate == null ? "" : lastAccessDate;
	}

	public String getLoginUserName() {
		// TextUtils.isEmpty treats both null and "" as unset, so a user built by parse() (which
		// never sets this field) gets yhmc.
		return TextUtils.isEmpty(loginUserName) ? getYhmc() : loginUserName;
	}

	public void setLoginUserName(String loginUserName) {
		this.loginUserName = loginUserName;
	}

	/**
	 * fastjson's getIntValue and getBooleanValue return 0 and false for missing keys. The server's
	 * companyId fills both companyId and loginCompId.
	 */
	public static LoginUser parse(String jsonStr) throws JSONException {
		LoginUser loginUser = new LoginUser();
		try {
			JSONObject jsonObject = JSONObject.parseObject(jsonStr);

			loginUser.setCode(jsonObject.getIntValue("code"));
			loginUser.setMessage(jsonObject.getString("message"));
			loginUser.setTokenId(jsonObject.getString("retTokenId"));
			loginUser.setCompanyName(jsonObject.getString("companyName"));
			loginUser.setCompanyId(jsonObject.getString("companyId"));
			loginUser.setLoginCompId(jsonObject.getString("companyId"));
			loginUser.setXsmc(jsonObject.getString("xsmc"));
			loginUser.setRetStatus(jsonObject.getBooleanValue("retStatus"));
			loginUser.setLogonDate(jsonObject.getString("logonDate"));
			// A missing lastAccessDate defaults to the current date in yyyy-MM-dd form, for
			// example 2000-01-31.
			loginUser.setLastAccessDate(jsonObject.getString("lastAccessDate")
					 == null ? DateUtils.formatNow("yyyy-MM-dd") : jsonObject.getString("lastAccessDate"));
			loginUser.setUserCode(jsonObject.getString("userCode"));
			loginUser.setYhmc(JsonUtils.getString(jsonObject, "userName"));
			loginUser.setIsneedchgpwd(JsonUtils.getString(jsonObject, "isneedchgpwd"));
		} catch (JSONException e) {
			// This rethrows with a fixed message, passing the caught exception's cause as the new
			// cause.
			throw new JSONException("解析登录信息出错", e.getCause());
		}
		return loginUser;
	}
}
