package com.syrotro.gris.module;

import java.io.Serializable;

/**
 * One electronic document attached to a bill (BillDetail "electronicdoc"). upload and progress
 * track a file being uploaded from ElecDocActivity.
 */
public class Electronicdoc implements Serializable {

	private static final long serialVersionUID = 6412857349617285361L;
	private String uuid;
	private String fileName;
	private String jcrresfolderid;
	private String fileType;
	private String fileLength;
	private String docTransformUrl;
	private boolean upload;
	private int progress;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getJcrresfolderid() {
		return jcrresfolderid;
	}

	public void setJcrresfolderid(String jcrresfolderid) {
		this.jcrresfolderid = jcrresfolderid;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileLength() {
		return fileLength;
	}

	public void setFileLength(String fileLength) {
		this.fileLength = fileLength;
	}

	public String getDocTransformUrl() {
		return docTransformUrl;
	}

	public void setDocTransformUrl(String docTransformUrl) {
		this.docTransformUrl = docTransformUrl;
	}

	public boolean isUpload() {
		return upload;
	}

	public void setUpload(boolean upload) {
		this.upload = upload;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
