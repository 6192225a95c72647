package com.syrotro.gris.module;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * Reply of the urge and reback requests: code "1" means success, message is shown to the user.
 */
public class StatusMessage extends BaseModule {

	private static final long serialVersionUID = 3125467815406223121L;
	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public static StatusMessage parse(String data) throws Exception {
		StatusMessage ret = new StatusMessage();
		try {
			JSONObject jsonObject = JSONObject.parseObject(data);
			ret.code = jsonObject.getString("code");
			ret.message = jsonObject.getString("message");
		} catch (JSONException e) {
			throw new Exception("解析状态信息出错", e);
		}
		return ret;
	}
}
