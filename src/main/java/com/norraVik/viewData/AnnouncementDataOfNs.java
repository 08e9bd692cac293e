package com.norraVik.viewData;

import java.io.Serializable;

/**
 * A notice the server sends to be shown once per version: title, text and the version code that
 * marks it as seen.
 */
public class AnnouncementDataOfNs implements Serializable {
	private static final long serialVersionUID = 1L;

	private int versionCode = 0;
	private String title = "";
	private String content = "";

	public AnnouncementDataOfNs(int versionCode, String title, String content) {
		this.versionCode = versionCode;
		this.title = title;
		this.content = content;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
