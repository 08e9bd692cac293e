package com.zallarix.cc.uploadloglib.upload;

/**
 * A log file to upload. type says what kind of log it is and goes to the server with it;
 * uploadable files are deleted once they are uploaded, the others (a log still being written)
 * are kept.
 */
public class UploadFile {
	private String path;
	private int type;
	private boolean uploadable;

	public UploadFile(String path, int type, boolean uploadable) {
		this.path = path;
		this.type = type;
		this.uploadable = uploadable;
	}

	public String getPath() {
		return path;
	}

	public int getType() {
		return type;
	}

	public boolean isUploadable() {
		return uploadable;
	}
}
