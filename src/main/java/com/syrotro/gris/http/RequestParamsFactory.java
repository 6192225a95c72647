/*
 * Each create() builds a fresh RequestHeaders that carries the currently saved context.
 */
package com.syrotro.gris.http;

public class RequestParamsFactory {
	
	public static RequestHeaders create(){
		RequestHeaders requestParams= new RequestHeaders();
		return requestParams;
	}

}
