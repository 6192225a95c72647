/*
 * Base holder for a signature: its file name, raw bytes, a flag saying whether data still has to
 * be loaded, and an HttpExecutor that performs the load. The external storage path is captured
 * once at construction, and VoiceSign builds its file path from it.
 */
package com.syrotro.gris.module;

import com.syrotro.android.tools.helpers.StorageUtils;
import com.syrotro.android.tools.http.HttpExecutor;

/**
 * 
 * 业务分类:签名信息
 */
public class Sign {

	protected String fileName;

	protected boolean loadData;

	protected byte[] data;

	protected HttpExecutor httpClient;

	protected String sdcardPath;

	/**
	 * 获取签名文件文件名
	 * 
	 * @return 签名文件文件名
	 */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isLoadData() {
		return loadData;
	}

	public void setLoadData(boolean loadData) {
		this.loadData = loadData;
	}

	public byte[] getData() {
		return data;
	}

	public Sign() {
		this.sdcardPath = StorageUtils.getExternalStoragePath();
	}

	/**
	 * 设置签名数据
	 * 
	 * @param data 签名数据
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	public HttpExecutor getHttpClient() {
		return httpClient;
	}

	public void setHttpClient(HttpExecutor httpClient) {
		this.httpClient = httpClient;
	}

	/**
	 * Both cancelLoadData and loadData delegate to httpClient and do nothing when none has been
	 * set.
	 */
	public void cancelLoadData() {
		if (httpClient != null)
			httpClient.cancel();
	}

	public void loadData() {
		if (httpClient != null)
			httpClient.execute();
	}

}
