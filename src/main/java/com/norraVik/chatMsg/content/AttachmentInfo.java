/*
 * Holds an attachment's name, url and count, which are set once in the constructor and afterwards
 * only read through getters.
 */
package com.norraVik.chatMsg.content;

public class AttachmentInfo {

	private String name;
	private String url;
	private int count;

	public AttachmentInfo(String name, String url, int count) {
		this.name = name;
		this.url = url;
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public int getCount() {
		return count;
	}

}
