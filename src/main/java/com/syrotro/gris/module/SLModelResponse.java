/*
 * Generic response envelope with a typed body plus status, code and message strings. A new
 * instance starts with status "success" (CODE_SUCCESS) until setStatus changes it.
 */
package com.syrotro.gris.module;

public class SLModelResponse<T>{

	public final static String CODE_SUCCESS = "success";
	private T body;
	private String status;
	private String code;
	private String msg;

	
	public void setBody(T body) {
		this.body = body;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public SLModelResponse() {
		this.status = CODE_SUCCESS;
	}

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public T getBody() {
		return body;
	}

	public String getCode() {
		return code;
	}

}
