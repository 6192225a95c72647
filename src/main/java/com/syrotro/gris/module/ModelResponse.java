package com.syrotro.gris.module;

/**
 * Gson reply of the appv3 servlets: code 200 means success, msg is the server's message and body
 * the payload.
 */
public class ModelResponse<T> {

	private int code;
	private String msg;
	private T body;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getBody() {
		return body;
	}

	public void setBody(T body) {
		this.body = body;
	}
}
