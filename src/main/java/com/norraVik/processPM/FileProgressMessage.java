/*
 * Carries a file path and an integer progress value in the inherited bundle. A message is built
 * with createWithSubCmd for sending, or wrapped from a received bundle with fromBundle.
 */
package com.norraVik.processPM;

import android.os.Bundle;

public class FileProgressMessage extends TypedPM {
	private FileProgressMessage(int subCmd) {
		super(subCmd);
	}

	private FileProgressMessage(Bundle bundle) {
		super(bundle);
	}

	/**
	 * The superclass gets the fixed value 17; the subCmd argument is stored separately through
	 * setSubCMD.
	 */
	public static FileProgressMessage createWithSubCmd(int subCmd) {
		FileProgressMessage obj = new FileProgressMessage(17);
		obj.setSubCMD(subCmd);
		return obj;
	}

	public static FileProgressMessage fromBundle(Bundle bundle) {
		return new FileProgressMessage(bundle);
	}

	public void setFilePath(String filePath) {
		this.m_bundle.putString("file_path", filePath);
	}

	public String getFilePath() {
		return this.m_bundle.getString("file_path");
	}

	public void setProgress(int progress) {
		this.m_bundle.putInt("progress", progress);
	}

	public int getProgress() {
		return this.m_bundle.getInt("progress");
	}
}
