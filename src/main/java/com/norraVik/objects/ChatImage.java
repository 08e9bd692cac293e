package com.norraVik.objects;

import com.norraVik.misc.CCClock;
import com.norraVik.task.DownloadThumImageTask;

import java.io.Serializable;

/**
 * One picture sent in a chat, as the chat's picture list shows it. Pictures are grouped under a
 * header per month of their send time.
 */
public class ChatImage implements Serializable {
	private static final long serialVersionUID = 1L;

	private int chatSeq = 0;
	private String name = "";
	private String url = "";
	private int time = 0;
	private int picIdx = 0;
	private int uid = 0;

	private int header_id = 0;
	private String header_name = "";
	private boolean check = false;

	public ChatImage(int chatSeq, String name, String url, int time, int picIdx, int uid) {
		this.chatSeq = chatSeq;
		this.name = name;
		this.url = url;
		this.time = time;
		this.picIdx = picIdx;
		this.uid = uid;
	}

	/**
	 * Row key: the chat sequence followed by the picture index in three digits, e.g. seq 12 and
	 * index 3 give "12003".
	 */
	public String getIndex() {
		return String.valueOf((long) chatSeq * 1000 + picIdx);
	}

	public int getChatSeq() {
		return chatSeq;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Address of the thumbnail next to the picture, "thum-" plus its name with a jpg suffix.
	 */
	public String getNailUrl() {
		return DownloadThumImageTask.getThumbUrl(url);
	}

	public int getTime() {
		return time;
	}

	public int getPicIdx() {
		return picIdx;
	}

	public int getUid() {
		return uid;
	}

	public int getHeader_id() {
		return header_id;
	}

	public void setHeader_id(int header_id) {
		this.header_id = header_id;
	}

	public String getHeader_name() {
		return header_name;
	}

	public void setHeader_name(String header_name) {
		this.header_name = header_name;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	/**
	 * Header label of the picture's month: "本月" for the current month, otherwise
	 * year + "年" + month + "月".
	 */
	public String combine() {
		int[] t = CCClock.getTimeByArray(time);
		int[] now = CCClock.getTimeByArray(CCClock.getCurrentTime());
		int month = t[1] + 1;
		return (now[0] == t[0] && (now[1] + 1) == month) ? "本月" : t[0] + "年" + month + "月";
	}
}
