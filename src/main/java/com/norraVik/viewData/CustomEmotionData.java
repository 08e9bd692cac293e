package com.norraVik.viewData;

/**
 * One of the user's own emoticons: the file it is stored under and the address it is loaded
 * from.
 */
public class CustomEmotionData {
	private String fileName = "";
	private String url = "";

	public CustomEmotionData(String fileName, String url) {
		this.fileName = fileName;
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public String getUrl() {
		return url;
	}
}
